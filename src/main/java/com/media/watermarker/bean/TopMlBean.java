/*
 * Describes one item layered over the project as a mutable bean, in which a single type carries
 * the fields for several kinds of item at once. These are audio fields (path, volume, duration and
 * a flag), text fields (string, font and color codes, alpha, position, size, spSize and a picture
 * path), filter, shape, inner and grain type codes, a second rectangle in the xmos and ymos
 * fields, alignment values, and the int mtype. Nothing here reads mtype to decide which fields
 * apply, so fields for other kinds simply keep whatever was set, or 0 and null by default.
 * ProjectBean keeps these items in a list and prints them through this class's toString.
 */
package com.media.watermarker.bean;

/**
 *
 * 上层媒体资源
 *
 */
public class TopMlBean {
    /**
     * An int code that nothing in this class checks or interprets.
     */
    private int mtype;
    /**
     * An int, unlike the float alignRate, endAlignRate and leftRate beside it. No range is
     * enforced on any of them.
     */
    private int alignIndex;
    private float alignRate;
    private float endAlignRate;
    private float leftRate;
    private String maudioPath;
    private float maudioVolume;
    /**
     * A long, like ProjectBean's mdur and mtimePerPic. This class fixes no unit, so whoever sets
     * it and whoever reads it must agree on one.
     */
    private long maudioDur;
    private boolean massert;

    private String mtextStr;
    private int mfontType;
    private int mcolorType;
    /**
     * A float here, while TextContentAttri stores its alpha as an int.
     */
    private float malpha;
    private float xPos;
    private float yPos;
    private float xWidth;
    private float yHeight;
    private int spSize;
    private String pngPath;

    //滤镜
    private int mfilterType;
    //边框类型
    private int mshapeType;
    //内框类型
    private int minnerType;
    //粒子类型
    private int mgrainType;
    /**
     * These four floats form a second rectangle, separate from xPos, yPos, xWidth and yHeight
     * above, with their own accessors, so setting one rectangle leaves the other unchanged.
     */
    private float xmosPos;
    private float ymosPos;

    private float xmosWidth;
    private float ymosHeight;

    /**
     * With this constructor every number starts at 0, every string at null and massert at false. A
     * bean built this way and only partly filled through setters keeps those defaults in the
     * fields it does not set.
     */
    public TopMlBean() {
    }

    /**
     * Parameter order matches the field order except for mgrainType, which comes last after
     * ymosHeight instead of next to minnerType. The int codes mfilterType, mshapeType and
     * minnerType sit in a row, so swapping two still compiles, and positional callers must follow
     * this list rather than the declarations.
     */
    public TopMlBean(int mtype, int alignIndex, float alignRate, float endAlignRate, float leftRate,
                     String maudioPath, float maudioVolume,long maudioDur, boolean massert, String mtextStr, int mfontType, int mcolorType,
                     float malpha, float xPos, float yPos, float xWidth, float yHeight, int spSize, String pngPath,
                     int mfilterType, int mshapeType, int minnerType, float xmosPos,
                     float ymosPos, float xmosWidth, float ymosHeight, int mgrainType) {
        this.mtype = mtype;
        this.alignIndex = alignIndex;
        this.alignRate = alignRate;
        this.endAlignRate = endAlignRate;
        this.leftRate = leftRate;
        this.maudioPath = maudioPath;
        this.maudioVolume = maudioVolume;
        this.maudioDur=maudioDur;
        this.massert = massert;
        this.mtextStr = mtextStr;
        this.mfontType = mfontType;
        this.mcolorType = mcolorType;
        this.malpha = malpha;
        this.xPos = xPos;
        this.yPos = yPos;
        this.xWidth = xWidth;
        this.yHeight = yHeight;
        this.spSize=spSize;
        this.pngPath=pngPath;
        this.mfilterType = mfilterType;
        this.mshapeType = mshapeType;
        this.minnerType = minnerType;
        this.xmosPos = xmosPos;
        this.ymosPos = ymosPos;
        this.xmosWidth = xmosWidth;
        this.ymosHeight = ymosHeight;
        this.mgrainType = mgrainType;
    }


    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public float getAlignRate() {
        return alignRate;
    }

    public void setAlignRate(float alignRate) {
        this.alignRate = alignRate;
    }

    public int getAlignIndex() {
        return alignIndex;
    }

    public void setAlignIndex(int alignIndex) {
        this.alignIndex = alignIndex;
    }

    public String getMaudioPath() {
        return maudioPath;
    }

