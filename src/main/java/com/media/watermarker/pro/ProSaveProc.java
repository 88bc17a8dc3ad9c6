/*
 * Builds default settings for a new project: the project header plus a list holding a single clip
 * entry. createProInfo stores the video size and the cache path, sets red, green and blue to -1
 * and the five picture adjustments to 50. It also sets resolution type 3, compression type 2 and
 * watermark removal on; the context argument is not used. createBaseList places one BaseMlInfo,
 * built from the caller's clip values and fixed defaults, into a new list.
 */
package com.media.watermarker.pro;

import android.content.Context;

import com.zensaren.info.BaseMlInfo;
import com.zensaren.info.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class ProSaveProc {

    /**
     * 工程视频边框细节配置
      */
    public static ProjectInfo createProInfo(Context context, int videoW, int videoH, String mprojCache){
        ProjectInfo mProjectInfo = new ProjectInfo();

        mProjectInfo.setMw(videoW);
        mProjectInfo.setMh(videoH);

        mProjectInfo.setMred(-1f);
        mProjectInfo.setMgreen(-1f);
        mProjectInfo.setMblue(-1f);

        mProjectInfo.setMbright(50f);
        mProjectInfo.setMcontrast(50f);
        mProjectInfo.setMsaturation(50f);
        mProjectInfo.setMtemperature(50f);
        mProjectInfo.setMhue(50f);

        mProjectInfo.setResolutionType(3f);
        mProjectInfo.setCompressType(2f);
        mProjectInfo.setRemoveWater(true);

        mProjectInfo.setMprojCache(mprojCache);

        return mProjectInfo;
    }

    /**
     * Every caller argument is stored on the item as given, with no range checks; for example
     * leftGopRate and rightGopRate are copied unchanged.
     */
    public static List<BaseMlInfo> createBaseList(int mlType, String mpath, long mdur, int lrMirror, int udMirror, int rotateDegree, float volumeNess, int mindex, float leftGopRate, float rightGopRate){
        List<BaseMlInfo> mBaseMlInfoList = new ArrayList<>();

        BaseMlInfo mBaseMlInfo = new BaseMlInfo();
        mBaseMlInfo.setMlType(mlType);
        mBaseMlInfo.setMpath(mpath);
        mBaseMlInfo.setMdur(mdur);
        mBaseMlInfo.setMindex(mindex);
        mBaseMlInfo.setMleftGopRate(leftGopRate);
        mBaseMlInfo.setMrightGopRate(rightGopRate);
        // Neighbour indexes of -1, together with mbeFirst set to true, describe a clip that has no
        // previous or next item.
        mBaseMlInfo.setLastMlIndex(-1);
        mBaseMlInfo.setNextMlIndex(-1);
        mBaseMlInfo.setMbeFirst(true);
        mBaseMlInfo.setMgdType(0);
        mBaseMlInfo.setMgdDur(0);

        mBaseMlInfo.setBeLrMirror(lrMirror);
        mBaseMlInfo.setBeUdMirror(udMirror);
        mBaseMlInfo.setMrotateDegree(rotateDegree);

        mBaseMlInfo.setMwhAdjustType(0);//宽高调整方式

        mBaseMlInfo.setMfilterType(-1);//滤镜式样
        // The clip's brightness, contrast, saturation, temperature and hue start at the same 50
        // used for the project header in createProInfo.
        mBaseMlInfo.setMbrightNess(50f);
        mBaseMlInfo.setMcontrastNess(50f);
        mBaseMlInfo.setMsaturationNess(50f);
        mBaseMlInfo.setMtemperatureNess(50f);
        mBaseMlInfo.setMhue(50f);

        mBaseMlInfo.setMvolumeNess(volumeNess);

        mBaseMlInfoList.add(mBaseMlInfo);
        return mBaseMlInfoList;
    }

}
