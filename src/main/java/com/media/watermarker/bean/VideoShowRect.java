/*
 * Mutable holder for a width and a height; both stay 0 until the setters are called.
 */
package com.media.watermarker.bean;

/**
 * 视频在播放视图中显示区域的宽高(像素)
 */
public class VideoShowRect {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
