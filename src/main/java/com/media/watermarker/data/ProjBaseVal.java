/*
 * Mutable holder for a project's base size and colour settings: an int width and height, three
 * float colour channels and five float adjustments. Fields start from initializers, so the no-arg
 * constructor gives mw and mh 0, red, green and blue -1, and brightness, contrast, saturation,
 * temperature and hue 50. The ten-argument constructor overwrites all of them, and toString
 * renders all ten fields in one line.
 */
package com.media.watermarker.data;

public class ProjBaseVal {
    private int mw;
    private int mh;
    /**
     * -1 rather than 0, so a default channel differs from one explicitly set to 0; setters accept
     * any float and apply no check.
     */
    private float mRed=-1;
    private float mGreen=-1;
    private float mBlue=-1;
    /**
     * All five adjustments default to the same 50, while BaseMlVal's no-arg values for its
     * matching fields are 0.
     */
    private float mbright=50;
    private float mcontrast=50;
    private float msaturation=50;
    private float mtemperature=50;
    private float mHue=50;

    public ProjBaseVal() {
    }

    /**
     * Arguments follow field order, width and height first; ten positional values with eight
     * adjacent floats make a silent swap easy.
     */
    public ProjBaseVal(int mw, int mh, float mRed, float mGreen, float mBlue, float mbright, float mcontrast, float msaturation, float mtemperature, float mHue) {
        this.mw = mw;
        this.mh = mh;
        this.mRed = mRed;
        this.mGreen = mGreen;
        this.mBlue = mBlue;
        this.mbright = mbright;
        this.mcontrast = mcontrast;
        this.msaturation = msaturation;
        this.mtemperature = mtemperature;
        this.mHue = mHue;
    }

    public int getMw() {
        return mw;
    }

    public void setMw(int mw) {
        this.mw = mw;
    }

    public int getMh() {
        return mh;
    }

    public void setMh(int mh) {
        this.mh = mh;
    }

    public float getMbright() {
        return mbright;
    }

    public void setMbright(float mbright) {
        this.mbright = mbright;
    }

    public float getMcontrast() {
        return mcontrast;
    }

    public void setMcontrast(float mcontrast) {
        this.mcontrast = mcontrast;
    }

    public float getMsaturation() {
        return msaturation;
    }

    public void setMsaturation(float msaturation) {
        this.msaturation = msaturation;
    }

    public float getMtemperature() {
        return mtemperature;
    }

    public void setMtemperature(float mtemperature) {
        this.mtemperature = mtemperature;
    }

    public float getmHue() {
        return mHue;
    }

    public void setmHue(float mHue) {
        this.mHue = mHue;
    }

    public float getmRed() {
        return mRed;
    }

    public void setmRed(float mRed) {
        this.mRed = mRed;
    }

    public float getmGreen() {
        return mGreen;
    }

    public void setmGreen(float mGreen) {
        this.mGreen = mGreen;
    }

    public float getmBlue() {
        return mBlue;
    }

    public void setmBlue(float mBlue) {
        this.mBlue = mBlue;
    }

    @Override
    public String toString() {
        // Floats print with a decimal part, so a no-arg instance gives ProjBaseVal{mw=0, mh=0,
        // mRed=-1.0, mGreen=-1.0, mBlue=-1.0, mbright=50.0, mcontrast=50.0, msaturation=50.0,
        // mtemperature=50.0, mHue=50.0}.
        return "ProjBaseVal{" +
                "mw=" + mw +
                ", mh=" + mh +
                ", mRed=" + mRed +
                ", mGreen=" + mGreen +
                ", mBlue=" + mBlue +
                ", mbright=" + mbright +
                ", mcontrast=" + mcontrast +
                ", msaturation=" + msaturation +
                ", mtemperature=" + mtemperature +
                ", mHue=" + mHue +
                '}';
    }
}
