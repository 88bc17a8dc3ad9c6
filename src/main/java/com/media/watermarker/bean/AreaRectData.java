/*
 * Immutable rectangle in pixels given by its top-left corner and size, tagged with an area type;
 * its right and bottom edges are left + width and top + height.
 */
package com.media.watermarker.bean;

/**
 * 裁剪区域:左上角位置、宽高(像素)与区域类型(VideoDragView 的视图类型)
 */
public class AreaRectData {
    private int left;
    private int top;
    private int width;
    private int height;
    private int type;

    public AreaRectData(int left, int top, int width, int height, int type) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }
}