    public void setMaudioPath(String maudioPath) {
        this.maudioPath = maudioPath;
    }

    public float getMaudioVolume() {
        return maudioVolume;
    }

    public void setMaudioVolume(float maudioVolume) {
        this.maudioVolume = maudioVolume;
    }

    public String getMtextStr() {
        return mtextStr;
    }

    public void setMtextStr(String mtextStr) {
        this.mtextStr = mtextStr;
    }

    public int getMfontType() {
        return mfontType;
    }

    public void setMfontType(int mfontType) {
        this.mfontType = mfontType;
    }

    public int getMcolorType() {
        return mcolorType;
    }

    public void setMcolorType(int mcolorType) {
        this.mcolorType = mcolorType;
    }

    public float getMalpha() {
        return malpha;
    }

    public void setMalpha(float malpha) {
        this.malpha = malpha;
    }

    public int getMfilterType() {
        return mfilterType;
    }

    public void setMfilterType(int mfilterType) {
        this.mfilterType = mfilterType;
    }

    public int getMshapeType() {
        return mshapeType;
    }

    public void setMshapeType(int mshapeType) {
        this.mshapeType = mshapeType;
    }

    public int getMinnerType() {
        return minnerType;
    }

    public void setMinnerType(int minnerType) {
        this.minnerType = minnerType;
    }

    public int getMgrainType() {
        return mgrainType;
    }

    public void setMgrainType(int mgrainType) {
        this.mgrainType = mgrainType;
    }

    public float getEndAlignRate() {
        return endAlignRate;
    }

    public void setEndAlignRate(float endAlignRate) {
        this.endAlignRate = endAlignRate;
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



    public long getMaudioDur() {
        return maudioDur;
    }

    public void setMaudioDur(long maudioDur) {
        this.maudioDur = maudioDur;
    }

    public boolean isMassert() {
        return massert;
    }

    public void setMassert(boolean massert) {
        this.massert = massert;
    }

    public int getSpSize() {
        return spSize;
    }

    public void setSpSize(int spSize) {
        this.spSize = spSize;
    }

    public float getXmosPos() {
        return xmosPos;
    }

    public void setXmosPos(float xmosPos) {
        this.xmosPos = xmosPos;
    }

    public float getYmosPos() {
        return ymosPos;
    }

    public void setYmosPos(float ymosPos) {
        this.ymosPos = ymosPos;
    }

    public float getXmosWidth() {
        return xmosWidth;
    }

    public void setXmosWidth(float xmosWidth) {
        this.xmosWidth = xmosWidth;
    }

    public float getYmosHeight() {
        return ymosHeight;
    }

    public void setYmosHeight(float ymosHeight) {
        this.ymosHeight = ymosHeight;
    }

    public String getPngPath() {
        return pngPath;
    }

    public void setPngPath(String pngPath) {
        this.pngPath = pngPath;
    }

    public float getLeftRate() {
        return leftRate;
    }

    public void setLeftRate(float leftRate) {
        this.leftRate = leftRate;
    }

    /**
     * Prints fields in constructor order, so mgrainType appears last instead of after minnerType.
     * String fields show in single quotes and as 'null' when unset, and this text is what
     * ProjectBean.toString embeds for each item in its list.
     */
    @Override
    public String toString() {
        return "TopMlBean{" +
                "mtype=" + mtype +
                ", alignIndex=" + alignIndex +
                ", alignRate=" + alignRate +
                ", endAlignRate=" + endAlignRate +
                ", leftRate=" + leftRate +
                ", maudioPath='" + maudioPath + '\'' +
                ", maudioVolume=" + maudioVolume +
                ", maudioDur=" + maudioDur +
                ", massert=" + massert +
                ", mtextStr='" + mtextStr + '\'' +
                ", mfontType=" + mfontType +
                ", mcolorType=" + mcolorType +
                ", malpha=" + malpha +
                ", xPos=" + xPos +
                ", yPos=" + yPos +
                ", xWidth=" + xWidth +
                ", yHeight=" + yHeight +
                ", spSize=" + spSize +
                ", pngPath='" + pngPath + '\'' +
                ", mfilterType=" + mfilterType +
                ", mshapeType=" + mshapeType +
                ", minnerType=" + minnerType +
                ", xmosPos=" + xmosPos +
                ", ymosPos=" + ymosPos +
                ", xmosWidth=" + xmosWidth +
                ", ymosHeight=" + ymosHeight +
                ", mgrainType=" + mgrainType +
                '}';
    }
}
