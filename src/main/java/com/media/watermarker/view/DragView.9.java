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
 * Container for the timeline's MoveLayout clips and transitions; mMoveLayoutList is kept in the
 * same order as the clips' chain of previous and next links.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {
    private Context mContext;
    private List<MoveLayout> mMoveLayoutList;
    private int mSelfViewWidth = 0;
    /**
     * Incremented for each new layout, so identities are never reused; one cut uses three.
     */
    private int mLocalIdentity = 0;

    private MoveLayout curML = null;
    private MoveLayout firstML = null;
    private MoveLayout lastML = null;
    private OnMoveDragViewCB mOnMoveDragCb;

    private int mMinHeight = 100;
    private int mGdIndex;
    private long durTolal;
    /**
     * Splits oldML at cutX into a left clip, a square transition (file type 2) and a right clip,
     * inserts them at index, index+1 and index+2, and returns the left clip. oldML must not be
     * null, because it is read without a check after the split.
     */
    public MoveLayout adCutView(int moveLayoutLeft, int moveLayoutTop,
                                int cutX, int bottom, int right, int videoId, int picCount, int minWidth,
                                int minHeight, int fileType, long dur, int guoduType, MoveLayout preML, MoveLayout nextML,MoveLayout oldML, int index, int guoduFilterIndex) {
        RelativeLayout.LayoutParams lp;
        MoveLayout moveLayout = new MoveLayout(mContext);
        moveLayout.setClickable(true);
        moveLayout.setMinHeight(minHeight);
        moveLayout.setMinWidth(minWidth);
        moveLayout.setoriTop(moveLayoutTop);

        // The width is raised to minWidth when needed; for example, left 100, cutX 130 and
        // minWidth 50 give 30, which becomes 50.
        int move1Width = cutX - moveLayoutLeft;
        int curLayoutHeight = bottom - moveLayoutTop;//movelayout的有效高度
        if (move1Width < minWidth) {
            move1Width = minWidth ;//实际width
        }
        int move1Height = curLayoutHeight < minHeight ? minHeight : curLayoutHeight;
        lp = new RelativeLayout.LayoutParams(move1Width, move1Height);
        lp.setMargins(moveLayoutLeft, moveLayoutTop, 0, 0);
        // The right margin makes left margin, width and right margin add up to this view's width.
        lp.rightMargin = mSelfViewWidth - moveLayoutLeft - move1Width;
        moveLayout.setLayoutParams(lp);
        moveLayout.setmDur(dur);
        moveLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));

        //设置新的realleft right安全值
        //设置新的in out值
        int newInFrame = -1;
        int newOutframe = -1;
        int move1Gop = 0,move2Gop= 0;
        if(oldML != null) {
            // This is the old clip's full width, including the trimmed parts on both sides.
            int realOldLayout = oldML.getLayoutWidth() + oldML.getRealRightGop() + oldML.getRealLeftGop();
            move1Gop = oldML.getRealLeftGop();
            // The right part is whatever the new width and left trim do not cover; for example,
            // 400 total, 100 left and 150 wide leave 150.
            move2Gop = realOldLayout - move1Gop - move1Width;
            moveLayout.setRealLeftGop(move1Gop);
            moveLayout.setRealRightGop(move2Gop);
            if(realOldLayout>0){
                // The trims become frame bounds in proportion; with 8000 duration, in = 0.25*8000
                // = 2000 and out = (1-0.375)*8000 = 5000. A rate of zero leaves the bound at -1.
                float oldInRate = (float) move1Gop/ (float) realOldLayout;
                float oldOutRate = (float) move2Gop/ (float) realOldLayout;
                if(oldInRate > 0)
                 newInFrame = (int) (oldInRate * oldML.getmDur()) ;
                if(oldOutRate>0)
                    newOutframe = (int) ((1-oldOutRate) * oldML.getmDur());

            }

            int iview = 0;
            RelativeLayout realChildLayout = (RelativeLayout) moveLayout.getChildAt(iview);
            ((RelativeLayout.LayoutParams)realChildLayout.getChildAt(iview).getLayoutParams()).setMargins(-move1Gop,0,-move2Gop,0);
            RelativeLayout.LayoutParams linearLayoutContainerLayoutParam = (RelativeLayout.LayoutParams) realChildLayout
                    .getChildAt(iview + 1).getLayoutParams();
            linearLayoutContainerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearLayoutContainerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            realChildLayout.getChildAt(iview + 1).setLayoutParams(
                    linearLayoutContainerLayoutParam);

        }
        moveLayout.setFixedSize(false);
        moveLayout.setOnDeleteMoveLayout(this);
        moveLayout.setIdentity(mLocalIdentity++);
        moveLayout.setVideoId(videoId);
        moveLayout.setPicCount(picCount);
        moveLayout.setOnMoveChangeCb(this);
        moveLayout.setmGuoduType(0);
        moveLayout.setmGuoduDur(2000);
        moveLayout.setmFileType(fileType);
        moveLayout.setFather(this);
        moveLayout.setClipChildren(true);

        if (preML == null) {
            moveLayout.setBeFirst(true);
            moveLayout.setBeLast(false);
            moveLayout.setPreML(null);
            moveLayout.setNextML(nextML);
            moveLayout.setFirstML(moveLayout);
            // A next layout of file type 3 counts the same as having no next layout when choosing
            // the last clip.
            if (nextML == null ||nextML.getmFileType() == 3) {
                lastML = moveLayout;
            }
            moveLayout.setLastML(lastML);
            moveLayout.setNextML(nextML);
            if (nextML != null)
                nextML.setPreML(moveLayout);
            firstML = moveLayout;
            lastML = moveLayout;
            curML = moveLayout;
        } else {
            moveLayout.setBeFirst(false);
            moveLayout.setBeLast(false);
            if (nextML == null||nextML.getmFileType() == 3) {
                lastML = moveLayout;
                curML.setBeLast(false);
            }
            moveLayout.setLastML(lastML);
            moveLayout.setPreML(preML);
            preML.setNextML(moveLayout);
            moveLayout.setNextML(nextML);
            if (nextML != null)
                nextML.setPreML(moveLayout);
            moveLayout.setFirstML(firstML);
            moveLayout.setLastML(lastML);
        }
        curML = moveLayout;
        moveLayout.setLeftX(moveLayoutLeft);
        moveLayout.setRightX(moveLayoutLeft + move1Width);

        addView(moveLayout);
        mMoveLayoutList.add(index, moveLayout);

        // Both halves reuse the old clip's frame count.
        frameCountGot(videoId, oldML.getFrameCount());
        //生成序列图
        int video1Index = videoId;
        RelativeLayout realChildLayout1 = (RelativeLayout) moveLayout.getChildAt(0);
        // Thumbnails are copied only when the inflated sub view has exactly five children.
        if(realChildLayout1.getChildCount() == 5 ) {
                LinearLayout layoutSrc = oldML.getLinearLayout();
                LinearLayout layoutTar = (LinearLayout) ((LinearLayout)realChildLayout1.getChildAt(0)).findViewById(R.id.add_your_view_here);
                layoutTar.removeAllViews();

                if((oldML.getLayoutWidth() + oldML.getRealLeftGop() + oldML.getRealRightGop()) > 0 && layoutSrc!= null ) {

                    int childCount = layoutSrc.getChildCount();
                    boolean isExec = false;

                    // The thumbnails are square, with each side equal to the source strip's
                    // height.
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(layoutSrc.getHeight(), layoutSrc.getHeight());


                    for (int j = 0; j < childCount; j++) {
                        // The same Drawable objects are reused, not redrawn, and empty positions
                        // are skipped.
                        ImageView layoutSrcTmp = oldML.getImageAtPos(j);
                        if(layoutSrcTmp== null)
                            continue;

                        ImageView imageAdd = new ImageView(mContext);
                        layoutSrcTmp.setDrawingCacheEnabled(true);
                        imageAdd.setImageDrawable(layoutSrcTmp.getDrawable());
                        imageAdd.setVisibility(View.VISIBLE);
                        imageAdd.setScaleType(ImageView.ScaleType.FIT_XY);
                        layoutTar.addView(imageAdd, imgParams);
                        // Only the first non-null thumbnail also becomes the sequence image.
                        if (!isExec) {
                            ImageView imageSeq = new ImageView(mContext);
                            layoutSrcTmp.setDrawingCacheEnabled(true);
                            imageSeq.setImageDrawable(layoutSrcTmp.getDrawable());
                            imageSeq.setVisibility(View.VISIBLE);
                            imageSeq.setScaleType(ImageView.ScaleType.FIT_XY);
                            addSeqView(moveLayout, moveLayoutLeft, moveLayoutTop, moveLayoutLeft + curLayoutHeight, moveLayoutTop + curLayoutHeight);
                            moveLayout.addSeqImageView(imageSeq);
                            isExec = true;
                        }
                    }
                }
        }
        MoveLayout ml2 = new MoveLayout(mContext);
        ml2.setClickable(true);
        ml2.setoriTop(moveLayoutTop);

        // The transition is a square of side curLayoutHeight centred on the cut; for example, cutX
        // 500 and height 80 give left 460 and right 540.
        int curLeft2 = cutX - curLayoutHeight/2;
        android.util.Log.i("xpro",String.format("adCutView left="+curLeft2+","+cutX+","+curLayoutHeight+","+moveLayout.getRightX()));

        lp = new RelativeLayout.LayoutParams(curLayoutHeight + 0, curLayoutHeight);
        lp.setMargins(curLeft2, moveLayoutTop, 0, 0);
        lp.rightMargin = mSelfViewWidth - curLeft2 - curLayoutHeight;
        ml2.setClipChildren(true);
        ml2.setLayoutParams(lp);

        ml2.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
        ml2.setFixedSize(true);
        ml2.setOnDeleteMoveLayout(this);
        ml2.setIdentity(mLocalIdentity++);
        ml2.setBeFirst(false);
        ml2.setBeLast(false);
        ml2.setmFileType(2);

        // later transitions move one filter index up
        int curGuodu = guoduFilterIndex + 1 ;
        // With guoduFilterIndex -1, the new transition gets 0 and every existing transition moves
        // up by one.
        int guoduSize = mMoveLayoutList.size();
        for(int i = 0;i < guoduSize ;i++){
            MoveLayout itemML = mMoveLayoutList.get(i);
            if(itemML.getmFileType() == 2 )
                if(itemML.getmGuoduFilterIndex() >= curGuodu ){
                    itemML.setmGuoduFilterIndex(itemML.getmGuoduFilterIndex() + 1);
                }
        }
        ml2.setmGuoduFilterIndex(curGuodu);
        mGdIndex ++;

        ml2.setmGuoduType(0);
        ml2.setOnMoveChangeCb(this);
        moveLayout.setBeLast(false);
        ml2.setPreML(moveLayout);
        moveLayout.setNextML(ml2);
        ml2.setNextML(nextML);
        if (nextML != null)
            nextML.setPreML(ml2);
        ml2.setFather(this);
        curML = ml2;
        ml2.setLeftX(curLeft2);
        ml2.setRightX(curLeft2 +  curLayoutHeight);
        addView(ml2);
        // The transition is drawn above the two clips it overlaps.
        ml2.bringToFront();
        // The list order (left, transition, right) must match the chain links set around it.
        mMoveLayoutList.add(index+1, ml2);

        //layout 2处理
        MoveLayout ml3 = new MoveLayout(mContext);
        ml3.setClickable(true);
        ml3.setMinHeight(minHeight);
        ml3.setMinWidth(minWidth);
        ml3.setoriTop(moveLayoutTop);

        int move2Width = right - cutX;
        if (move2Width < minWidth)
            move2Width = minWidth;
        int move2Height = curLayoutHeight < minHeight ? minHeight : curLayoutHeight;
        lp = new RelativeLayout.LayoutParams(move2Width, move2Height);
        lp.setMargins(cutX, moveLayoutTop, 0, 0);
        lp.rightMargin = mSelfViewWidth - cutX - move2Width;
        ml3.setLayoutParams(lp);
        ml3.setmDur(dur);
        ml3.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));

        //设置realleft right安全值
        //设置新的in out值
        int newInFrame2 = -1;
        int newOutframe2 = -1;
        if(oldML != null) {
            int realOldLayout = oldML.getLayoutWidth() + oldML.getRealRightGop() + oldML.getRealLeftGop();
            // The right half's left trim is the old trim plus the distance from the old view's
            // left edge to the cut; for example, trim 20, left 100 and cutX 250 give 170.
            int startAdd = (int)oldML.getLeft();
            int startGop = cutX - startAdd;
            move1Gop = oldML.getRealLeftGop() + startGop;
            move2Gop = realOldLayout - move1Gop - move2Width;
            ml3.setRealLeftGop(move1Gop);
            ml3.setRealRightGop(move2Gop);
            if(realOldLayout>0) {
                float oldInRate = (float) move1Gop / (float) realOldLayout;
                float oldOutRate = (float) move2Gop / (float) realOldLayout;
                if(oldInRate > 0)
                    newInFrame2 = (int) (oldInRate * oldML.getmDur());
                if(oldOutRate>0)
                    newOutframe2 = (int) ((1-oldOutRate) * oldML.getmDur());
            }

            RelativeLayout ml3Child = (RelativeLayout) ml3.getChildAt(0);
            ((RelativeLayout.LayoutParams)ml3Child.getChildAt(0).getLayoutParams()).setMargins(-move1Gop,0,-move2Gop,0);

            RelativeLayout.LayoutParams linearLayoutContainerLayoutParam = (RelativeLayout.LayoutParams) ml3Child
                    .getChildAt(1).getLayoutParams();
            linearLayoutContainerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linearLayoutContainerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ml3Child.getChildAt(1).setLayoutParams(
                    linearLayoutContainerLayoutParam);
        }
        ml3.setFixedSize(false);
        ml3.setOnDeleteMoveLayout(this);
        ml3.setIdentity(mLocalIdentity++);
        // The right half takes the next video id after the left half.
        video1Index+=1;
        ml3.setVideoId(video1Index);
        ml3.setPicCount(picCount);
        ml3.setOnMoveChangeCb(this);
        // Only the right half keeps the caller's transition type; the left half is set to 0.
        ml3.setmGuoduType(guoduType);
        ml3.setmGuoduDur(2000);
        ml3.setmFileType(fileType);
        ml3.setFather(this);
        ml3.setClipChildren(true);
        ml3.setBeFirst(false);
        ml3.setBeLast(false);
        // The right half becomes the last clip under the same rule as the left half.
        if (nextML == null||nextML.getmFileType() == 3) {
            lastML = ml3;
            curML.setBeLast(false);
            ml3.setBeLast(true);
        }
        ml3.setLastML(lastML);
        ml3.setPreML(ml2);
        ml2.setNextML(ml3);
        ml3.setNextML(nextML);
        if (nextML != null)
            nextML.setPreML(ml3);
        ml3.setFirstML(firstML);
        ml3.setLastML(lastML);
        curML = ml3;
        ml3.setLeftX(cutX);
        ml3.setRightX(cutX + move2Width);

        addView(ml3);
        mMoveLayoutList.add(index+2, ml3);

        frameCountGot(video1Index, oldML.getFrameCount());
        //生成序列图
        RelativeLayout ml3Child = (RelativeLayout) ml3.getChildAt(0);
        LinearLayout layoutSrc = null;
        LinearLayout layoutTar = null;
        if(ml3Child.getChildCount() == 5 ) {
                layoutSrc = oldML.getLinearLayout();
                layoutTar = (LinearLayout) ((LinearLayout)ml3Child.getChildAt(0)).findViewById(R.id.add_your_view_here);
                layoutTar.removeAllViews();

                if((oldML.getLayoutWidth() + oldML.getRealLeftGop() + oldML.getRealRightGop()) > 0 && layoutSrc!= null ) {

                    int childCount = layoutSrc.getChildCount();
                    boolean isExec = false;
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(layoutSrc.getHeight(), layoutSrc.getHeight());


                    for (int j = 0; j < childCount; j++) {
                        ImageView layoutSrcTmp = oldML.getImageAtPos(j);
                        if(layoutSrcTmp== null)
                            continue;

                        ImageView imageAdd = new ImageView(mContext);
                        layoutSrcTmp.setDrawingCacheEnabled(true);
                        imageAdd.setImageDrawable(layoutSrcTmp.getDrawable());
                        imageAdd.setVisibility(View.VISIBLE);
                        imageAdd.setScaleType(ImageView.ScaleType.FIT_XY);
                        layoutTar.addView(imageAdd, imgParams);
                        if (!isExec) {
                            ImageView imageSeq = new ImageView(mContext);
                            layoutSrcTmp.setDrawingCacheEnabled(true);
                            imageSeq.setImageDrawable(layoutSrcTmp.getDrawable());
                            imageSeq.setVisibility(View.VISIBLE);
                            imageSeq.setScaleType(ImageView.ScaleType.FIT_XY);
                            addSeqView(ml3, cutX, moveLayoutTop, cutX + curLayoutHeight, moveLayoutTop + curLayoutHeight);
                            ml3.addSeqImageView(imageSeq);
                            isExec = true;
                        }
                    }
                }
        }
        // The z-order is recomputed only after all three layouts have been added.
        adjustMlFloorSeq();
        bringToFront4GuoDu();
        //获取per file 的毫秒数
        List<MediaBaseInfo> baseList = new ArrayList<MediaBaseInfo>();
        {
            String oldFilePath = oldML.getFilePath();
            long outFrame = oldML.getmDur();

            // The cache file name comes from the encrypted "path_id", so each half gets its own
            // cache entry.
            String oldAdd1 = oldFilePath + "_" + videoId;
            String oldAdd1Key = AESUtil.encrypt("AES_KEY_PLACEHOLDER",oldAdd1);
            String oldAdd1Path = FileProcessUtil.getCachePath(getContext(), oldAdd1Key);
            // The total is the old clip's full duration; the in and out frames stay -1 where the
            // half touches the old clip's untrimmed start or end.
            MediaBaseInfo baseInfo1 = new MediaBaseInfo(oldFilePath, outFrame, fileType, videoId, oldAdd1Path, newInFrame, newOutframe);
            baseList.add(baseInfo1);

            String oldAdd2 = oldFilePath + "_" + (video1Index);
            String oldAdd2Key = AESUtil.encrypt("AES_KEY_PLACEHOLDER",oldAdd2);
            String oldAdd2Path = FileProcessUtil.getCachePath(getContext(), oldAdd2Key);

            MediaBaseInfo baseInfo2 = new MediaBaseInfo(oldFilePath, outFrame, fileType,(video1Index), oldAdd2Path, newInFrame2, newOutframe2);
            baseList.add(baseInfo2);

            //send two videoID to deal
            if(mOnMoveDragCb!= null)
                mOnMoveDragCb.addNewVideoViewById(baseList,video1Index);

            // Only file types 0 and 1 register handlers; file type 0 registers them without a
            // cache path.
            if(fileType == 1 ) {
                setHandlerAndCacheById(videoId, 0, baseInfo2.getCachePath(), baseInfo2.getType(), baseInfo2.getPath());
                setHandlerAndCacheById(video1Index, 0, baseInfo2.getCachePath(), baseInfo2.getType(), baseInfo2.getPath());
            }else if(fileType == 0) {
                setHandlerAndCacheById(videoId, 0, null, baseInfo2.getType(), baseInfo2.getPath());
                setHandlerAndCacheById(video1Index, 0, null, baseInfo2.getType(), baseInfo2.getPath());
            }

        }
        // The old clip's real child is detached, and the reference to it cleared, before the clip
        // itself is removed from the view.
        if(oldML.getmRealChild()!=null){
            removeView(oldML.getmRealChild());
            oldML.setmRealChild(null);
        }
        removeView(oldML);
        return moveLayout;
    }



    /**
     * Copies the media clip whose video id equals currentPosition and shifts later layouts right
     * by its width. Returns false on every path.
     */
    public boolean copyVideo(int currentPosition) {
        if(currentPosition < 0 )
            return false;
        int size = mMoveLayoutList.size();
        MoveLayout oldML = null;
        int index = 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int mFileType = mMoveLayoutList.get(i).getmFileType();
                // Only file types 0 and 1 are matched, so transitions and type 3 are never copied.
                if (mFileType == 0 || mFileType == 1) {
                    if(mMoveLayoutList.get(i).getVideoId()== currentPosition){
                        oldML = mMoveLayoutList.get(i);
                        index = i;
                        break;
                    }

                }

            }
        }

       if(oldML==null){
           return false;
       }
        MoveLayout preML = oldML.getPreML() ;
        MoveLayout nextML = oldML.getNextML() ;
        if(nextML!= null)
            nextML.getNextML();

        // A width of zero, such as a view not yet laid out, skips both the shift and the
        // total-time update.
        int nextShift = oldML.getWidth();
        // The new copy's video id comes from the callback, which is read here without a null
        // check.
        int videoIdMax = mOnMoveDragCb.getVideoIndex();
        int guoduType = oldML.getmGuoduType();
        // This stays -1 when the previous layout is not a transition.
        int preGuoduFilterIndex = -1;
        if(preML !=null && preML.getmFileType() == 2 ){
            preGuoduFilterIndex = preML.getmGuoduFilterIndex();
        }
        int top = oldML.getTop();
        int bottom = oldML.getBottom();
        long dur = oldML.getmDur();
        addCopyView(top,bottom,videoIdMax,oldML.getPicCount(),1,mMinHeight,oldML.getmFileType(),dur,guoduType,nextML,oldML,index,preGuoduFilterIndex);
        if(nextShift >0 ){
            slideafter(nextML, nextShift);// 后面的所有view全部往后移动width
            // The total grows by the copied clip's duration, only when a shift happened.
            durTolal += dur;
            if(mOnMoveDragCb!= null)
                mOnMoveDragCb.totalTimeChange(durTolal);

        }
        resetCurML() ;
        Log.i("xpro", String.format("copyVideo nextShift ="+nextShift+ "," + currentPosition)) ;
        return false;
    }
}
