package com.media.watermarker.view;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.List;

/**
 * Timeline view holding MoveLayout clips and the TopViewContainer items above them. The horizontal
 * midpoint (mSelfViewWidth / 2) is the reference point that clips are aligned to. durTolal is the
 * running total time, and every change to it is pushed to mOnMoveDragCb.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {
    private long durTolal;
    private int mSelfViewWidth = 0;
    private int mlTop;
    private MoveLayout firstML = null;

    List<TopViewContainer> topViewList;

    private RelativeLayout mTimeInchView = null;//时间轴总的view
    private List<MoveLayout> mMoveLayoutList;
    private OnMoveDragViewCB mOnMoveDragCb;

    //检查左右是否紧贴边界
    public void checkLeftAndRight(){
        // Moves all layouts so the first type 0/1 clip does not start right of the midpoint, and
        // so the last one does not end left of it. The end check applies only when no top
        // container reaches further right. Only the first case found sets adjust. Example: div2
        // 500, first clip left at 620 gives adjust -120.
        if(mMoveLayoutList != null){
            int total = mMoveLayoutList.size();
            int div2 = mSelfViewWidth/2;
            int dirGetValue = getRightType();
            int adjust = 0;
            for(int i = 0;i<total;i++){
                if(mMoveLayoutList.get(i).beFirst){
                    if(mMoveLayoutList.get(i).getmFileType() <= 1){
                        int nPos = mMoveLayoutList.get(i).getLeft();
                        if(div2 < nPos){
                            adjust = div2 - nPos;
                            break;
                        }
                    }
                }
                if(dirGetValue == 0){
                    if(mMoveLayoutList.get(i).beLast){
                        if(mMoveLayoutList.get(i).getmFileType() <= 1){
                            int nPos = mMoveLayoutList.get(i).getRight();
                            if(div2 > nPos){
                                adjust = div2 - nPos;
                                break;
                            }
                        }
                    }
                }
            }

            if(adjust != 0){
                for(int i = 0;i<total;i++){
                    // Type 3 layouts are shifted through slideAddMl; all others go through
                    // slidepro.
                    if(mMoveLayoutList.get(i).getmFileType() == 3){
                        mMoveLayoutList.get(i).slideAddMl(adjust);
                    }else{
                        mMoveLayoutList.get(i).slidepro(adjust);
                    }
                }
            }
        }

        if(topViewList != null){
            //时间轴调整
            int left = mSelfViewWidth/2;int right = -99999999;
            for (MoveLayout ml : mMoveLayoutList) {
                if(ml.getmFileType() <= 1){
                    if(ml.getLeftXX() < left){
                        left = ml.getLeftXX();
                    }
                    if(ml.getRightX() > right){
                        right = ml.getRightX();
                    }
                }
            }
            getRight4AllMl();
            getLeftX4AllMl();
            MoveLayout mlNow = null;
            // -2 is passed on when no type 13 container with a non-negative filter covers the
            // midpoint. When several match, the last one wins.
            int filterType = -2;
            for (TopViewContainer tv : topViewList) {
                if(tv.getLeftX() < left){
                    int lMove = left - tv.getLeftX();
                    tv.shiftProFromPlay(lMove);
                    mlNow = tv.getmMl();
                }else if(tv.getLeftX() > right){
                    int lMove = right - tv.getLeftX();

                    tv.shiftProFromPlay(lMove);
                    mlNow = tv.getmMl();
                }

                if(tv.getLeftX() <= mSelfViewWidth/2 &&
                        tv.getRightX() >= mSelfViewWidth/2
                        && tv.getmType() == 13 && tv.getmFilterType() >= 0){
                    filterType = tv.getmFilterType();
                }
            }

            if(mOnMoveDragCb != null){
                mOnMoveDragCb.setFilterFromMl(filterType);
            }

            int newRight = getRight4AllMl();
            int newLeft = getLeftX4AllMl();
            if(mlNow != null){
                long durMl = mlNow.getmDur();
                int wholeMlDur = mlNow.getLayoutWidth() + mlNow.getRealRightGop() +
                        mlNow.getRealLeftGop();
                int wholeDurOld = newRight - newLeft;
                Log.d("xpro", "durTolal =," + wholeDurOld + "," + wholeMlDur + "," + durMl);
                // Rescales the total time by the ratio of the whole clip span to mlNow's width
                // including both gaps. Example: durMl 4000, width 200, span 800 gives 16000. Both
                // widths must be positive so the division is valid.
                if(wholeMlDur > 0 && wholeDurOld > 0){
                    durTolal = (long)((float)durMl * wholeDurOld / wholeMlDur);
                    if(mOnMoveDragCb != null){
                        mOnMoveDragCb.totalTimeChange(durTolal);
                    }
                }
            }
        }
    }

    public void upMovelayout(){
        // If any container shows audio, all of them get false; otherwise all get true. The
        // containers are therefore switched together as one set.
        if(topViewList != null && topViewList.size() > 0){
            boolean isDownAudio = false;
            for(TopViewContainer c : topViewList){
                if(c.getShowAudio()){
                    isDownAudio = true;
                    break;
                }
            }

            if(isDownAudio){
                for(TopViewContainer c : topViewList){
                    c.downUpAudioView(false);
                }
            }else{
                for(TopViewContainer c : topViewList){
                    c.downUpAudioView(true);
                }
            }
        }
    }

    //获取是否到最右边
    public int getRightType(){
        // Returns 1 only when a top container's right edge passes the rightmost type 0/1 clip.
        // nRight starts at 0.
        int nRight = 0;int dirValue = 0;
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml.getRightX() > nRight && ml.getmFileType() <= 1){
                nRight = ml.getRightX();
            }
        }
        for(TopViewContainer m : topViewList){
            if(m.getRightX() > nRight){
                dirValue = 1;
                nRight = m.getRightX();
            }
        }
        return dirValue;
    }

    public boolean searchOtherContainerSamePlace(int x,int viewWidth,int index,View sender){
        // Among the other containers whose left edge is within 3/4 of viewWidth of x, it picks the
        // smallest index above index, or else the smallest index overall, and clicks it. 99999
        // means none was found. Example: viewWidth 80 gives a tolerance of 60 px.
        int leftX = 0;int index1 = 99999;int index2 = 99999;TopViewContainer ml1 = null;TopViewContainer ml2 = null;
        for(TopViewContainer c : topViewList){
            if(c.getIndex() == index){continue;}
            leftX = c.getLeftX();
            int diff = x > leftX ? x - leftX : leftX - x;
            if(diff <= viewWidth * 3 / 4){
                if(c.getIndex() < index2){
                    index2 = c.getIndex();
                }
                if(c.getIndex() > index && c.getIndex() < index1){
                    index1 = c.getIndex();
                }
            }
        }

        if(index1 < 99999){
            for (TopViewContainer tv : topViewList) {
                if(tv.getIndex() == index1){
                    ml1 = tv;
                    break;
                }
            }

            if(ml1 != null){
                ml1.clickFromOut();
                return true;
            }else{
                return false;
            }
        }else if(index2 < 99999){
            for (TopViewContainer tv : topViewList) {
                if(tv.getIndex() == index2){
                    ml2 = tv;
                    break;
                }
            }

            if(ml2 != null){
                ml2.clickFromOut();
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Type 2 is matched by getmGuoduFilterIndex and types 0/1 by getVideoId; other types never
     * match. The attached real child is removed before the layout itself.
     */
    private void removeMlLayout(int fileId,int fileType){
        MoveLayout ml = null;
        for (MoveLayout move : mMoveLayoutList) {
            if((fileId == move.getmGuoduFilterIndex() && fileType == move.getmFileType() && fileType == 2)
                    || (fileId == move.getVideoId() && fileType == move.getmFileType() &&
                    (fileType == 0 || fileType == 1))){
                ml = move;
                break;
            }
        }
        if(ml != null){
            if(ml.getmRealChild() != null){
                this.removeView(ml.getmRealChild());
                ml.setmRealChild(null);
            }
            mMoveLayoutList.remove(ml);
            this.removeView(ml);
            Log.i("xpro",String.format("removeMlLayout ok is " + fileId + "," + fileType));
        }
    }

    /**
     * Unlinks ml from its chain. Whenever ml overlapped a neighbour that had a transition (next
     * left + 1 < right), that transition's duration is added back to durTolal, and guoduCount
     * records how many were added. With bRemove, the clip's real duration plus guoduCount
     * transitions is subtracted. Example: delDur 3000, guoduDur 500, guoduCount 2 gives +1000 and
     * then -4000, so the net change is -3000.
     */
    private void deleteByMl(MoveLayout ml,boolean bRemove){
        if(ml != null){
            int guoduCount = 0;
            MoveLayout preML = ml.getPreML();
            MoveLayout pre_preML = null;
            if(preML != null){
                pre_preML = preML.getPreML();
            }
            MoveLayout nextML = ml.getNextML();
            MoveLayout nextCacheMl = ml.getNextRealMl();
            // With no clip two links back, ml is treated as the first clip, so the next real clip
            // becomes the new first.
            if(pre_preML == null){
                ml.setPreML(null);
                ml.setNextML(null);
                if(nextML != null){
                    // getmGuoduFilterIndex is only matched for file type 2, so nextML is removed
                    // only when it is of that type.
                    removeMlLayout(nextML.getmGuoduFilterIndex(), nextML.getmFileType());
                }

                if(nextCacheMl != null){
                    nextCacheMl.setPreML(null);
                    nextCacheMl.setFirstML(nextCacheMl);
                    nextCacheMl.setBeFirst(true);
                    ml.setBeFirst(false);

                    if((nextCacheMl.getLeftXX() + 1 < ml.getRightX()) && (ml.getmGuoduType() >= 1)){
                        guoduCount = 1;
                        durTolal += ml.getmGuoduDur();
                        if(mOnMoveDragCb != null){
                            mOnMoveDragCb.totalTimeChange(durTolal);
                        }
                    }
                    ml.setmGuoduType(0);
                }
            }else{
                ml.setPreML(null);
                ml.setNextML(null);
                if((ml.getLeftXX() + 1 < pre_preML.getRightX()) && (pre_preML.getmGuoduType() >= 1)){
                    guoduCount = 1;
                    durTolal += ml.getmGuoduDur();
                    if(mOnMoveDragCb != null){
                        mOnMoveDragCb.totalTimeChange(durTolal);
                    }
                }
                preML.setmGuoduType(0);
                pre_preML.setmGuoduType(0);

                if(nextML != null){
                    removeMlLayout(nextML.getmGuoduFilterIndex(), nextML.getmFileType());
                }
                preML.setNextML(null);

                if(nextCacheMl != null){
                    if((nextCacheMl.getLeftXX() + 1 < ml.getRightX()) && (ml.getmGuoduType() >= 1)){
                        guoduCount++;
                        durTolal += ml.getmGuoduDur();
                        if(mOnMoveDragCb != null){
                            mOnMoveDragCb.totalTimeChange(durTolal);
                        }
                    }
                    ml.setmGuoduType(0);
                    nextCacheMl.setPreML(preML);
                    preML.setNextML(nextCacheMl);
                    // Shifts the following clips so the next clip starts exactly at pre_preML's
                    // right edge, closing the gap ml left behind.
                    slideafter(nextCacheMl,pre_preML.getRightX() - nextCacheMl.getLeftXX());
                }else{
                    // With no clip after ml, preML is removed and pre_preML becomes the last clip.
                    removeMlLayout(preML.getmGuoduFilterIndex(), preML.getmFileType());
                    if(nextML != null){
                        nextML.setPreML(pre_preML);
                        pre_preML.setNextML(nextML);

                        pre_preML.setLastML(pre_preML);
                        pre_preML.setBeLast(true);
                        ml.setBeLast(false);
                    }
                }
            }

            if(bRemove){
                int delDur = ml.getCurMlRealDur();
                if(delDur > 0){
                    durTolal -= (delDur + ml.getmGuoduDur() * guoduCount);
                    mOnMoveDragCb.totalTimeChange(durTolal);
                }

                removeMlLayout(ml.getVideoId(),ml.getmFileType());
            }
        }
    }

    /**
     * With aimMove null, insertMove becomes the first clip in front of backMove; otherwise it goes
     * after aimMove. A null insertMove or backMove returns with no change. The transition view is
     * as wide as insertMove is tall and is centred on the joint: height 60 at joint 400 gives
     * 370..430.
     */
    private void insertMlToAim(MoveLayout aimMove,MoveLayout insertMove,MoveLayout backMove){
        if(insertMove == null || backMove == null){
            return;
        }

        final int left = mSelfViewWidth / 2;
        if(aimMove == null){//放在最前面
            int nNextLeft = backMove.getLeftXX();
            insertMove.slidepro(nNextLeft - insertMove.getRightX());
            insertMove.setBeFirst(true);
            backMove.setBeFirst(false);
            insertMove.setNextML(backMove);

            int w = insertMove.getHeight();
            int guoduViewLeft = nNextLeft - w / 2;
            int guoduViewRight = guoduViewLeft + w;
            addguoduView(guoduViewLeft, insertMove.getTop(), guoduViewRight, insertMove.getBottom(), insertMove, 0);

            // After the slide, insertMove's left edge is nNextLeft - width. This shift puts that
            // edge one pixel left of the midpoint. Example: midpoint 500, nNextLeft 300, width 120
            // gives 500 - 1 - 180 = 319.
            slideafter(insertMove,left - 1 - (nNextLeft - insertMove.getWidth()));//控制最前面和屏保中点贴近

            int videoId = insertMove.getVideoId();
            // nSP is the start including the left gap, and nEP is the full width including both
            // gaps.
            int nSP = insertMove.getLeftXX() - insertMove.getRealLeftGop();
            int nEP = insertMove.getLayoutWidth() + insertMove.getRealLeftGop() + insertMove.getRealRightGop();
            onMoveTo(videoId,nSP,nEP,mSelfViewWidth,insertMove.getmFileType(),1,0,insertMove);
        }else{//在后面
            int aimRight = aimMove.getRightX(); //目标的右边
            int w = insertMove.getHeight();
            int guoduViewLeft = aimRight - w / 2;
            int guoduViewRight = guoduViewLeft + w;
            int guoduViewTop = insertMove.getTop();
            int guoduViewBottom = insertMove.getBottom();

            MoveLayout nextCacheMl = aimMove.getNextRealMl();
            MoveLayout nextML = aimMove.getNextML();
            aimMove.setNextML(insertMove);aimMove.setBeLast(false);
            insertMove.setNextML(nextML);
            if(nextML != null){
                nextML.setPreML(insertMove);
            }
            if(nextCacheMl == null){
                insertMove.setBeLast(true);
            }else{
                insertMove.setBeLast(false);
            }
            Log.i("xpro",String.format("front1 is " + aimMove.getNextML().getmFileType()));
            addguoduView(guoduViewLeft, guoduViewTop, guoduViewRight, guoduViewBottom, aimMove, 0);
            Log.i("xpro",String.format("front2 is " + aimMove.getNextML().getmFileType()));
            aimMove.getNextML();

            // insertMove starts at aimMove's right edge.
            insertMove.slidepro(aimRight - insertMove.getLeftXX());
            if(nextML != null){
                if(nextML.getmFileType() <= 2){
                    // The following layout starts at insertMove's right edge minus w / 2, so the
                    // two overlap by half a transition width.
                    slideafter(nextML,
                            insertMove.getLeftXX() + insertMove.getWidth() - w / 2 - nextML.getLeftXX());
                }
            }

            if(backMove != null){
                int slideWidth = left - 1 - insertMove.getLeftXX();
                Log.i("xpro",String.format("insertMlToAim0 is " + slideWidth + "," + left + "," + insertMove.getLeftXX() + "," + insertMove.getmFileType() + "," + backMove.getmFileType() + "," + backMove.getVideoId() + "," + backMove.getLeftXX()));
                slideafter(backMove, slideWidth);//控制满屏幕时屏幕中点贴近
                int videoId = insertMove.getVideoId();
                int nSP = insertMove.getLeftXX() - insertMove.getRealLeftGop();
                int nEP = insertMove.getLayoutWidth() + insertMove.getRealLeftGop() + insertMove.getRealRightGop();
                onMoveTo(videoId,nSP,nEP,mSelfViewWidth,insertMove.getmFileType(),1,0,insertMove);
            }
        }
    }

    //隐藏普通视图，显现顺序编辑视图
    private int switchToExchangeView(int touchX){
        int ret = 0;
        // Returns the video id under touchX, or -1.
        hideAllMl();
        ret = showSeqMl(touchX);
        return ret;
    }

    //隐藏顺序编辑视图，显现普通视图
    private void backToNormalView(int videoId,int aimIndex){
        // The reorder runs while the sequence view is hidden and before the normal layouts are
        // shown again.
        hideSeqMl();
        finalSeqMl(videoId,aimIndex);
        showAllMl();
    }

    //刷新当前刻度和总刻度时间
    public void refreshCurTimeAndTotalTime(){
        // With at most one layout, both times reset to 0.
        if(mMoveLayoutList.size() <= 1){
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.curTimeChange(0L);
            }
            durTolal = 0;
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.totalTimeChange(durTolal);
            }
        }else{
            int mlLeft = getLeftX4AllMl();
            int mlRight = getRight4AllMl();
            MoveLayout firstML = getFirstML();
            int nRight = -9999;
            int nLeft = 9999;
            int curDur = 0;
            // Walks the clip chain summing real durations. A transition's duration is subtracted
            // where a clip overlaps the next one.
            while(firstML != null) {
                curDur += firstML.getCurMlRealDur();
                if (firstML.getLeftXX() < nLeft) {
                    nLeft = firstML.getLeftXX();
                }

                if (firstML.getRightX() > nRight) {
                    nRight = firstML.getRightX();
                }
                MoveLayout nextCacheML = getNextRealMl(firstML);
                if (nextCacheML != null) {//两段视频左右交错，得出实际时长
                    if (firstML.getmGuoduType() > 0 && firstML.getRightX() > nextCacheML.getLeftXX()) {
                        curDur -= firstML.getmGuoduDur();
                    }
                }
                firstML = nextCacheML;
            }

            int wholeAim = mlRight - mlLeft;
            int wholeDur = nRight - nLeft;

            // Scales by the ratio of the whole span to the clip span, only when the whole span is
            // wider. Example: curDur 9000, clips 600, whole 900 gives 13500.
            if(wholeAim > wholeDur && wholeDur > 0 && curDur > 0){
                durTolal = (long)((float)curDur * wholeAim / wholeDur);
                if(mOnMoveDragCb != null){
                    mOnMoveDragCb.totalTimeChange(durTolal);
                }

                long cur = getCurTime4All();
                if(mOnMoveDragCb != null){
                    mOnMoveDragCb.curTimeChange(cur);
                }
            }
        }
    }

    /**
     * Moves clip videoId to position aimIndex among the type 0/1 clips, counted in chain order. A
     * negative id or index does nothing. Example with order A B C: moving A to 2 inserts it after
     * C, and moving C to 0 places it before A.
     */
    private void finalSeqMl(int videoId,int aimIndex){
        if(aimIndex < 0 || videoId < 0){
            return;
        }
        int mlLeft = getLeftX4AllMl();
        // Stores each top container's offset from the leftmost clip so that it can be restored
        // after the reorder (see 537).
        for (TopViewContainer tv : topViewList) {
            tv.setGopToLeft(tv.getLeftX() - mlLeft);
        }
        int div2 = mSelfViewWidth / 2;
        MoveLayout moveNow = null;
        MoveLayout moveSpceeial = null;
        MoveLayout moveLeftMost = null;
        int nLeftMax = 9999;
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml.getmFileType() == 0 || ml.getmFileType() == 1){
                if(ml.getLeftX() < nLeftMax){
                    nLeftMax = ml.getLeftX();
                    moveLeftMost = ml;
                }

                if(ml.getVideoId() == videoId){
                    moveSpceeial = ml;
                }
            }

        }
        //需要跟左边视频做交换
        if(moveLeftMost != null && moveSpceeial != null){
            MoveLayout firstBackCopy = null;
            // The insert needs an anchor clip other than the one being moved. If the moved clip is
            // the leftmost, its next real clip is used instead.
            if(moveLeftMost.getVideoId() == moveSpceeial.getVideoId()){
                firstBackCopy = moveLeftMost.getNextRealMl();
            }else{
                firstBackCopy = moveLeftMost;
            }

            if(firstBackCopy == null){
                Log.i("xpro",String.format("firstBackCopy is null " + firstML.getNextML() + "," + moveLeftMost.getVideoId()));
                return;
            }

            moveNow = moveLeftMost;
            int specialIn = -1;int indexAll = 0;
            while(moveNow != null){
                if(moveNow.getmFileType() == 0 || moveNow.getmFileType() == 1){
                    if(moveNow.getVideoId() == videoId){
                        specialIn = indexAll;
                    }
                    indexAll++;
                }
                moveNow = getNextRealMl(moveNow);
            }
            moveNow = moveLeftMost;

            // specialIn is the clip's current position. Moving right inserts after the clip now at
            // aimIndex. Moving left inserts after the clip at aimIndex - 1, and for aimIndex 0
            // moveAim stays null, which means insert at the front.
            if(aimIndex != specialIn){
                if(aimIndex > specialIn){
                    int nIndex = 0;MoveLayout moveAim = null;
                    while(moveNow != null){
                        if(moveNow.getmFileType() == 0 || moveNow.getmFileType() == 1){
                            if(nIndex == aimIndex){
                                moveAim = moveNow;
                            }
                            nIndex++;
                        }
                        moveNow = getNextRealMl(moveNow);
                    }
                    deleteByMl(moveSpceeial,false);
                    insertMlToAim(moveAim,moveSpceeial,firstBackCopy);
                }else{
                    int nIndex = aimIndex - 1;int curIndex = 0;MoveLayout moveAim = null;
                    while(moveNow != null){
                        if(moveNow.getmFileType() == 0 || moveNow.getmFileType() == 1){
                            if(curIndex == nIndex){
                                moveAim = moveNow;
                            }
                            curIndex++;
                        }
                        moveNow = getNextRealMl(moveNow);
                    }
                    deleteByMl(moveSpceeial,false);
                    insertMlToAim(moveAim,moveSpceeial,moveLeftMost);
                }
            }

            int newLeft = getLeftX4AllMl();
            for (TopViewContainer tv : topViewList) {
                tv.moveDirectToX(newLeft + tv.getGopToLeft());
            }

            long cur = getCurTime4All();
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.curTimeChange(cur);
            }

            if(mOnMoveDragCb != null){
                mOnMoveDragCb.totalTimeChange(durTolal);
            }
        }
    }

    private void hideAllMl(){
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml != null){
                ml.setVisibility(View.INVISIBLE);
            }
        }

        for (TopViewContainer tv : topViewList) {
            if(tv != null){
                tv.hideAllViews();
            }
        }

        if(mTimeInchView != null){
            mTimeInchView.setVisibility(View.INVISIBLE);
        }

        // Status views are hidden along with the timeline while the sequence view is up.
        if(mOnMoveDragCb != null){
            mOnMoveDragCb.controlStatusViewShow(false);
        }
    }

    private void showAllMl(){
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml != null){
                ml.setVisibility(View.VISIBLE);
            }
        }

        for (TopViewContainer tv : topViewList) {
            if(tv != null){
                tv.showAllViews();
            }
        }

        if(mTimeInchView != null){
            mTimeInchView.setVisibility(View.VISIBLE);
        }

        if(mOnMoveDragCb != null){
            mOnMoveDragCb.controlStatusViewShow(true);
        }
    }

    /**
     * Lays the real children of type 0/1 clips side by side, in chain order, as cells as wide as
     * the leftmost clip is tall. Returns the id of the clip spanning touchX, or -1.
     */
    private int showSeqMl(int touchX){
        int div2 = mSelfViewWidth / 2;
        MoveLayout moveNow = null;

        int moveElse = -1;

        int ferstLeftX = 9999;
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml.getmFileType() == 0 || ml.getmFileType() == 1){
                if(ml.getLeftX() < ferstLeftX){
                    ferstLeftX = ml.getLeftX();
                    moveNow = ml;
                }

                if(ml.getLeftX() <= touchX && (ml.getLeftX() + ml.getWidth()) >= touchX){
                    moveElse = ml.getVideoId();
                }
            }
        }

        if(moveNow != null){
            MoveLayout moveFirst = moveNow;
            MoveLayout child = null;
            int selfW = moveNow.getHeight();
            int nIndex = 0;
            int moveShift = 0;
            while(moveNow != null){
                child = moveNow.getmRealChild();
                if(child != null){
                    if(moveElse == moveNow.getVideoId()){
                        // 让触摸的那一段停在触摸点下
                        moveShift = touchX - selfW / 2 - selfW * nIndex;
                    }
                    int nLeft = nIndex * selfW;
                    child.directMoveSeqMl(nLeft, mlTop);
                    nIndex++;
                }
                moveNow = getNextRealMl(moveNow);
            }

            if(moveShift != 0){
                moveNow = moveFirst;
                while(moveNow != null){
                    if(moveNow.getmFileType() == 0 || moveNow.getmFileType() == 1){
                        child = moveNow.getmRealChild();
                        if(child != null){
                            child.directMove(child.getLeftXX() + moveShift);
                        }
                    }
                    moveNow = getNextRealMl(moveNow);
                }
            }
        }

        for (MoveLayout ml : mMoveLayoutList) {
            if(ml != null && ml.mRealChild != null){
                ml.mRealChild.setVisibility(View.VISIBLE);
                Log.i("xpro",String.format("ml.mRealChild  is " + ml.mRealChild.getLeftX() + "," + ml.mRealChild.getWidth() + "," + ml.mRealChild.getHeight() + "," + ml.mRealChild.getTop()));
            }
        }
        return moveElse;
    }

    private void hideSeqMl(){
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml != null && ml.mRealChild != null){
                ml.mRealChild.setVisibility(View.INVISIBLE);
            }
        }
    }

}
