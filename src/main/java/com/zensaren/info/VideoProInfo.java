/*
 * Holds a video's path, time and duration, all as strings that are neither parsed nor checked;
 * values come in through the only constructor and can be replaced by the setters.
 */
package com.zensaren.info;

public class VideoProInfo {
	private String path;  // 视频路径
	private String updatetime;  // 时间
	private String dur;   // 时长
	public VideoProInfo(String path,String updatetime,String dur){
		this.path = path;
		this.updatetime = updatetime;
		this.dur = dur;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getDur() {
		return dur;
	}
	public void setDur(String dur) {
		this.dur = dur;
	}
	
	
}
