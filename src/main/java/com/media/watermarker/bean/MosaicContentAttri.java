/*
 * Holds a rectangle as four floats with the same shape as AreaCutAttri. As a separate type, a
 * value of one cannot be passed where the other is expected without copying its fields.
 */
package com.media.watermarker.bean;

public class MosaicContentAttri {
    /**
     * No unit, origin or bounds are enforced, and the no-arg constructor leaves all four values at
     * 0.
     */
    private float xPos;
    private float yPos;
    private float xWidth;
    private float yHeight;

    public MosaicContentAttri() {

    }

    public MosaicContentAttri(float xPos, float yPos, float xWidth, float yHeight) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.xWidth = xWidth;
        this.yHeight = yHeight;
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
}
