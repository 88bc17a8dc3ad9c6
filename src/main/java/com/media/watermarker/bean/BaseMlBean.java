/*
 * Carries one item's settings as mutable fields with no validation or derived values. These are a
 * type, a path, a duration, an index, two float rates, a cache path, neighbour indices, a first
 * flag, two mgd values, image adjustments and a volume. The no-arg constructor leaves every number
 * 0, the strings null and mbeFirst false. The full constructor sets all 23 fields in declaration
 * order, and toString prints them in that same order.
 */
package com.media.watermarker.bean;

public class BaseMlBean {
    private int mlType;
    private String mpath;
    /**
     * A long, while mgdDur below is only an int, so the two cannot be assigned to each other
     * without a cast.
     */
    private long mdur;
    private int mindex;
    private float mleftGopRate;
    private float mrightGopRate;
    private String mcachePath;
    /**
     * Plain ints with no link checked to mindex; nothing here stops them from pointing at a
     * missing item.
     */
    private int lastMlIndex;
    private int nextMlIndex;
    private boolean mbeFirst;

    private int mgdType;
    private int mgdDur;

    /**
     * Held as ints despite the be prefix, so any int value is accepted, not only 0 or 1.
     */
    private int beLrMirror;
    private int beUdMirror;
    /**
     * Stored as given with no wrapping, so 450 stays 450 rather than becoming 90.
     */
    private int mrotateDegree;
    private int mwhAdjustType;
    private int mfilterType;
    /**
     * These six floats have no range checks and default to 0 when the no-arg constructor is used.
     */
    private float mbrightNess;
    private float mcontrastNess;
    private float msaturationNess;
    private float mtemperatureNess;
    private float mhue;
    private float mvolumeNess;

    public BaseMlBean() {
    }

    /**
     * Many neighbouring parameters share a type, so swapping two of them still compiles without
     * warning. Examples are beLrMirror and beUdMirror, or mbrightNess and mcontrastNess.
     */
    public BaseMlBean(int mlType, String mpath, long mdur, int mindex, float mleftGopRate, float mrightGopRate, String mcachePath, int lastMlIndex, int nextMlIndex, boolean mbeFirst, int mgdType, int mgdDur, int beLrMirror, int beUdMirror, int mrotateDegree, int mwhAdjustType, int mfilterType, float mbrightNess, float mcontrastNess, float msaturationNess, float mtemperatureNess, float mhue, float mvolumeNess) {
        this.mlType = mlType;
        this.mpath = mpath;
        this.mdur = mdur;
        this.mindex = mindex;
        this.mleftGopRate = mleftGopRate;
        this.mrightGopRate = mrightGopRate;
        this.mcachePath = mcachePath;
        this.lastMlIndex = lastMlIndex;
        this.nextMlIndex = nextMlIndex;
        this.mbeFirst = mbeFirst;
        this.mgdType = mgdType;
        this.mgdDur = mgdDur;
        this.beLrMirror = beLrMirror;
        this.beUdMirror = beUdMirror;
        this.mrotateDegree = mrotateDegree;
        this.mwhAdjustType = mwhAdjustType;
        this.mfilterType = mfilterType;
        this.mbrightNess = mbrightNess;
        this.mcontrastNess = mcontrastNess;
        this.msaturationNess = msaturationNess;
        this.mtemperatureNess = mtemperatureNess;
        this.mhue = mhue;
        this.mvolumeNess = mvolumeNess;
    }

    public int getMlType() {
        return mlType;
    }

    public void setMlType(int mlType) {
        this.mlType = mlType;
    }

    public String getMpath() {
        return mpath;
    }

    public void setMpath(String mpath) {
        this.mpath = mpath;
    }

    public long getMdur() {
        return mdur;
    }

    public void setMdur(long mdur) {
        this.mdur = mdur;
    }

    public int getMindex() {
        return mindex;
    }

    public void setMindex(int mindex) {
        this.mindex = mindex;
    }

    public float getMleftGopRate() {
        return mleftGopRate;
    }

    public void setMleftGopRate(float mleftGopRate) {
        this.mleftGopRate = mleftGopRate;
    }

    public float getMrightGopRate() {
        return mrightGopRate;
    }

    public void setMrightGopRate(float mrightGopRate) {
        this.mrightGopRate = mrightGopRate;
    }

    public String getMcachePath() {
        return mcachePath;
    }

