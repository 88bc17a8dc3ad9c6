/*
 * A RelativeLayout that stands for one segment on a horizontal strip of width screenWidth. It
 * places itself through the left and right margins of its layout params. Its visible width
 * layoutWidth, plus the hidden lengths realLeftGop and realRightGop, makes up the full content
 * length that mDur covers. Touches arrive in onTouchEvent, which hands them either to the DragView
 * in mFather or to onTouchEventFromOut. There ACTION_DOWN picks dragDirection, ACTION_MOVE either
 * trims one edge through left/right and adjustLeftOrRightFront or re-places the whole box, and
 * ACTION_UP settles taps, rescales mDur and may call DSMediaNativeHandler.startGenVideoPicSeq.
 * Changes are reported to the OnMoveLayoutChangeCB, neighbours in preML and nextML are read for
 * snapping and moved by scaleResult, and the add*PicView methods fill the tile row (id
 * add_your_view_here) from .jpg files under mPicCache.
 */
package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.media.watermarker.R;
import com.zensaren.nativeport.DSMediaNativeHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Layout contract used by index throughout: this view's child 0 is cast to a RelativeLayout. Its
 * child 0 holds the tile row, child 1 is shown by onLayout only while canGopSeek is set, child 2
 * is made visible for mFileType 3, and children 3 and 4 are toggled against each other for
 * mFileType 2. Reordering those children changes which view each branch acts on, and a
 * non-RelativeLayout child 0 makes the casts throw ClassCastException.
 */
public class MoveLayout extends RelativeLayout {
    private static final String TAG = "xpro";

    /**
     * Codes stored in dragDirection. The shown code only ever assigns LEFT, RIGHT or CENTER.
     * dragDirection starts at 0, which matches none of them, so a move before the first
     * ACTION_DOWN neither trims an edge nor re-places the box.
     */
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_BOTTOM = 20;
    private static final int LEFT_BOTTOM = 19;
    private static final int TOP = 21;
    private static final int BOTTOM = 23;


    private static final int LEFT = 22;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;

    /**
     * Strip size in pixels, 500 by 500 from init until setViewWidthHeight is called. The margin
     * math keeps leftMargin + width + rightMargin equal to screenWidth; for example screenWidth
     * 1000, oriLeft 200 and layoutWidth 300 give a right margin of 500.
     */
    private int screenHeight;// 屏幕高度
    private int screenWidth;// 屏幕宽度

    /**
     * Raw screen coordinates of the previous touch event. Each ACTION_MOVE measures dx against the
     * previous event, not against the down position, and then overwrites these values.
     */
    private int lastX;
    private int lastY;
    /**
     * Target left and top margins. They are written into the layout params before the next layout
     * pass, so they can run ahead of getLeft()/getTop(). ACTION_DOWN resyncs them from the real
     * bounds.
     */
    private int oriLeft;
    private int oriTop;


    /**
     * Picked on ACTION_DOWN and read on every ACTION_MOVE. ACTION_UP resets it to CENTER, so the
     * next event starts as a whole-box move unless a new down picks an edge.
     */
    private int dragDirection = 0;
    private int oriRight;
    private int oriBottom;
    /**
     * getLeft() at the moment of the last startGenVideoPicSeq call made from ACTION_UP or
     * scaleResult. ACTION_UP only asks again once the box has moved more than half the strip width
     * from here.
     */
    private int lastLeft = 0;

    /**
     * Set by adjustLeftAndRight when the first or last segment gets clamped to the strip middle.
     * xleftdiff then holds the clamped oriLeft minus getLeft(). ACTION_DOWN and ACTION_MOVE clear
     * all three.
     */
    public boolean mLeftgot = false;
    public boolean mRightgot = false;
    public int xleftdiff = 0;

    /**
     * Edge positions that getLeftX/getRightX return while layoutWidth is 0. slidepro and
     * slideAddMl keep them in step with their moves in that case.
     */
    private int mRightX = 0;
    private int mLeftX = 0;

    /**
     * Visible width in pixels. Edge drags keep it at 100 or more. While it is 0, onLayout calls
     * validateLayoutWidth to capture the laid-out width. layoutWidthInit keeps that first captured
     * value.
     */
    private int layoutWidth = 0;
    private int layoutWidthInit = 0;

    /**
     * Pixel lengths of content hidden past the left and right edges. Their sum with layoutWidth is
     * the full length that mDur spans. Edge trims move pixels between layoutWidth and these,
     * leaving the sum unchanged, except for the mFileType 0 right edge, which zeroes realRightGop.
     */
    private int realLeftGop = 0;
    private int realRightGop = 0;

    /**
     * Smallest allowed share of the full length for each hidden side, checked by
     * adjustLeftOrRightFront before each trim. The value 0 disables the check.
     */
    private float minRealLeftGopRate = 0.0f;
    private float minRealRightGopRate = 0.0f;

    private int identity = 0;
    /**
     * Width in pixels of the grab zone at each end that getDirection treats as an edge.
     * setMinHeight and setMinWidth raise their floors to two and three times this value.
     */
    private int touchAreaLength = 120;
    private int minHeight = 120;
    private int minWidth = 180;

    /**
     * mVideoId is -1 until setVideoId and is passed to every id-taking callback and to
     * startGenVideoPicSeq. mPicCache is the path prefix for tile files. mFilePath is passed to
     * startGenVideoPicSeq.
     */
    private int mVideoId = -1;
    private int mHandler = 0;
    private String mPicCache = null;
    private String mFilePath = null;
    private int mPicCount = 1;


    /**
     * Linked segment that gets a copy of the first tile this view creates. That copy is made once,
     * through addSeqChildImg, and beInitChildImg blocks later copies.
     */
    public MoveLayout mRealParent = null;
    public MoveLayout mRealChild = null;

    /**
     * Side length in pixels of the square tiles that addSeqChildImg appends. It is 0 until
     * setmRectLen is called.
     */
    private int mRectLen = 0;


    private boolean beInitChildImg = false;

    /**
     * Selects behaviour branches all over the class. The shown code tests the values 0, 1, 2, 3, 4
     * and 100, plus the ranges up to 1, up to 10 and above 10.
     */
    private int mFileType = 0;
    /**
     * Read only by adjustLeftAndRight. For mFileType 0 or 1, the first segment's left edge may not
     * pass the strip middle, and the last segment's right edge may not fall short of it.
     */
    public boolean beFirst = false;
    public boolean beLast = false;

    /**
     * Neighbour links set from outside. preML's right edge is what a mFileType 3 box snaps to, and
     * nextML is repositioned by scaleResult. getPreRealMl/getNextRealMl look two links away.
     */
    private MoveLayout preML = null;
    private MoveLayout nextML = null;
    private MoveLayout firstML = null;
    private MoveLayout lastML = null;
    private DragView mFather = null;

    /**
     * Values only passed through to onMoveTo and guoDuStatusChange, apart from their getters and
     * setters.
     */
    private int mGuoduType = 0;
    private int mGuoduDur = 0;
    private int mGuoduFilterIndex = 1;

    /**
     * frameCount is -1 until setFrameCount accepts a positive value. mDur is the duration of the
     * full content length and is rescaled on ACTION_UP whenever that length changed during an edge
     * drag.
     */
    private int frameCount = -1;
    private long mDur = 0;

    private OnMoveLayoutChangeCB mOnMoveChangeCb = null;

    /**
     * When true, getDirection always answers CENTER, so the box can be moved but never trimmed.
     */
    private boolean mFixedSize = false;

    /**
     * mDeleteWidth is stored as screenWidth minus the given width, so setViewWidthHeight has to
     * run first or the default 500 is used.
     */
    private int mDeleteHeight = 0;
    private int mDeleteWidth = 0;

    private boolean isInDeleteArea = false;

    private VelocityTracker mVelocityTracker = null;
    private FlingRunnable mFling;

    private int mMaximumVelocity, mMinimumVelocity;

    /**
     * Left margin last reported through onMoveTo. The -9999 start value makes sure the first
     * CENTER move compares unequal and reports.
     */
    private int lastLeftPos = -9999;
    /**
     * 1 marks a touch that may still end as a tap. It is cleared by a move of more than 3 pixels,
     * by an active edge drag, or by any move for mFileType 3. On ACTION_UP a value of 1 fires the
     * tap callbacks.
     */
    private int onlydown = 0;
    private Context mContext = null;

    /**
     * Set to true by getDirection when it picks the left or right edge.
     */
    private boolean spotL = true;
    private boolean spotT = false;
    private boolean spotR = true;
    private boolean spotB = false;
    private boolean canGopSeek = true;

    /**
     * onTouchEvent sets it true only around its call into onTouchEventFromOut, and both clear it
     * again. ACTION_DOWN may pick an edge only while it is true.
     */
    private boolean fatheropen = false;    //判断父控件段落长度是否开放


    /**
     * True while this view owns an edge drag. ACTION_MOVE then keeps onlydown at 0, and ACTION_UP
     * then reports editButtonPress and the duration changes.
     */
    private boolean selfRightOrLeftGot = true;
    /**
     * dx applied by the last edge trim in the current move event, 0 if the trim was refused.
     * onTouchEvent passes it to shiftPre or shiftAfter.
     */
    private int shiftX = 0;
    private boolean mGuoduShow = false;
    private boolean longTouchTop = false;
    private boolean startMoveTop = false;

    /**
     * Once forbidenGopSeek sets it, every onTouchEvent and every ACTION_DOWN forces canGopSeek
     * back to false. No shown code clears it.
     */
    boolean forbidGopseek = false;
    /**
     * Snapshot taken at ACTION_DOWN of an edge drag. ACTION_UP compares the current widths against
     * it to derive the new mDur and the time change.
     */
    private int lastLayoutWidth = 0;
    private int lastAllLength = 0;
    /**
     * Set after an edge trim snaps to the offset from getNearestGop. Later moves of at most 3
     * pixels either way are then ignored, until a larger move clears it.
     */
    private boolean needMoreDx = false;
    /**
     * lastScale is the rate of the previous scaleOnScaleMoveLayout call. curScale is the current
     * zoom, -1 until set; it gates thumbnail generation (above 0.5) and names scaled tile files as
     * (int)(curScale*10000).
     */
    private float lastScale = 1.0f;
    private float curScale = -1;

