/*
 * Carries one layer's settings as a plain mutable record: a type code, alignment index and rates,
 * an audio clip (path, volume, duration, flag), a text path, two position-and-size rectangles, and
 * filter, shape, inner and grain type codes. Nothing here computes or validates. Values go in
 * through the full constructor or the setters and come out through the getters exactly as stored,
 * so any ranges or meanings are kept by the code that fills and reads it.
 */
package com.zensaren.info;

public class TopMlInfo {
	/**
	 * The integer codes here and in the filter, shape, inner and grain fields are stored raw, and
	 * this class enforces no set of allowed values.
	 */
	private int mtype;
	private int alignIndex;
	private float alignRate;	//蒙层
	private float endAlignRate;	//蒙层终点位置
	private float leftRate;
	
	/**
	 * Audio group: the duration is a long while the volume is a float, and a null path is accepted
	 * and stored unchanged.
	 */
	private String maudioPath;
	private float maudioVolume;
	private long maudioDur;	//资源显示时长
	private boolean massert;
	
	private String mtextPath;
	
	/**
	 * First rectangle as four floats; nothing requires width and height to be positive or relates
	 * them to the position.
	 */
	private float xPos;
	private float yPos;
	private float xWidth;
	private float yHeight;
	
	private int mfilterType;
	private int mshapeType;
	private int minnerType;
	/**
	 * Second rectangle, kept separately from xPos/yPos/xWidth/yHeight, so updating one set never
	 * touches the other.
	 */
	private float xmosPos;
	private float ymosPos;
	private float xmosWidth;
	private float ymosHeight;
	private int mgrainType;
	
	/**
	 * Leaves every number at 0, the flag false and both paths null until the setters run.
	 */
	public TopMlInfo() {
		super();
	}
	
	/**
	 * Parameters follow the field declaration order, and many neighbours share the float or int
	 * type, so swapping two arguments compiles without error and stores the values in the wrong
	 * fields.
	 */
	public TopMlInfo(int mtype, int alignIndex, float alignRate,
			float endAlignRate, float leftRate, String maudioPath,
			float maudioVolume, long maudioDur, boolean massert,
			String mtextPath, float xPos, float yPos, float xWidth,
			float yHeight, int mfilterType, int mshapeType, int minnerType,
			float xmosPos, float ymosPos, float xmosWidth, float ymosHeight, int mgrainType) {
		super();
		this.mtype = mtype;
		this.alignIndex = alignIndex;
		this.alignRate = alignRate;
		this.endAlignRate = endAlignRate;
		this.leftRate = leftRate;
		this.maudioPath = maudioPath;
		this.maudioVolume = maudioVolume;
		this.maudioDur = maudioDur;
		this.massert = massert;
		this.mtextPath = mtextPath;
		this.xPos = xPos;
		this.yPos = yPos;
		this.xWidth = xWidth;
		this.yHeight = yHeight;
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
	public int getAlignIndex() {
		return alignIndex;
	}
	public void setAlignIndex(int alignIndex) {
		this.alignIndex = alignIndex;
	}
	public float getAlignRate() {
		return alignRate;
	}
	public void setAlignRate(float alignRate) {
		this.alignRate = alignRate;
	}
	public float getEndAlignRate() {
		return endAlignRate;
	}
	public void setEndAlignRate(float endAlignRate) {
		this.endAlignRate = endAlignRate;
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
	public String getMtextPath() {
		return mtextPath;
	}
	public void setMtextPath(String mtextPath) {
		this.mtextPath = mtextPath;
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

	public int getMgrainType() {
		return mgrainType;
	}

	public void setMgrainType(int type) {
		mgrainType = type;
	}

	/**
	 * The leftRate accessors sit apart from the other rate accessors but behave the same way, as a
	 * plain read and write.
	 */
	public float getLeftRate() {
		return leftRate;
	}

	public void setLeftRate(float leftRate) {
		this.leftRate = leftRate;
	}

	
}
