/*
 * Plain mutable value holder for one set of edit settings: two mirror flags, a rotation, a
 * width/height adjust type and a filter type as ints, plus brightness, contrast, saturation,
 * temperature, hue and volume as floats. Nothing is validated or clamped. Every setter stores
 * exactly what it is given and every getter returns it unchanged, so ranges and meanings are set
 * by whatever code fills and reads the object.
 */
package com.media.watermarker.data;

public class BaseMlVal {
    /**
     * Kept as an int rather than a boolean, so the class takes any value; the no-arg constructor
     * leaves it at 0.
     */
    private int beLRMirror;  //左右镜像
    private int beUDMirro;  //上下镜像
    private int mRotateDegree; //旋转度数
    private int mwhAdjustType; //width height 调节
    private int mFilterType;//滤镜效果
    private float mBrightNess;//亮度
    private float mContrastNess; //对比度
    private float mSaturationNess; //饱和度
    private float mTemperatureNess;//色温
    private float mHue;//色调
    private float mVolumeNess;//音量

    /**
     * Leaves every field at the Java default of 0, volume and the colour adjustments included,
     * unlike ProjBaseVal whose no-arg defaults for its adjustments are 50.
     */
    public BaseMlVal() {
    }

    /**
     * Parameters are positional in field order; with six adjacent float arguments, swapping two
     * compiles silently, so callers must keep this order.
     */
    public BaseMlVal(int beLRMirror, int beUDMirro, int mRotateDegree, int mwhAdjustType, int mFilterType, float mBrightNess, float mContrastNess, float mSaturationNess, float mTemperatureNess, float mHue, float mVolumeNess) {
        this.beLRMirror = beLRMirror;
        this.beUDMirro = beUDMirro;
        this.mRotateDegree = mRotateDegree;
        this.mwhAdjustType = mwhAdjustType;
        this.mFilterType = mFilterType;
        this.mBrightNess = mBrightNess;
        this.mContrastNess = mContrastNess;
        this.mSaturationNess = mSaturationNess;
        this.mTemperatureNess = mTemperatureNess;
        this.mHue = mHue;
        this.mVolumeNess = mVolumeNess;
    }

    public int getmRotateDegree() {
        return mRotateDegree;
    }

    public void setmRotateDegree(int mRotateDegree) {
        this.mRotateDegree = mRotateDegree;
    }

    public int getMwhAdjustType() {
        return mwhAdjustType;
    }

    public void setMwhAdjustType(int mwhAdjustType) {
        this.mwhAdjustType = mwhAdjustType;
    }

    public int getmFilterType() {
        return mFilterType;
    }

    public void setmFilterType(int mFilterType) {
        this.mFilterType = mFilterType;
    }

    public float getmBrightNess() {
        return mBrightNess;
    }

    public void setmBrightNess(float mBrightNess) {
        this.mBrightNess = mBrightNess;
    }

    public float getmContrastNess() {
        return mContrastNess;
    }

    public void setmContrastNess(float mContrastNess) {
        this.mContrastNess = mContrastNess;
    }

    public float getmSaturationNess() {
        return mSaturationNess;
    }

    public void setmSaturationNess(float mSaturationNess) {
        this.mSaturationNess = mSaturationNess;
    }

    public float getmTemperatureNess() {
        return mTemperatureNess;
    }

    public void setmTemperatureNess(float mTemperatureNess) {
        this.mTemperatureNess = mTemperatureNess;
    }

    public float getmHue() {
        return mHue;
    }

    public void setmHue(float mHue) {
        this.mHue = mHue;
    }

    public float getmVolumeNess() {
        return mVolumeNess;
    }

    public void setmVolumeNess(float mVolumeNess) {
        this.mVolumeNess = mVolumeNess;
    }

    public int getBeLRMirror() {
        return beLRMirror;
    }

    public void setBeLRMirror(int beLRMirror) {
        this.beLRMirror = beLRMirror;
    }

    public int getBeUDMirro() {
        return beUDMirro;
    }

    public void setBeUDMirro(int beUDMirro) {
        this.beUDMirro = beUDMirro;
    }
}
