package com.media.watermarker.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import com.media.watermarker.bean.BaseMlBean;
import com.media.watermarker.bean.MosaicContentAttri;
import com.media.watermarker.bean.ProjectBean;
import com.media.watermarker.bean.TextContentAttri;
import com.media.watermarker.bean.TopMlBean;
import com.media.watermarker.data.BaseMlVal;
import com.media.watermarker.data.ProjBaseVal;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.nativeport.DSMediaNativeHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {

    private Context mContext;
    private List<MoveLayout> mMoveLayoutList;
    List<TopViewContainer> topViewList;
    private OnMoveDragViewCB mOnMoveDragCb;
    private RelativeLayout mTimeInchView = null;
    private long durTolal;
    private int mSelfViewWidth = 0;
    private boolean mOneTimeUsed;
    boolean forceScale;
    private float oriScale;
    private ProjectBean curProjBean;

    /**
     * Does nothing while curProjBean is null. Once it is set, mOnMoveDragCb must be non-null. Base
     * values are copied only when the host supplies them.
     */
    private void freshProjInfo() {
        if (curProjBean != null) {
            curProjBean.setMdur(durTolal);
            curProjBean.setWaterMarker(mOnMoveDragCb.getWaterMarkerVal());
            String strTime = "修改于  " + DateUtil.getYear() + "年" + DateUtil.getMonth() + "月" + DateUtil.getDay() + "日";
            curProjBean.setMupdateTime(strTime);
            ProjBaseVal projBaseV = mOnMoveDragCb.getProjBaseV();
            if (projBaseV != null) {
                curProjBean.setMw(projBaseV.getMw());
                curProjBean.setMh(projBaseV.getMh());
                curProjBean.setMred(projBaseV.getmRed());
                curProjBean.setMgreen(projBaseV.getmGreen());
                curProjBean.setMblue(projBaseV.getmBlue());
                curProjBean.setMbright(projBaseV.getMbright());
                curProjBean.setMcontrast(projBaseV.getMcontrast());
                curProjBean.setMsaturation(projBaseV.getMsaturation());
                curProjBean.setMtemperature(projBaseV.getMtemperature());
                curProjBean.setMhue(projBaseV.getmHue());
            }
        }
    }

    private BaseMlBean getBaseMlBean(MoveLayout ml, boolean isFirst) {
        // Only file types 0 and 1 produce a bean. Anything else, or null, returns null.
        if (ml != null && (ml.getmFileType() == 0 || ml.getmFileType() == 1)) {
            BaseMlBean bean = new BaseMlBean();
            bean.setMlType(ml.getmFileType());
            bean.setMpath(ml.getFilePath());
            bean.setMdur(ml.getmDur());
            bean.setMindex(ml.getVideoId());
            int leftGop = ml.getRealLeftGop();
            int rightGop = ml.getRealRightGop();
            // Each gap rate is that gap's share of the gaps plus the layout width. For example,
            // gaps of 20 and 30 with width 150 give 0.1 and 0.15. A non-positive total yields 0
            // for both, which avoids dividing by zero.
            int totalGop = leftGop + rightGop + ml.getLayoutWidth();
            if (totalGop > 0) {
                bean.setMleftGopRate((float) leftGop / (float) totalGop);
                bean.setMrightGopRate((float) rightGop / (float) totalGop);
            } else {
                bean.setMleftGopRate(0);
                bean.setMrightGopRate(0);
            }
            bean.setMcachePath(ml.getPicCache());
            MoveLayout preRealMl = ml.getPreRealMl();
            if (preRealMl != null) {
                // -1 marks a missing previous or next neighbour.
                bean.setLastMlIndex(preRealMl.getVideoId());
            } else {
                bean.setLastMlIndex(-1);
            }
            MoveLayout nextRealMl = ml.getNextRealMl();
            if (nextRealMl != null) {
                bean.setNextMlIndex(nextRealMl.getVideoId());
            } else {
                bean.setNextMlIndex(-1);
            }
            bean.setMbeFirst(isFirst);
            bean.setMgdType(ml.getmGuoduType());
            bean.setMgdDur(ml.getmGuoduDur());
            // When the host has no values for this id, the bean keeps its defaults for mirror,
            // rotation and colour settings.
            BaseMlVal baseMlV = mOnMoveDragCb.getBaseMlV(ml.getVideoId());
            if (baseMlV != null) {
                bean.setBeLrMirror(baseMlV.getBeLRMirror());
                bean.setBeUdMirror(baseMlV.getBeUDMirro());
                bean.setMrotateDegree(baseMlV.getmRotateDegree());
                bean.setMwhAdjustType(baseMlV.getMwhAdjustType());
                bean.setMfilterType(baseMlV.getmFilterType());
                bean.setMbrightNess(baseMlV.getmBrightNess());
                bean.setMcontrastNess(baseMlV.getmContrastNess());
                bean.setMsaturationNess(baseMlV.getmSaturationNess());
                bean.setMtemperatureNess(baseMlV.getmTemperatureNess());
                bean.setMhue(baseMlV.getmHue());
                bean.setMvolumeNess(baseMlV.getmVolumeNess());
            }
            return bean;
        } else {
            return null;
        }
    }

    public TopMlBean getTopBeanByContainer(TopViewContainer container) {
        TopMlBean bean = new TopMlBean();
        bean.setMtype(container.getmType());
        int containerXxx = container.getLeftX();
        // This sentinel has to exceed any real distance so the first matching layout always wins
        // the comparison.
        int delxx = 9999999;
        int alignIndex = 0;
        // align to the nearest video/picture layout starting at or before the container
        for (MoveLayout ml : mMoveLayoutList) {
            // Only file types 0 and 1 (video or picture layouts) are used as alignment targets.
            // The layout chosen is the one whose left edge is closest to the container's left
            // without being to its right.
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                if (containerXxx >= ml.getLeftXX()) {
                    int dis = containerXxx - ml.getLeftXX();
                    if (dis < delxx) {
                        // The nearest distance is recorded before the rate checks. A nearer layout
                        // with zero width, or with an end rate not past the start, still keeps
                        // farther layouts from being chosen.
                        delxx = dis;
                        alignIndex = ml.getVideoId();
                        if (ml.getLayoutWidth() > 0) {
                            // The start rate is clamped to 0..1, but the end rate is only floored
                            // at 0. It can exceed 1 when the container runs past the layout. For
                            // example, a layout at 100 with width 200 and a container spanning
                            // 150..400 gives start 0.25 and end 1.5.
                            float startRate = (float) (containerXxx - ml.getLeftXX()) / (float) (ml.getLayoutWidth());
                            if (startRate < 0) {
                                startRate = 0;
                            } else if (startRate > 1) {
                                startRate = 1;
                            }
                            float endRate = (float) (container.getRightX() - ml.getLeftXX()) / (float) (ml.getLayoutWidth());
                            if (endRate < 0) {
                                endRate = 0;
                            }
                            // Alignment is written only when the span is positive. Otherwise the
                            // bean keeps its defaults.
                            if (endRate > startRate) {
                                bean.setAlignIndex(alignIndex);
                                bean.setAlignRate(startRate);
                                bean.setEndAlignRate(endRate);
                            }
                        }
                    }
                }
            }
        }
        if (container.getmType() == 11) {
            bean.setMaudioPath(container.getAudioPath());
            bean.setMaudioVolume(1);
            bean.setMaudioDur(mOnMoveDragCb.getDur4AudioFromBase(container.getIndex()));
            bean.setMassert(container.getmAsset());
            if (container.getmAsset()) {
                // Asset audio is copied into the cache so it has a file path. If the copy fails,
                // the path becomes an empty string rather than null.
                String newPath = copyAndGetAssetsFile(mContext, container.getAudioPath());
                if (newPath != null)
                    bean.setMaudioPath(newPath);
                else
                    bean.setMaudioPath("");
            }
            int lp = container.getLeftGop();
            int mWidth = container.getWidth();
            // The left rate is set only when the left gap lies inside the container. For example,
            // a gap of 50 in a 200 px container gives 0.25.
            if (mWidth > 0 && lp >= 0 && lp < mWidth) {
                bean.setLeftRate((float) (lp) / (float) (mWidth));
            }
        }
        if (container.getmType() == 12) {
            TextContentAttri textContentAttri = mOnMoveDragCb.getTextAttri(container.getIndex());
            if (textContentAttri != null) {
                bean.setMtextStr(textContentAttri.getContentStr());
                bean.setMalpha(textContentAttri.getTextAlpha());
                bean.setMfontType(textContentAttri.getFontType());
                bean.setMcolorType(textContentAttri.getColorType());
                bean.setxPos(textContentAttri.getxPos());
                bean.setyPos(textContentAttri.getyPos());
                bean.setxWidth(textContentAttri.getxWidth());
                bean.setyHeight(textContentAttri.getyHeight());
                bean.setSpSize(textContentAttri.getSpSize());
                bean.setPngPath(textContentAttri.getPngPath());
            }
            bean.setMaudioDur(container.getDur());
        }
        if (container.getmType() == 13) {
            bean.setMfilterType(container.getmFilterType());
            bean.setMaudioDur(container.getDur());
        }
        if (container.getmType() == 15) {
            bean.setMshapeType(container.getShapeType());
            bean.setMinnerType(container.getInnerType());
            bean.setMaudioDur(container.getDur());
            MosaicContentAttri mosaicContentAttri = mOnMoveDragCb.getMosaicAttri(container.getIndex());
            if (mosaicContentAttri != null) {
                bean.setXmosPos(mosaicContentAttri.getxPos());
                bean.setYmosPos(mosaicContentAttri.getyPos());
                bean.setXmosWidth(mosaicContentAttri.getxWidth());
                bean.setYmosHeight(mosaicContentAttri.getyHeight());
            }
        }
        if (container.getmType() == 16) {
            bean.setMgrainType(container.getGrainType());
            bean.setMaudioDur(container.getDur());
        }
        return bean;
    }

    /**
     * An existing file at the cache path is returned as is, without checking its contents. Assets
     * are otherwise streamed in 1 KB chunks. The cache directory comes from mContext, while the
     * asset is read through the context argument. A null cache path, a null oldPath or any
     * exception returns null.
     */
    public String copyAndGetAssetsFile(Context context, String oldPath) {
        try {
            String cachePath = FileProcessUtil.getCachePath(mContext, "assertsCopy");
            if (cachePath != null && oldPath != null) {
                String newPath = cachePath + "/" + oldPath;
                File testFile = new File(newPath);
                if (testFile.exists()) {
                    return newPath;
                } else {
                    InputStream myInput;
                    myInput = context.getAssets().open(oldPath);
                    FileOutputStream myOutput = new FileOutputStream(new File(newPath));
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.flush();
                    myInput.close();
                    myOutput.close();
                    return newPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getmlLeftById(int index) {
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                if (index == ml.getVideoId()) {
                    return ml.getLeftXXX();
                }
            }
        }
        // 99999999 signals that no video or picture layout has this id, so callers must treat it
        // as "not found".
        return 99999999;
    }

    public int getmlRightById(int index) {
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                if (index == ml.getVideoId()) {
                    return ml.getRightX();
                }
            }
        }
        return 99999999;
    }

    public String getCachePath(int index) {
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                return ml.getPicCache();
            }
        }
        return null;
    }

    public void freshSeqView(MoveLayout lastML, MoveLayout nextMl) {

    }

    public void releasePicHandler() {

    }

    /**
     * Host callbacks. freshProjInfo and getTopBeanByContainer call into this without a null check.
     */
    public interface OnMoveDragViewCB {
        int getVideoIndex();

        BaseMlVal getBaseMlV(int MoveLayoutIndex);

        void showFilterEditSecond(boolean show, int videoWidth, int leftXXX);

        void setFilterFromMl(int type);

        void deleteVideoViewByid(int videoId, boolean needRealse);

        void setGDTypy(int index, int type, int leftGop, int rightGop);

        void releaseAudio(int index);

        void pauseAudio(int index);

        void resumeAudio(int index);

        void seekAudio(int index, float leftRate, long burTime);

        void pauseMedia();

        void startAudioHandler(String audioPath, int volume, boolean isLoop, long durTime);

        void totalTimeChange(long durTolal);

        void curTimeChange(long curTime);

        void addNewVideoViewById(List<MediaBaseInfo> mediaBaseInfos, int id);

        void singleVideoTotalTimeChange(int lenght, long curTime);

        void addViewPress();

        void controlStatusViewShow(boolean canceAndSubmitshow);

        void controllViewShowStatus(boolean show);

        void editButtonPress(int id, boolean isLongPress);

        void touchUpNomove();

        void showAudioEditSecond(boolean canceAndSubmitshow, int width);

        void setTextCurTime4FinalText(int leftPosition, long time);

        void setTextCurTime4FinalEffect(int leftPosition, long time);

        void adjustSeekBar(MotionEvent event);

        boolean getWaterMarkerVal();

        void onGopSeek(int videoIndex, int left, int right, int leftGopWidth, int rightGopWidth, long dx);

        void onMoveTo(int leftXXX, int MoveLayoutVideoIndex, int rightXXX, int MoveLayoutDur, int MoveLayoutType, int value, int videoIndex);

        long getDur4AudioFromBase(int leftId);

        void showTextStatus(boolean canceAndSubmitshow, boolean con, int index);

        void showTextEditSecond(boolean canceAndSubmitshow, boolean con, int index);

        TextContentAttri getTextAttri(int posId);

        MosaicContentAttri getMosaicAttri(int posId);

        void showGrainStatus(boolean canceAndSubmitshow, int curTime, int submitShow);

        void showGrainEditSecond(boolean canceAndSubmitShow, boolean longPressGrain, int newType);

        void guoDuStatusChange(boolean show, int guoduDur, int type);

        void showMosaicStatus(boolean caneclAndSubmitShow, boolean iistMosaic, int lastType, int newType, int index);

        void showMosaicEditSecond(boolean caneclAndSubmitShow, boolean lastIsFilter, int newType);

        void checkML(int videoLayoutId);

        void onMoveToWithGuoDu(int clickVideoIndex, int leftGop, int rightGop, int width, int moveId, int guoduDur, int guoDurType,
                               int leftRightGop1, int leftRightGop2, int width1, int width2, int dsx1, int dsx);

        ProjBaseVal getProjBaseV();
    }

    /**
     * Drives a horizontal Scroller fling. Each frame shifts the layouts and top view containers by
     * the movement since the last frame, and the fling stops at the end of the scroll or when a
     * bound is reached.
     */
    private class FlingRunnable implements Runnable {
        private int mInitX, mVelocityX, mMinX, mMaxX;
        private Scroller mScroller;
        private int gop = 0;

        FlingRunnable(Context context) {
            mScroller = new Scroller(context, null, false);
        }

        void start(int startX, int initialVelocityX, int minX, int maxX) {
            mInitX = startX;
            mVelocityX = initialVelocityX;
            mMinX = minX;
            mMaxX = maxX;
            // A running fling is aborted so the new one starts cleanly from startX. mInitX is
            // reset so the first delta is measured from there.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(startX, 0, initialVelocityX, 0, minX, maxX, 0, 0);
            gop = 0;
            post(this);
        }

        @Override
        public void run() {
            boolean mMore = mScroller.computeScrollOffset();
            if (!mMore) {
                return;
            }
            int newX = mScroller.getCurrX();
            // The delta is per frame, because mInitX is advanced each time. For example, going
            // from 300 to 320 shifts everything by 20 px.
            int viewDiff = newX - mInitX;
            mInitX = newX;

            boolean mLeftgot = false;
            boolean mRightgot = false;
            int xleftdiff = 0;
            // A zero delta moves nothing. Both bound flags stay false, so the frame is simply
            // reposted.
            if (viewDiff != 0 && mMoveLayoutList != null) {
                int size = mMoveLayoutList.size();
                int topViewIndex;
                mOneTimeUsed = false;
                if (viewDiff >= 0) {
                    int type = getRightType();
                    for (int j = 0; j < size; j++) {
                        // The first video or picture layout moves first. Its mLeftgot, mRightgot
                        // and xleftdiff then decide how far everything else moves. If several
                        // layouts are flagged first, the last one in the list wins.
                        if (mMoveLayoutList.get(j).beFirst && mMoveLayoutList.get(j).getmFileType() <= 1) {
                            mMoveLayoutList.get(j).shiftFromVelocity(false, false, 0, type, viewDiff);
                            mLeftgot = mMoveLayoutList.get(j).mLeftgot;
                            xleftdiff = mMoveLayoutList.get(j).xleftdiff;
                            mRightgot = mMoveLayoutList.get(j).mRightgot;
                        }
                    }
                    for (int j = 0; j < size; j++) {
                        // The same test serves both directions. With viewDiff >= 0 it skips the
                        // first video or picture layout, which was already shifted above. With
                        // viewDiff < 0 (at 512) it skips the last one. Layouts of file type above
                        // 1 are never skipped.
                        if (((!mMoveLayoutList.get(j).beFirst) || (viewDiff < 0) || mMoveLayoutList.get(j).getmFileType() > 1) && ((!mMoveLayoutList.get(j).beLast) || (viewDiff >= 0) || mMoveLayoutList.get(j).getmFileType() > 1)) {
                            mMoveLayoutList.get(j).shiftFromVelocity(mLeftgot, mRightgot, xleftdiff, type, viewDiff);
                        }
                    }
                    // -2 means no type 13 container with a filter came into view. The value is
                    // passed on unchanged to setFilterFromMl.
                    topViewIndex = -2;
                    if (topViewList != null) {
                        for (TopViewContainer topViewContainer : topViewList) {
                            boolean isFilterApear = false;
                            // Once a bound has been hit, top views move by the clamped xleftdiff
                            // instead of the raw delta. This keeps them aligned with the layouts
                            // that stopped at the bound.
                            if (mLeftgot) {
                                isFilterApear = topViewContainer.shiftFromVelocity(xleftdiff);
                            } else if (mRightgot) {
                                isFilterApear = topViewContainer.shiftFromVelocity(xleftdiff);
                            } else {
                                isFilterApear = topViewContainer.shiftFromVelocity(viewDiff);
                            }
                            // Only type 13 containers with a non-negative filter type report a
                            // filter. When several appear, the last one in list order wins.
                            if (isFilterApear) {
                                if (topViewContainer.getmFilterType() >= 0 && topViewContainer.getmType() == 13) {
                                    topViewIndex = topViewContainer.getmFilterType();
                                }
                            }
                        }
                    }
                    if (mOnMoveDragCb != null) {
                        mOnMoveDragCb.setFilterFromMl(topViewIndex);
                    }
                } else {
                    // When moving left, the rightmost edge decides the bound. This is the furthest
                    // right edge of any video or picture layout, unless a top view reaches further
                    // right. In that case the top view leads (see 455).
                    int topViewType = -1;
                    int rightXx = 0;
                    for (MoveLayout moveLayout : mMoveLayoutList) {
                        if (moveLayout.getRightX() > rightXx && moveLayout.getmFileType() <= 1) {
                            rightXx = moveLayout.getRightX();
                        }
                    }
                    int finalTopType = 0;
                    boolean addTopType = false;
                    // a top view reaching further right than every layout drives the fling
                    for (TopViewContainer topViewContainer : topViewList) {
                        if (topViewContainer.getRightX() > rightXx) {
                            rightXx = topViewContainer.getRightX();
                            finalTopType = 1;
                            topViewType = topViewContainer.getIndex();
                            addTopType = true;
                        }
                    }
                    if (addTopType) {
                        boolean xx4TopViewL = false;
                        int xx4TopViewdel = 0;
                        int moveLayoutLeftFilterType = -2;
                        for (TopViewContainer topViewContainer : topViewList) {
                            if (topViewContainer.getIndex() == topViewType) {
                                // moveDiff returns 9999 when the leading container has not reached
                                // a bound. Any other value is the clamped shift, which then moves
                                // every layout and every other container, so they all stay in
                                // step.
                                xx4TopViewdel = topViewContainer.moveDiff(viewDiff);
                                if (xx4TopViewdel != 9999) {
                                    xx4TopViewL = true;
                                } else {
                                    xx4TopViewdel = 0;
                                }
                                // A filter is reported only when the container spans the
                                // horizontal centre of this view. For example, with a 1080 px
                                // view, its left must be below 540 and left + width must be at
                                // least 540.
                                if (topViewContainer.getLeftX() < mSelfViewWidth / 2 && topViewContainer.getLeftX() + topViewContainer.getWidth() >= mSelfViewWidth / 2) {
                                    if (topViewContainer.getmFilterType() >= 0 && topViewContainer.getmType() == 13) {
                                        moveLayoutLeftFilterType = topViewContainer.getmFilterType();
                                    }
                                }
                                // Only the first container with the leading index is moved.
                                break;
                            }
                        }
                        // Setting mRightgot here ends the fling after this frame once the leading
                        // container has hit its bound.
                        mRightgot = xx4TopViewL;
                        for (int j = 0; j < size; j++) {
                            mMoveLayoutList.get(j).shiftFromVelocity(false, xx4TopViewL, xx4TopViewdel, finalTopType, viewDiff);
                        }
                        if (topViewList != null) {
                            for (TopViewContainer topViewContainer : topViewList) {
                                // The leading container was already moved by moveDiff, so it is
                                // left out to avoid shifting it twice.
                                if (topViewContainer.getIndex() != topViewType) {
                                    boolean isFilterTopViewAppear = false;
                                    if (xx4TopViewL) {
                                        isFilterTopViewAppear = topViewContainer.shiftFromVelocity(xx4TopViewdel);
                                    } else {
                                        isFilterTopViewAppear = topViewContainer.shiftFromVelocity(viewDiff);
                                    }
                                    if (isFilterTopViewAppear) {
                                        if (topViewContainer.getmFilterType() >= 0 && topViewContainer.getmType() == 13) {
                                            moveLayoutLeftFilterType = topViewContainer.getmFilterType();
                                        }
                                    }
                                }
                            }
                        }
                        if (mOnMoveDragCb != null) {
                            mOnMoveDragCb.setFilterFromMl(moveLayoutLeftFilterType);
                        }
                    } else {
                        // No top view leads, so the last video or picture layout plays the role
                        // the first one plays when moving right.
                        mLeftgot = false;
                        mRightgot = false;
                        xleftdiff = 0;
                        for (int j = 0; j < size; j++) {
                            if (mMoveLayoutList.get(j).beLast && mMoveLayoutList.get(j).getmFileType() <= 1) {
                                mMoveLayoutList.get(j).shiftFromVelocity(false, false, 0, finalTopType, viewDiff);
                                mRightgot = mMoveLayoutList.get(j).mRightgot;
                                xleftdiff = mMoveLayoutList.get(j).xleftdiff;
                                mLeftgot = mMoveLayoutList.get(j).mLeftgot;
                            }
                        }
                        for (int j = 0; j < size; j++) {
                            if (((!mMoveLayoutList.get(j).beFirst) || (viewDiff < 0) || mMoveLayoutList.get(j).getmFileType() > 1) && ((!mMoveLayoutList.get(j).beLast) || (viewDiff >= 0) || mMoveLayoutList.get(j).getmFileType() > 1)) {
                                mMoveLayoutList.get(j).shiftFromVelocity(mLeftgot, mRightgot, xleftdiff, finalTopType, viewDiff);
                            }
                        }
                        int topViewIndex2 = -2;
                        if (topViewList != null) {
                            for (TopViewContainer topViewContainer : topViewList) {
                                boolean isFilterTopViewAppear = false;
                                if (mLeftgot) {
                                    isFilterTopViewAppear = topViewContainer.shiftFromVelocity(xleftdiff);
                                } else if (mRightgot) {
                                    isFilterTopViewAppear = topViewContainer.shiftFromVelocity(xleftdiff);
                                } else {
                                    isFilterTopViewAppear = topViewContainer.shiftFromVelocity(viewDiff);
                                }
                                if (isFilterTopViewAppear) {
                                    if (topViewContainer.getmFilterType() >= 0 && topViewContainer.getmType() == 13) {
                                        topViewIndex2 = topViewContainer.getmFilterType();
                                    }
                                }
                            }
                        }
                        if (mOnMoveDragCb != null) {
                            mOnMoveDragCb.setFilterFromMl(topViewIndex2);
                        }
                    }
                }
                // Any frame that actually moves content clears forceScale.
                forceScale = false;
                if (mTimeInchView != null) {
                    for (int j = 0; j < size; j++) {
                        if (mMoveLayoutList.get(j).beFirst) {
                            int xx = mMoveLayoutList.get(j).getLeftXX();
                            ViewGroup.LayoutParams paras = mTimeInchView.getLayoutParams();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) paras;
                            // The right margin is chosen to keep the time inch view at its own
                            // width while its left follows the first layout. For example, in a
                            // 1080 px view with xx 100 and width 300, the right margin is 680.
                            params.setMargins(xx, 0, mSelfViewWidth - (xx + params.width), 0);
                            mTimeInchView.setLayoutParams(params);
                        }
                    }
                }
            }
            // keep flinging until a bound has been reached
            if (!(mLeftgot || mRightgot)) {
                post(this);
            }
        }

        /**
         * After aborting, the scroller counts as finished. Any run already posted then returns at
         * 386 without reposting.
         */
        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
    }


    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float preScale = 1;
        private float scale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (detector.getPreviousSpan() < detector.getCurrentSpan()) {/*放大*/
                // Both branches work out to preScale + (currentSpan - previousSpan) / 1000. For
                // example, with preScale 1, a span growing from 400 to 500 gives 1.1, and a span
                // shrinking to 300 gives 0.9.
                scale = preScale - (detector.getPreviousSpan() - detector.getCurrentSpan()) / 1000f;
            } else {
                scale = preScale + (detector.getCurrentSpan() - detector.getPreviousSpan()) / 1000f;
            }

            scalePic(scale);
            // Returning false tells ScaleGestureDetector the event was not handled, so the
            // previous span stays at the span of the last handled event. Here that is the span
            // when the gesture began. The difference is therefore the total change in finger
            // distance since the gesture started, not since the last event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            oriScale = 1;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Carrying the last scale into preScale makes zoom build up across separate pinch
            // gestures instead of resetting to 1 each time.
            preScale = scale;
        }
    }

}
