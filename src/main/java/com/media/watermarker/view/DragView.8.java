package com.media.watermarker.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.media.watermarker.R;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * Timeline container. Clips and transitions (file type 2) are MoveLayouts linked through pre/next
 * pointers and held in mMoveLayoutList in timeline order.
 */
public class DragView extends RelativeLayout
        implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {

    private Context mContext;
    private int mSelfViewWidth = 0;//拖放view的自身宽度
    private int mLocalIdentity = 0;

    private MoveLayout curML = null;
    private MoveLayout firstML = null;
    private MoveLayout lastML = null;
    private MoveLayout addMl = null;
    private int mlTop = 0;
    private long durTolal = 0;
    private List<MoveLayout> mMoveLayoutList = null;

    private OnMoveDragViewCB mOnMoveDragCb = null;
    private int mGdIndex = 0;


    /**
     * Inserts a copy of preML right after it: first a transition, then a clip with preML's media,
     * trims and thumbnails, linked in before nextML. The listener is then told about the new
     * video.
     */
    public void addCopyView(int mlLeftTop, int mlBottom, int videoId, int picCount, int mlMinWidth, int mlMinHeight
            , int type, long mVideoDur, int guoduType, MoveLayout nextML, MoveLayout preML, int curIndex
            , int curGuoduIndex) {
        /******************************** 第一步 插入转场View************************************/
        MoveLayout guoDu_ML = new MoveLayout(mContext);
        guoDu_ML.setClickable(true);
        guoDu_ML.setoriTop(mlLeftTop);
        int mSize = mlBottom - mlLeftTop;
        // The transition is a square of side mSize centred on preML's right edge. For example,
        // right edge 300 and size 80 give left 260 and right 340, so it overlaps both neighbouring
        // clips.
        int mlLeft = preML.getRightX() - (int) (mSize / 2);
        int mlRight = mlLeft + mSize;
        guoDu_ML.setClipChildren(true);
        RelativeLayout.LayoutParams mlparams = new RelativeLayout.LayoutParams(
                mSize, mSize);
        mlparams.setMargins(mlLeft, mlLeftTop, 0, 0);
        // Left margin, width and right margin together equal mSelfViewWidth, e.g. 1080 - 260 - 80
        // = 740. The right margin goes negative once the view runs past that width.
        mlparams.rightMargin = mSelfViewWidth - mlLeft - mSize;
        guoDu_ML.setLayoutParams(mlparams);

        guoDu_ML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));

        guoDu_ML.setFixedSize(true);
        guoDu_ML.setOnDeleteMoveLayout(this);
        guoDu_ML.setIdentity(mLocalIdentity++);
        guoDu_ML.setBeFirst(false);
        guoDu_ML.setBeLast(false);
        guoDu_ML.setmFileType(2);

        // The new transition takes the slot after the caller's index, so every existing transition
        // at or past that slot moves up by one. Inserting with curGuoduIndex 1 gives the new one 2
        // and bumps the old 2 to 3, keeping the indexes unique and in timeline order.
        curGuoduIndex += 1;
        int mlCnt = mMoveLayoutList.size();
        for (int i = 0; i < mlCnt; i++) {
            MoveLayout ml = mMoveLayoutList.get(i);
            if (ml.getmFileType() == 2) {
                if (ml.getmGuoduFilterIndex() >= curGuoduIndex) {
                    ml.setmGuoduFilterIndex(ml.getmGuoduFilterIndex() + 1);
                }
            }
        }
        guoDu_ML.setmGuoduFilterIndex(curGuoduIndex);
        mGdIndex++;

        guoDu_ML.setmGuoduType(0);//默认不转场
        guoDu_ML.setOnMoveChangeCb(this);

        guoDu_ML.setPreML(preML);
        preML.setNextML(guoDu_ML);

        guoDu_ML.setNextML(nextML);
        if (nextML != null) {
            nextML.setPreML(guoDu_ML);
        }

        guoDu_ML.setFather(this);
        guoDu_ML.setLeftX(mlLeft);
        guoDu_ML.setRightX(mlRight);
        this.addView(guoDu_ML);
        guoDu_ML.bringToFront();
        // mMoveLayoutList must stay in timeline order: preML at curIndex, this transition at
        // curIndex + 1, the new clip at curIndex + 2. curIndex must therefore be preML's position,
        // and an index past the list size throws IndexOutOfBoundsException.
        this.mMoveLayoutList.add(curIndex + 1, guoDu_ML);

        /*******************************第二步给timeLine添加一个新的Move Layout***********************************/
        //首先把该移动ml之前的转场效果还原
        preML.setmGuoduDur(2000);//添加时还原到2秒
        preML.setmGuoduType(0);
        MoveLayout mMl = new MoveLayout(mContext);
        mMl.setClickable(true);
        mMl.setMinHeight(mlMinHeight);
        mMl.setMinWidth(mlMinWidth);
        mMl.setoriTop(mlLeftTop);
        int mLeftX = preML.getRightX();
        int mTopY = mlLeftTop;
        int mWidth = preML.getWidth();
        // Width and height are raised to the given minimums, never lowered.
        mWidth = (mWidth >= mlMinWidth) ? mWidth : mlMinWidth;
        int mHeight = mSize;
        mHeight = (mHeight >= mlMinHeight) ? mHeight : mlMinHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mWidth, mHeight);
        params.setMargins(mLeftX, mTopY, 0, 0);
        params.rightMargin = mSelfViewWidth - mLeftX - mWidth;
        mMl.setLayoutParams(params);
        mMl.setmDur(mVideoDur);//往入一个clip之后会有一个持续的时间

        mMl.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));

        /******************************该处是个做处理左增加或减少clip右增加或减少clip都进行移动的地方********************************/
        int totalWidth = 0, realLGop = 0, realRGop = 0;
        int mStartTime = -1, mEndTime = -1;
        if (preML != null) {
            totalWidth = preML.getLayoutWidth() + preML.getRealRightGop() + preML.getRealLeftGop();
            realLGop = preML.getRealLeftGop();
            realRGop = preML.getRealRightGop();
            mMl.setRealLeftGop(realLGop);
            mMl.setRealRightGop(realRGop);

            if (totalWidth > 0) {
                // Trimmed gaps become start and end times in preML's clip. For example, width 200,
                // left and right gaps 50 each, duration 6000: start 50/300*6000 = 1000 and end (1
                // - 50/300)*6000 = 5000. A side left at -1 means that side was never trimmed.
                float leftPercent = realLGop / (float) totalWidth;
                float rightPercent = realRGop / (float) totalWidth;
                if (leftPercent > 0) {//代表左侧滑动过
                    mStartTime = (int) (leftPercent * preML.getmDur());
                }

                if (rightPercent > 0) {
                    mEndTime = (int) ((1 - rightPercent) * preML.getmDur());
                }
            }

            RelativeLayout tmpRL = (RelativeLayout) mMl.getChildAt(0);

            RelativeLayout.LayoutParams imLParamsLeft = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(0).getLayoutParams();
            // Negative margins let the thumbnail strip run past both clip edges by the trimmed
            // amounts. setClipChildren(true) then hides the trimmed parts.
            imLParamsLeft.setMargins(0 - realLGop, 0, 0 - realRGop, 0);//这里注意取反
            RelativeLayout.LayoutParams imLParamsRight = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(1).getLayoutParams();
            // Aligning to both parent edges stretches the second child across the full clip width.
            imLParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imLParamsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmpRL.getChildAt(1).setLayoutParams(imLParamsRight);

        }

        mMl.setFixedSize(false);
        mMl.setOnDeleteMoveLayout(this);
        mMl.setIdentity(mLocalIdentity++);
        mMl.setVideoId(videoId);
        mMl.setPicCount(picCount);
        mMl.setOnMoveChangeCb(this);
        mMl.setmGuoduType(guoduType);//添加完后默认采用当前guoduType
        mMl.setmGuoduDur(2000);
        mMl.setmFileType(type);

        mMl.setFather(this);
        mMl.setClipChildren(true);
        mMl.setBeFirst(false);
        mMl.setBeLast(false);
        //如果添加在了最后端
        if (nextML == null || (nextML != null && nextML.getmFileType() == 3)) {
            this.lastML = mMl;
            preML.setBeLast(false);
            mMl.setBeLast(true);
        }
        mMl.setLastML(this.lastML);
        // The chain becomes preML, transition, new clip, nextML. This overrides the transition's
        // earlier link to nextML.
        mMl.setPreML(guoDu_ML);
        guoDu_ML.setNextML(mMl);
        mMl.setNextML(nextML);
        if (nextML != null) {
            nextML.setPreML(mMl);
        }

        mMl.setFirstML(this.firstML);
        mMl.setLastML(this.lastML);
        this.curML = mMl;

        mMl.setLeftX(mLeftX);
        mMl.setRightX(mLeftX + mWidth);
        this.addView(mMl);
        this.mMoveLayoutList.add(curIndex + 2, mMl);
        /*****************************************第三步，找到图片集合******************************************/

        //获取到一个新的原始影片的视频帧集合
        int frameCnt = preML.getFrameCount();
        this.frameCountGot(videoId, frameCnt);

        /*******************************************第四步 从老的ml中拷贝缩略图************************************/
        RelativeLayout tmp = (RelativeLayout) mMl.getChildAt(0);
        // Thumbnails are copied only when the inflated layout has exactly five children. Otherwise
        // the strip stays as inflated.
        if (tmp.getChildCount() == 5) {
            LinearLayout mFromLL = preML.getLinearLayout();
            LinearLayout mTo = (LinearLayout) ((LinearLayout) tmp.getChildAt(0))
                    .findViewById(R.id.add_your_view_here);
            mTo.removeAllViews();
            // When preML has no width, including gaps, no thumbnails are copied and the target
            // strip stays empty.
            if ((preML.getLayoutWidth() + preML.getRealLeftGop() + preML.getRealRightGop()) > 0) {
                if (mFromLL != null) {
                    int mCntLimit = mFromLL.getChildCount();
                    LinearLayout.LayoutParams mllp = new LinearLayout.LayoutParams(
                            mFromLL.getHeight(), mFromLL.getHeight());
                    for (int i = 0; i < mCntLimit; i++) {
                        ImageView iv = preML.getImageAtPos(i);
                        if (iv != null) {
                            ImageView newIv = new ImageView(mContext);
                            ImageView tmpIv = iv;
                            tmpIv.setDrawingCacheEnabled(true);
                            // The new view shares preML's drawable instead of loading the frame
                            // again.
                            newIv.setImageDrawable(tmpIv.getDrawable());
                            newIv.setVisibility(View.VISIBLE);
                            newIv.setScaleType(ImageView.ScaleType.FIT_XY);
                            mTo.addView(newIv, mllp);
                        }
                    }
                }
            }
        }
        /*******************************************第五步 调整所有的该加z坐标的view的z坐标************************************/
        this.adjustMlFloorSeq();
        this.bringToFront4GuoDu();
        /*******************************************第六步 通知添加了新的视频************************************/
        List<MediaBaseInfo> infoList = new ArrayList<MediaBaseInfo>();
        // The added clip reuses preML's file path and duration. videoId is what tells the copies
        // apart.
        String fileNmb = preML.getFilePath();
        long dur = preML.getmDur();

        // The cache name comes from the path plus videoId, so each copy of the same file gets its
        // own cache entry.
        String encryptText = AESUtil.encrypt("YOUR_AES_KEY", fileNmb + "_" + videoId);
        String cacheNmb = FileProcessUtil.getCachePath(getContext(), encryptText);
        MediaBaseInfo mbi = new MediaBaseInfo(fileNmb, dur, type, videoId, cacheNmb, mStartTime, mEndTime);
        infoList.add(mbi);

        if (mOnMoveDragCb != null) {
            mOnMoveDragCb.addNewVideoViewById(infoList, videoId);
        }

        // Only type 1 passes a cache path and type 0 passes null. Any other type registers no
        // handler.
        if (type == 1) {
            this.setHandlerAndCacheById(videoId, 0, mbi.getCachePath(), mbi.getType(), mbi.getPath());
        } else if (type == 0) {
            this.setHandlerAndCacheById(videoId, 0, null, mbi.getType(), mbi.getPath());
        }
    }


    /**
     * Appends a clip to the timeline. With a null preML it starts the timeline, otherwise it adds
     * a transition and then the clip after preML. addMl, when present, is always kept as the tail.
     */
    public MoveLayout addFirstProjMl(int mlLeft, int mlTop, int mlRight, int mlBottom, int picCount, int mlMinWidth, int mlMinHeight, int type, long mVideoDur, int guoduType, MoveLayout preML,
                                     int b1, int b2, int vidId, int clipWidth) {

        //如果该ml的添加是作为第一个影片片段被添加的
        if (preML == null) {
            //将这个movelayout 的原始坐标的top值记录下来
            this.mlTop = mlTop;
            MoveLayout mMl = new MoveLayout(mContext);
            mMl.setClickable(true);
            mMl.setMinHeight(mlMinHeight);
            mMl.setMinWidth(mlMinWidth);
            mMl.setoriTop(mlTop);
            int mLeftX = mlLeft;
            int mTopY = mlTop;
            int mWidth = mlRight - mlLeft;
            int mSize = mlBottom - mlTop;
            mWidth = (mWidth >= mlMinWidth) ? mWidth : mlMinWidth;
            int mHeight = (mSize >= mlMinHeight) ? mSize : mlMinHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mWidth, mHeight);
            params.setMargins(mLeftX, mTopY, 0, 0);
            params.rightMargin = mSelfViewWidth - mLeftX - mWidth;
            mMl.setLayoutParams(params);
            mMl.setmDur(mVideoDur);//往入一个clip之后会有一个持续的时间

            mMl.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
            mMl.setRealLeftGop(b1);
            mMl.setRealRightGop(b2);

            RelativeLayout tmpRL = (RelativeLayout) mMl.getChildAt(0);

            RelativeLayout.LayoutParams imLParamsLeft = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(0).getLayoutParams();
            imLParamsLeft.setMargins(0 - b1, 0, 0 - b2, 0);//这里注意取反

            RelativeLayout.LayoutParams imLParamsRight = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(1).getLayoutParams();
            imLParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imLParamsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmpRL.getChildAt(1).setLayoutParams(imLParamsRight);
            mMl.setFixedSize(false);
            mMl.setOnDeleteMoveLayout(this);
            mMl.setIdentity(mLocalIdentity++);
            mMl.setVideoId(vidId);
            mMl.setPicCount(picCount);
            mMl.setOnMoveChangeCb(this);
            mMl.setmGuoduType(guoduType);//添加完后默认采用当前guoduType
            mMl.setmGuoduDur(2000);
            mMl.setmFileType(type);

            mMl.setFather(this);
            mMl.setClipChildren(true);
            // A lone clip is both first and last.
            mMl.setBeFirst(true);
            mMl.setBeLast(true);
            mMl.setPreML(null);
            mMl.setNextML(null);
            mMl.setFirstML(mMl);
            this.lastML = mMl;
            mMl.setLastML(this.lastML);
            this.firstML = mMl;
            this.lastML = mMl;
            this.curML = mMl;
            mMl.setLeftX(mlLeft);
            mMl.setRightX(mlLeft + mWidth);
            this.addView(mMl);
            this.mMoveLayoutList.add(mMl);
            // The add layout is chained after the clip and moved by the view width.
            if (addMl != null) {
                mMl.setNextML(addMl);
                addMl.setPreML(mMl);
                addMl.setNextML(null);
                addMl.directMove(mSelfViewWidth);
            }
            if (type == 0 || type == 1) {
                this.addSeqView(mMl, mlLeft, mlTop, mlLeft + mSize, mlTop + mSize);
                Log.i("xpro", String.format("addFirstProjMl0000  is " + mlLeft + "," + mlRight + "," + mlTop + "," + mlBottom + "," + mSize));
            }

            //获取第一个视频片段的长度
            durTolal = 0;
            durTolal += mVideoDur;
            if (mOnMoveDragCb != null) {
                mOnMoveDragCb.totalTimeChange(durTolal);
            }
            return mMl;
        } else {
            //如果添加的不是第一个ml
            //添加一个guoduMl
            MoveLayout guoDu_ML = new MoveLayout(mContext);
            guoDu_ML.setClickable(true);
            guoDu_ML.setoriTop(mlTop);
            int preEndX = preML.getRightX();
            int mSize = mlBottom - mlTop;
            // The transition square is centred on preML's right edge, as in the copy path.
            int curStartX = preEndX - (int) (mSize / 2);
            RelativeLayout.LayoutParams mlparams = new RelativeLayout.LayoutParams(
                    mSize, mSize);
            mlparams.setMargins(curStartX, mlTop, 0, 0);
            mlparams.rightMargin = mSelfViewWidth - curStartX - mSize;
            guoDu_ML.setClipChildren(true);
            guoDu_ML.setLayoutParams(mlparams);
            Log.i("xpro", String.format("addFirstProjMl1   is " + curStartX + "," + mSize));
            LayoutInflater inf = LayoutInflater
                    .from(mContext);
            guoDu_ML.addView(inf.inflate(R.layout.drag_sub_view, null));

            guoDu_ML.setFixedSize(true);
            guoDu_ML.setOnDeleteMoveLayout(this);
            guoDu_ML.setIdentity(mLocalIdentity++);
            guoDu_ML.setBeFirst(false);
            guoDu_ML.setBeLast(false);
            guoDu_ML.setmFileType(2);
            guoDu_ML.setmGuoduFilterIndex(mGdIndex++);
            // The transition starts with preML's transition type. Without an overlap it is reset
            // to 0 further down.
            guoDu_ML.setmGuoduType(preML.getmGuoduType());//沿用前一个ml的过度类型
            guoDu_ML.setOnMoveChangeCb(this);
            // The old tail stops being last. The new clip takes that role.
            preML.setBeLast(false);

            guoDu_ML.setPreML(preML);
            preML.setNextML(guoDu_ML);
            guoDu_ML.setNextML(addMl);
            if (addMl != null) {
                addMl.setPreML(guoDu_ML);
                addMl.directMove(mSelfViewWidth);
            }

            guoDu_ML.setFather(this);
            guoDu_ML.setLeftX(mlLeft);
            int guoDuRightX = mlLeft + mSize;
            guoDu_ML.setRightX(guoDuRightX);
            this.addView(guoDu_ML);
            guoDu_ML.bringToFront();
            this.mMoveLayoutList.add(guoDu_ML);
            MoveLayout mMl = new MoveLayout(mContext);
            mMl.setClickable(true);
            mMl.setMinHeight(mlMinHeight);
            mMl.setMinWidth(mlMinWidth);
            mMl.setoriTop(mlTop);
            int mWidth = clipWidth;
            int mHeight = mSize;
            mWidth = (mWidth >= mlMinWidth) ? mWidth : mlMinWidth;
            mHeight = (mHeight >= mlMinHeight) ? mHeight : mlMinHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mWidth, mHeight);

            /*********************该处如果前一个是转场，添加ml会导致这里移动的原因*********************/
            if (preML.getmGuoduType() > 0) {
                int realLeftGop = preML.getRealLeftGop();
                int realRightGop = preML.getRealRightGop();
                int caclWidth = preML.getLayoutWidth();
                int sum = realLeftGop + realRightGop + caclWidth;
                int moveDur = (int) preML.getmDur();
                if (sum > 0) {
                    moveDur = (int) (preML.getmDur() * ((float) caclWidth / (float) sum));
                }
                //如果之前取得guoduDur的两倍，则实际值会减少guoduDur
                if (moveDur > 2 * preML.getmGuoduDur() && mVideoDur > preML.getmGuoduDur()) {
                    int diffDur = preML.getmGuoduDur();//两个影片之间转场需要的时间
                    int newSum = clipWidth + b1 + b2;
                    int guoduWidth = (int) (((float) diffDur / (float) mVideoDur) * newSum);
                    int diffX = preML.getRightX() - guoduWidth;
                    params.setMargins(diffX, mlTop, 0, 0);
                    params.rightMargin = mSelfViewWidth - diffX - mWidth;
                    mMl.setLeftX(diffX);
                    mMl.setRightX(diffX + mWidth);
                    durTolal += mVideoDur - preML.getmGuoduDur();
                    if (mOnMoveDragCb != null) {
                        mOnMoveDragCb.totalTimeChange(durTolal);
                    }
                    Log.i("xpro", String.format("addFirstProjMl1111   is " + clipWidth + "," + b1 + "," + b2 + "," + preML.getmGuoduDur() + "," + preML.getmDur()));
                } else {
                    params.setMargins(preML.getRightX(), mlTop, 0, 0);//这里设置了margin值
                    params.rightMargin = mSelfViewWidth - preML.getRightX() - mWidth;
                    guoDu_ML.setmGuoduType(0);
                    mMl.setLeftX(preML.getRightX());
                    mMl.setRightX(preML.getRightX() + mWidth);
                    durTolal += mVideoDur;
                    if (mOnMoveDragCb != null) {
                        mOnMoveDragCb.totalTimeChange(durTolal);
                    }

                }
            } else {
                params.setMargins(preML.getRightX(), mlTop, 0, 0);//这里设置了margin值
                params.rightMargin = mSelfViewWidth - preML.getRightX() - mWidth;
                guoDu_ML.setmGuoduType(0);
                mMl.setLeftX(preML.getRightX());
                mMl.setRightX(preML.getRightX() + mWidth);
                durTolal += mVideoDur;
                if (mOnMoveDragCb != null) {
                    mOnMoveDragCb.totalTimeChange(durTolal);
                }
            }
            /***************************************************************************************/
            mMl.setLayoutParams(params);
            mMl.setmDur(mVideoDur);//往入一个clip之后会有一个持续的时间


            LayoutInflater.from(mContext);
            mMl.addView(inf.inflate(R.layout.drag_sub_view, null));
            mMl.setRealLeftGop(b1);
            mMl.setRealRightGop(b2);

            RelativeLayout tmpRL = (RelativeLayout) mMl.getChildAt(0);
            RelativeLayout.LayoutParams imLParamsLeft = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(0).getLayoutParams();
            imLParamsLeft.setMargins(0 - b1, 0, 0 - b2, 0);
            RelativeLayout.LayoutParams imLParamsRight = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(1).getLayoutParams();
            imLParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imLParamsRight.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tmpRL.getChildAt(1).setLayoutParams(imLParamsRight);

            mMl.setFixedSize(false);
            mMl.setOnDeleteMoveLayout(this);
            mMl.setIdentity(mLocalIdentity++);
            mMl.setVideoId(vidId);
            mMl.setPicCount(picCount);
            mMl.setOnMoveChangeCb(this);
            mMl.setmGuoduType(guoduType);//添加完后默认采用当前guoduType
            mMl.setmGuoduDur(2000);
            mMl.setmFileType(type);

            mMl.setFather(this);
            mMl.setClipChildren(true);
            mMl.setBeFirst(false);
            mMl.setBeLast(true);
            mMl.setPreML(guoDu_ML);
            guoDu_ML.setNextML(mMl);

            this.addView(mMl);
            this.mMoveLayoutList.add(mMl);
            if (addMl != null) {
                mMl.setNextML(addMl);
                addMl.setPreML(mMl);
                addMl.setNextML(null);
                addMl.directMove(mSelfViewWidth);
            }

            // The sequence view is an mSize square starting at mlLeft.
            if (type == 0 || type == 1) {
                this.addSeqView(mMl, mlLeft, mlTop, guoDuRightX, mlTop + mSize);
            }
            return mMl;
        }
    }
}
