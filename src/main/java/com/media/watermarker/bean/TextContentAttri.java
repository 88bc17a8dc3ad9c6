/*
 * Carries one text item's attributes as a plain mutable bean: the text, an int alpha, a position
 * and size as floats, font and color type codes, an int size and a picture path. Values go in
 * through the all-arguments constructor or the setters and come out through the getters, with no
 * checks and no derived values.
 */
package com.media.watermarker.bean;

/**
 *
 *
 * 字幕属性
 *
 * */
public class TextContentAttri {
    private String contentStr;
    /**
     * Stored as an int here, while TopMlBean keeps its text alpha as the float malpha, so moving a
     * value between the two types needs a conversion.
     */
    private int textAlpha;
    private float xPos;
    private float yPos;
    private float xWidth;
    private float yHeight;
    private int fontType;
    private int colorType;
    private int spSize;
    private String pngPath;

    public TextContentAttri() {
    }

    /**
     * Parameters follow the field declaration order, and the four floats xPos, yPos, xWidth and
     * yHeight sit side by side, so swapping two of them still compiles. With the no-arg
     * constructor the strings stay null and the numbers stay 0.
     */
    public TextContentAttri(String contentStr, int textAlpha, float xPos, float yPos, float xWidth, float yHeight, int fontType, int colorType,int spSize,String pngPath) {
        this.contentStr = contentStr;
        this.textAlpha = textAlpha;
        this.xPos = xPos;
        this.yPos = yPos;
        this.xWidth = xWidth;
        this.yHeight = yHeight;
        this.fontType = fontType;
        this.colorType = colorType;
        this.spSize=spSize;
        this.pngPath=pngPath;
    }

    public String getPngPath() {
        return pngPath;
    }

    public void setPngPath(String pngPath) {
        this.pngPath = pngPath;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public float getxPos() {
        return xPos;
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public float getyPos() {
        return yPos;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public float getxWidth() {
        return xWidth;
    }

    public void setxWidth(float xWidth) {
        this.xWidth = xWidth;
    }

    public float getyHeight() {
        return yHeight;
    }

    public void setyHeight(float yHeight) {
        this.yHeight = yHeight;
    }

    public int getSpSize() {
        return spSize;
    }

    public void setSpSize(int spSize) {
        this.spSize = spSize;
    }
}
