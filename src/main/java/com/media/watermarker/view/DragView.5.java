package com.media.watermarker.view;
import android.util.Log;
import android.widget.RelativeLayout;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.List;

/**
 * Timeline strip of MoveLayout items linked through getPreML and getNextML. Types 0 and 1 are
 * image or video, and 2 and 3 are transition markers. durTolal sums dur from the long addDragView
 * overload and is passed to mOnMoveDragCb.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout, DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {


    //控件当前宽度
    private int mSelfViewWidth=0;

    private List<MoveLayout> mMoveLayoutList;//用于维护所有MoveLayout对象



    /**
     * Item after which new content is inserted. The long addDragView overload adds nothing while
     * it is null.
     */
    private MoveLayout curML=null;


    private int mlTop;

    private long durTolal;


    private OnMoveDragViewCB mOnMoveDragCb;

    /**
     * Finds the first item flagged isBeLast and re-stacks media from it backwards. Does nothing on
     * an empty list or when no item is flagged.
     */
    public void adjustMlFloorSeq(){
        MoveLayout mt=null;
        if(mMoveLayoutList.size()>0) {
            for (MoveLayout ml : mMoveLayoutList) {
                if (ml.isBeLast()) {
                    mt = ml;
                    break;
                }
            }
        }
        if(mt!=null) {
            //顺着移动
            bringToFront4Media(mt);
        }
    }
    /**
     * Walks back through getPreML, raising only types 0 and 1 but passing through the others. Each
     * raise lands above the previous one, so the earliest media item ends on top.
     */
    private void bringToFront4Media(MoveLayout ml){
        if(ml!=null){
            if(ml.getmFileType()==0||ml.getmFileType()==1){
                //图片或视频
                ml.bringToFront();
                bringToFront4Media(ml.getPreML());
            }else{
                bringToFront4Media(ml.getPreML());
            }
        }
    }
    /**
     * Forwards to addDragViewCore without volume or source start time. curML is not checked here.
     */
    public void addDragView(int left, int top, int right, int bottom, boolean isMirror, int brightness, int seepd, int rotation, boolean isGuodu, long dur, int guoduType){
        addDragViewCore(left, top, right, bottom, isMirror, brightness, seepd, rotation, isGuodu, dur, guoduType);
    }
    /**
     * Inserts a new item after curML and returns with nothing added if curML is null. isGuodu
     * decides whether the new item is placed at the view center (sliding earlier items) or placed
     * against curML. curML's guoduType decides whether the previous item already carries a
     * transition.
     */
    public void addDragView(int left, int top, int right, int bottom, boolean isMirror, int brightness, int seepd, int rotation, int volume, int sourceStartTime, boolean isGuodu, long dur, int guoduType){


        if(curML==null){
            Log.i("xpro",String.format("curML为null，出现异常"));
            return;

        }

        // Taken from mSelfViewWidth, which starts at 0, so the centering target is half of
        // whatever value it holds then.
        int selfViewWidth=mSelfViewWidth;

        Log.i("xpro",String.format("addDragView is "+curML.getmFileType()));

        // When curML is type 3, the item is added at the given coordinates, then the chain after
        // curML slides so its next item's left edge meets curML's right edge. mlTop is recorded
        // only on this path.
        if(curML.getmFileType()==3){
            mlTop=top;
            adDragViewCore( left, top, right, bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,   dur, guoduType);
            if(curML.getNextML()!=null){
                MoveLayout nextMl=curML.getNextML();
                int xsilde=curML.getRightX()-nextMl.getLeftX();
                slideafter(nextMl,xsilde);
            }

        }else{



            int gt=curML.getmGuoduType();
            if(isGuodu) {//过度

                if(gt<=0) {//上个媒体无过度设置
                    int gt0= guoduType;
                    // A square of side bottom-top centered on curML's right edge. rightX 500 and
                    // side 80 give 460 to 540.
                    int leftGdl=curML.getRightX()-(bottom-top)/2;
                    int rightGdl=leftGdl+bottom-top;
                    int xbodyl=selfViewWidth/2;
                    // Computed before anything moves. With width 1080 the center is 540, and
                    // rightX 500 gives 40, so curML and everything before it shift right by 40 and
                    // the new item starts at the center.
                    int xslid=xbodyl-curML.getRightX();
                    // Height of the item that was current before the insert. It is later halved to
                    // center the next marker on the seam.
                    int xgdheight=curML.getHeight();
                    addguoduView(leftGdl, top, rightGdl, bottom, curML,gt);


                    slidepre(curML,xslid);
                    adDragViewCore(xbodyl, top, xbodyl + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime, dur,guoduType);
                    int nmdur=curML.getNextRealMlDur();



                    Log.i("xpro",String.format("NextRealDur = "+nmdur+","+curML.getmGuoduDur()));
                    // The transition passes to a following type-2 marker only if a guoduType was
                    // given and the next real item's duration is more than guoduDur / 1.2. With
                    // guoduDur 1000, nmdur must be 834 or more.
                    if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())){

                        MoveLayout nxm=curML.getNextML();
                        if(nxm!=null){
                            int ntyp=nxm.getmFileType();
                            if(ntyp==2){
                                int curmd=(int)curML.getmDur();
                                // With no transition already on curML, mDur only has to exceed
                                // guoduDur. The branches where curML already has one require more
                                // than twice guoduDur.
                                if(curmd> curML.getmGuoduDur()){
                                    float ratio=((float)curML.getmGuoduDur())/curML.getmDur();
                                    // logw is guoduDur's share of curML's width in pixels. mDur
                                    // 4000, guoduDur 1000 and width 400 give 100.
                                    long logw= (long)(ratio*(curML.getRightX()-curML.getLeftX()));
                                    nxm.directMove(curML.getRightX()-xgdheight/2);
                                    nxm.setmGuoduType(gt0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int newmlLeftx=nmlx.getLeftXX();
                                        // The item after the marker is slid so its left edge sits
                                        // logw pixels before curML's right edge, overlapping it by
                                        // that much.
                                        int xrsilde=(int)(curML.getRightX()-logw)-newmlLeftx;
                                        slideafter(nmlx, xrsilde);


                                        // The overlap plays once, so its time is taken off dur.
                                        // This happens only when an item follows the marker.
                                        dur-=curML.getmGuoduDur();
                                        Log.i("xpro",String.format("dur = "+dur+","+curML.getmGuoduDur()));
                                    }
                                }else{
                                    //不够过度时间
                                    int currightX=curML.getRightX();
                                    // Too little time for a transition: the marker is centered on
                                    // the seam, its type is cleared, and what follows is butted
                                    // against curML's right edge with no overlap.
                                    nxm.directMove(currightX-nxm.getWidth()/2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde=currightX-nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }


                                }
                            }else if(ntyp==3){
                                int currightX=curML.getRightX();
                                // A type-3 neighbour gets the seam x itself, not shifted by half
                                // its width as type 2 is. Nothing after it is moved.
                                nxm.directMove(currightX);

                            }
                        }
                    }else{
                        MoveLayout nxm=curML.getNextML();
                        if(nxm!=null){
                            int ntyp=nxm.getmFileType();
                            if(ntyp==2){
                                int currightX=curML.getRightX();
                                nxm.directMove(currightX-nxm.getWidth()/2);
                                MoveLayout nmlx = nxm.getNextML();
                                if (nmlx != null) {
                                    int xrsilde=currightX-nmlx.getLeftXX();
                                    slideafter(nmlx, xrsilde);
                                }

                            }else if(ntyp==3){
                                int currightX=curML.getRightX();
                                nxm.directMove(currightX);

                            }
                        }
                    }
                    bringToFront4GuoDu();
                }else{//上个媒体有过度设置
                    int gt0= guoduType;
                    int curwidth=curML.getLayoutWidth();
                    int plg=curML.getRealLeftGop();
                    int prg=curML.getRealRightGop();
                    int xgdheight=curML.getHeight();
                    int tw=plg+curwidth+prg;
                    // This check also keeps pgRatio and gdw from dividing by zero. Returning here
                    // adds no view and skips durTolal and the callback.
                    if(tw<=0||curML.getmDur()<=0){//无效范围
                        return;
                    }
                    // Share of mDur covered by the visible width. Width 400 with gaps 50 and 50
                    // gives tw 500 and ratio 0.8, so mDur 5000 yields curraldu 4000.
                    float pgRatio=((float)curwidth)/tw;
                    long curraldu=(long)(curML.getmDur()*pgRatio);
                    // True when the visible share is too short for the transition. With guoduDur
                    // 1000, any curraldu up to 833 counts as too short, since 833 × 1.2 is 999.6.
                    boolean isbc=curraldu*1.2<=curML.getmGuoduDur();
                    // dur must also exceed 2000. Otherwise the new item is handled like the
                    // too-short case below.
                    if(!isbc&&dur>2000) {//过度上个比较空裕

                        //长线缩短处理
                        int nmdur=curML.getNextRealMlDur();
                        if((nmdur*1.2<=curML.getmGuoduDur())){ //前一个控件过短，视为后一个控件可以与前一个拼接成一个可用控件
                            if(nmdur!=0)//下个控件长度不为0
                                dur+=curML.getmGuoduDur();
                        }

                        //记录插入前的控件
                        MoveLayout oldMl=curML;
                        // Transition length in pixels over the item's whole span including gaps.
                        // With guoduDur 1000, mDur 5000 and tw 500 it is 100. The check above
                        // guarantees mDur and tw are positive.
                        long gdw=(long)(((float)oldMl.getmGuoduDur())/curML.getmDur()*tw);

                        int leftGdl=curML.getRightX()-xgdheight/2;
                        int rightGdl=leftGdl+bottom-top;
                        addguoduView(leftGdl, top, rightGdl, bottom, curML,gt);
                        int lgr=(int)(selfViewWidth/2+gdw-oldMl.getRightX());//选中控件因上过度位置发生变化需要向谁移动中间位置


                        // lgr puts oldMl's right edge at center plus gdw, so the new item's left
                        // edge (rightX minus gdw) lands on the center. With view width 1080, gdw
                        // 100 and rightX 700, lgr is -60, rightX becomes 640 and newleft 540.
                        slidepre(curML,lgr);
                        // Read after slidepre, so this sees the shifted right edge, not the one
                        // used to compute lgr.
                        int newleft=(int)(oldMl.getRightX()-gdw);
                        adDragViewCore( newleft, top, newleft + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,  dur, guoduType);
                        // Raises the earlier item over the new one that overlaps it.
                        // bringToFront4GuoDu then raises the markers above both.
                        oldMl.bringToFront();
                        nmdur=curML.getNextRealMlDur();
                        if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())){
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int curmd=(int)curML.getmDur();
                                    // mDur must exceed twice guoduDur here, against once in the
                                    // branch where curML had no transition.
                                    if(curmd> curML.getmGuoduDur()*2){
                                        int currightX=curML.getRightX();
                                        nxm.directMove(currightX-xgdheight/2);
                                        nxm.setmGuoduType(gt0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        float ratio=((float)curML.getmGuoduDur())/curML.getmDur();
                                        long logw= (long)(ratio*(curML.getRightX()-curML.getLeftX()));
                                        if (nmlx != null) {
                                            int newmlLeftx=nmlx.getLeftXX();
                                            int xrsilde=(int)(curML.getRightX()-logw)-newmlLeftx;
                                            slideafter(nmlx, xrsilde);
                                            dur-=curML.getmGuoduDur();
                                        }
                                    }else{
                                        //不够过度时间
                                        int currightX=curML.getRightX();
                                        nxm.directMove(currightX-nxm.getWidth()/2);
                                        nxm.setmGuoduType(0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        if (nmlx != null) {
                                            int xrsilde=currightX-nmlx.getLeftXX();
                                            slideafter(nmlx, xrsilde);
                                        }


                                    }
                                }else if(ntyp==3){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX);

                                }
                            }
                        }else{
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX-nxm.getWidth()/2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde=currightX-nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }


                                }else if(ntyp==3){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX);

                                }
                            }

                        }
                    }else{//上个控件过短
                        int xbodyl=selfViewWidth/2;
                        int xslid=xbodyl-curML.getRightX();
                        int leftGdl=curML.getRightX()-(bottom-top)/2;
                        int rightGdl=leftGdl+bottom-top;
                        // The marker is added with type 0 whatever gt was.
                        addguoduView(leftGdl, top, rightGdl, bottom, curML,0);
                        slidepre(curML,xslid);

                        adDragViewCore(xbodyl, top, xbodyl + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,   dur, guoduType);



                        // Only guoduType is tested here. Unlike the other branches, the next
                        // item's duration is not compared with guoduDur.
                        if(gt0>0) {
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int curmd=(int)curML.getmDur();
                                    if(curmd>curML.getmGuoduDur()*2){
                                        float ratio=((float)curML.getmGuoduDur())/curML.getmDur();
                                        long logw= (long)(ratio*(curML.getRightX()-curML.getLeftX()));

                                        int gdrsil=curML.getRightX()-xgdheight/2;

                                        Log.i("xpro",String.format("gdrate11 is "+gdrsil+","+(curML.getRightX()-curML.getLeftX())+","+logw+","+curML.getRightX()+","+curML.getLeftX()));
                                        nxm.directMove(gdrsil);
                                        nxm.setmGuoduType(gt0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        if (nmlx != null) {
                                            int newmlLeftx=nmlx.getLeftXX();
                                            int xrsilde=(int)(curML.getRightX()-logw)-newmlLeftx;
                                            slideafter(nmlx, xrsilde);
                                        }
                                    }else{
                                        //不够过度时间
                                        int currightX=curML.getRightX();
                                        nxm.directMove(currightX-nxm.getWidth()/2);
                                        nxm.setmGuoduType(0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        if (nmlx != null) {
                                            int xrsilde=currightX-nmlx.getLeftXX();
                                            slideafter(nmlx, xrsilde);
                                        }


                                    }
                                }else if(ntyp==3){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX);
                                }
                            }
                        }else{
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null) {
                                int ntyp = nxm.getmFileType();
                                if (ntyp == 2) {
                                    int currightX = curML.getRightX();
                                    nxm.directMove(currightX - nxm.getWidth() / 2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde = currightX - nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }

                                } else if (ntyp == 3) {
                                    int currightX = curML.getRightX();
                                    nxm.directMove(currightX);

                                }
                            }
                        }





                    }

                    bringToFront4GuoDu();


                }
            }else{
                // Without isGuodu nothing is slid: the new item is appended at curML's right edge
                // instead of at the view center.
                if(gt<=0) {//上个媒体无过度设置
                    int gt0= guoduType;
                    int leftGdl=curML.getRightX()-(bottom-top)/2;
                    int rightGdl=leftGdl+bottom-top;
                    int xbodyl=curML.getRightX();
                    int xgdheight=curML.getHeight();
                    addguoduView(leftGdl, top, rightGdl, bottom, curML,gt);
                    adDragViewCore(xbodyl, top, xbodyl + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime, dur,guoduType);
                    int nmdur=curML.getNextRealMlDur();

                    if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())){

                        MoveLayout nxm=curML.getNextML();
                        if(nxm!=null){
                            int ntyp=nxm.getmFileType();
                            if(ntyp==2){
                                int curmd=(int)curML.getmDur();
                                if(curmd> curML.getmGuoduDur()){
                                    float ratio=((float)curML.getmGuoduDur())/curML.getmDur();
                                    long logw= (long)(ratio*(curML.getRightX()-curML.getLeftX()));
                                    nxm.directMove(curML.getRightX()-xgdheight/2);
                                    nxm.setmGuoduType(gt0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int newmlLeftx=nmlx.getLeftXX();
                                        int xrsilde=(int)(curML.getRightX()-logw)-newmlLeftx;
                                        slideafter(nmlx, xrsilde);


                                        dur-=curML.getmGuoduDur();
                                    }
                                }else{
                                    //不够过度时间
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX-nxm.getWidth()/2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde=currightX-nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }


                                }
                            }else if(ntyp==3){
                                int currightX=curML.getRightX();
                                nxm.directMove(currightX);

                            }
                        }
                    }else{
                        MoveLayout nxm=curML.getNextML();
                        if(nxm!=null){
                            int ntyp=nxm.getmFileType();
                            if(ntyp==2){
                                int currightX=curML.getRightX();
                                nxm.directMove(currightX-nxm.getWidth()/2);
                                nxm.setmGuoduType(0);
                                MoveLayout nmlx = nxm.getNextML();
                                if (nmlx != null) {
                                    int xrsilde=currightX-nmlx.getLeftXX();
                                    slideafter(nmlx, xrsilde);
                                }


                            }else if(ntyp==3){
                                int currightX=curML.getRightX();
                                nxm.directMove(currightX);

                            }
                        }

                    }
                    bringToFront4GuoDu();
                }else{//上个媒体有过度设置
                    int gt0= guoduType;
                    int xlegpw=curML.getRightX()-curML.getLeftX();
                    int plg=curML.getRealLeftGop();
                    int prg=curML.getRealRightGop();

                    // Side of the square marker, also halved to center the next marker on the
                    // seam.
                    int xwidth=bottom-top;
                    int tw=plg+xlegpw+prg;
                    if(tw<=0||curML.getmDur()<=0) {//无效范围
                        return;
                    }
                    float pgRatio=((float)xlegpw)/tw;
                    long curraldu=(long)(curML.getmDur()*pgRatio);
                    boolean isbc=curraldu*1.2<=curML.getmGuoduDur();
                    if ((!isbc)&&dur>2000) {//过度上个比较空裕

                        //长线缩短处理
                        int nmdur=curML.getNextRealMlDur();
                        if((nmdur*1.2<=curML.getmGuoduDur())){ //前一个控件过短，视为后一个控件可以与前一个拼接成一个可用控件
                            if(nmdur!=0)//下个控件长度不为0
                                dur+=curML.getmGuoduDur();
                        }

                        //记录插入前的控件
                        MoveLayout oldMl=curML;
                        long gdw=(long)(((float)oldMl.getmGuoduDur())/curML.getmDur()*tw);
                        int leftGdl=curML.getRightX()-xwidth/2;
                        int rightGdl=leftGdl+bottom-top;
                        addguoduView(leftGdl, top, rightGdl, bottom, curML,gt);
                        // There is no slidepre in this branch, so the new item starts gdw pixels
                        // before oldMl's right edge and overlaps it there.
                        int l0=(int)(oldMl.getRightX()-gdw);
                        adDragViewCore( l0, top, l0 + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,  dur, guoduType);
                        oldMl.bringToFront();
                        nmdur=curML.getNextRealMlDur();
                        if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())){
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int curmd=(int)curML.getmDur();
                                    if(curmd> curML.getmGuoduDur()*2){
                                        int currightX=curML.getRightX();
                                        nxm.directMove(currightX-xwidth/2);
                                        nxm.setmGuoduType(gt0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        float ratio=((float)curML.getmGuoduDur())/curML.getmDur();
                                        long logw= (long)(ratio*(curML.getRightX()-curML.getLeftX()));
                                        if (nmlx != null) {
                                            int newmlLeftx=nmlx.getLeftXX();
                                            int xrsilde=(int)(curML.getRightX()-logw)-newmlLeftx;
                                            slideafter(nmlx, xrsilde);
                                            dur-=curML.getmGuoduDur();
                                        }
                                    }else{
                                        //不够过度时间
                                        int currightX=curML.getRightX();
                                        nxm.directMove(currightX-nxm.getWidth()/2);
                                        nxm.setmGuoduType(0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        if (nmlx != null) {
                                            int xrsilde=currightX-nmlx.getLeftXX();
                                            slideafter(nmlx, xrsilde);
                                        }


                                    }
                                }else if(ntyp==3){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX);

                                }
                            }
                        }else{
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX-nxm.getWidth()/2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde=currightX-nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }


                                }else if(ntyp==3){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX);

                                }
                            }

                        }
                    }else{//上个控件过短
                        int leftGdl=curML.getRightX()-(bottom-top)/2;
                        int rightGdl=leftGdl+bottom-top;
                        int curri0px=curML.getRightX();
                        addguoduView(leftGdl, top, rightGdl, bottom, curML,0);
                        // Appended at curML's right edge with no overlap and no sliding.
                        adDragViewCore(curri0px, top, curri0px + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,   dur, guoduType);
                        int nmdur=curML.getNextRealMlDur();


                        if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())) {
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int curmd=(int)curML.getmDur();
                                    int gtdur=curML.getmGuoduDur();
                                    if(curmd>gtdur*2){
                                        float ratio=((float)curML.getmGuoduDur())/curML.getmDur();
                                        long logw= (long)(ratio*(curML.getRightX()-curML.getLeftX()));

                                        int gdrsil=curML.getRightX()-xwidth/2;

                                        Log.i("xpro",String.format("gdrate13 is "+gdrsil+","+(curML.getRightX()-curML.getLeftX())+","+logw+","+curML.getRightX()+","+curML.getLeftX()));
                                        nxm.directMove(gdrsil);
                                        nxm.setmGuoduType(gt0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        if (nmlx != null) {
                                            int newmlLeftx=nmlx.getLeftXX();
                                            int xrsilde=(int)(curML.getRightX()-logw)-newmlLeftx;
                                            slideafter(nmlx, xrsilde);
                                            dur-=gtdur;
                                        }
                                    }else{
                                        //不够过度时间
                                        int currightX=curML.getRightX();
                                        nxm.directMove(currightX-nxm.getWidth()/2);
                                        nxm.setmGuoduType(0);
                                        MoveLayout nmlx = nxm.getNextML();
                                        if (nmlx != null) {
                                            int xrsilde=currightX-nmlx.getLeftXX();
                                            slideafter(nmlx, xrsilde);
                                        }


                                    }
                                }else if(ntyp==3){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX);

                                }
                            }
                        }else{
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int currightX=curML.getRightX();
                                    nxm.directMove(currightX-nxm.getWidth()/2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde=currightX-nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }


                                }else if(ntyp==3){
                                    int curri1px=curML.getRightX();
                                    nxm.directMove(curri1px);
                                }
                            }

                        }



                    }

                    bringToFront4GuoDu();


                }
            }
        }
        // dur may have been raised or lowered by guoduDur above. The early returns skip both the
        // total and the callback.
        durTolal+=dur;
        if(mOnMoveDragCb!=null)
            mOnMoveDragCb.totalTimeChange(durTolal);
    }

    /**
     * Shifts ml and every item before it by the same xsilde. Recursion depth equals the number of
     * predecessors.
     */
    public void slidepre(MoveLayout ml,int xsilde){
        if(ml!=null){
            ml.slidepro(xsilde);
            MoveLayout preMl=ml.getPreML();
            if(preMl!=null){
                slidepre(preMl, xsilde);
            }
        }
    }
    /**
     * Shifts ml and every item after it by xslid. Recursion depth equals the length of the chain
     * from ml onward.
     */
    public void slideafter(MoveLayout ml,int xslid){
        if(ml!=null){
            ml.slidepro(xslid);
            MoveLayout nextML=ml.getNextML();
            if(nextML!=null){
                slideafter(nextML,xslid);
            }
        }
    }

    /**
     * Raises types 2 and 3 in list order, so every marker ends above all other children and the
     * last one in mMoveLayoutList is topmost.
     */
    public void bringToFront4GuoDu() {
        if(mMoveLayoutList.size()>0) {//先将有重叠的转到最上面来
            for (MoveLayout ml : mMoveLayoutList) {
                if(ml.getmFileType()==2||ml.getmFileType()==3){
                    //如果当前是过度图标
                    ml.bringToFront();
                }
            }
        }
    }

    /**
     * Walks forward past items other than types 0 and 1 and returns null when no media item
     * follows. ml must not be null.
     */
    public MoveLayout getNextRealMl(MoveLayout ml){
        if(ml.getNextML()==null)
            return null;
        if(ml.getNextML().getmFileType()==0||ml.getNextML().getmFileType()==1){
            return ml.getNextML();
        }else{
            return getNextRealMl(ml.getNextML());
        }


    }


}
