package com.zensaren.info;

import com.media.watermarker.bean.BaseMlBean;

/**
 * 基础素材(视频片段)信息,字段与 BaseMlBean 相同
 */
public class BaseMlInfo extends BaseMlBean {
}
