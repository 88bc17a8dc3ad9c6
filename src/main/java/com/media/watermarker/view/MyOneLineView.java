/*
 * Builds a settings row entirely in code: icon, title, content and arrow are added as children in
 * that order, and initMine fills them in. The row is clickable and has a white background, so it
 * can take a click listener directly.
 */
package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行设置项:左图标、标题、右侧内容与箭头,整行可点击
 */
public class MyOneLineView extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mContent;
    private TextView mArrow;

    public MyOneLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        setPadding(pad, 0, pad, 0);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(dp(20), dp(20)));
        mTitle = new TextView(context);
        mTitle.setTextSize(15);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(pad / 2, 0, 0, 0);
        // A zero width with weight 1 gives the title all the spare width, which pushes the content
        // and arrow to the right edge.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mContent = new TextView(context);
        mContent.setTextSize(13);
        mContent.setTextColor(Color.GRAY);
        addView(mContent);
        mArrow = new TextView(context);
        mArrow.setText(" >");
        mArrow.setTextColor(Color.GRAY);
        addView(mArrow);
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded to the nearest integer; for example, 16 dp at density 3
        // gives 48 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void initMine(int iconRes, String title, String content, boolean showArrow) {
        mIcon.setImageResource(iconRes);
        mTitle.setText(title);
        mContent.setText(content);
        // GONE also frees the arrow's width for the content.
        mArrow.setVisibility(showArrow ? VISIBLE : GONE);
    }

    //颜色格式 #AARRGGBB
    public void setContentTextColor(String color) {
        // Color.parseColor also accepts #RRGGBB and color names, and throws
        // IllegalArgumentException for anything else.
        mContent.setTextColor(Color.parseColor(color));
    }

    //左图标放大
    public void scaleLeftIconSize() {
        int size = dp(26);
        mIcon.setLayoutParams(new LayoutParams(size, size));
    }
}
