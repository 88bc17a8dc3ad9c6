package com.media.watermarker.view;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.ArrayList;
import java.util.List;

public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener
,MoveLayout.OnMoveLayoutChangeCB
{
    private int curMoveIndex;
    private List<MoveLayout> mMoveLayoutList;
    private int lastX;
    private int lastY;
    private int mSelfViewWidth = 0;

    private boolean switchToSeqView;

    private int mMinWidth = 1;


    boolean forceScale;
    private VelocityTracker mVelocityTracker = null;
    private int mMaximumVelocity;
    private int onlydown = 0;

    private long startTime;
    private int curIndexFinalSeq;

    private ScaleGestureDetector mScaleGestureDetector = null;
    private boolean mOneTimeUsed;
    boolean statusChangeOnceUse;
    boolean forbiddenMove;
    // 单击还是双击
    private boolean beDoubleClicked;
    private RelativeLayout mTimeInchView = null;

    private int mMinHeight = 100;

    List<TopViewContainer> topViewList;

    private FlingRunnable mFling;
    private OnMoveDragViewCB mOnMoveDragCb;

    /**
     * Drag-to-reorder step. Only layouts of file type 0 or 1 take part. It moves the dragged child
     * by the diff and counts how many other children lie left of it before and after. If the count
     * changed, the others are re-laid into consecutive slots around it. Returns the new slot, or
     * -1 when no target, first or last layout is found.
     */
    private int seqMlWithDiff(int xdiff, int ydiff, int vId){
        MoveLayout theTarML = null;
        List<MoveLayout> pMList = new ArrayList<MoveLayout>();
        MoveLayout firstMl = null;
        MoveLayout lastMl = null;
        int tempSeq = -1;
        // Sentinels: any real left X below 9999 or above -9999 replaces them, so with no type 0/1
        // layout firstMl and lastMl stay null.
        int minX = 9999;
        int maxX = -9999;
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() != 0 && ml.getmFileType() != 1) continue;
            pMList.add(ml);
            if (ml.getLeftX() < minX) {
                minX = ml.getLeftX();
                firstMl = ml;
            }
            if (ml.getLeftX() > maxX) {
                maxX = ml.getLeftX();
                lastMl = ml;
            }
        }

        for (MoveLayout ml : mMoveLayoutList) {
            if (ml == null) continue;
            if(ml.getmFileType() != 0 && ml.getmFileType() != 1) continue;
            // vId identifies the owning layout; what is dragged is its mRealChild.
            if (vId == ml.getVideoId() && ml.mRealChild != null) {
                theTarML = ml.mRealChild;
                break;
            }
        }

        if (theTarML == null || firstMl == null || lastMl == null) return tempSeq;
        int leftxcnt = 0;
        MoveLayout ml = firstMl;
        while (ml != null) {
            if (ml.getmFileType() != 0 && ml.getmFileType() != 1) {
                ml = getNextRealMl(ml);
                continue;
            }
            if(ml.getVideoId() == vId){
                ml = getNextRealMl(ml);
                continue;
            }
            MoveLayout child  = ml.getmRealChild();
            if(child != null && theTarML.getLeftXX() > child.getLeftXX())leftxcnt++;
            ml = getNextRealMl(ml);
        }
        //看看是否需要扩张
        final int cellWidth = mSelfViewWidth/8;
        // One slot step equals the height of the first clip's layout; every shift and reorder
        // below moves by this amount.
        final int moviewidth = firstMl.getHeight();
        MoveLayout first_ml = firstMl.getmRealChild();
        MoveLayout last_ml = lastMl.getmRealChild();
        eventCount++;
        // Edge scrolling: with mSelfViewWidth 800, cellWidth is 100, so a left shift fires when
        // the dragged clip is left of 100 while moving left by more than 5 px, or left of 10 at
        // all. eventCount/12 must exceed lastEventCount, so at most one shift happens per 12 move
        // events.
        if(((theTarML.getLeftXX() < cellWidth && xdiff < -5)||theTarML.getLeftXX() < 10)&& first_ml.getLeftXX() <= 50 && eventCount/12 > lastEventCount)
        {
            // 拖到左边界附近，并且第一个片段在开始处时，其余片段整体右移
            ml = firstMl;
            while (ml != null) {
                if (ml.getmFileType() != 0 && ml.getmFileType() != 1) {
                    ml = getNextRealMl(ml);
                    continue;
                }
                if(ml.getVideoId() == vId){
                    ml = getNextRealMl(ml);
                    continue;
                }
                MoveLayout child  = ml.getmRealChild();
                if(child != null)child.directMove(child.getLeftXX()+moviewidth);
                ml = getNextRealMl(ml);
            }
            lastEventCount = eventCount/12;
        }else if(((theTarML.getLeftXX() > cellWidth*6 && xdiff > 5)||theTarML.getLeftXX() > mSelfViewWidth -10)
                  && last_ml.getLeftXX()+moviewidth > mSelfViewWidth -50  && eventCount/12 > lastEventCount){
            // 1.到了边界，并且最后一个元素到了边界
            ml = firstMl;
            while (ml != null) {
                if (ml.getmFileType() != 0 && ml.getmFileType() != 1) {
                    ml = getNextRealMl(ml);
                    continue;
                }
                if(ml.getVideoId() == vId){
                    ml = getNextRealMl(ml);
                    continue;
                }
                MoveLayout child  = ml.getmRealChild();
                if(child != null)child.directMove(child.getLeftXX()-moviewidth);
                ml = getNextRealMl(ml);
            }
            lastEventCount = eventCount/12;
        }
        theTarML.seqMoveWithDiff(xdiff, ydiff);
        int rightxcnt = 0;
        ml = firstMl;
        while (ml != null) {
            if (ml.getmFileType() != 0 && ml.getmFileType() != 1) {
                ml = getNextRealMl(ml);
                continue;
            }
            if(ml.getVideoId() == vId){
                ml = getNextRealMl(ml);
                continue;
            }
            MoveLayout child  = ml.getmRealChild();
            if(child != null)if(theTarML.getLeftXX() > child.getLeftXX())rightxcnt++;
            ml = getNextRealMl(ml);
        }
        // Re-layout only when the dragged child crossed another one and the slot index is within
        // the clip count.
        if(rightxcnt >= 0 && rightxcnt < pMList.size() && leftxcnt != rightxcnt) {
            int baseX;
            // Slot 0 is anchored on the first clip unless that clip is the one being dragged. Then
            // it is derived from the last clip: last at 500, step 100, 4 clips gives base 200.
            if (vId != firstMl.getVideoId()) {
                baseX = firstMl.getmRealChild().getLeftXX();
            } else {
                baseX = lastMl.getmRealChild().getLeftXX() - moviewidth * (pMList.size()-1);
            }
            int posCount = 0;
            ml = firstMl;
            while (ml != null) {
                if (ml.getmFileType() != 0 && ml.getmFileType() != 1) {
                    ml = getNextRealMl(ml);
                    continue;
                }
                if(ml.getVideoId() == vId){
                    ml = getNextRealMl(ml);
                    continue;
                }
                // The dragged clip's slot is left empty. With rightxcnt 1, the other three go to
                // slots 0, 2 and 3.
                if (posCount == rightxcnt) posCount++;
                MoveLayout child  = ml.getmRealChild();
                if(child != null) {
                    child.directMove(baseX + moviewidth * posCount);
                    posCount++;
                }
                ml = getNextRealMl(ml);
            }
        }
        return rightxcnt;
    }

    public boolean getBeCloseTouch() {
        return beCloseTouch;
    }
    public void setBeCloseTouch(boolean beCloseTouch) {
        this.beCloseTouch = beCloseTouch;
    }
    private boolean beCloseTouch;

    private int eventCount;
    private int lastEventCount;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch closed, the parent still sees the event and it is still consumed, but no drag
        // logic runs.
        if(beCloseTouch){
            super.onTouchEvent(event);
            return true;
        }
        event.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        if(mOnMoveDragCb != null){
            // The seek bar is updated on every event, before any state below changes.
            mOnMoveDragCb.adjustSeekBar(event);
        }
        int xdiff = 0;
        final int act = event.getActionMasked();
        switch (act) {
            case MotionEvent.ACTION_DOWN: {
                if (mFling != null) {
                    mFling.stop();
                }
                // Raw screen coordinates are used so that moving the views under the finger does
                // not feed back into the diffs.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                beDoubleClicked = false;
                forceScale = false;
                forbiddenMove = false;
                statusChangeOnceUse = false;
                switchToSeqView = false;
                onlydown = 1;
                // The long-press timer is armed only when raw and view-relative X differ.
                // Otherwise startTime keeps its old value.
                if(event.getRawX() != event.getX())
                {
                    switchToSeqView = false;
                    startTime = System.currentTimeMillis();
                    curIndexFinalSeq = -1;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                xdiff = currentX - lastX;
                int ydiff = currentY - lastY;
                lastX = currentX;
                lastY = currentY;
                if(switchToSeqView)
                {
                    int index = seqMlWithDiff(xdiff,ydiff,curMoveIndex);
                    curIndexFinalSeq = index;
                }else {
                    // Any horizontal step over 3 px cancels the long-press and tap candidates.
                    if (xdiff > 3 || xdiff < -3) {
                        onlydown = 0;
                    }
                    if (event.getRawX() != event.getX()) {
                        // 判断是不是弟弟节点挪位置
                        if (onlydown == 1 && (System.currentTimeMillis() - startTime) > 500) {
                            switchToSeqView = true;
                            int index = (int) event.getRawX();
                            // The returned index is later passed to seqMlWithDiff as the video id
                            // of the dragged clip.
                            index = switchToExchangeView(index);
                            curMoveIndex = index;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                resetCurML();
                setCurMediaType();
                beDoubleClicked = false;
                if(switchToSeqView){
                    Log.i("xpro", String.format("dragview  ACTION_UP is "+curMoveIndex+","+curIndexFinalSeq));
                    // curIndexFinalSeq is the last slot returned by seqMlWithDiff, or -1 if none
                    // was computed.
                    backToNormalView(curMoveIndex,curIndexFinalSeq);
                    resetCurML();
                    setCurMediaType();
                    onlydown = 0;
                }
                refreshCurTimeAndTotalTime();
                curMoveIndex = -1;
                freshProjectBean();
                xdiff = 0;
                break;
            }
        }
        // A lone layout of file type 3 gets no drag handling.
        if (mMoveLayoutList.size() == 1) {
            if (mMoveLayoutList.get(0).getmFileType() == 3) {
                super.onTouchEvent(event);
                return true;
            }
        }
        if (switchToSeqView) {
            super.onTouchEvent(event);
            return true;
        }
        int result = 0;
        if(forbiddenMove)
        {
            super.onTouchEvent(event);
            return true;
        }
        if (!beDoubleClicked && mMoveLayoutList.size() > 1) {
            if (mOnMoveDragCb != null){
                mOnMoveDragCb.pauseMedia();
            }
            mOneTimeUsed = false;
            if (mMoveLayoutList != null) {

                int mlCount =  mMoveLayoutList.size();
                int filterType = -2;
                boolean leftGot = false;
                boolean rightGot = false;
                int curIgnoreDiff = 0;
                // Down and up events carry xdiff 0 and so take this branch. The first clip is fed
                // first, so its boundary flags and clamped diff (xleftdiff) can be passed on to
                // every other clip and top view.
                if(xdiff >= 0){
                    int curRightIndex = getRightType();
                    result = 1;
                    for (int i = 0; i < mlCount; i++) {
                        if (mMoveLayoutList.get(i).beFirst && mMoveLayoutList.get(i).getmFileType() <= 1) {
                            boolean result_tmp = mMoveLayoutList.get(i).onTouchEventFromOut(event, false, false, 0, forceScale,curRightIndex);
                            leftGot = mMoveLayoutList.get(i).mLeftgot;
                            curIgnoreDiff = mMoveLayoutList.get(i).xleftdiff;
                            rightGot = mMoveLayoutList.get(i).mRightgot;
                            if(!result_tmp) {
                                result = 0;
                            }
                        }
                    }
                    for (int i = 0; i < mlCount; i++) {
                        // The first clip already received this event above and is skipped so it is
                        // not moved twice.
                        if (mMoveLayoutList.get(i).beFirst && xdiff >= 0 && mMoveLayoutList.get(i).getmFileType() <= 1) {
                            continue;
                        }
                        if (mMoveLayoutList.get(i).beLast && xdiff < 0 && mMoveLayoutList.get(i).getmFileType() <= 1) {
                            continue;
                        }
                        if (!mMoveLayoutList.get(i).onTouchEventFromOut(event, leftGot, rightGot, curIgnoreDiff, forceScale,curRightIndex)) {
                            result = 0;
                        }
                    }
                    if(topViewList != null)
                    {
                        for (TopViewContainer tvc: topViewList) {
                            boolean curLockVal = false;
                            if(leftGot){
                                curLockVal = tvc.shiftPro(event,curIgnoreDiff);
                            }else if(rightGot){
                                curLockVal = tvc.shiftPro(event,curIgnoreDiff);
                            }else{
                                curLockVal = tvc.shiftPro(event,xdiff);
                            }
                            // The last locked top view of type 13 with a filter type of 0 or more
                            // decides the filter. -2 is passed when none matches.
                            if(curLockVal && tvc.getmFilterType() >= 0 &&tvc.getmType() == 13){
                                filterType = tvc.getmFilterType();
                            }
                        }
                    }
                    if (mOnMoveDragCb != null){
                        mOnMoveDragCb.setFilterFromMl(filterType);
                    }
                }else {
                    // Leftward drag: the element with the furthest right edge leads. When a top
                    // view reaches past every type 0/1 clip, that top view leads instead of the
                    // last clip.
                    int curMaxRightX = 0;
                    int flTopViewed = 0;
                    int flagTpIndex = -1;
                    for (MoveLayout ml : mMoveLayoutList) {
                        if (ml.getRightX() > curMaxRightX && ml.getmFileType() <= 1) {
                            curMaxRightX = ml.getRightX();
                        }
                    }
                    // 这里把topview的类型也先刨了
                    for (TopViewContainer tvc : topViewList) {
                        if (tvc.getRightX() > curMaxRightX) {
                            curMaxRightX = tvc.getRightX();
                            flTopViewed = 1;
                            flagTpIndex = tvc.getIndex();
                        }
                    }
                    if (flTopViewed != 0) {
                        boolean topGoted = false;
                        int curIgnoreDsiff = 0;
                        result = 1;
                        // 只尝试第一个匹配的topview
                        for(TopViewContainer tvc: topViewList)
                        {
                            if(tvc.getIndex() != flagTpIndex) {
                                continue;
                            }
                            int tmpChangeDiff = tvc.moveDiff(xdiff);
                            // 9999 from moveDiff means the lead top view did not clamp, and the
                            // raw diff is used.
                            if(tmpChangeDiff != 9999)
                            {
                                topGoted = true;
                                curIgnoreDsiff = tmpChangeDiff;
                            }
                            break;
                        }

                        for (int i = 0; i < mlCount; i++) {
                            // Here flTopViewed (always 1) takes the argument slot that carries
                            // curRightIndex in the rightward case.
                            if (!mMoveLayoutList.get(i).onTouchEventFromOut(event, false, topGoted, curIgnoreDsiff, forceScale,flTopViewed)) {
                                result = 0;
                            }
                        }
                        if(topViewList != null){
                            for (TopViewContainer tvc: topViewList) {
                                if(tvc.getIndex() == flagTpIndex)continue;
                                if(topGoted){
                                    tvc.shiftPro(event,curIgnoreDsiff);
                                }else{
                                    tvc.shiftPro(event,xdiff);
                                }
                            }
                        }

                    } else {
                        result = 1;
                        int curIgnoreDiff2 = 0;
                        for (int i = 0; i < mlCount; i++) {
                            // The last clip leads the leftward drag, and its clamped diff and
                            // flags are passed on like the first clip's above.
                            if (mMoveLayoutList.get(i).beLast && mMoveLayoutList.get(i).getmFileType() <= 1) {
                                boolean result_tmp = mMoveLayoutList.get(i).onTouchEventFromOut(event, false, false, 0, forceScale,flTopViewed);
                                rightGot = mMoveLayoutList.get(i).mRightgot;
                                curIgnoreDiff2 = mMoveLayoutList.get(i).xleftdiff;
                                leftGot = mMoveLayoutList.get(i).mLeftgot;
                                if(!result_tmp) {
                                    result = 0;
                                }
                            }
                        }
                        for (int i = 0; i < mlCount; i++) {
                            if (mMoveLayoutList.get(i).beFirst && xdiff >= 0 && mMoveLayoutList.get(i).getmFileType() <= 1) {
                                continue;
                            }
                            if (mMoveLayoutList.get(i).beLast && xdiff < 0 && mMoveLayoutList.get(i).getmFileType() <= 1) {
                                continue;
                            }
                            if (!mMoveLayoutList.get(i).onTouchEventFromOut(event, leftGot, rightGot, curIgnoreDiff2, forceScale,flTopViewed)) {
                                result = 0;
                            }
                        }
                        if(topViewList != null)
                        {
                            for (TopViewContainer tvc: topViewList) {
                                boolean curLockVal = false;
                                if(leftGot){
                                    curLockVal = tvc.shiftPro(event,curIgnoreDiff2);
                                }else if(rightGot){
                                    curLockVal = tvc.shiftPro(event,curIgnoreDiff2);
                                }else{
                                    curLockVal = tvc.shiftPro(event,xdiff);
                                }
                                if(curLockVal && tvc.getmFilterType() >= 0 &&tvc.getmType() == 13){
                                    filterType = tvc.getmFilterType();
                                }
                            }
                        }
                        if (mOnMoveDragCb != null){
                            mOnMoveDragCb.setFilterFromMl(filterType);
                        }
                    }
                }
                // forceScale applies to a single event only.
                forceScale = false;
                if (mTimeInchView != null) {
                    for (int i = 0; i < mlCount; i++) {
                        if (mMoveLayoutList.get(i).beFirst) {
                            int curLeftX = mMoveLayoutList.get(i).getLeftXX();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                            // The time ruler follows the first clip's left edge and keeps its
                            // width. View 1080, ruler 600, left 100 gives a right margin of 380.
                            layoutParams.setMargins(curLeftX, 0, mSelfViewWidth - (layoutParams.width + curLeftX), 0);
                            mTimeInchView.setLayoutParams(layoutParams);
                        }
                    }
                }
                if(event.getActionMasked() == MotionEvent.ACTION_UP){
                    upMovelayout();
                }
            } else {
                result = 1;
            }
        } else {
            // Any other case goes to pinch scaling, and the event does not count as a handled
            // drag.
            mScaleGestureDetector.onTouchEvent(event);
            result = 0;
        }
        // 单击
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Down and up with no step over 3 px and no status change is reported as a tap.
            if(!statusChangeOnceUse && onlydown == 1) {
                this.mOnMoveDragCb.touchUpNomove();
            }
        }
        if(event.getActionMasked() == MotionEvent.ACTION_UP && result == 1){
            if(!switchToSeqView && event.getRawX() == event.getX() ){
            //Velocity
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                mVelocityTracker.getXVelocity();
                if (mVelocityTracker !=null) {// 监测释放了，
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                requestLayout();
            }
        }
        // 响应父输入事件
        super.onTouchEvent(event);
        // Always consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void hideTopViewList(int curIgnoreId){
        if(topViewList == null) return;
        for (TopViewContainer tvc: topViewList) {
            tvc.hideView(curIgnoreId,true);
        }
        upMovelayout();
    }

    /**
     * Only type 0 and 1 layouts take this flag.
     */
    public void setCanGopSeek(boolean flag){
        if (mMoveLayoutList != null) {
            int mlCount = mMoveLayoutList.size();
            for (int i = 0; i < mlCount; i++) {
                if(mMoveLayoutList.get(i).getmFileType() == 0 || mMoveLayoutList.get(i).getmFileType() == 1){
                    mMoveLayoutList.get(i).setCanGopSeek(flag);
                }
            }
        }
    }
    public void forbidenGopSeek(){
        if (mMoveLayoutList != null) {
            int mlCount = mMoveLayoutList.size();
            for (int i = 0; i < mlCount; i++) {
                if(mMoveLayoutList.get(i).getmFileType() == 0 || mMoveLayoutList.get(i).getmFileType() == 1){
                    mMoveLayoutList.get(i).forbidenGopSeek();
                }
            }
        }
    }
    /**
     * Only type 2 layouts take this status.
     */
    public void setGuoduStatus(boolean flag){
        if (mMoveLayoutList != null) {
            int mlCount = mMoveLayoutList.size();
            for (int i = 0; i < mlCount; i++) {
                if(mMoveLayoutList.get(i).getmFileType() == 2 ){
                    mMoveLayoutList.get(i).setGuoduStatus(flag);
                }
            }
        }
    }

    /**
     * True when the top view with this index spans the horizontal centre. Width 1000 gives centre
     * 500, and left 400 with width 200 ends at 600, which is true. With no matching index both
     * edges stay 0 and the result is false.
     */
    public boolean isInShowTime4TopMl(int curIndex){
        if(topViewList == null) return false;
        boolean ret = false;
        int leftX = 0;
        int rightX = 0;
        int midWidth = mSelfViewWidth/2;
        for (TopViewContainer tvc: topViewList) {
            if(tvc.getIndex() == curIndex){
                leftX = tvc.getLeftX();
                rightX = leftX + tvc.getWidth();
                break;
            }
        }
        if(leftX < midWidth && rightX >= midWidth)
        {
            return true;
        }
        return ret;
    }

    public void showCurTopView(int curGotId){
        if(topViewList == null) return;
        TopViewContainer curTvc = null;
        for (TopViewContainer tvc: topViewList) {
            tvc.hideView(curGotId,false);
            if(tvc.getIndex() == curGotId)
                curTvc = tvc;
        }
        // The layout is refreshed before the chosen top view updates itself, so it reads the
        // post-hide state.
        upMovelayout();
        if(curTvc != null) {
            curTvc.upViewFromOut();
        }
    }

    public void setHandlerAndCacheById(int movieId, int handlerId, String pic_dir, int cacheNum, String sourceKey) {
        if (mMoveLayoutList == null) return;
        int mlCount = mMoveLayoutList.size();
        // The new handler gets the zoom of the first type 0/1 clip, or 1.0 when there is none.
        // Only the first layout with the given movie id is updated.
        float curScale = 1.0f;
        for (int i = 0; i < mlCount; i++) {
            if (mMoveLayoutList.get(i).getmFileType() == 0 || mMoveLayoutList.get(i).getmFileType() == 1) {
                curScale = mMoveLayoutList.get(i).getCurScale();
                break;
            }
        }
        for (int i = 0; i < mlCount; i++) {
            if (mMoveLayoutList.get(i).getVideoId() == movieId) {
                mMoveLayoutList.get(i).setVideoHandlerAndCache(handlerId, pic_dir, cacheNum, sourceKey, curScale);
                return;
            }
        }
    }

    private void setMinHeight(int mMinHeight) {
        this.mMinHeight = mMinHeight;
    }
    private void setMinWidth(int minWidth){
        this.mMinWidth = minWidth;
    }


    public void addDragViewCore(int type, int inputWidth, int pos, int curViewId, boolean isFirst, int totalLen,int height,
                            int minWidth,boolean isMute,long duration,int curVolumeRatio) {
        // The stored mMinWidth and mMinHeight are passed alongside the caller's minWidth, which is
        // a separate argument.
        addDragView(type, inputWidth, pos, curViewId, isFirst, totalLen,height, mMinWidth, this.mMinHeight,minWidth,isMute, duration, curVolumeRatio);
    }
}
