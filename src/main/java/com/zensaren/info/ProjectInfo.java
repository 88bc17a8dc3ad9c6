/*
 * Extends ProjectBean with three export options held as plain fields. The two levels are floats,
 * and all three options start at zero or false until their setters are called.
 */
package com.zensaren.info;

import com.media.watermarker.bean.ProjectBean;

/**
 * 工程配置:ProjectBean 的尺寸、色彩与缓存路径,加上分辨率档位、压缩档位与是否去水印
 */
public class ProjectInfo extends ProjectBean {
	private float resolutionType;	//分辨率档位
	private float compressType;	//压缩档位 1高 2中 3低
	private boolean removeWater;	//是否去水印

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
}