    public void setMcachePath(String mcachePath) {
        this.mcachePath = mcachePath;
    }

    public int getLastMlIndex() {
        return lastMlIndex;
    }

    public void setLastMlIndex(int lastMlIndex) {
        this.lastMlIndex = lastMlIndex;
    }

    public int getNextMlIndex() {
        return nextMlIndex;
    }

    public void setNextMlIndex(int nextMlIndex) {
        this.nextMlIndex = nextMlIndex;
    }

    public boolean isMbeFirst() {
        return mbeFirst;
    }

    public void setMbeFirst(boolean mbeFirst) {
        this.mbeFirst = mbeFirst;
    }

    public int getMgdType() {
        return mgdType;
    }

    public void setMgdType(int mgdType) {
        this.mgdType = mgdType;
    }

    public int getMgdDur() {
        return mgdDur;
    }

    public void setMgdDur(int mgdDur) {
        this.mgdDur = mgdDur;
    }

    public int getMrotateDegree() {
        return mrotateDegree;
    }

    public void setMrotateDegree(int mrotateDegree) {
        this.mrotateDegree = mrotateDegree;
    }

    public int getMwhAdjustType() {
        return mwhAdjustType;
    }

    public void setMwhAdjustType(int mwhAdjustType) {
        this.mwhAdjustType = mwhAdjustType;
    }

    public int getMfilterType() {
        return mfilterType;
    }

    public void setMfilterType(int mfilterType) {
        this.mfilterType = mfilterType;
    }

    public float getMbrightNess() {
        return mbrightNess;
    }

    public void setMbrightNess(float mbrightNess) {
        this.mbrightNess = mbrightNess;
    }

    public float getMcontrastNess() {
        return mcontrastNess;
    }

    public void setMcontrastNess(float mcontrastNess) {
        this.mcontrastNess = mcontrastNess;
    }

    public float getMsaturationNess() {
        return msaturationNess;
    }

    public void setMsaturationNess(float msaturationNess) {
        this.msaturationNess = msaturationNess;
    }

    public float getMtemperatureNess() {
        return mtemperatureNess;
    }

    public void setMtemperatureNess(float mtemperatureNess) {
        this.mtemperatureNess = mtemperatureNess;
    }

    public float getMhue() {
        return mhue;
    }

    public void setMhue(float mhue) {
        this.mhue = mhue;
    }

    public float getMvolumeNess() {
        return mvolumeNess;
    }

    public void setMvolumeNess(float mvolumeNess) {
        this.mvolumeNess = mvolumeNess;
    }

    /**
     * These mirror accessors sit after the others but map straight to their fields like the rest.
     */
    public int getBeLrMirror() {
        return beLrMirror;
    }

    public void setBeLrMirror(int beLrMirror) {
        this.beLrMirror = beLrMirror;
    }

    public int getBeUdMirror() {
        return beUdMirror;
    }

    public void setBeUdMirror(int beUdMirror) {
        this.beUdMirror = beUdMirror;
    }

    /**
     * Both strings are printed in single quotes, so a default instance shows mpath='null' and
     * mcachePath='null'.
     */
    @Override
    public String toString() {
        return "BaseMlBean{" +
                "mlType=" + mlType +
                ", mpath='" + mpath + '\'' +
                ", mdur=" + mdur +
                ", mindex=" + mindex +
                ", mleftGopRate=" + mleftGopRate +
                ", mrightGopRate=" + mrightGopRate +
                ", mcachePath='" + mcachePath + '\'' +
                ", lastMlIndex=" + lastMlIndex +
                ", nextMlIndex=" + nextMlIndex +
                ", mbeFirst=" + mbeFirst +
                ", mgdType=" + mgdType +
                ", mgdDur=" + mgdDur +
                ", beLrMirror=" + beLrMirror +
                ", beUdMirror=" + beUdMirror +
                ", mrotateDegree=" + mrotateDegree +
                ", mwhAdjustType=" + mwhAdjustType +
                ", mfilterType=" + mfilterType +
                ", mbrightNess=" + mbrightNess +
                ", mcontrastNess=" + mcontrastNess +
                ", msaturationNess=" + msaturationNess +
                ", mtemperatureNess=" + mtemperatureNess +
                ", mhue=" + mhue +
                ", mvolumeNess=" + mvolumeNess +
                '}';
    }
}
