/*
 * Holds one project's settings as a mutable bean with no logic of its own: id, name and serial
 * number, a duration, two time strings, a width and height, color and tone floats, a per-picture
 * interval, a cache path, a watermark flag, and lists of BaseMlBean and TopMlBean items. It is
 * filled either through the all-arguments constructor or field by field through the setters, and
 * read back through the getters; toString prints every field, lists included. Nothing checks
 * ranges, nulls or how fields relate to each other, so any such rule rests on the code that fills
 * the bean.
 */
package com.media.watermarker.bean;

import java.util.ArrayList;
import java.util.List;

public class ProjectBean {
    private int mprojId;
    private String mprojName;
    private String mprojSerialNumber;//项目编号（自定义）
    private long mdur;
    private String mcreateTime;
    private String mupdateTime;
    private int mw;//视频序列的分辨率
    private int mh;
    /**
     * With the no-arg constructor these three start at -1 while every other float starts at 0. The
     * all-arguments constructor overwrites them with whatever is passed, so -1 only remains when
     * the bean is built empty and their setters are not called.
     */
    private float mred=-1;//视频的色彩
    private float mgreen=-1;
    private float mblue=-1;
    private float mbright;//亮度
    private float mcontrast;//对比度
    private float msaturation;//饱和度
    private float mtemperature;//色温
    private float mhue;//色相
    private long mtimePerPic;//图片间隔时间
    private String mprojCache;//缓存文件的路径
    private boolean waterMarker=false;//是否需要加水印
    /**
     * Both lists are package-private as well as exposed by getters and setters, so code in this
     * package can reach them directly. The no-arg constructor leaves them as empty ArrayLists, not
     * null.
     */
    List<BaseMlBean> mbaseMlList=new ArrayList<>();
    List<TopMlBean> mtopMlList=new ArrayList<>();
    public ProjectBean() {
    }

    /**
     * Arguments are positional, and eight floats sit in a row (mred, mgreen, mblue, mbright,
     * mcontrast, msaturation, mtemperature, mhue). Swapping two of them still compiles, so callers
     * must follow this order exactly.
     */
    public ProjectBean(int mprojId, String mprojName, String mprojSerialNumber, long mdur, String mcreateTime, String mupdateTime, int mw, int mh, float mred, float mgreen, float mblue, float mbright, float mcontrast, float msaturation, float mtemperature, float mhue, long mtimePerPic,String mprojCache, boolean waterMarker,List<BaseMlBean> mbaseMlList, List<TopMlBean> mtopMlList) {
        this.mprojId = mprojId;
        this.mprojName = mprojName;
        this.mprojSerialNumber = mprojSerialNumber;
        this.mdur = mdur;
        this.mcreateTime = mcreateTime;
        this.mupdateTime = mupdateTime;
        this.mw = mw;
        this.mh = mh;
        this.mred = mred;
        this.mgreen = mgreen;
        this.mblue = mblue;
        this.mbright = mbright;
        this.mcontrast = mcontrast;
        this.msaturation = msaturation;
        this.mtemperature = mtemperature;
        this.mhue = mhue;
        this.mtimePerPic = mtimePerPic;
        this.mprojCache = mprojCache;
        this.waterMarker = waterMarker;
        // The list references are stored as given, not copied. Later changes the caller makes to
        // those lists show up here, and a null argument leaves the field null instead of an empty
        // list.
        this.mbaseMlList = mbaseMlList;
        this.mtopMlList = mtopMlList;
    }

    public int getMprojId() {
        return mprojId;
    }

    public void setMprojId(int mprojId) {
        this.mprojId = mprojId;
    }

    public String getMprojName() {
        return mprojName;
    }

    public void setMprojName(String mprojName) {
        this.mprojName = mprojName;
    }

    public String getMprojSerialNumber() {
        return mprojSerialNumber;
    }

    public void setMprojSerialNumber(String mprojSerialNumber) {
        this.mprojSerialNumber = mprojSerialNumber;
    }

    public long getMdur() {
        return mdur;
    }

    public void setMdur(long mdur) {
        this.mdur = mdur;
    }

    public String getMcreateTime() {
        return mcreateTime;
    }

    public void setMcreateTime(String mcreateTime) {
        this.mcreateTime = mcreateTime;
    }

    public String getMupdateTime() {
        return mupdateTime;
    }

    public void setMupdateTime(String mupdateTime) {
        this.mupdateTime = mupdateTime;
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

    public float getMhue() {
        return mhue;
    }

    public void setMhue(float mhue) {
        this.mhue = mhue;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items through it changes this
     * project.
     */
    public List<BaseMlBean> getMbaseMlList() {
        return mbaseMlList;
    }

    public void setMbaseMlList(List<BaseMlBean> mbaseMlList) {
        this.mbaseMlList = mbaseMlList;
    }

    public List<TopMlBean> getMtopMlList() {
        return mtopMlList;
    }

    public void setMtopMlList(List<TopMlBean> mtopMlList) {
        this.mtopMlList = mtopMlList;
    }

    public float getMred() {
        return mred;
    }

    public void setMred(float mred) {
        this.mred = mred;
    }

    public float getMgreen() {
        return mgreen;
    }

    public void setMgreen(float mgreen) {
        this.mgreen = mgreen;
    }

    public float getMblue() {
        return mblue;
    }

    public void setMblue(float mblue) {
        this.mblue = mblue;
    }

    public long getMtimePerPic() {
        return mtimePerPic;
    }

    public void setMtimePerPic(long mtimePerPic) {
        this.mtimePerPic = mtimePerPic;
    }

    public String getMprojCache() {
        return mprojCache;
    }

    public void setMprojCache(String mprojCache) {
        this.mprojCache = mprojCache;
    }

    public boolean isWaterMarker() {
        return waterMarker;
    }

    public void setWaterMarker(boolean waterMarker) {
        this.waterMarker = waterMarker;
    }

    /**
     * Built by plain concatenation in a fixed order. String fields are wrapped in single quotes
     * and print as 'null' when unset. An ArrayList prints through its own toString, which calls
     * each element's toString, so TopMlBean items appear with all of their fields.
     */
    @Override
    public String toString() {
        return "ProjectBean{" +
                "mprojId=" + mprojId +
                ", mprojName='" + mprojName + '\'' +
                ", mprojSerialNumber='" + mprojSerialNumber + '\'' +
                ", mdur=" + mdur +
                ", mcreateTime='" + mcreateTime + '\'' +
                ", mupdateTime='" + mupdateTime + '\'' +
                ", mw=" + mw +
                ", mh=" + mh +
                ", mred=" + mred +
                ", mgreen=" + mgreen +
                ", mblue=" + mblue +
                ", mbright=" + mbright +
                ", mcontrast=" + mcontrast +
                ", msaturation=" + msaturation +
                ", mtemperature=" + mtemperature +
                ", mhue=" + mhue +
                ", mtimePerPic=" + mtimePerPic +
                ", mprojCache='" + mprojCache + '\'' +
                ", waterMarker=" + waterMarker +
                ", mbaseMlList=" + mbaseMlList +
                ", mtopMlList=" + mtopMlList +
                '}';
    }
}
