/*
 * Stand-in for XEditText (com.xw.repo), which no registry serves: an EditText for one text
 * watermark with the members VideoDragView and VideoMoveLayout call. Font, text colour, outer
 * colour, alpha, background and size are applied to the view as their names say. Touches are
 * handed to the change callback with the text's id, and a tap selects the text (status 1).
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

public class XEditText extends EditText {
    /** 文字与背景的 16 种颜色, 下标 1..16 */
    private static final int[] COLORS = {0, Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, 0xFFE91E63, Color.GRAY, 0xFF795548,
            0xFF1B5E20, 0xFF0D47A1, 0xFFFFC107, Color.LTGRAY};
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF,
            Typeface.SERIF, Typeface.MONOSPACE};

    private int mTextId = -1;
    private int mCurStatus = 0;
    private int mFontType = 0;
    private int mTextColor = -1;
    private int mTextColorCore = 1;
    private int mAlphaValue = 100;
    private int mBackGdType = 1;
    private int mTextSizeSp = 18;
    private float mDownX, mDownY;
    private OnXEidtChangeCB mChangeCB;
    private OnXTextChangeListener mTextChangeListener;

    public interface OnXEidtChangeCB {
        void statusChanged(int status, int id);

        void onTouch(MotionEvent event, int id);
    }

    public interface OnXTextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count, int identity, int sp);

        void afterTextChanged(Editable s, int identity, int sp, EditText editText);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s, start, before, count, mTextId, mTextSizeSp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.afterTextChanged(s, mTextId, mTextSizeSp, XEditText.this);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaches the callback, including those that move the view. A tap is a down
        // and an up less than 10 px apart on each axis while the status is 0. For example, a down
        // at (50, 50) and an up at (58, 45) move 8 and 5 px, which counts as a tap and sets status
        // 1. Nothing here resets the status to 0, so callers must use setCurStatus.
        if (mChangeCB != null) {
            mChangeCB.onTouch(event, mTextId);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && mCurStatus == 0
                && Math.abs(event.getX() - mDownX) < 10 && Math.abs(event.getY() - mDownY) < 10) {
            mCurStatus = 1;
            if (mChangeCB != null) {
                mChangeCB.statusChanged(mCurStatus, mTextId);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setTextId(int id) {
        mTextId = id;
    }

    public void setXEidtChangeCallBack(OnXEidtChangeCB cb) {
        mChangeCB = cb;
    }

    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public int getCurStatus() {
        return mCurStatus;
    }

    public void setCurStatus(int status) {
        mCurStatus = status;
    }

    public int getFontType() {
        return mFontType;
    }

    /** 字体 0..4 */
    public void setTextFont(int type) {
        if (type < 0 || type >= FONTS.length) {
            return;
        }
        mFontType = type;
        setTypeface(FONTS[type]);
    }

    public int getmTextColor() {
        return mTextColor;
    }

    /** 文字外圈(描边)颜色, 下标 1..16, 其他值去掉外圈 */
    public void setTextColorOut(int index) {
        // The index is stored even when it is out of range. Then the outer colour is cleared.
        mTextColor = index;
        if (index >= 1 && index < COLORS.length) {
            // The outer colour is drawn as a 4 px shadow with no offset around the glyphs, not as
            // a true stroke.
            setShadowLayer(4, 0, 0, COLORS[index]);
        } else {
            setShadowLayer(0, 0, 0, 0);
        }
    }

    public int getTextColorCore() {
        return mTextColorCore;
    }

    /** 文字颜色, 下标 1..16 */
    public void setTextColorCore(int index) {
        if (index < 1 || index >= COLORS.length) {
            return;
        }
        mTextColorCore = index;
        setTextColor(COLORS[index]);
    }

    public int getAlphaValue() {
        return mAlphaValue;
    }

    /** 透明度 0..100 */
    public void setAlphaValue(int alpha) {
        mAlphaValue = Math.max(0, Math.min(100, alpha));
        setAlpha(mAlphaValue / 100f);
    }

    public int getBackGdType() {
        return mBackGdType;
    }

    /** 背景 1..16: 1 无背景, 其余为对应颜色 */
    public void setBackGroundType(int type) {
        if (type < 1 || type >= COLORS.length) {
            return;
        }
        mBackGdType = type;
        setBackgroundColor(type == 1 ? Color.TRANSPARENT : COLORS[type]);
    }

    public String getTextEx() {
        return getText().toString();
    }

    public void setTextEx(String text) {
        setText(text);
        // text must not be null, since its length places the cursor after the last character.
        setSelection(text.length());
    }

    public int getTextSizeInsp() {
        return mTextSizeSp;
    }

    public boolean setTextSizeInsp(int sp) {
        if (sp <= 0) {
            return false;
        }
        mTextSizeSp = sp;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return true;
    }
}