    /**
     * Stored by setOnDeleteMoveLayout.
     */
    private DeleteMoveLayout mListener = null;


    /**
     * Each constructor stores the context before calling init, because init needs mContext for
     * ViewConfiguration and for the Scroller inside FlingRunnable.
     */
    public MoveLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public int getmRectLen() {
        return mRectLen;
    }

    public void setmRectLen(int mRectLen) {
        this.mRectLen = mRectLen;
    }

    public MoveLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MoveLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Restores the default 500 strip size and creates the fling helper. It also resets lastLeftPos
     * to its sentinel, so the first CENTER move after construction always reports onMoveTo.
     */
    private void init() {
        screenHeight = 500;
        screenWidth = 500;
        mMaximumVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
        mFling = new FlingRunnable(mContext);
        lastLeftPos = -9999;
        mLeftgot = false;
        mRightgot = false;
    }

    /**
     * Every callback site checks this for null. Leaving it unset silences all notifications and
     * also turns off gop snapping in adjustLeftOrRightFront.
     */
    public void setOnMoveChangeCb(OnMoveLayoutChangeCB cb) {
        mOnMoveChangeCb = cb;
    }

    public void setVideoId(int id) {
        mVideoId = id;
    }

    public void setPicCount(int count) {
        mPicCount = count;
    }

    public int getPicCount() {
        return mPicCount;
    }

    public int getVideoId() {
        return mVideoId;
    }

    public String getFilePath() {
        return mFilePath;
    }
    /**
     * curScale set here decides which scaled files addScalePicView accepts and the scale passed to
     * startGenVideoPicSeq.
     */
    public void setVideoHandlerAndCache(int handler, String cache, int fileType, String path, float scale) {
        mHandler = handler;
        mPicCache = cache;
        mFileType = fileType;
        mFilePath = path;
        curScale = scale;
    }

    public int getVideoHandler() {
        return mHandler;
    }

    public void setVideoHandler(int handler) {
        this.mHandler = handler;
    }

    public void setPicCache(String dir) {
        mPicCache = dir;
    }

    public String getPicCache() {
        return mPicCache;
    }

    /**
     * Call before setDeleteWidthHeight and before any move. Every margin computation and clamp
     * reads these values.
     */
    public void setViewWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * The floor is twice touchAreaLength, so the two grab zones never overlap; for example
     * setMinHeight(100) with touchAreaLength 120 stores 240.
     */
    public void setMinHeight(int height) {
        minHeight = height;
        if (minHeight < (2 * touchAreaLength)) {
            minHeight = (2 * touchAreaLength);
        }
    }

    /**
     * The floor is three times touchAreaLength; for example setMinWidth(200) stores 360.
     */
    public void setMinWidth(int width) {
        minWidth = width;
        if (minWidth < (3 * touchAreaLength)) {
            minWidth = (3 * touchAreaLength);
        }
    }

    /**
     * Reads the laid-out bounds, so it only gives a real width after a layout pass. onLayout calls
     * it while layoutWidth is still 0 or less.
     */
    public void validateLayoutWidth() {
        this.oriLeft = this.getLeft();
        this.oriRight = this.getRight();
        layoutWidth = oriRight - oriLeft;
        layoutWidthInit = layoutWidth;
    }

    public void setFixedSize(boolean isFixed) {
        mFixedSize = isFixed;
    }

    /**
     * Uses the current screenWidth; for example screenWidth 1000 and width 200 store 800.
     */
    public void setDeleteWidthHeight(int width, int height) {
        mDeleteWidth = screenWidth - width;
        mDeleteHeight = height;
    }

    /**
     * The cast throws ClassCastException for any view that is not a DragView.
     */
    public void setFather(View father) {
        mFather = (DragView) father;
    }

    public boolean isFatheropen() {
        return fatheropen;
    }

