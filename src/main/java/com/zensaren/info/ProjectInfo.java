package com.zensaren.info;

/**
 * 工程配置:输出尺寸、色彩、压缩档位与缓存路径
 */
public class ProjectInfo {
	private int mw;	//视频分辨率
	private int mh;
	private float mred;	//视频的色彩
	private float mgreen;
	private float mblue;
	private float mbright;	//亮度
	private float mcontrast;	//对比度
	private float msaturation;	//饱和度
	private float mtemperature;	//色温
	private float mhue;	//色相
	private float resolutionType;	//分辨率档位
	private float compressType;	//压缩档位 1高 2中 3低
	private boolean removeWater;	//是否去水印
	private String mprojCache;	//缓存文件的路径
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
	public float getResolutionType() {
		return resolutionType;
	}
	public void setResolutionType(float resolutionType) {
		this.resolutionType = resolutionType;
	}
	public float getCompressType() {
		return compressType;
	}
	public void setCompressType(float compressType) {
		this.compressType = compressType;
	}
	public boolean isRemoveWater() {
		return removeWater;
	}
	public void setRemoveWater(boolean removeWater) {
		this.removeWater = removeWater;
	}
	public String getMprojCache() {
		return mprojCache;
	}
	public void setMprojCache(String mprojCache) {
		this.mprojCache = mprojCache;
	}
}
