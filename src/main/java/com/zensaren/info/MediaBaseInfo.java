/*
 * Immutable description of an opened media file, set once through the constructor and read through
 * getters.
 */
package com.zensaren.info;

/**
 * 打开的媒体文件:路径、时长、类型(0图片 1视频)、编号、缓存路径与起止时间
 */
public class MediaBaseInfo {
	private String path;
	private long dur;
	private int type;
	private int videoid;
	private String cachePath;
	private long mStartTime;
	private long mEndTime;

	/**
	 * Values are stored as given without checks, so an end before the start, or a null path, is
	 * kept as it is.
	 */
	public MediaBaseInfo(String path, long dur, int type, int videoid, String cachePath, long startMs, long endMs) {
		this.path = path;
		this.dur = dur;
		this.type = type;
		this.videoid = videoid;
		this.cachePath = cachePath;
		this.mStartTime = startMs;
		this.mEndTime = endMs;
	}
	public String getPath() {
		return path;
	}
	public long getDur() {
		return dur;
	}
	public int getType() {
		return type;
	}
	public int getVideoid() {
		return videoid;
	}
	public String getCachePath() {
		return cachePath;
	}
	public long getmStartTime() {
		return mStartTime;
	}
	public long getmEndTime() {
		return mEndTime;
	}
}