    public void setFatheropen(boolean fatheropen) {
        this.fatheropen = fatheropen;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * Changes only the field. The layout params pick up the new width on the next edge trim,
     * CENTER move or seqMoveWithDiff.
     */
    public void setLayoutWidth(int width) {
        layoutWidth = width;
    }

    public int getRealLeftGop() {
        return realLeftGop;
    }

    /**
     * Does not touch child 0's negative margins. Those are rewritten only by the next edge trim or
     * by scaleResult.
     */
    public void setRealLeftGop(int gop) {
        realLeftGop = gop;
    }

    public int getRealRightGop() {
        return realRightGop;
    }


    public void setRealRightGop(int gop) {
        realRightGop = gop;
    }

    public boolean isCanGopSeek() {
        return canGopSeek;
    }

    /**
     * Read by onLayout for child 1's visibility and by ACTION_DOWN to allow an edge drag.
     * forbidGopseek overrides a true value on the next touch.
     */
    public void setCanGopSeek(boolean seek) {
        canGopSeek = seek;
    }

    /**
     * onLayout reads this to show child 4 instead of child 3 for mFileType 2.
     */
    public void setGuoduStatus(boolean show) {
        mGuoduShow = show;
    }

    /**
     * Values outside 0 to 1 are ignored, and the previous rate stays in effect.
     */
    public void setMinRealLeftGopRate(float rate) {
        if (rate >= 0 && rate <= 1) {
            minRealLeftGopRate = rate;
        }
    }

    /**
     * Same rule as the left rate: values outside 0 to 1 leave the old rate in place.
     */
    public void setMinRealRightGopRate(float rate) {
        if (rate >= 0 && rate <= 1) {
            minRealRightGopRate = rate;
        }
    }

    /**
     * Does nothing without preML. Otherwise it shifts by dx while the right edge stays on the
     * strip, and else pins the right edge to screenWidth; for example screenWidth 1000, oriLeft
     * 800, width 150, dx 100 gives 1050, so oriLeft becomes 850, mLeftX 850 and mRightX 1000.
     */
    public void slideAddMl(int dx) {
        if (preML != null) {
            if (this.oriLeft + this.getWidth() + dx <= screenWidth) {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                        .getLayoutParams();
                this.oriLeft += dx;
                this.oriRight = screenWidth - this.oriLeft - layoutWidth;

                layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                this.setLayoutParams(layoutParams);
            } else {
                this.oriLeft = screenWidth - this.getWidth();
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                        .getLayoutParams();
                layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                this.setLayoutParams(layoutParams);
                mLeftX = this.oriLeft;
                mRightX = this.screenWidth;
            }
        }
    }

    public void slidepro(int dx) {
        // With no measured width, the position comes from getLeftX, which returns mLeftX here.
        // mLeftX and mRightX then move by dx together.
        if (this.layoutWidth == 0) {
            this.oriLeft = getLeftX();
            if (mFileType == 3) {
                if (this.oriLeft + dx + this.getWidth() <= screenWidth) {
                    this.oriLeft += dx;
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                    this.setLayoutParams(layoutParams);
                    mLeftX += dx;
                    mRightX += dx;
                } else {
                    this.oriLeft = screenWidth - this.getWidth();
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                    this.setLayoutParams(layoutParams);
                    mLeftX = this.oriLeft;
                    mRightX = this.screenWidth;
                }
            } else {
                this.oriLeft += dx;
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                        .getLayoutParams();
                layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                this.setLayoutParams(layoutParams);
                mLeftX += dx;
                mRightX += dx;
            }
        } else {
            // A measured mFileType 3 box ignores dx and sticks to preML's right edge while it
            // fits. Otherwise it is pinned flush with the strip's right end.
            if (mFileType == 3 && preML != null) {
                int preRight = preML.getRightX();
                if (preRight + getWidth() <= screenWidth) {
                    this.oriLeft = preRight;
                    this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                    this.setLayoutParams(layoutParams);
                } else {
                    this.oriLeft = screenWidth - this.getWidth();
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                    this.setLayoutParams(layoutParams);
                    mLeftX = this.oriLeft;
                    mRightX = this.screenWidth;
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                        .getLayoutParams();
                this.oriLeft = this.oriLeft + dx;
                this.oriRight = screenWidth - this.oriLeft - layoutWidth;

                layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                this.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Works only for mFileType 100 and returns -1000 for any other type. It moves by the given
     * offsets, clamps the box inside the strip and returns the new left margin; for example
     * screenWidth 500, left 380, width 100, diffX 50 gives a right of 530, which is clamped to a
     * left of 400.
     */
    public int seqMoveWithDiff(int diffX, int diffY) {
        if (mFileType != 100) {
            return -1000;
        }

        this.oriLeft = this.getLeft() + diffX;
        this.oriTop = this.getTop() + diffY;
        this.oriRight = this.getRight() + diffX;
        int bottom = this.getBottom() + diffY;

        if (this.oriLeft < 0) {
            this.oriLeft = 0;
            this.oriRight = this.getWidth() + 0;
        }
        if (this.oriRight > screenWidth) {
            this.oriLeft = screenWidth - this.getWidth();
        }
        if (this.oriTop < 0) {
            this.oriTop = 0;
            bottom = this.getHeight() + 0;
        }
        if (bottom > screenHeight) {
            this.oriTop = screenHeight - this.getHeight();
        }
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                .getLayoutParams();
        this.oriRight = screenWidth - this.oriLeft - layoutWidth;
        layoutParams.width = layoutWidth;
        layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
        this.setLayoutParams(layoutParams);
        return this.oriLeft;
    }

    /**
     * Routes raw touches: events go either to onTouchEventFromOut or to the DragView in mFather.
     * Nothing is routed while mFather reports getBeCloseTouch().
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFather != null && mFather.getBeCloseTouch()) {
            return super.onTouchEvent(event);
        }

        // Screen X and view-relative X differ whenever the view's left edge is not at screen x 0.
        // Only then is the event handled by this segment; otherwise the whole event goes to
        // mFather.
        if (event.getRawX() != event.getX()) {    //判断是否是移动段落长度
            fatheropen = true;
            // For mFileType above 10 the event is not handled here at all, only passed to super.
            if (mFileType <= 10) {
                if (forbidGopseek) {
                    canGopSeek = false;
                    selfRightOrLeftGot = false;
                } else {
                    selfRightOrLeftGot = true;
                }
                // selfRightOrLeftGot was just set to true unless forbidGopseek is set. So every
                // non-UP event reaches onTouchEventFromOut, while ACTION_UP, and every event while
                // forbidden, goes to mFather.
                if (!selfRightOrLeftGot || MotionEvent.ACTION_UP == event.getAction()) {    //非本家模块或者结束情况
                    if (mFather != null) {
                        mFather.onTouchEvent(event);
                    }
                } else {
                    onTouchEventFromOut(event, false, false, 0, false, 0);
                    // After an edge trim, the dx actually applied is passed on so the neighbour on
                    // the trimmed side can follow; shiftPre gets preML and shiftAfter gets nextML.
                    if (dragDirection == LEFT && mOnMoveChangeCb != null) {
                        mOnMoveChangeCb.shiftPre(preML, shiftX);
                    } else if (dragDirection == RIGHT) {
                        if (mOnMoveChangeCb != null) {
                            mOnMoveChangeCb.shiftAfter(nextML, shiftX);
                        }
                    }
                }
            }
            fatheropen = false;
            return super.onTouchEvent(event);
        } else {
            if (mFather != null) {
                mFather.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);

    }

    /**
     * Permanent: forbidGopseek has no reset in this class.
     */
    public void forbidenGopSeek() {
        forbidGopseek = true;
        canGopSeek = false;
    }

    /**
     * Shared state machine for the down/move/up gesture, called from onTouchEvent or by outside
     * code. needStationary forces dx to 0, so an edge drag keeps its current size while the
     * callbacks still fire.
     */
    public boolean onTouchEventFromOut(MotionEvent event, boolean beStart, boolean beEnd, int getshiftValue, boolean needStationary, int moveType) {
        int action = event.getActionMasked();

        // direction at the start of this event decides the return value
        int startDirection = dragDirection;

        switch (action) {
            // Stops any fling and snapshots the real bounds and raw pointer position. All
            // per-gesture flags are reset before the direction is chosen.
            case MotionEvent.ACTION_DOWN://手指按下
                mFling.stop();
                this.oriLeft = getLeft();
                this.oriRight = getRight();
                this.oriTop = getTop();
                this.oriBottom = getBottom();
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();

                mLeftgot = false;
                mRightgot = false;
                selfRightOrLeftGot = false;
                shiftX = 0;
                lastLayoutWidth = layoutWidth;
                if (forbidGopseek) {
                    canGopSeek = false;
                }


                // Equal screen and view X means the view sits at screen x 0, so the gesture is a
                // whole-box move. It is a tap candidate if gop seeking is allowed, or for
                // mFileType 2 if child 4 is showing.
                if (event.getRawX() == event.getX()) {
                    dragDirection = CENTER;
                    if (canGopSeek && mFileType != 2) {
                        onlydown = 1;
                    }
                    if (mFileType == 2) {
                        if (((RelativeLayout) this.getChildAt(0)).getChildAt(4).getVisibility() == View.VISIBLE) {
                            onlydown = 1;
                        }
                    }
                } else if (fatheropen) {
                    if (canGopSeek) {
                        dragDirection = getDirection((int) event.getX(), (int) event.getY());
                        if (dragDirection != CENTER) {
                            lastLayoutWidth = layoutWidth;
                            lastAllLength = layoutWidth + realLeftGop + realRightGop;
                            selfRightOrLeftGot = true;
                        }
                    } else {
                        dragDirection = CENTER;
                    }
                    // In this branch the tap candidate rule is inverted: a tap counts when gop
                    // seeking is not allowed, or for mFileType 2 when child 3, not child 4, is
                    // showing.
                    if (!canGopSeek && mFileType != 2) {
                        onlydown = 1;
                    }
                    if (mFileType == 2) {
                        if (((RelativeLayout) this.getChildAt(0)).getChildAt(3).getVisibility() == View.VISIBLE) {
                            onlydown = 1;
                        }

                    }
                } else {
                    dragDirection = CENTER;

                    if (canGopSeek && mFileType != 2) {
                        onlydown = 1;
                    }
                    if (mFileType == 2) {
                        if (((RelativeLayout) this.getChildAt(0)).getChildAt(4).getVisibility() == View.VISIBLE) {
                            onlydown = 1;
                        }
                    }
                }
                mLeftgot = false;
                mRightgot = false;
                break;
            // dx is the raw X change since the previous event; for example raw X 410 after 400
            // gives dx 10.
            case MotionEvent.ACTION_MOVE://手指移动
                int dx = (int) event.getRawX() - lastX;

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();


                // Moves of up to 3 pixels either way keep a tap alive.
                if (dx > 3 || dx < -3) {
                    onlydown = 0;
                }

                if (selfRightOrLeftGot) {
                    onlydown = 0;
                }

                if (mFileType == 3) {
                    onlydown = 0;
                }
                mLeftgot = false;
                mRightgot = false;
                xleftdiff = 0;
                shiftX = 0;
                if (needStationary) {
                    dx = 0;
                }
                // Edge trims change layoutWidth and the hidden lengths through
                // adjustLeftOrRightFront. A CENTER gesture does not add dx here.
                switch (dragDirection) {
                    case LEFT:
                        left(dx);
                        break;
                    case RIGHT:
                        right(dx);
                        break;
                }

                // A CENTER move re-applies the current oriLeft with fresh margins. oriLeft itself
                // changes only through shiftFromVelocity, Moveto or the direct move methods.
                if (dragDirection == CENTER) {
                    // Keeps oriLeft if the box fits at least 100 pixels right of preML. Otherwise
                    // it snaps to preML's right edge, and pins to the strip end if even that
                    // overflows; for example screenWidth 1000, preRight 800, width 150: 1050 does
                    // not fit, 950 does, so oriLeft becomes 800.
                    if (mFileType == 3) {
                        if (preML != null) {
                            int preRight = preML.getRightX();
                            if (preRight + 100 + getWidth() <= screenWidth) {
                                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                                        .getLayoutParams();
                                this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                                layoutParams.width = layoutWidth;
                                layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                                this.setLayoutParams(layoutParams);
                            } else if (preRight + getWidth() <= screenWidth) {
                                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                                        .getLayoutParams();
                                this.oriRight = screenWidth - preRight - layoutWidth;
                                this.oriLeft = preRight;
                                layoutParams.width = layoutWidth;
                                layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                                this.setLayoutParams(layoutParams);
                            } else {
                                this.oriLeft = screenWidth - this.getWidth();
                                this.oriRight = 0;
                                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                                        .getLayoutParams();
                                layoutParams.width = layoutWidth;
                                layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                                this.setLayoutParams(layoutParams);
                            }
                        }
                    } else {
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                                .getLayoutParams();
                        this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                        layoutParams.width = layoutWidth;
                        layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                        this.setLayoutParams(layoutParams);
                    }

                    // Reports only when the left margin changed and the visible box spans the
                    // strip middle; for example screenWidth 1000, oriLeft 300, layoutWidth 400
                    // spans 300 to 700 and reports with realLowerWidth 300 minus realLeftGop.
                    if (mOnMoveChangeCb != null && lastLeftPos != this.oriLeft) {
                        if (mFileType == 0 || mFileType == 1) {

                            int nowLeft = this.oriLeft;


                            int middle = screenWidth / 2;
                            if (nowLeft <= middle && nowLeft + layoutWidth >= middle) {
                                int rightLine = 1;


                                mOnMoveChangeCb.onMoveTo(mVideoId, nowLeft - realLeftGop, layoutWidth + realLeftGop + realRightGop, screenWidth, mFileType, rightLine, mGuoduType, this);
                            }
                        }
                    }
                    lastLeftPos = this.oriLeft;
                } else if (dragDirection == LEFT) {
                    if (mOnMoveChangeCb != null) {
                        mOnMoveChangeCb.onGopSeek(mVideoId, 1, layoutWidth + realLeftGop + realRightGop, realLeftGop, realRightGop, mDur);
                    }
                } else if (dragDirection == RIGHT) {
                    if (mOnMoveChangeCb != null) {
                        float beRate = 1.0f;
                        long oldDur = mDur;
                        int nowAll = layoutWidth + realLeftGop + realRightGop;
                        if (lastAllLength != nowAll) {
                            beRate = (float) nowAll / (float) lastAllLength;
                            oldDur = (long) (oldDur * beRate);
                        }

                        mOnMoveChangeCb.onGopSeek(mVideoId, 0, nowAll, realLeftGop, realRightGop, oldDur);
                    }
                }
                break;
            case MotionEvent.ACTION_UP://手指离开
                if (mFileType > 10) {
                    startMoveTop = false;
                }
                // A tap on most types reports editButtonPress and raises the view. For mFileType 2
                // it swaps children 3 and 4 and reports the new state through guoDuStatusChange.
                if (onlydown == 1) {
                    if (mFileType != 2) {
                        onlydown = 0;
                        if (mOnMoveChangeCb != null) {
                            mOnMoveChangeCb.editButtonPress(mVideoId, canGopSeek);
                            if (canGopSeek) {
                                setFocusable(true);
                                this.bringToFront();
                                mOnMoveChangeCb.addViewBringToFront();
                            } else {
                                mOnMoveChangeCb.bringToFront4gdandadd();
                            }
                        }
                    } else {
                        onlydown = 0;
                        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
                        if (layoutViewGroup.getChildAt(3).getVisibility() == View.VISIBLE) {
                            layoutViewGroup.getChildAt(3).setVisibility(View.INVISIBLE);
                            layoutViewGroup.getChildAt(4).setVisibility(View.VISIBLE);
                            if (mOnMoveChangeCb != null) {
                                mOnMoveChangeCb.guoDuStatusChange(true, mGuoduType, mGuoduFilterIndex);
                            }
                            mGuoduShow = true;
                        } else {
                            layoutViewGroup.getChildAt(3).setVisibility(View.VISIBLE);
                            layoutViewGroup.getChildAt(4).setVisibility(View.INVISIBLE);
                            if (mOnMoveChangeCb != null) {
                                mOnMoveChangeCb.guoDuStatusChange(false, mGuoduType, mGuoduFilterIndex);
                            }
                            mGuoduShow = false;
                        }

                    }
                } else {

                    // A gesture this view owned reports editButtonPress even without a tap.
                    if (selfRightOrLeftGot) {
                        if (mOnMoveChangeCb != null) {
                            mOnMoveChangeCb.editButtonPress(mVideoId, canGopSeek);
                            if (canGopSeek) {
                                setFocusable(true);
                                this.bringToFront();
                                mOnMoveChangeCb.addViewBringToFront();
                            }
                        }
                    }
                }


                // When the full length changed during the drag, mDur is scaled by the new length
                // over the old. This happens only for the mFileType 0 right edge, where
                // realRightGop is zeroed; for example 600 growing to 800 turns mDur 6000 into
                // 8000.
                if (selfRightOrLeftGot) {
                    int nowLayoutWidth = layoutWidth;
                    int realAllLength = layoutWidth + realRightGop + realLeftGop;
                    if (realAllLength > 0) {
                        if (lastAllLength > 0) {
                            if (lastAllLength != realAllLength) {        //播放区域发生了改变
                                float miniRate = (float) realAllLength / (float) lastAllLength;
                                mDur = (long) (miniRate * mDur);
                                if (mOnMoveChangeCb != null) {
                                    mOnMoveChangeCb.singleVideoTotalTimeChange(mVideoId, mDur);
                                }
                            }
                            // The time gained or lost is the visible width change as a share of
                            // the full length; continuing the example, (800 - 600) / 800 * 8000 =
                            // 2000, and a left trim from 600 to 500 of a 1000 total with mDur
                            // 10000 gives -1000.
                            float miniRate = (float) (nowLayoutWidth - lastLayoutWidth) / (float) realAllLength;
                            long timeChange = (long) (miniRate * mDur);
                            if (mOnMoveChangeCb != null) {
                                mOnMoveChangeCb.totalTimeChange(timeChange, this);
                            }
                        }
                    }
                }

                // After a whole-box move of a mFileType 1 segment at a zoom above 0.5,
                // startGenVideoPicSeq may be called. That happens once the box spans the strip
                // middle and has moved more than half the strip since lastLeft.
                if (mFileType == 1 && curScale > 0.5 && dragDirection == CENTER) {
                    int finalLeft = getLeft();
                    int finalRight = getRight();
                    int height = getHeight();
                    int middle = screenWidth / 2;
                    int diffLeft = finalLeft - lastLeft;

                    if (finalLeft <= middle && finalRight > middle && (diffLeft > middle || diffLeft < 0 - middle)) { //开始截取
                        int allrealWidth = layoutWidth + realLeftGop + realRightGop;
                        // The window runs from half a strip left of the screen to half a strip
                        // past its right end, as fractions of the full length; for example middle
                        // 500, oriLeft -500, realLeftGop 0, total 4000 gives startRate 0 and
                        // endRate 0.5.
                        float startRate = (float) (0 - middle - oriLeft + realLeftGop) / allrealWidth;
                        float endRate = (float) (2 * middle + middle - oriLeft + realLeftGop) / allrealWidth;
                        if (startRate < 0) {
                            startRate = 0;
                        }
                        if (endRate > 1) {
                            endRate = 1;
                        }
                        // Tiles are square with the view's height as side; continuing the example
                        // with height 100, startSeq is 0 and genCount is 2000 / 100 = 20.
                        int startSeq = (int) (allrealWidth * startRate) / height;
                        int genCount = (int) (allrealWidth * endRate) / height - startSeq;
                        if (startSeq >= 0 && genCount > 0 && startRate < endRate) {
                            lastLeft = getLeft();
                            DSMediaNativeHandler.startGenVideoPicSeq(DSMediaNativeHandler.createGenPicInstance(), mFilePath, mPicCache, mVideoId, 1, startRate, endRate, startSeq, genCount, 0, curScale);
                        }
                    }
                }

                // Clears per-gesture state so the next event starts as a whole-box move, then
                // requests a layout so onLayout refreshes child visibility.
                mLeftgot = false;
                mRightgot = false;
                fatheropen = false;

                selfRightOrLeftGot = false;
                shiftX = 0;

                dragDirection = CENTER;
                if (mFileType > 10) {
                    longTouchTop = false;
                }
                this.requestLayout();
                break;
        }

        super.onTouchEvent(event);

        if (startDirection == CENTER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the whole box by a shift supplied from outside. getshiftValue is replaced by
     * realShiftValue when beStart is set, this is not the first segment and the shift is not
     * negative, or when beEnd is set and the shift is not positive.
     */
    public void shiftFromVelocity(boolean beStart, boolean beEnd, int realShiftValue, int moveType, int getshiftValue) {
        if (beStart && !beFirst && (getshiftValue >= 0)) {
            getshiftValue = realShiftValue;
        }
        if (beEnd && getshiftValue <= 0) {
            getshiftValue = realShiftValue;
        }
        // center sets oriLeft to getLeft() plus the shift and applies the middle clamps for the
        // first and last segments.
        center(getshiftValue, 0, moveType);


        // Applies the same placement rules as a CENTER move, including the snap to preML for
        // mFileType 3.
        if (mFileType == 3) {
            if (preML != null) {
                int preRight = preML.getRightX();
                if (preRight + 100 + this.getWidth() <= screenWidth) {
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                    layoutParams.width = layoutWidth;
                    layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                    this.setLayoutParams(layoutParams);
                } else if (preRight + getWidth() <= screenWidth) {
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    this.oriRight = screenWidth - preRight - layoutWidth;
                    this.oriLeft = preRight;
                    layoutParams.width = layoutWidth;
                    layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                    this.setLayoutParams(layoutParams);
                } else {
                    this.oriLeft = screenWidth - this.getWidth();
                    this.oriRight = 0;
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                            .getLayoutParams();
                    layoutParams.width = layoutWidth;
                    layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                    this.setLayoutParams(layoutParams);
                }
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                    .getLayoutParams();
            this.oriRight = screenWidth - this.oriLeft - layoutWidth;
            layoutParams.width = layoutWidth;
            layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
            this.setLayoutParams(layoutParams);
        }

        // Same onMoveTo rule as a CENTER move: only on a changed left margin while the box spans
        // the strip middle.
        if (mOnMoveChangeCb != null && lastLeftPos != this.oriLeft) {
            if (mFileType == 0 || mFileType == 1) {
                int nowLeft = this.oriLeft;


                int middle = screenWidth / 2;
                if (nowLeft <= middle && nowLeft + layoutWidth >= middle) {
                    int rightLine = 1;

                    mOnMoveChangeCb.onMoveTo(mVideoId, nowLeft - realLeftGop, layoutWidth + realLeftGop + realRightGop, screenWidth, mFileType, rightLine, mGuoduType, this);
                }
            }
        }
        lastLeftPos = this.oriLeft;

    }

    /**
     * Restores the selectable state: types 0 and 1 get gop seeking back, and mFileType 2 shows
     * child 3 instead of child 4. mGuoduShow is left unchanged here.
     */
    public void reset4Selected() {
        if (mFileType <= 1) {
            canGopSeek = true;
            if (mOnMoveChangeCb != null) {
                mOnMoveChangeCb.bringToFront4gdandadd();
            }
        } else if (mFileType == 2) {
            RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
            layoutViewGroup.getChildAt(3).setVisibility(View.VISIBLE);
            layoutViewGroup.getChildAt(4).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For types 0 and 1, clamps oriLeft so the first segment starts no later than the strip middle
     * and the last ends no earlier than it; for example screenWidth 1000, beFirst and oriLeft 600
     * becomes 500, while beLast, moveType 0, oriLeft 100 and width 300 becomes 200.
     */
    public void adjustLeftAndRight(int moveType) {

        if (mFileType == 0 || mFileType == 1) {
            if (beFirst && this.oriLeft > screenWidth / 2) {
                this.oriLeft = screenWidth / 2;
                xleftdiff = this.oriLeft - getLeft();
                mLeftgot = true;
            }
            if (beLast && moveType == 0 && this.oriLeft + layoutWidth < screenWidth / 2) {
                this.oriLeft = screenWidth / 2 - layoutWidth;
                xleftdiff = this.oriLeft - getLeft();
                mRightgot = true;
            }
        }
    }

    /**
     * Scrolls the box so the content point at time sits under the strip middle, and returns how
     * far the left margin moved. It returns 0 without moving when totalTime is not positive, the
     * full length is 0, the point lies in a hidden part, or the move would go right.
     */
    public int Moveto(long time, long totalTime, int moveType) {
        if (totalTime <= 0) {
            return 0;
        }
        if (time < 0) {
            time = 0;
        }
        if (time > totalTime) {
            time = totalTime;
        }
        int realWidth = layoutWidth + realLeftGop + realRightGop;

        if (realWidth <= 0) {
            return 0;
        }
        float result = (float) time / (float) totalTime;


        // The point must fall inside the visible fraction; for example hidden 100 and 100 around
        // 800 visible of 1000 accepts fractions 0.1 to 0.9.
        if (result < (float) realLeftGop / (float) realWidth || result > (float) (layoutWidth + realLeftGop) / (float) realWidth) {
            return 0;
        }
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                .getLayoutParams();
        int myRealLeftX = (int) (realWidth * result);
        int oldLeft = oriLeft;

        // Target left = middle minus the point's offset into the visible part; for example time
        // 2500 of 10000 gives point 250, target 500 - 150 = 350, so oriLeft 400 moves by -50 while
        // oriLeft 300 returns 0.
        if ((screenWidth / 2 - (myRealLeftX - realLeftGop) - oriLeft) > 0) {
            return 0;
        }

        oriLeft = (screenWidth / 2 - (myRealLeftX - realLeftGop));
        this.oriTop = this.getTop();
        adjustLeftAndRight(moveType);
        layoutParams.setMargins(oriLeft, oriTop, 0, 0);
        this.setLayoutParams(layoutParams);

        lastLeftPos = oriLeft;
        return oriLeft - oldLeft;
    }

    /**
     * Starts from the laid-out left, not oriLeft. The middle clamps are applied afterwards, and dy
     * is not used.
     */
    private void center(int dx, int dy, int moveType) {
        int left = getLeft() + dx;
        oriLeft = left;
        adjustLeftAndRight(moveType);
    }

    /**
     * x is view-relative. Within touchAreaLength of the left end is LEFT, the last touchAreaLength
     * up to layoutWidth is RIGHT, and the rest is CENTER; for example with 120 and 600, x 50 is
     * LEFT, x 500 is RIGHT and x 300 is CENTER.
     */
    private int getDirection(int x, int y) {
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        int top = getTop();
        if (mFixedSize) {
            return CENTER;
        }
        Log.d(TAG, "getDirection is " + touchAreaLength + "," + x + "," + layoutWidth);


        if (x < touchAreaLength && x >= 0) {
            spotL = true;
            this.requestLayout();
            return LEFT;
        } else if (x <= (layoutWidth) && x >= (layoutWidth - touchAreaLength)) {
            spotR = true;
            this.requestLayout();
            return RIGHT;
        } else {
            return CENTER;
        }
    }

    /**
     * Moves the top edge but never above 0 or closer than minHeight to oriBottom; for example
     * oriBottom 400, minHeight 240 and oriTop moved to 200 becomes 160.
     */
    private void top(int dy) {
        oriTop += dy;
        if (oriTop < 0) {
            oriTop = 0;
        }
        if (oriBottom - oriTop < minHeight) {
            oriTop = oriBottom - minHeight;
        }
    }

    /**
     * Mirror of top: at most screenHeight, and at least minHeight below oriTop.
     */
    private void bottom(int dy) {
        oriBottom += dy;
        if (oriBottom > screenHeight) {
            oriBottom = screenHeight;
        }
        if (oriBottom - oriTop < minHeight) {
            oriBottom = oriTop + minHeight;
        }
    }

    /**
     * moveType 1 selects the right-edge branch of adjustLeftOrRightFront.
     */
    public void right(int dx) {
        adjustLeftOrRightFront(1, dx);
        return;
    }

    /**
     * moveType 0 selects the left-edge branch.
     */
    public void left(int dx) {
        adjustLeftOrRightFront(0, dx);
        return;
    }

    /**
     * Re-applies child visibility by index after every layout pass, so visibility set elsewhere on
     * these children lasts only until the next layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();

        for (int i = 0; i < childCount1; i++) {
            if (i == 0) {
                if (mFileType == 2 || mFileType == 3) {
                    layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }

            } else if (i == 1) {
                if (canGopSeek) {
                    layoutViewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                if (mFileType == 2 || mFileType == 3) {
                    layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }

            } else if (i == 2) {    //加号
                // Index 2 is only ever shown here, never hidden.
                if (mFileType == 3) {
                    layoutViewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else if (i == 3) {
                if (mFileType == 2) {
                    if (layoutViewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                    }
                    if (!mGuoduShow) {
                        layoutViewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    }

                } else {
                    layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else if (i == 4) {
                if (mFileType == 2) {
                    if (layoutViewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                    }
                    if (mGuoduShow) {
                        layoutViewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    }

                } else {
                    layoutViewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        // The first layout pass that finds no width captures it from the laid-out bounds.
        if (layoutWidth <= 0) {
            validateLayoutWidth();
        }
    }

    /**
     * Trims one edge by dx: moveType 0 is the left edge, anything else the right. Each accepted
     * trim moves pixels between layoutWidth and the matching hidden length, then pushes child 0
     * out by the hidden lengths so the tiles stay fixed on screen.
     */
    private void adjustLeftOrRightFront(int moveType, int dx) {
        // After a snap, small jitter is ignored; for example a following dx of 2 does nothing,
        // while dx 5 clears the flag and is applied.
        if (needMoreDx) {    //限制滑动
            if (dx <= 3 && dx >= -3) {

            } else {
                needMoreDx = false;
            }
        }
        if (needMoreDx) {
            return;
        }
        if (moveType == 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                    .getLayoutParams();
            // A positive dx moves the left edge right: the box narrows and realLeftGop grows. A
            // negative dx uncovers hidden content.
            int myWidth = layoutWidth - dx;


            int realGOPdx = realLeftGop + dx;


            // Refuses any left trim that would leave the left hidden share below the rate; for
            // example rate 0.1, total 1000, realLeftGop 50 and dx 30 gives 0.08, so nothing
            // happens.
            if (minRealLeftGopRate > 0) {    //剪切部分调整
                int allRealLength = layoutWidth + realRightGop + realLeftGop;

                if ((float) realGOPdx / (float) (allRealLength) < minRealLeftGopRate) {
                    return;
                }
            }


            // The width must stay at least 100 and the hidden length cannot go negative; for
            // example realLeftGop 50 and dx -80 is refused, while width 600 and dx 40 gives width
            // 560 and realLeftGop 90.
            if (myWidth >= 100 && realGOPdx >= 0) {
                int newDX = dx;
                // The callback may replace dx with an offset to a nearer edge position. The
                // replacement is used only if it is non-zero and still meets both limits, and it
                // then arms needMoreDx.
                if (mOnMoveChangeCb != null) {
                    newDX = mOnMoveChangeCb.getNearestGop(oriLeft, dx, 0);
                    if (newDX != 0 && (layoutWidth - newDX) >= 100 && (realLeftGop + newDX) >= 0) {
                        needMoreDx = true;
                        dx = newDX;
                    }
                }
                this.oriLeft = this.oriLeft + dx;
                layoutWidth -= dx;
                this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                layoutParams.width = layoutWidth;
                layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                this.setLayoutParams(layoutParams);
                realLeftGop += dx;
                shiftX = dx;
                RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(0).getLayoutParams();
                // Negative margins let child 0 reach realLeftGop pixels past the left edge and
                // realRightGop past the right edge.
                layoutParams1.setMargins(0 - realLeftGop, 0, 0 - realRightGop, 0);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(1).getLayoutParams();
                // Aligning child 1 to both parent sides stretches it across the new width.
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutViewGroup.getChildAt(1).setLayoutParams(layoutParams2);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                    .getLayoutParams();
            // A positive dx moves the right edge right, widening the box and using up
            // realRightGop.
            int myWidth = layoutWidth + dx;
            int realGOPdx = realRightGop - dx;
            // mFileType 0 has no hidden right content: the width grows or shrinks freely above
            // 100, realRightGop is forced to 0 and the tiles are rebuilt to cover the new width.
            if (mFileType == 0) {
                myWidth = layoutWidth + dx;
                if (myWidth > 100) {
                    layoutWidth += dx;
                    this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                    layoutParams.width = layoutWidth;
                    layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                    this.setLayoutParams(layoutParams);
                    realRightGop = 0;
                    shiftX = dx;
                    RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(0).getLayoutParams();
                    layoutParams1.setMargins(0 - realLeftGop, 0, 0 - realRightGop, 0);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(1).getLayoutParams();
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutViewGroup.getChildAt(1).setLayoutParams(layoutParams2);

                    adjustPicView4Pic();
                }
                return;
            }
            if (minRealRightGopRate > 0) {    //剪切部分调整
                int allRealLength = layoutWidth + realRightGop + realLeftGop;
                if ((float) realGOPdx / (float) (allRealLength) < minRealRightGopRate) {
                    return;
                }
            }
            // Same limits as the left edge: width at least 100 and realRightGop not below 0, with
            // snapping measured at the right edge position oriLeft + layoutWidth.
            if (myWidth >= 100 && realGOPdx >= 0) {
                int newDX = dx;
                if (mOnMoveChangeCb != null) {
                    newDX = mOnMoveChangeCb.getNearestGop(oriLeft + layoutWidth, dx, 0);
                    if (newDX != 0 && (layoutWidth + newDX) >= 100 && (realRightGop - newDX) >= 0) {
                        needMoreDx = true;
                        dx = newDX;
                    }
                }
                layoutWidth += dx;
                this.oriRight = screenWidth - this.oriLeft - layoutWidth;
                layoutParams.width = layoutWidth;
                layoutParams.setMargins(this.oriLeft, oriTop, this.oriRight, 0);
                this.setLayoutParams(layoutParams);
                realRightGop -= dx;
                shiftX = dx;
                RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(0).getLayoutParams();
                layoutParams1.setMargins(0 - realLeftGop, 0, 0 - realRightGop, 0);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(1).getLayoutParams();
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutViewGroup.getChildAt(1).setLayoutParams(layoutParams2);
            }
        }
        return;
    }

    /**
     * For mFileType 0 only, rebuilds the tile row with copies of the first tile's drawable, enough
     * to cover the row; for example a row 500 wide and 100 high gets 500/100 + 2 = 7 square tiles.
     */
    public void adjustPicView4Pic() {
        if (mFileType != 0) {
            return;
        }
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        if (childCount1 != 5) {
            return;
        }
        if (layoutWidth <= 0) {
            return;
        }

        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
        if (linearLayout.getChildCount() <= 0) {
            return;
        }
        ImageView firstImageView = null;
        firstImageView = (ImageView) linearLayout.getChildAt(0);
        int width1 = linearLayout.getWidth();
        int height = linearLayout.getHeight();
        int leftC = width1 / height;
        leftC += 2;
        LinearLayout.LayoutParams imgparam2 = new LinearLayout.LayoutParams(height, height);
        linearLayout.removeAllViews();
        for (int j = 0; j < leftC; j++) {
            ImageView iv = new ImageView(mContext);
            firstImageView.setDrawingCacheEnabled(true);
            iv.setImageDrawable(firstImageView.getDrawable());
            iv.setVisibility(View.VISIBLE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(iv, imgparam2);
        }
    }

    /**
     * Loads one image file and fills the row with square tiles of it, one more than fit across the
     * view. It returns early for an empty path, a missing file, an undecodable image, an
     * unmeasured view, or an inner group without five children.
     */
    public void addImagePicView(String realPath) {
        if ((realPath == null) || (realPath.equals(""))) {
            return;
        }


        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        if (childCount1 != 5) {
            return;
        }
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
        LinearLayout.LayoutParams imgparam1 = new LinearLayout.LayoutParams(getHeight(), getHeight());


        // For example a view 450 wide and 100 high gets 4 + 1 = 5 tiles of 100 by 100.
        int leftC = this.getWidth() / this.getHeight();


        leftC += 1;
        if (leftC < 1) {
            leftC = 1;
        }

        FileInputStream fis = null;
        try {
            File file = new File(realPath);
            if (!file.exists()) {
                return;
            }
            fis = new FileInputStream(realPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);        //Bitmap图片
        try {
            if (fis != null) fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        int width;
        int height;
        Bitmap finalMap = null;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int newWidth = width;
            // For example 1920x1080 exceeds 1.2 times 1080, so the middle 1080x1080 starting at x
            // 420 is kept. 1000x900 is within the ratio and is kept whole, then squashed to a
            // square by the scaling below.
            if (width > height) {
                newWidth = height;
            }
            // crop to a centered square when the aspect ratio is off by more than 1.2
            if ((double) width > 1.2 * height) {
                finalMap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, newWidth, newWidth, null, false);
            } else if ((double) height > 1.2 * width) {
                finalMap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, newWidth, newWidth, null, false);
            } else {
                finalMap = bitmap;
            }

        }
        // Every kept image is rescaled to 240 by 240, and each tile shares that one bitmap.
        int targetWidth = 240;
        int targetHeight = 240;
        float scaleWidth = ((float) targetWidth) / finalMap.getWidth();
        float scaleHeight = ((float) targetHeight) / finalMap.getHeight();
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        Bitmap myFinalMap = Bitmap.createBitmap(finalMap, 0, 0, finalMap.getWidth(), finalMap.getHeight(), m, true);


        for (int j = 0; j < leftC; j++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageBitmap(myFinalMap);
            iv.setVisibility(View.VISIBLE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(iv, imgparam1);
            // Only the first tile created while beInitChildImg is false is copied to mRealChild.
            if (!beInitChildImg && mRealChild != null) {
                beInitChildImg = true;
                mRealChild.addSeqChildImg(iv);
            }
        }


    }

    /**
     * Replaces the tile at pos with a file rendered for the current zoom. scaleLevel must equal
     * (int)(curScale*10000); for example curScale 1.5 accepts 15000. Any exception inside,
     * including a bad pos, is caught and printed.
     */
    public void addScalePicView(int seq, int pos, int scaleLevel) {
        try {
            RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
            int childCount = layoutViewGroup.getChildCount();
            int fileScaleLevel = (int) (curScale * 10000.0f);
            if (childCount != 5 || mPicCache == null || scaleLevel != fileScaleLevel) {
                return;
            }
            LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
            LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
            LinearLayout.LayoutParams imgparam1 = new LinearLayout.LayoutParams(getHeight(), getHeight());
            // For example scaleLevel 15000, seq 2 and pos 7 read <mPicCache>/15000_2_7.jpg.
            String filePath = mPicCache + "/" + scaleLevel + "_" + seq + "_" + pos + ".jpg";
            FileInputStream fis = null;
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }
                fis = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(fis);        //Bitmap图片
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return;
            }

            int width;
            int height;
            Bitmap finalMap = null;
            if (bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                int newWidth = width;
                if (width > height) {
                    newWidth = height;
                }
                if ((double) width > 1.2 * height) {
                    finalMap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, newWidth, newWidth, null, false);
                } else if ((double) height > 1.2 * width) {
                    finalMap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, newWidth, newWidth, null, false);
                } else {
                    finalMap = bitmap;
                }

            }
            Bitmap myFinalMap = finalMap;

            Matrix m = new Matrix();
            // seq also picks the rotation: 1 turns 90 degrees, 2 turns 180, and any other non-zero
            // value turns 270.
            if (seq != 0) {
                if (seq == 1) {
                    m.setRotate(90);
                } else if (seq == 2) {
                    m.setRotate(180);
                } else {
                    m.setRotate(270);
                }
                myFinalMap = Bitmap.createBitmap(finalMap, 0, 0, finalMap.getWidth(), finalMap.getHeight(), m, true);
            }
            ImageView iv = new ImageView(mContext);
            iv.setImageBitmap(myFinalMap);
            iv.setVisibility(View.VISIBLE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Removing before adding at the same index keeps the row length and order unchanged.
            linearLayout.removeViewAt(pos);
            linearLayout.addView(iv, pos, imgparam1);
            int finalCount = linearLayout.getChildCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Copies the given tile to mRealChild, once only, without adding it to this row.
     */
    public void addSeqImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (!beInitChildImg && mRealChild != null) {
            beInitChildImg = true;
            mRealChild.addSeqChildImg(imageView);
        }
    }

    /**
     * Appends one tile read from <mPicCache>/<seq>_<pos>.jpg. pos only names the file, and the
     * tile is always added at the end of the row. Images are cropped like addImagePicView but not
     * scaled, and are rotated by seq like addScalePicView.
     */
    public void addPicView(int seq, int pos) {
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        if (childCount1 != 5) {
            return;
        }
        if (mPicCache == null) {
            return;
        }

        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
        LinearLayout.LayoutParams imgparam1 = new LinearLayout.LayoutParams(getHeight(), getHeight());
        String filePath = mPicCache + "/" + seq + "_" + pos + ".jpg";
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);        //Bitmap图片
        try {
            if (fis != null) fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        int width;
        int height;
        Bitmap finalMap = null;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int newWidth = width;
            if (width > height) {
                newWidth = height;
            }
            if ((double) width > 1.2 * height) {
                finalMap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, newWidth, newWidth, null, false);
            } else if ((double) height > 1.2 * width) {
                finalMap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, newWidth, newWidth, null, false);
            } else {
                finalMap = bitmap;
            }

        }


        Matrix m = new Matrix();
        Bitmap myFinalMap = finalMap;
        if (seq != 0) {
            if (seq == 1) {
                m.setRotate(90);
            } else if (seq == 2) {
                m.setRotate(180);
            } else {
                m.setRotate(270);
            }
            myFinalMap = Bitmap.createBitmap(finalMap, 0, 0, finalMap.getWidth(), finalMap.getHeight(), m, true);
        }


        ImageView iv = new ImageView(mContext);
        iv.setImageBitmap(myFinalMap);
        iv.setVisibility(View.VISIBLE);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        linearLayout.addView(iv, imgparam1);
        if (!beInitChildImg && mRealChild != null) {
            beInitChildImg = true;
            mRealChild.addSeqChildImg(iv);
        }

    }

    /**
     * Appends a new tile sharing the given view's drawable, sized mRectLen square. With mRectLen
     * left at 0 the tile takes no space.
     */
    public void addSeqChildImg(ImageView imageView) {
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        if (childCount1 != 5) {
            return;
        }
        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
        LinearLayout.LayoutParams imgparam1 = new LinearLayout.LayoutParams(getmRectLen(), getmRectLen());

        ImageView iv = new ImageView(mContext);
        imageView.setDrawingCacheEnabled(true);
        iv.setImageDrawable(imageView.getDrawable());

        iv.setVisibility(View.VISIBLE);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        linearLayout.addView(iv, imgparam1);
    }

    /**
     * Returns null unless the inner group has five children.
     */
    public LinearLayout getLinearLayout() {
        LinearLayout result = null;
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        if (childCount1 != 5) {
            return result;
        }
        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        result = linearLayout1.findViewById(R.id.add_your_view_here);
        return result;
    }

    /**
     * Out-of-range positions are clamped to the first or last tile. It returns null when the row
     * is missing, the width is 0 or the row is empty.
     */
    public ImageView getImageAtPos(int pos) {
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        int myLeft = getLeftX();
        int myRight = getRightX();
        if (childCount1 != 5) {
            return null;
        }
        if (layoutWidth <= 0) {
            return null;
        }

        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
        int childCount = linearLayout.getChildCount();
        if (childCount <= 0) {
            return null;
        }

        if (pos < 0) {
            pos = 0;
        }
        if (pos >= childCount) {
            pos = childCount - 1;
        }
        return (ImageView) linearLayout.getChildAt(pos);
    }

    /**
     * pos is an x coordinate on the strip. It is mapped to a tile index by its share of the full
     * content length, which starts at the left edge minus realLeftGop.
     */
    public ImageView getScaleImageView(int pos) {
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        int myLeft = getLeftX();
        int myRight = getRightX();
        if (childCount1 != 5) {
            return null;
        }
        if (layoutWidth <= 0) {
            return null;
        }

        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
        int childCount = linearLayout.getChildCount();
        if (childCount <= 0) {
            return null;
        }

        int realAllLength = layoutWidth + realLeftGop + realRightGop;

        // For example left 200 and realLeftGop 100 put the content start at 100. pos 450 is then
        // 350 into a 1000 total, which with 20 tiles is index 7.
        int realShift = pos - (myLeft - realLeftGop);

        int showPos = 0;
        if (realAllLength > 0) {
            showPos = (int) ((float) realShift / (float) realAllLength * childCount);
            if (showPos < 0) {
                showPos = 0;
            }
            if (showPos >= childCount) {
                showPos = childCount - 1;
            }
        }


        return (ImageView) linearLayout.getChildAt(showPos);
    }

    /**
     * For mFileType 4 only, shifts the tile row with the change in zoom rate and rebuilds it from
     * child's drawable. lastScale is updated even when the inner group lacks five children.
     */
    public void scaleOnScaleMoveLayout(ImageView child, final float rate, int rectLength, int totalLength) {
        if (child == null || rate <= 0) {
            return;
        }
        if (mFileType != 4) {
            return;
        }
        int newTotalLength = totalLength;
        // A total shorter than one tile is treated as filling the rect, which forces the shifting
        // branch below.
        if (newTotalLength < getHeight()) {
            newTotalLength = rectLength;
        }
        RelativeLayout layoutViewGroup = (RelativeLayout) this.getChildAt(0);
        int childCount1 = layoutViewGroup.getChildCount();
        if (childCount1 != 5) {
            lastScale = rate;
            return;
        }

        LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
        LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);

        if (linearLayout.getWidth() <= 0 || linearLayout.getHeight() <= 0) {
            return;
        }

        // For example a row 500 wide and 100 high is rebuilt with 7 tiles.
        int leftC = linearLayout.getWidth() / linearLayout.getHeight();
        leftC += 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(0).getLayoutParams();
        // The margin moves by 3000 times the rate change and wraps within one tile height; for
        // example height 100, margin -50 and a rate rise of about 0.02 gives about -110, which
        // wraps to 0, while a positive result wraps to -100.
        if (newTotalLength >= rectLength) {
            int shiftLength = (int) (layoutParams.leftMargin - (rate - lastScale) * 3000.0f);
            if (shiftLength < (0 - getHeight())) {
                shiftLength = 0;
            } else if (shiftLength > 0) {
                shiftLength = 0 - getHeight();
            }
            layoutParams.leftMargin = shiftLength;
            layoutParams.rightMargin = 0;
        } else {
            //截屏居中显示
            int maxLength = (rectLength - newTotalLength - 200) / 2;
            // When the content is shorter than the rect, equal side margins centre it, capped at
            // half of rect minus content minus 200; for example 1000 and 500 cap the margin at
            // 150.
            int shiftRightLength = (int) (layoutParams.leftMargin + (lastScale - rate) * 3000.0f);
            if (shiftRightLength < 0) {
                shiftRightLength = 0;
            } else if (shiftRightLength > maxLength) {
                shiftRightLength = maxLength;
            }

            layoutParams.leftMargin = shiftRightLength;
            layoutParams.rightMargin = layoutParams.leftMargin;
        }


        LinearLayout.LayoutParams imgparam2 = new LinearLayout.LayoutParams(linearLayout.getHeight(), linearLayout.getHeight());
        linearLayout.removeAllViews();
        for (int j = 0; j < leftC; j++) {
            ImageView iv = new ImageView(mContext);
            child.setDrawingCacheEnabled(true);
            iv.setImageDrawable(child.getDrawable());
            iv.setVisibility(View.VISIBLE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(iv, imgparam2);
        }
        lastScale = rate;

    }

    /**
     * Applies a zoom factor around screenMiddle: widths, hidden lengths and the left margin are
     * scaled, the tile row is resampled, and nextML is re-placed. For the current mFileType 1
     * segment, startGenVideoPicSeq is also called.
     */
    public void scaleResult(float scale, int screenMiddle, boolean beCur) {
        int oldLeft = getLeft();
        int oldRight = getRight();
        // run() is called directly, so all of this executes synchronously on the calling thread.
        new Runnable() {
            @Override
            public void run() {
                curScale = scale;
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) MoveLayout.this
                        .getLayoutParams();
                // For example screenMiddle 500, oriLeft 300, width 400 and scale 2 give width 800,
                // oriLeft (300 - 500) * 2 + 500 = 100 and a right margin of 1000 - 100 - 800 =
                // 100.
                layoutWidth = (int) (layoutWidth * scale);
                oriLeft = (int) ((oriLeft - screenMiddle) * scale) + screenMiddle;
                oriRight = 2 * screenMiddle - oriLeft - layoutWidth;

                layoutParams.width = layoutWidth;
                layoutParams.setMargins(oriLeft, oriTop, oriRight, 0);
                MoveLayout.this.setLayoutParams(layoutParams);

                RelativeLayout layoutViewGroup = (RelativeLayout) MoveLayout.this.getChildAt(0);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(0).getLayoutParams();
                realLeftGop = (int) (realLeftGop * scale);
                realRightGop = (int) (realRightGop * scale);
                layoutParams1.setMargins(0 - realLeftGop, 0, 0 - realRightGop, 0);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layoutViewGroup.getChildAt(1).getLayoutParams();
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutViewGroup.getChildAt(1).setLayoutParams(layoutParams2);
                LinearLayout linearLayout1 = (LinearLayout) layoutViewGroup.getChildAt(0);
                LinearLayout linearLayout = linearLayout1.findViewById(R.id.add_your_view_here);
                // Resamples the old tiles evenly onto one more than the new full length divided by
                // the height; for example 10 old tiles onto 21 new ones steps by about 0.476, so
                // each old tile repeats about twice.
                int childCount1 = linearLayout.getChildCount();
                if (childCount1 > 0) {
                    ImageView[] views = new ImageView[childCount1];
                    for (int i = 0; i < childCount1; i++) {
                        ImageView iv = new ImageView(mContext);
                        iv.setImageDrawable(((ImageView) linearLayout.getChildAt(i)).getDrawable());
                        views[i] = iv;
                    }
                    linearLayout.removeAllViews();
                    int totalHeight = getHeight();
                    if (totalHeight > 0) {
                        int leftC = (layoutWidth + realLeftGop + realRightGop) / getHeight();
                        leftC += 1;
                        if (leftC > 0) {
                            float showStep = (float) childCount1 / (float) leftC;
                            int showIndex = 0;
                            for (int j = 0; j < leftC; j++) {
                                showIndex = (int) (j * showStep);
                                if (showIndex < 0) {
                                    showIndex = 0;
                                }
                                if (showIndex >= childCount1) {
                                    showIndex = childCount1 - 1;
                                }


                                LinearLayout.LayoutParams imgparam2 = new LinearLayout.LayoutParams(linearLayout.getHeight(), linearLayout.getHeight());
                                ImageView iv = new ImageView(mContext);
                                iv.setImageDrawable(views[showIndex].getDrawable());
                                iv.setVisibility(View.VISIBLE);
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                linearLayout.addView(iv, imgparam2);
                            }
                        }
                    }
                }
                // A mFileType 2 neighbour is centred on the new right edge, and a mFileType 3
                // neighbour starts at it.
                MoveLayout nextML = getNextML();
                if (nextML != null) {
                    if (nextML.getmFileType() == 2) {
                        nextML.directMove(oriLeft + layoutWidth - nextML.getWidth() / 2);
                    } else if (nextML.getmFileType() == 3) {    //加号
                        nextML.directMove(oriLeft + layoutWidth);
                    }
                }
                int nowHeight = getHeight();
                // The window runs from two tile heights left of the screen to two heights past its
                // right end (twice screenMiddle), as fractions of the full length. It uses the
                // height from before relayout.
                if (beCur && mFileType == 1 && (layoutWidth + realLeftGop + realRightGop) > 0 && nowHeight > 0) {
                    int allrealWidth = layoutWidth + realLeftGop + realRightGop;
                    float startRate = (float) (0 - 2 * nowHeight - oriLeft + realLeftGop) / allrealWidth;
                    float endRate = (float) (2 * screenMiddle + 2 * nowHeight - oriLeft + realLeftGop) / allrealWidth;
                    if (startRate < 0) {
                        startRate = 0;
                    }
                    if (endRate > 1) {
                        endRate = 1;
                    }
                    int startSeq = (int) (allrealWidth * startRate) / nowHeight;
                    int genCount = (int) (allrealWidth * endRate) / nowHeight - startSeq;
                    if (startSeq >= 0 && genCount > 0 && startRate < endRate) {
                        lastLeft = getLeft();
                        DSMediaNativeHandler.startGenVideoPicSeq(DSMediaNativeHandler.createGenPicInstance(), mFilePath, mPicCache, mVideoId, 1, startRate, endRate, startSeq, genCount, 0, curScale);
                    }
                }
            }
        }.run();

    }

    /**
     * Duration per square tile for types 0 and 1; for example mDur 10000, total 1000 and height
     * 100 give 10 tiles and 1000 per tile. It returns 0 when any input is not positive.
     */
    public long getDurPerPic() {
        if (mFileType == 0 || mFileType == 1) {
            int allRealLength = layoutWidth + realLeftGop + realRightGop;
            int myHeight = getHeight();
            if (allRealLength > 0 && myHeight > 0 && mDur > 0) {
                float allCount = (float) allRealLength / (float) (myHeight);
                return (long) (mDur / allCount);
            }
            return 0;
        } else {
            return 0;
        }


    }

    /**
     * Places the left margin at newLeft with no right margin. mFileType 3 boxes are pinned flush
     * with the strip end if they would overflow.
     */
    public void directMove(int newLeft) {
        if (mFileType == 3) {
            if (newLeft + getWidth() <= screenWidth) {
                this.oriLeft = newLeft;
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                        .getLayoutParams();
                layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                this.setLayoutParams(layoutParams);
            } else {
                this.oriLeft = screenWidth - this.getWidth();
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                        .getLayoutParams();
                layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
                this.setLayoutParams(layoutParams);
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                    .getLayoutParams();
            oriLeft = newLeft;
            layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);

            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets both margins directly with no clamping.
     */
    public void directMoveSeqMl(int newLeft, int newTop) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this
                .getLayoutParams();
        oriLeft = newLeft;
        oriTop = newTop;
        layoutParams.setMargins(this.oriLeft, oriTop, 0, 0);
        this.setLayoutParams(layoutParams);
    }

    /**
     * Listener stored by setOnDeleteMoveLayout.
     */
    public interface DeleteMoveLayout {
        void onDeleteMoveLayout(int id);
    }

    /**
     * Callbacks fired by the touch, trim and tap code above, each only when a callback object is
     * set.
     */
    public interface OnMoveLayoutChangeCB {
        void singleVideoTotalTimeChange(int videoid, long dur);

        void shiftAfter(MoveLayout next, int shiftValue);

        void shiftPre(MoveLayout pre, int shiftValue);


        /**
         * exceptML is always the reporting segment itself, with timeChange the visible time gained
         * or lost.
         */
        void totalTimeChange(long timeChange, MoveLayout exceptML);

        void editButtonPress(int videoId, boolean duantouCanGOP);

        void addButtonPress();

        void bringToFront4gdandadd();

        void addViewBringToFront();

        void guoDuStatusChange(boolean showGuoDu, int guoduType, int guoduFilterIndex);

        /**
         * leftFlag is 1 for a left-edge trim and 0 for a right-edge trim. realTimeWidth is the
         * full content length in pixels.
         */
        void onGopSeek(int videoId, int leftFlag, int realTimeWidth, int realGopLeftWidth, int realGopRightWidth, long totalDur);

        void onMoveTo(int videoId, int realLowerWidth, int timeWidth, int screenWidth, int fileType, int rightLine, int guoduType, MoveLayout moveLayout);

        void shiftAll(int shiftValue);

        /**
         * The return value replaces the trim offset if it is non-zero and keeps the width and
         * hidden-length limits. fromType is passed as 0 by this class.
         */
        int getNearestGop(int position, int shiftValue, int fromType);
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setOnDeleteMoveLayout(DeleteMoveLayout listener) {
        this.mListener = listener;
    }

    /**
     * Returns the laid-out left, which can lag behind oriLeft until the next layout pass, or
     * mLeftX while the width is 0.
     */
    public int getLeftX() {


        if (layoutWidth == 0) {
            return mLeftX;
        } else {
            return this.getLeft();
        }

    }

    /**
     * The pending left margin, whether or not it has been laid out yet.
     */
    public int getLeftXX() {
        return this.oriLeft;
    }

    public int getLeftXXX() {
        if (layoutWidth == 0) {
            return mLeftX;
        } else {
            return this.oriLeft;
        }

    }

    public void setLeftX(int mLeftX) {
        this.mLeftX = mLeftX;
    }

    /**
     * Unlike getLeftX this uses the pending oriLeft, so it reflects a move before layout.
     */
    public int getRightX() {
        if (layoutWidth == 0) {
            return mRightX;
        } else {
            return this.oriLeft + layoutWidth;
        }
    }

    public void setRightX(int rightX) {
        this.mRightX = rightX;
    }

    public void setoriTop(int oritop) {
        this.oriTop = oritop;
    }

    public int getmFileType() {
        return mFileType;
    }

    public void setmFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public boolean isBeFirst() {
        return beFirst;
    }

    public void setBeFirst(boolean beFirst) {
        this.beFirst = beFirst;
    }

    public boolean isBeLast() {
        return beLast;
    }


    public void setBeLast(boolean beLast) {
        this.beLast = beLast;
    }

    public MoveLayout getLastML() {
        return lastML;
    }

    public void setLastML(MoveLayout lastML) {
        this.lastML = lastML;
    }

    public MoveLayout getNextML() {
        return nextML;
    }

    public void setNextML(MoveLayout nextML) {
        this.nextML = nextML;
    }

    public MoveLayout getPreML() {
        return preML;
    }

    public void setPreML(MoveLayout preML) {
        this.preML = preML;
    }

    public MoveLayout getFirstML() {
        return firstML;
    }

    public void setFirstML(MoveLayout firstML) {
        this.firstML = firstML;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Only the first positive value sticks; later calls are ignored once frameCount is above 0.
     */
    public void setFrameCount(int count) {
        if (frameCount <= 0) {
            this.frameCount = count;
        }
    }

    public long getmDur() {
        return mDur;
    }

    public void setmDur(long mDur) {
        this.mDur = mDur;
    }

    public float getCurScale() {
        return curScale;
    }

    public void setCurScale(float curScale) {
        this.curScale = curScale;
    }

    public int getmGuoduType() {
        return mGuoduType;
    }

    public void setmGuoduType(int mGuoduType) {
        this.mGuoduType = mGuoduType;
    }

    public int getmGuoduDur() {
        return mGuoduDur;
    }

    public void setmGuoduDur(int mGuoduDur) {
        this.mGuoduDur = mGuoduDur;
    }

    public int getmGuoduFilterIndex() {
        return mGuoduFilterIndex;
    }

    public void setmGuoduFilterIndex(int mGuoduFilterIndex) {
        this.mGuoduFilterIndex = mGuoduFilterIndex;
    }

    /**
     * Visible duration scaled to pixels at one tile height per 10000 units; for example mDur 30000
     * with 800 of 1000 visible gives 24000 and 2.4 * 100 = 240. It falls back to the height at or
     * below 10000, and returns 0 when mDur is not positive.
     */
    public int getMinPicWidth() {
        int result = 0;
        if (mDur > 0) {
            int myAllLength = realLeftGop + realRightGop + layoutWidth;
            if (myAllLength <= 0) {
                return getHeight();
            } else {
                long myDur = (long) (mDur * ((float) layoutWidth / (float) myAllLength));
                if (myDur <= 10000) {
                    return getHeight();
                }
                result = (int) ((myDur / 10000.0f) * getHeight());
            }
        }
        return result;
    }

    /**
     * One tile per visible frame; for example 50 frames with 800 of 1000 visible and height 100
     * give 40 * 100 = 4000. It returns 0 until frameCount is positive.
     */
    public int getMaxPicWidth() {
        int result = 0;
        if (frameCount > 0) {
            int myAllLength = realLeftGop + realRightGop + layoutWidth;
            if (myAllLength <= 0) {
                return getHeight();
            } else {
                int myCount = (int) ((frameCount) * ((float) layoutWidth / (float) myAllLength));
                result = myCount * getHeight();
            }
        }
        return result;
    }

    /**
     * Skips the direct neighbour and returns the segment two links back, but only if its type is 0
     * or 1.
     */
    public MoveLayout getPreRealMl() {
        MoveLayout result = null;
        if (getPreML() != null) {
            if (getPreML().getPreML() != null && getPreML().getPreML().getmFileType() <= 1) {
                result = getPreML().getPreML();
            }
        }
        return result;
    }

    public MoveLayout getNextRealMl() {
        MoveLayout result = null;
        if (getNextML() != null) {
            if (getNextML().getNextML() != null && getNextML().getNextML().getmFileType() <= 1) {
                result = getNextML().getNextML();
            }
        }
        return result;
    }

    /**
     * Visible duration of the segment two links ahead, or 0 if there is none or it is not type 0
     * or 1; for example mDur 9000 with 600 of 900 visible gives 6000.
     */
    public int getNextRealMlDur() {
        int result = 0;
        if (getNextML() != null) {
            if (getNextML().getNextML() == null || getNextML().getNextML().getmFileType() > 1) {
                return 0;
            }
            MoveLayout nnMl = getNextML().getNextML();
            int dnreal = nnMl.getRealLeftGop() + nnMl.getRealRightGop() + nnMl.getLayoutWidth();
            if (dnreal > 0) {
                result = (int) (nnMl.getmDur() * nnMl.getLayoutWidth() / dnreal);
            }
        }
        return result;
    }

    /**
     * Type 0 reports the whole mDur, type 1 only its visible share, and other types 0.
     */
    public int getCurMlRealDur() {
        int result = 0;
        if (mFileType == 0) {
            result = (int) mDur;
        } else if (mFileType == 1) {
            int allRealLength = realLeftGop + realRightGop + layoutWidth;
            if (allRealLength > 0) {
                result = (int) (mDur * ((float) layoutWidth / (float) allRealLength));
            }
        }
        return result;
    }

    public MoveLayout getmRealParent() {
        return mRealParent;
    }

    public void setmRealParent(MoveLayout parent) {
        this.mRealParent = parent;
    }

    public MoveLayout getmRealChild() {
        return mRealChild;
    }

    public void setmRealChild(MoveLayout child) {
        this.mRealChild = child;
    }


    /**
     * Wraps a Scroller for horizontal flings. ACTION_DOWN calls stop so a running fling ends
     * before a new gesture takes over.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mInitX;
        private int mMinX;
        private int mMaxX;
        private int mVelocityX;
        private int gop = 0;

        FlingRunnable(Context context) {
            mScroller = new Scroller(context, null, false);
        }

        /**
         * Aborts any running fling before starting one bounded by minX and maxX, then posts itself
         * to the view's message queue.
         */
        void start(int initX, int velocityX, int minX, int maxX) {
            mInitX = initX;
            mVelocityX = velocityX;
            mMinX = minX;
            mMaxX = maxX;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(mInitX, 0, mVelocityX, 0, mMinX, mMaxX, 0, 0);
            gop = 0;
            post(this);
        }

        /**
         * Advances the scroller and re-posts itself each frame until the fling ends.
         */
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScroller.getCurrX();
                post(this);
            }
        }

        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
    }
}
