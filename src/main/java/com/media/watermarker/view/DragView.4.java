package com.media.watermarker.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.media.watermarker.R;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.Iterator;
import java.util.List;

/**
 * Timeline strip of MoveLayout items and TopViewContainer overlays. Items of file type 0 or 1 form
 * a doubly linked chain from firstML to lastML, and curML is the insertion point. mSelfViewWidth
 * is used for centring and edge clamping.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout,
        DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB{

	private Context mContext;
    private int mSelfViewWidth = 0;
	private int mSelfViewHeight = 0;

    private int mLocalIdentity = 0;
    private MoveLayout curML = null;
    private List<MoveLayout> mMoveLayoutList;
    List<TopViewContainer> topViewList;

    private MoveLayout firstML = null;
    private MoveLayout lastML = null;

    private MoveLayout addMl = null;

    MoveLayout mScaleView;
    private TopViewContainer tmpContainer4Audio;
    private long durTolal;
    private int rightTouchNum;

    private boolean mBeInited = false;
    private int mGdIndex = 0;
    private OnMoveDragViewCB mOnMoveDragCb;

    // container type 15: mosaic
    public int getCurMosaicShapeType(int index){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 15))){
                return tc.getShapeType();
            }
        }
        return 0;
    }
    public void setCurMosaicShapeType(int index , int shape){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 15))){
                tc.setShapeType(shape);
                break;
            }
        }
    }
    public int getCurMosaicInnerType(int index){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 15))){
                return tc.getInnerType();
            }
        }
        return 0;
    }
    public void setCurMosaicInnerType(int index , int inner){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 15))){
                tc.setInnerType(inner);
                break;
            }
        }
    }

    // container type 16: grain
    public int getCurGrainType(int index){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 16))){
                return tc.getGrainType();
            }
        }
        return 0;
    }
    public void setCurGrainType(int index , int inner){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 16))){
                tc.setGrainType(inner);
                break;
            }
        }
    }

    /**
     * Applies to every container with the index, whatever its type.
     */
    public void setShowStatus(int index, boolean show){
        for (TopViewContainer tc : topViewList) {
            if (tc.getIndex() == index){
                tc.setShowStatus(show);
            }
        }
    }

	/**
	 * Inserts a transition after preML in the doubly linked chain. A new mGdIndex value is used
	 * for each transition.
	 */
	private void addguoduView(int left,int top,int right,int bottom,MoveLayout preML, int guoduType){

        MoveLayout tempML = new MoveLayout(mContext);

        tempML.setClickable(true);
        tempML.setoriTop(top);
        // transition view is a square with the row's height
        int tmpW = bottom - top;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW,tmpW);

        rl.setMargins(left, top, 0, 0);
        // Makes left + width + rightMargin equal mSelfViewWidth.
        rl.rightMargin = mSelfViewWidth - left - tmpW;

        tempML.setClipChildren(true);
        tempML.setLayoutParams(rl);

        tempML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
        tempML.setFixedSize(true);
        tempML.setOnDeleteMoveLayout(this);
        tempML.setIdentity(mLocalIdentity++);

        tempML.setBeFirst(false);
        tempML.setBeLast(false);
        tempML.setNextML(null);
        tempML.setmFileType(2);
        tempML.setmGuoduFilterIndex(mGdIndex++);
        tempML.setmGuoduType(guoduType);
        tempML.setOnMoveChangeCb(this);

        // The transition takes over the last flag when it is appended after the last item.
        if(preML.isBeLast() == true ){
            tempML.setBeLast(true);
            lastML = tempML;
        }

        preML.setBeLast(false);

        MoveLayout nextML = preML.getNextML();

        tempML.setPreML(preML);
        preML.setNextML(tempML);
        tempML.setNextML(nextML);
        if(nextML != null) {
            nextML.setPreML(tempML);
        }

        tempML.setFirstML(firstML);
        tempML.setLastML(lastML);
        tempML.setFather(this);
        curML = tempML;

        tempML.setLeftX(left);
        tempML.setRightX(left+tmpW);
        this.addView(tempML);
        tempML.bringToFront();
        mMoveLayoutList.add(tempML);

    }

    /**
     * The add view is a square whose side is the row height. It goes at curML's right edge and
     * links after it. Without curML it goes at left with no predecessor.
     */
    public void addAddInterface(int left,int top,int bottom ){
        if(curML != null){
            addAddView(curML.getRightX(), top, curML.getRightX() + bottom - top, bottom,curML,true);
        }else{
            addAddView(left, top, left + bottom - top, bottom,null,false);
        }
    }

    /**
     * One full-width, invisible scale view (file type 4). It is not linked into the chain or added
     * to mMoveLayoutList.
     */
    private void addScaleView(int left,int top,int right,int bottom){
        if(mScaleView != null) {
            return;
        }

        MoveLayout addML = new MoveLayout(mContext);
        addML.setClickable(true);
        addML.setoriTop(top);
        int tmpW = right - left;
        int tmpH = bottom - top;

        addML.setMinHeight(0);
        addML.setMinWidth(0);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW,tmpH);
        rl.setMargins(0, top, 0, 0);

        addML.setClipChildren(true);
        addML.setLayoutParams(rl);

        addML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
        addML.setFixedSize(true);
        addML.setOnDeleteMoveLayout(this);
        addML.setIdentity(mLocalIdentity++);
        addML.setOnMoveChangeCb(this);
        addML.setmFileType(4);
        addML.setFather(this);

        addML.setLeftX(left);
        addML.setRightX(left+tmpW);

        addML.setVisibility(INVISIBLE);
        this.addView(addML);

        mScaleView = addML;

    }

    /**
     * Hidden sequence view (file type 100), tied both ways to parentML when one is given.
     */
    public void addSeqView(MoveLayout parentML ,int left,int top,int right,int bottom){

        MoveLayout tempML = new MoveLayout(mContext);

        tempML.setClickable(true);
        tempML.setoriTop(top);
        int tmpW = right - left;
        int tmpH = bottom - top;

        tempML.setMinHeight(0);
        tempML.setMinWidth(0);
        tempML.setmRectLen(tmpH);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW,tmpH);
        rl.setMargins(left, top, 0, 0);

        tempML.setClipChildren(true);
        rl.rightMargin = mSelfViewWidth - left - tmpW;
        tempML.setLayoutParams(rl);

        tempML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
        tempML.setFixedSize(true);
        tempML.setOnDeleteMoveLayout(this);
        tempML.setIdentity(mLocalIdentity++);
        tempML.setOnMoveChangeCb(this);
        tempML.setmFileType(100);

        tempML.setFather(this);

        tempML.setLeftX(left);
        tempML.setRightX(left+tmpW);

        tempML.setVisibility(INVISIBLE);
        this.addView(tempML);

        if(parentML != null){
            parentML.setmRealChild(tempML);
            tempML.setmRealParent(parentML);
            Log.i("xpro",String.format("tempWidth is " + tmpW + "," + tmpH + "," + left));
        }

        tempML.setViewWidthHeight(mSelfViewWidth, mSelfViewHeight);
    }

    private int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds to the nearest pixel. Example: 15 sp at scale 1.5 gives 22.5 + 0.5,
        // which truncates to 23.
        return (int) (spValue * fontScale + 0.5f);
    }

    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // container type 13: filter
    public void setFilterTypeByContainerIndex(int index ,int filterType ){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 13))){
                tc.setmFilterType(filterType);
                if(mOnMoveDragCb != null){
                    mOnMoveDragCb.setFilterFromMl(filterType);
                }
            }
        }
    }
    public int getFilterTypeByContainerIndex(int index){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 13))){
                return tc.getmFilterType();
            }
        }
        // -1 means no filter container has this index. The mosaic and grain getters return 0
        // instead.
        return -1;
    }

    /**
     * Stops early, leaving the list uncleared, when an index lookup returns null.
     */
    public void deleleAllTopContainers(){
        int vsize = topViewList.size();
        TopViewContainer tvc;
        for(int i = 0; i<vsize; i++){
            tvc = getTopViewByIndex(topViewList.get(i).getIndex());
            if(tvc == null){
                return;
            }
            tvc.deleteView();
        }

        topViewList.clear();
    }

    // types: 16 grain, 11 audio, 13 filter
    private void deleteTopContainerBy(int pressViewIndex){
        TopViewContainer tvc = getTopViewByIndex(pressViewIndex);

        if(tvc == null){
            return;
        }
        if(tvc.getmType() == 16){
            mOnMoveDragCb.showGrainStatus(false, 0, pressViewIndex);
        }else if(tvc.getmType() == 11){
            mOnMoveDragCb.releaseAudio(pressViewIndex);
        }else if(tvc.getmType() == 13){
            mOnMoveDragCb.setFilterFromMl(-2);
        }
        tvc.deleteView();
        topViewList.remove(tvc);
    }

    /**
     * Returns the first container with the index, or null.
     */
    TopViewContainer getTopViewByIndex(int pressViewIndex){
        for (TopViewContainer tc : topViewList) {
            if(tc.getIndex() == pressViewIndex){
                return tc;
            }
        }
        return null;
    }

    /**
     * Cuts the container at the horizontal centre of this view. It fails when the centre is not
     * strictly inside the container or the container has no width. The original is deleted only
     * after both halves are added. Example: width 600, container 100..500, so the cut is at 300.
     * The piece 100..300 gets index1, and the piece 300..500 gets index2.
     */
    public boolean cutTopView(int pressViewIndex,int top,int bottom,int halfHeight,int index1,int index2){

        TopViewContainer tvc = getTopViewByIndex(pressViewIndex);

        if(tvc == null){
            return false;
        }
        //需要验证当前情况是否适合剪切
        int cutIndex = mSelfViewWidth/2;
        int curLeft = tvc.getLeftX();
        int curRight = tvc.getRightX();
        if(cutIndex <= curLeft || curLeft >= curRight || cutIndex >= curRight){
            return false;
        }

        int mType = tvc.getmType();
        long uri = tvc.getDur();
        String path = tvc.getAudioPath();

        int addR = tvc.getLeftGop();
        int addl = tvc.getRightGop();

        TopViewContainer tempTVC = new TopViewContainer();
        // The left piece keeps getLeftGop and adds the trimmed span to getRightGop. Example:
        // rightGop 0 and 500 - 300 gives 200.
        tempTVC.addTopView(curLeft, top, cutIndex, bottom, halfHeight, index1, mType, uri, DragView.this, mContext, mSelfViewWidth, path, addR, (addl + (curRight - cutIndex)),tvc.getmAsset());
        tempTVC.downUpAudioView(true);
        topViewList.add(tempTVC);

        if(mOnMoveDragCb != null) {
            mOnMoveDragCb.startAudioHandler(path, index1, tvc.getmAsset(), uri);
        }

        tempTVC = new TopViewContainer();
        // The right piece adds the span cut off its left to getLeftGop (300 - 100 = 200) and keeps
        // getRightGop, so the two pieces together cover the source range of the original.
        tempTVC.addTopView(cutIndex, top, curRight, bottom, halfHeight, index2, mType, uri, DragView.this, mContext, mSelfViewWidth, path, (addR + (cutIndex - curLeft)), addl,tvc.getmAsset());
        tempTVC.downUpAudioView(true);
        topViewList.add(tempTVC);

        if(mOnMoveDragCb != null) {
            mOnMoveDragCb.startAudioHandler(path, index2, tvc.getmAsset(), uri);
        }

        tvc.deleteView();
        topViewList.remove(tvc);

        return true;
    }

    /**
     * The copy keeps duration, path and both gop values. It is offset 16 px right, unless the
     * total right edge is not past curLeft + 16, in which case it is offset 16 px left.
     */
    public void copyAudio(int pressViewIndex,int top,int bottom,int halfHeight,int index2){

        TopViewContainer tvc = getTopViewByIndex(pressViewIndex);

        if(tvc == null){
            return;
        }
        int cutIndex = mSelfViewWidth/2;
        int curLeft = tvc.getLeftX();
        int curRight = tvc.getRightX();
        int mType = tvc.getmType();
        long uri = tvc.getDur();
        String path = tvc.getAudioPath();

        int addR = tvc.getLeftGop();
        int addl = tvc.getRightGop();

        // place the copy 16px to the right, or to the left if it would pass the end
        TopViewContainer tempTVC;
        if(getRight4AllMl() > (curLeft + 16)){
            tempTVC = new TopViewContainer();
            tempTVC.addTopView(curLeft+16, top, curRight+16, bottom, halfHeight, index2, mType, uri, DragView.this, mContext, mSelfViewWidth, path, addR, addl,tvc.getmAsset());
            tempTVC.downUpAudioView(false);
            topViewList.add(tempTVC);
        }else{
            tempTVC = new TopViewContainer();
            tempTVC.addTopView(curLeft-16, top, curRight-16, bottom, halfHeight, index2, mType, uri, DragView.this, mContext, mSelfViewWidth, path, addR, addl,tvc.getmAsset());
            tempTVC.downUpAudioView(false);
            topViewList.add(tempTVC);
        }

        if(mOnMoveDragCb != null) {
            mOnMoveDragCb.startAudioHandler(path, index2, tvc.getmAsset(), uri);
        }
    }

    public void addTopView(int left, int top,int right, int bottom,int halfHeight,int index,int mType,long uri,String path,boolean isA){

        // The end is read before the new container is added, so only the part past the old end
        // counts.
        int oriX = getRight4AllMl();

        TopViewContainer tempTVC = new TopViewContainer();
        tempTVC.addTopView(left, top, right, bottom, halfHeight, index, mType, uri, DragView.this, mContext, mSelfViewWidth, path, 0,0,isA);
        topViewList.add(tempTVC);

        // extend the total duration by the part that sticks out past the current end
        if(right > oriX && (left <= right)  && (uri > 0)){
            // The float cast avoids integer division. Example: uri 10000, left 0, right 400, old
            // end 300 adds 10000 * 100 / 400 = 2500.
            durTolal += ((long)(uri * ((float)(right - oriX)/(right - left))));
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.totalTimeChange(durTolal);
            }
        }

    }

    /**
     * The container goes to tmpContainer4Audio, not topViewList, so it is not drawn into the end
     * or duration calculations. The getRight4AllMl result is discarded.
     */
    public void addTopViewTemp(int left, int top,int right, int bottom,int halfHeight,int index,int mType,long uri,String path,boolean isA){

        getRight4AllMl();

        TopViewContainer tempTVC = new TopViewContainer();
        tempTVC.addTopView(left, top, right, bottom, halfHeight, index, mType, uri, DragView.this, mContext, mSelfViewWidth, path, 0,0,isA);
        tmpContainer4Audio = tempTVC;
        rightTouchNum = -1;
    }


    /**
     * Like getRight4AllMl but without top containers. It returns -99999999 when there is no item
     * of file type 0 or 1.
     */
    public int getRight4AllBaseMl()
    {
        Iterator<?> iterator;
        MoveLayout ml;
        int oriX = -99999999;

        if(mMoveLayoutList != null){
            iterator = mMoveLayoutList.iterator();
            while (iterator.hasNext()) {
                ml = (MoveLayout) iterator.next();
                if(ml.getmFileType()>1){
                    continue;
                }
                if( ml.getRightX() >  oriX){
                    oriX = ml.getRightX();
                }
            }
        }

        return oriX;
    }

    /**
     * Smallest getLeftXX among file types 0 and 1, or 99999999 when there are none.
     */
    public int getLeftX4AllMl()
    {
        Iterator<?> iterator;
        MoveLayout ml;
        int oriX = 99999999;

        if(mMoveLayoutList != null){
            iterator = mMoveLayoutList.iterator();
            while (iterator.hasNext()) {
                ml = (MoveLayout) iterator.next();
                if(ml.getmFileType()>1){
                    continue;
                }
                if(ml.getLeftXX() < oriX){
                    oriX = ml.getLeftXX();
                }
            }
        }

        return oriX;
    }

    /**
     * Right edge over base items (file type 0 or 1) and all top containers. It returns 99999999
     * when the layout list is null and -99999999 when nothing is counted. Top containers are
     * scanned only when the layout list exists.
     */
    public int getRight4AllMl()
    {
        Iterator<?> iterator;
        MoveLayout ml;
        TopViewContainer tvc;
        int oriX = 99999999;

        if(mMoveLayoutList != null){
            oriX = -99999999;
            iterator = mMoveLayoutList.iterator();
            while (iterator.hasNext()) {
                ml = (MoveLayout) iterator.next();
                if(ml.getmFileType()>1){
                    continue;
                }
                if( ml.getRightX() >  oriX){
                    oriX = ml.getRightX();
                }
            }

            iterator = topViewList.iterator();
            while (iterator.hasNext()) {
                tvc = (TopViewContainer) iterator.next();
                if( tvc.getRightX() > oriX){
                    oriX = tvc.getRightX();
                }
            }

        }
        return oriX;
    }

    // file type 3: "add" button view
    public void showAddView(boolean need){
        Iterator<?> iterator;
        MoveLayout ml;
        if(mMoveLayoutList != null && mMoveLayoutList.size() > 0){

            iterator = mMoveLayoutList.iterator();
            while (iterator.hasNext()) {
                ml = (MoveLayout) iterator.next();
                if(ml.getmFileType() == 3){
                    if(need){
                        ml.setVisibility(VISIBLE);
                        ml.setClickable(true);
                    }else{
                        ml.setVisibility(INVISIBLE);
                        ml.setClickable(false);
                    }
                }
            }
        }
    }

    /**
     * Creates the add view (file type 3) after preML. It starts hidden, not clickable and
     * disabled. showAddView changes only visibility and clickability.
     */
    private void addAddView(int left,int top,int right,int bottom,MoveLayout preML,boolean haveBefore){
        MoveLayout addML = new MoveLayout(mContext);
        addML.setClickable(true);
        addML.setoriTop(top);
        // the add view is a square with the row's height
        int tmpW = bottom - top;
        // A square that would run past the right edge is pinned flush to it.
        if((left + tmpW) <= mSelfViewWidth) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW, tmpW);
            rl.setMargins(left, top, 0, 0);
            rl.rightMargin = mSelfViewWidth - left - tmpW;
            addML.setLayoutParams(rl);
        }else{
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW, tmpW);
            rl.setMargins(mSelfViewWidth - tmpW, top, 0, 0);
            rl.rightMargin = 0;
            addML.setLayoutParams(rl);
        }
        addML.setClipChildren(true);

        addML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
        addML.setFixedSize(true);
        addML.setOnDeleteMoveLayout(this);
        addML.setIdentity(mLocalIdentity++);
        addML.setOnMoveChangeCb(this);
        addML.setBeFirst(false);
        addML.setBeLast(false);
        addML.setPreML(preML);
        addML.setNextML(null);
        addML.setmFileType(3);
        addML.setFirstML(firstML);
        addML.setLastML(lastML);
        if(preML != null){
            preML.setNextML(addML);
        }
        addML.setFather(this);
        this.addView(addML);
        addML.bringToFront();
        mMoveLayoutList.add(addML);
        this.mBeInited = true;

        curML = addML;
        addMl = addML;

        // The scale view is created only once, because addScaleView returns early when it exists.
        addScaleView(0, top, mSelfViewWidth, bottom);

        addML.setVisibility(INVISIBLE);
        addML.setClickable(false);
        addML.setEnabled(false);
    }

    /**
     * curML must be set before this call, so addAddInterface has to run first. The width and
     * height are raised to the given minimums. The new item is linked after curML and becomes
     * curML, so repeated calls append in order.
     */
    public void adDragViewCore(int left, int top, int right, int bottom,boolean needColor,int videoId,int picCount,int minWidth,int minHeight,int fileType,long diur,int guodutype)
    {
        MoveLayout tempML = new MoveLayout(mContext);

        tempML.setClickable(true);
        tempML.setMinHeight(minHeight);
        tempML.setMinWidth(minWidth);
        tempML.setoriTop(top);
        int tmpW = right - left;
        int tmpH = bottom - top;
        if(tmpW < minWidth){
            tmpW = minWidth;
        }
        if(tmpH < minHeight){
            tmpH = minHeight;
        }
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW,tmpH);
        rl.setMargins(left, top, 0, 0);
        rl.rightMargin = mSelfViewWidth - left -  tmpW;
        tempML.setLayoutParams(rl);

        tempML.setmDur(diur);
        tempML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));
        tempML.setFixedSize(needColor);
        tempML.setOnDeleteMoveLayout(this);
        tempML.setIdentity(mLocalIdentity++);
        tempML.setVideoId(videoId);
        tempML.setPicCount(picCount);
        tempML.setOnMoveChangeCb(this);
        tempML.setmGuoduType(guodutype);
        tempML.setmGuoduDur(2000);
        tempML.setmFileType(fileType);

        tempML.setFather(this);

        tempML.setClipChildren(true);

        // current view is the "add" view: the new one becomes the only item of the chain
        if(curML.getmFileType() == 3){
            tempML.setBeFirst(true);
            tempML.setBeLast(true);
            tempML.setPreML(null);
            tempML.setNextML(curML);
            tempML.setFirstML(tempML);
            tempML.setLastML(tempML);
            curML.setNextML(null);
            curML.setPreML(tempML);
            firstML = tempML;
            lastML = tempML;
            curML = tempML;

        }else{
            tempML.setBeFirst(false);
            // Inserting after the last item moves the last flag and lastML to the new item.
            if(curML.isBeLast() == true ){
                tempML.setBeLast(true);
                lastML = tempML;
            }
            curML.setBeLast(false);

            MoveLayout nextML = curML.getNextML();

            tempML.setPreML(curML);
            curML.setNextML(tempML);
            tempML.setNextML(nextML);
            if(nextML != null) {
                nextML.setPreML(tempML);
            }

            tempML.setFirstML(firstML);
            tempML.setLastML(lastML);
        }
        curML = tempML;
        tempML.setLeftX(left);
        tempML.setRightX(left+tmpW);
        this.addView(tempML);
        mMoveLayoutList.add(tempML);

        // file types 0 and 1 get a sequence view sized by the requested height
        if(fileType == 0 || fileType == 1){
            // The sequence view is a square whose side is the requested height, at the item's left
            // edge. It is sized from the arguments, not the clamped size.
            addSeqView(tempML,left,top,left+(bottom - top),top+(bottom - top));
        }

    }



}
