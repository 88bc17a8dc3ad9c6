/*
 * Runs a timeline editor as an Android RelativeLayout. Video and picture clips (MoveLayout file
 * types 0 and 1) are linked through pre and next pointers, with type 2 guodu views between them
 * and a type 3 add view at the end, while TopViewContainer overlays of types 11, 12, 13, 15 and 16
 * sit above them in topViewList. The horizontal centre, mSelfViewWidth / 2, is the playhead:
 * touches, flings and playback shift layouts and overlays together, and times come from where the
 * centre falls along their pixel span. durTolal holds the total time and is pushed, with the
 * current time and the selection, to the OnMoveDragViewCB host. Native thumbnail callbacks arrive
 * through PicGetListener and reach views only via mHandler, and every ACTION_UP ends with
 * freshProjectBean writing a ProjectBean snapshot through ProjectProc.
 */
package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import com.media.watermarker.R;
import com.media.watermarker.bean.BaseMlBean;
import com.media.watermarker.bean.MosaicContentAttri;
import com.media.watermarker.bean.ProjectBean;
import com.media.watermarker.bean.TextContentAttri;
import com.media.watermarker.bean.TopMlBean;
import com.media.watermarker.data.BaseMlVal;
import com.media.watermarker.data.ProjBaseVal;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 时间轴调整控件
 *
 * Timeline view holding MoveLayout clips and the TopViewContainer items above them. The horizontal
 * midpoint (mSelfViewWidth / 2) is the reference point that clips are aligned to. durTolal is the
 * running total time, and every change to it is pushed to mOnMoveDragCb.
 *
 * Timeline strip of MoveLayout items and TopViewContainer overlays. Items of file type 0 or 1 form
 * a doubly linked chain from firstML to lastML, and curML is the insertion point. mSelfViewWidth
 * is used for centring and edge clamping.
 *
 * Timeline strip of MoveLayout items linked through getPreML and getNextML. Types 0 and 1 are
 * image or video, and 2 and 3 are transition markers. durTolal sums dur from the long addDragView
 * overload and is passed to mOnMoveDragCb.
 *
 * Timeline strip that listens to its clips. The centre line sits at half of mSelfViewWidth, and
 * most methods pick the clip or overlay under it.
 *
 * Timeline container. Clips and transitions (file type 2) are MoveLayouts linked through pre/next
 * pointers and held in mMoveLayoutList in timeline order.
 *
 * Container for the timeline's MoveLayout clips and transitions; mMoveLayoutList is kept in the
 * same order as the clips' chain of previous and next links.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout,
        DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {
    private static final String TAG = "xpro";

    //控件当前宽度
    //拖放view的自身宽度
    private int mSelfViewWidth = 0;
    /**
     * Width and height are read from getWidth and getHeight on every onDraw and stay 0 until the
     * first draw, so any mSelfViewWidth / 2 centre computed before then is 0. The same values are
     * handed to each layout and to new sequence views so they can do their own clamping.
     */
    private int mSelfViewHeight = 0;

    private Context mContext = null;

    //用于维护所有MoveLayout对象
    private List<MoveLayout> mMoveLayoutList = null;


    /**
     * Sentinel far outside any screen coordinate. Extremum scans such as getLeftX4AllMl and
     * getRight4AllMl start from it, and getmlLeftById and getmlRightById return it when no clip
     * has the requested id, so callers compare against it rather than against -1.
     */
    public static final int XPOSNULL = 99999999;	//无限大
    //记录上一次落点的xy值
    private int lastX;
    /**
     * lastX and lastY hold the raw screen coordinates of the previous DOWN or MOVE event. Each
     * MOVE turns them into xdiff and ydiff and then overwrites them, so the diffs are per-event
     * increments, not distances from where the touch started.
     */
    private int lastY;

    /**
     * Obtained lazily on the first touch event that is not blocked, then fed every event. It is
     * recycled and set to null on an ACTION_UP that took the drag path with result 1, and the next
     * event obtains a new one.
     */
    private VelocityTracker mVelocityTracker = null;

    private int lastLeftPos = -9999;

    /**
     * Receives touch events only in the branch of onTouchEvent that does not drag the timeline;
     * its listener turns span changes into VIDEO_PIC_SCALE_MESSAGE posts.
     */
    private ScaleGestureDetector mScaleGestureDetector = null;

    /**
     * Counter handed to setIdentity on every layout this view creates and post-incremented each
     * time, so identities are distinct within one DragView; onDeleteMoveLayout looks layouts up by
     * this value.
     */
    private int mLocalIdentity = 0;

    /**
     * Held while VIDEO_GOT_END_MESSAGE walks the layouts and calls
     * DSMediaNativeHandler.stopGenVideoPicSeq.
     */
    private Lock mLockNativeHandler = new ReentrantLock();

    /**
     * Static record of the DragView that last registered itself with
     * DSMediaNativeHandler.setPicGetListener. onDetachedFromWindow clears the native registration
     * only when this instance is still the one recorded.
     */
    private static DragView sPicListener = null;

    /**
     * Drives inertial scrolling with a Scroller and reposts itself on this view; ACTION_DOWN stops
     * it so a new touch takes over at once.
     */
    private FlingRunnable mFling;
    /**
     * Fling velocity bounds scaled for the display by ViewConfiguration in init; the maximum caps
     * VelocityTracker.computeCurrentVelocity on release.
     */
    private int mMaximumVelocity;
    private int mMinimumVelocity;

    public MoveLayout getCurML() {

        return curML;
    }


    /**
     * False when no clip is current or the current clip has a guodu type above 0, otherwise true.
     * The answer depends only on curML, so resetCurML has to run first if the centre has moved.
     */
    public boolean needSeekToZero() {

        if (curML == null) {
            return false;
        }

        if (curML.getmGuoduType() > 0) {
            return false;
        }

        return true;
    }

    /**
     * 切换到下一个选中显示点 返回下一个视频id, 没有下一个视频时返回-1
     *
     * @return
     */
    public int proNextML() {
        // With no current clip the selection falls back to video type 0 and -1 is returned.
        if (curML == null) {
            curType = 0;
            return -1;
        }
        // The chain alternates clip and type 2 view, so the clip after curML sits two steps ahead.
        // Example: clip A -> type 2 -> clip B with curML = A makes B current and returns B's video
        // id. A type 3 add view, or no node two steps on, means there is no next clip.
        if (curML.getNextML() != null && curML.getNextML().getNextML() != null &&
                (curML.getNextML().getNextML().getmFileType() == 0 ||
                        curML.getNextML().getNextML().getmFileType() == 1)) {
            int id2 = curML.getNextML().getNextML().getVideoId();
            curML = curML.getNextML().getNextML();
            curType = 0;
            return id2;    //下一个视频
        }


        //如果视频已经结束 找下一个类型

        if (topViewList != null) {
            // No next clip: overlays are scanned for any whose right edge lies beyond a running
            // maximum that starts at curML's right edge. Each hit raises the maximum, so after the
            // loop curContainer is the overlay reaching furthest right past the clip. curType
            // follows its type (11 -> 1, 12 -> 2, 13 -> 3, 15 -> 4, 16 -> 5); any other type
            // leaves curType unchanged.
            int tmpRightX = curML.getRightX();
            for (TopViewContainer tmpContainer : topViewList) {
                if (tmpContainer.getRightX() > tmpRightX) {
                    tmpRightX = tmpContainer.getRightX();
                    curContainer = tmpContainer;
                    if (curContainer.getmType() == 11) {
                        curType = 1;
                    } else if (curContainer.getmType() == 12) {
                        curType = 2;
                    } else if (curContainer.getmType() == 13) {
                        curType = 3;
                    } else if (curContainer.getmType() == 15) {
                        curType = 4;
                    } else if (curContainer.getmType() == 16) {
                        curType = 5;
                    }

                    if (curType == 2 || curType == 3 || curType == 4 || curType == 5) {

                        if (mOnMoveDragCb != null) {
                            long totLen = curContainer.getDur();

                            int start = tmpContainer.getLeftX();
                            // Time inside the container at the centre line, by how far the centre
                            // lies between its left edge and tmpRightX, which at this point equals
                            // that container's right edge. mSelfViewWidth / 2 is integer-divided
                            // before the float cast. Example: dur 6000, left 100, right 400,
                            // centre 250 gives 6000 * 150 / 300 = 3000.
                            long tmplong = (long) (totLen * (float) (mSelfViewWidth / 2 - start) / (float) (tmpRightX - start));
                            Log.i("d7", String.format("mDragView.proNextML dur is " + tmplong + "," + totLen + "," + curType + "," + curContainer.getIndex()));
                            // Text containers (curType 2) report through setTextCurTime4FinalText;
                            // filter, mosaic and grain containers use setTextCurTime4FinalEffect
                            // with the same container index and time.
                            if (curType == 2) {
                                mOnMoveDragCb.setTextCurTime4FinalText(curContainer.getIndex(), tmplong);
                            } else {
                                mOnMoveDragCb.setTextCurTime4FinalEffect(curContainer.getIndex(),
                                        tmplong);
                            }

                        }
                    }

                }
            }
        }
        // Reached whenever there is no next clip. -1 is returned even when an overlay was chosen
        // above, so callers read that choice through getCurMediaType and getCurContainer.
        return -1;
    }

    /**
     * Maps the current selection to an id: the video id of curML for curType 0, the container
     * index for curTypes 1 to 5. It returns -1 when the matching reference is null or curType has
     * any other value.
     */
    public int getCurId() {
        if (curType == 0) {
            if (curML == null) {
                return -1;
            } else {
                return curML.getVideoId();
            }
        } else if (curType == 1) {
            if (curContainer == null) {
                return -1;
            } else {
                return curContainer.getIndex();
            }
        } else if (curType == 2 || curType == 3 || curType == 4 || curType == 5) {
            if (curContainer == null) {
                return -1;
            } else {
                return curContainer.getIndex();
            }
        }
        return -1;
    }


    public TopViewContainer getCurContainer() {
        return curContainer;
    }

    /**
     * 获取当前鼠标点中的媒体类型
     *
     * @return
     */
    public int getCurMediaType() {
        return curType;
    }

    /**
     * Registers the host. deleteTopContainerBy, setCurMediaType, freshProjInfo, getBaseMlBean,
     * getTopBeanByContainer and the removal step of deleteByMl dereference it without a null
     * check, so it has to be set before any of those run.
     */
    public void setMoveLayoutViewCb(OnMoveDragViewCB cb) {
        mOnMoveDragCb = cb;
    }

    public OnMoveDragViewCB getMoveLayoutViewCb() {
        return mOnMoveDragCb;
    }

    /**
     * Becomes true once addAddView has created the add view; after init nothing in this class sets
     * it back to false.
     */
    public boolean beInited() {
        return mBeInited;
    }

    /**
     * Minimum height passed to adCutView and addCopyView for the clips they create.
     * addDragViewCore passes it on as the long addDragView overload's volume argument, which
     * reaches adDragViewCore as minHeight.
     */
    private int mMinHeight = 100;
    private int mMinWidth = 1;    //movelayout对应的最低宽度

    private boolean mIsAddDeleteView = false;
    /**
     * Delete-area size pushed to every layout on each onDraw through setDeleteWidthHeight.
     */
    private int DELETE_AREA_WIDTH = 180;
    private int DELETE_AREA_HEIGHT = 90;
    private TextView deleteArea;



    /**
     * Message codes for mHandler: 3 carries a thumbnail or image path for one clip, 4 the end of
     * native thumbnail generation, 5 a frame count in arg1, 6 a pinch scale, 7 the end of a pinch.
     */
    private final int VIDEO_GOT_MESSAGE = 3;
    private final int VIDEO_GOT_END_MESSAGE = 4;
    private final int VIDEO_FRAME_COUNT_MESSAGE = 5;
    private final int VIDEO_PIC_SCALE_MESSAGE = 6;
    private final int VIDEO_PIC_SCALE_END_MESSAGE = 7;


    /**
     * Total timeline duration, in the unit of the clips' getmDur values. It changes in two ways:
     * additively when clips are added, overlaps removed or clips deleted, and by proportion of
     * pixel spans in checkLeftAndRight, refreshCurTimeAndTotalTime, totalTimeChange and overlay
     * deletion. Most changes are followed by mOnMoveDragCb.totalTimeChange.
     */
    private long durTolal = 0;
    private int widthTotal = 0;    //需要根据实际情况调整
    private boolean resetWidthTotal = false;


    /**
     * Overlay containers in insertion order. Lookups by index throughout the class return the
     * first container with that index.
     */
    List<TopViewContainer> topViewList = new ArrayList<>();


    /**
     * 初始化一些配置信息
     * @param context
     */
    public DragView(Context context){
        super(context);
        // Every constructor calls init, which registers this view as the process-wide native
        // picture listener, so the DragView constructed last receives all later thumbnail
        // callbacks.
        init(context,this);
    }
    public DragView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context,this);
    }

    /**
     * Top coordinate of the clip row, recorded when the first clip is added; showSeqMl places
     * reorder squares at this y.
     */
    private int mlTop = 0;
    private OnMoveDragViewCB mOnMoveDragCb = null;

    private boolean mBeInited = false;
    /**
     * Cleared before each drag or fling step and set by onMoveTo after it forwards a move. The
     * host therefore hears at most one onMoveTo per step, even though every layout can report one.
     */
    private boolean mOneTimeUsed = false;

    public DragView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
        init(context,this);
    }

    /**
     * eventCount counts reorder-drag moves. seqMlWithDiff lets the row scroll at an edge only when
     * eventCount / 12 exceeds lastEventCount, so edge scrolling happens at most once per twelve
     * move events.
     */
    private int eventCount = 0;
    private int lastEventCount = 0;
    /**
     * When true, onTouchEvent passes events to the superclass and consumes them without moving
     * anything.
     */
    private boolean beCloseTouch = false;
    // 单击还是双击
    private boolean beDoubleClicked = false;

    /**
     * forceScale is handed to each layout's onTouchEventFromOut and cleared after every drag step;
     * forbiddenMove makes onTouchEvent skip dragging. ACTION_DOWN resets both.
     */
    boolean forceScale = false;
    boolean forbiddenMove = false;

    private void init(Context context, DragView dv) {
        mContext = context;
        mMoveLayoutList = new ArrayList<MoveLayout>();

        curML = null;

        mBeInited = false;
        // setPicGetListener holds a single listener, so registering here replaces any earlier
        // DragView. sPicListener records the owner so that onDetachedFromWindow unregisters only
        // itself.
        DSMediaNativeHandler.setPicGetListener(this);
        sPicListener = this;
        mScaleGestureDetector = new ScaleGestureDetector(mContext,new ScaleGestureListener());
        mMaximumVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
        // The fling helper needs a Context for its Scroller; it is created once and reused for
        // every fling.
        mFling = new FlingRunnable(mContext);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing on detach stops native callbacks from reaching a view that is no longer
        // attached; a view registered later keeps its registration.
        if (sPicListener == this) {
            DSMediaNativeHandler.setPicGetListener(null);
            sPicListener = null;
        }
    }

    /**
     * Gate shared by editButtonPress, guoDuStatusChange and the show*EditSecond methods. A show
     * request sets it, and while it is set a hide request is dropped, so the first show during a
     * gesture is not undone by another layout's hide. ACTION_DOWN clears it, and
     * setStatusChangeOnceUse sets it directly.
     */
    boolean statusChangeOnceUse = false;
    /**
     * 1 from ACTION_DOWN until a move of more than 3 pixels. It marks a press that has not
     * dragged, which both the 500 ms long press and touchUpNomove on release rely on.
     */
    private int onlydown = 0;

    /**
     * True while the reorder (sequence) view is active; startTime is the ACTION_DOWN time used to
     * measure the long press that turns it on.
     */
    private boolean switchToSeqView = false;
    private long startTime = 0;

    /**
     * curMoveIndex holds the video id of the clip being reordered, or -1 if the press was on no
     * clip. curIndexFinalSeq holds the slot index seqMlWithDiff last computed; ACTION_UP passes
     * both to backToNormalView.
     */
    private int curMoveIndex = -1;
    private int curIndexFinalSeq = -1;

    /**
     * Next filter index for type 2 views. addguoduView and addFirstProjMl take it and increment
     * it; addCopyView and adCutView increment it after renumbering the existing indexes.
     */
    private int mGdIndex = 0;
    /**
     * Single hidden full-width layout of file type 4, created by addScaleView. It is shown during
     * a pinch to preview scaling and hidden again by showAllMoveLayout.
     */
    MoveLayout mScaleView = null;




    /**
     * Audio container being recorded. addTopViewTemp builds it, slide4RecordAudio widens it, and
     * only addRecordContainerView adds it to topViewList, after which this field is cleared.
     */
    private TopViewContainer tmpContainer4Audio = null;

    /**
     * Holds -1, 0 or 1. Only 1 blocks moveTo.
     */
    //1表示移动到右边界
    private int rightTouchNum = 0;
    private boolean needRefreshTextDot = false;
    private TextView ftimeText = null;
    private int fgop = 0;
    private int fcount = 0;
    private RelativeLayout ftimeInchView = null;

    // 处理native回调的图片、帧数以及缩放消息
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A Handler built with no Looper argument binds to the Looper of the thread running
            // the constructor, normally the main thread, so native callbacks from other threads
            // reach views only through these messages.
            if (mMoveLayoutList == null) {
                return;
            }
            // A message without a video id uses -1, which matches only layouts whose id is -1.
            int videoId = msg.getData().getInt("videoid", -1);
            int cnt = mMoveLayoutList.size();
            // Thumbnail or image for one clip: only the first layout with the video id is updated,
            // then handling stops. File type 1 adds a frame picture, scaled when the bundle
            // carries a scale other than -1 (from picGotten). File type 0 adds the image from
            // picPath (from imagePicGotten).
            if (msg.what == VIDEO_GOT_MESSAGE) {
                for (int i = 0; i < cnt; i++) {
                    MoveLayout ml = mMoveLayoutList.get(i);
                    if (ml.getVideoId() != videoId) {
                        continue;
                    }
                    int fileType = ml.getmFileType();
                    int picScale = msg.getData().getInt("scale", -1);
                    if (fileType == 1) {
                        if (picScale == -1) {
                            ml.addPicView(msg.getData().getInt("rotate"),
                                    msg.getData().getInt("picFileindex"));
                        } else {
                            ml.addScalePicView(msg.getData().getInt("rotate"),
                                    msg.getData().getInt("picFileindex"), picScale);
                        }
                    } else if (fileType == 0) {
                        ml.addImagePicView(msg.getData().getString("picPath"));
                    }
                    return;
                }
            } else if (msg.what == VIDEO_GOT_END_MESSAGE) {
                // End of thumbnail generation. The native handle travels under the "handler" key,
                // and stopGenVideoPicSeq is called once for each layout whose id matches, under
                // mLockNativeHandler. A handle of 0 is never passed to the native call.
                mLockNativeHandler.lock();
                for (int i = 0; i < cnt; i++) {
                    int mlVideoId = mMoveLayoutList.get(i).getVideoId();
                    int nativeHandle = msg.getData().getInt("handler", 0);
                    msg.getData().getInt("scale", -1);
                    if (mlVideoId == videoId && nativeHandle != 0) {
                        DSMediaNativeHandler.stopGenVideoPicSeq(nativeHandle);
                    }
                }
                mLockNativeHandler.unlock();
            } else if (msg.what == VIDEO_FRAME_COUNT_MESSAGE) {
                for (int i = 0; i < cnt; i++) {
                    if (mMoveLayoutList.get(i).getVideoId() == videoId) {
                        mMoveLayoutList.get(i).setFrameCount(msg.arg1);
                    }
                }
            } else if (msg.what == VIDEO_PIC_SCALE_MESSAGE) {
                // Pinch scale: ignored on an empty list or for a scale of 0 or less. scalePic
                // removes older pending scale messages, so only the latest scale is applied.
                if (cnt > 0) {
                    float scale = msg.getData().getFloat("scale", 1.0f);
                    if (scale > 0.0) {
                        scaleMoveLayout(scale);
                    }
                }
            } else if (msg.what == VIDEO_PIC_SCALE_END_MESSAGE) {
                // End of pinch: layouts become visible again, scaleResult commits the accumulated
                // oriScale, and oriScale resets to 1 for the next gesture.
                showAllMoveLayout();
                scaleResult();
                oriScale = 1.0f;
            }
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is refreshed on every draw and pushed to each layout because layouts clamp and
        // centre themselves against it; this keeps them in step after rotation or resizing.
        mSelfViewWidth = getWidth();
        mSelfViewHeight = getHeight();
        if (mMoveLayoutList == null) {
            return;
        }

        int cnt = mMoveLayoutList.size();
        for (int i = 0; i < cnt; i++) {
            mMoveLayoutList.get(i).setViewWidthHeight(mSelfViewWidth, mSelfViewHeight);
            mMoveLayoutList.get(i).setDeleteWidthHeight(DELETE_AREA_WIDTH, DELETE_AREA_HEIGHT);
        }
    }


    /**
     * Scale value of the previous pinch step. scaleBaseLayout multiplies oriScale by the change
     * since this value and then stores the new one.
     */
    private float lastScale = 1.0f;

    /**
     * Turns pinch span changes into a scale around 1.0 and posts it through scalePic.
     */
    public class ScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        private float scale;
        private float preScale = 1.0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span = detector.getPreviousSpan();
            float curSpan = detector.getCurrentSpan();
            if (curSpan < span) {
                // Both branches equal preScale + (curSpan - span) / 1000. Example: a span going
                // from 400 to 600 with preScale 1 gives 1.2.
                scale = preScale - (span - curSpan) / 1000;
            } else {
                scale = preScale + (curSpan - span) / 1000;
            }

            scalePic(scale);
            // Returning false tells the detector that the event was not handled, so it keeps the
            // previous span from the gesture start; the span change above is therefore cumulative
            // over the gesture, not per event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A new pinch restarts the width factor at 1, and scaleBaseLayout compounds it from
            // there.
            oriScale = 1.0f;
            return true;
        }



        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Keeps the last scale so the next pinch continues from it instead of from 1.
            preScale = scale;
        }
    }

    /**
     * Width factor accumulated during a pinch. scaleBaseLayout clamps it so every clip stays
     * within its minimum and maximum picture widths, and scaleResult applies it when the pinch
     * ends.
     */
    private float oriScale = 1f;


    private ProjectBean curProjBean = null;



    //时间轴总的view
    //时间尺
    private RelativeLayout mTimeInchView = null;
    private boolean mTimeInchViewAdded = false;

    /**
     * curML is both the clip under the centre (set by resetCurML) and the insertion point after
     * which adDragViewCore, addguoduView and the add, cut and copy paths append. firstML and
     * lastML mirror the chain ends, and addMl is the type 3 add view.
     */
    private MoveLayout curML = null;
    private MoveLayout firstML = null;
    private MoveLayout lastML = null;
    private MoveLayout addMl = null;

    /**
     * Overlay chosen by setCurMediaType or proNextML; moveTo moves it directly when moveType is 1
     * to 5.
     */
    private TopViewContainer curContainer = null;
	// kind of track item under the centre line, 0 when a video clip is there or nothing is
    private int curType = 0;



    //检查左右是否紧贴边界
    public void checkLeftAndRight(){
        // Pulls the timeline back into range. If the first clip's left edge is right of the
        // centre, or, when no overlay extends past the clips, the last clip's right edge is left
        // of it, every layout slides by the gap. Overlays are then clamped into the clip span, the
        // filter under the centre is reported, and durTolal is rescaled if any overlay moved.
        if(mMoveLayoutList != null){
            int total = mMoveLayoutList.size();
            int div2 = mSelfViewWidth/2;
            // 1 when an overlay reaches past every clip. The right-edge check is then skipped,
            // because that overlay, not the last clip, marks the end that may sit at the centre.
            int dirGetValue = getRightType();
            int adjust = 0;
            for(int i = 0;i<total;i++){
                if(mMoveLayoutList.get(i).beFirst){
                    if(mMoveLayoutList.get(i).getmFileType() <= 1){
                        int nPos = mMoveLayoutList.get(i).getLeft();
                        if(div2 < nPos){
                            // Example: centre 540, first clip left edge 600 gives adjust -60,
                            // sliding every layout 60 pixels left. The loop breaks at the first
                            // violation in list order.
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
                    // Type 3 add views move through slideAddMl instead of slidepro; every other
                    // layout, type 2 views included, moves through slidepro.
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
            int left = mSelfViewWidth/2;int right = -XPOSNULL;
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

                // Filter under the centre: a type 13 overlay covering the centre with a filter
                // type of 0 or more. -2 is reported when there is none; with several, the last in
                // list order wins.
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
            // Runs only when an overlay was clamped. durTolal becomes the duration of that
            // overlay's getmMl layout scaled from its full width (layout plus both gops) to the
            // current span. Example: dur 10000, full width 500, span 1000 gives 20000.
            if(mlNow != null){
                long durMl = mlNow.getmDur();
                int wholeMlDur = mlNow.getLayoutWidth() + mlNow.getRealRightGop() +
                        mlNow.getRealLeftGop();
                int wholeDurOld = newRight - newLeft;
                Log.d("xpro", "durTolal =," + wholeDurOld + "," + wholeMlDur + "," + durMl);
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
        // Toggles the audio strips of all overlays together. If any overlay currently shows its
        // audio view, all are told downUpAudioView(false), otherwise all get true; an empty list
        // changes nothing.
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
        // Returns 1 when some overlay's right edge lies beyond every clip's right edge (and beyond
        // 0), otherwise 0. onTouchEvent and the fling pass it to the layouts as the type of item
        // that bounds the row on the right.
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
        // Finds another overlay whose left edge is within three quarters of viewWidth of x and
        // clicks it through clickFromOut. It prefers the smallest index above index and otherwise
        // falls back to the smallest index among all nearby ones; 99999 marks none found. Example:
        // index 5 with neighbours 3, 7 and 9 clicks 7; with neighbours 2 and 3 it clicks 2.
        // Returns whether something was clicked.
        int leftX = 0;int index1 = 99999;int index2 = 99999;TopViewContainer tvc1 = null;TopViewContainer tvc2 = null;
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
                    tvc1 = tv;
                    break;
                }
            }

            if(tvc1 != null){
                tvc1.clickFromOut();
                return true;
            }else{
                return false;
            }
        }else if(index2 < 99999){
            for (TopViewContainer tv : topViewList) {
                if(tv.getIndex() == index2){
                    tvc2 = tv;
                    break;
                }
            }

            if(tvc2 != null){
                tvc2.clickFromOut();
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    private void removeMlLayout(int fileId,int fileType){
        // Type 2 views are matched by filter index and types 0 and 1 by video id, each together
        // with the file type; other types never match. The first match loses its sequence child
        // and leaves both mMoveLayoutList and the view tree; its neighbours' pointers are not
        // touched here.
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

    private void deleteByMl(MoveLayout ml,boolean bRemove){
        // Unlinks ml from the chain and closes the gap; with bRemove it also subtracts ml's
        // duration and removes the layout. guoduCount counts the overlaps that disappear. Each
        // overlap's guodu time was subtracted when the overlap was made, so it is added back here
        // and subtracted again together with the clip.
        if(ml != null){
            int guoduCount = 0;
            MoveLayout preML = ml.getPreML();
            MoveLayout pre_preML = null;
            if(preML != null){
                pre_preML = preML.getPreML();
            }
            MoveLayout nextML = ml.getNextML();
            MoveLayout nextCacheMl = ml.getNextRealMl();
            // No clip two steps back, as for the first clip. The type 2 view after ml is removed
            // and the next real clip becomes first. If that clip overlapped ml (its left edge more
            // than 1 pixel before ml's right) while ml had a guodu type, the overlap time returns
            // to durTolal.
            if(pre_preML == null){
                ml.setPreML(null);
                ml.setNextML(null);
                if(nextML != null){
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
                // Middle or last clip: pre_preML is the clip before the type 2 view that precedes
                // ml. An overlap between that clip and ml is undone in durTolal, and both that
                // clip and the type 2 view lose their guodu type.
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

                // A clip follows ml. The preceding type 2 view now links pre_preML to that clip,
                // and the rest of the chain slides left so the clip starts at pre_preML's right
                // edge.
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
                    slideafter(nextCacheMl,pre_preML.getRightX() - nextCacheMl.getLeftXX());
                }else{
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
                // Example: real duration 5000, guodu 2000, one vanished overlap. durTolal first
                // gained 2000 and now loses 7000, a net change of -5000.
                int delDur = ml.getCurMlRealDur();
                if(delDur > 0){
                    durTolal -= (delDur + ml.getmGuoduDur() * guoduCount);
                    mOnMoveDragCb.totalTimeChange(durTolal);
                }

                removeMlLayout(ml.getVideoId(),ml.getmFileType());
            }
        }
    }

    private void insertMlToAim(MoveLayout aimMove,MoveLayout insertMove,MoveLayout backMove){
        // Puts a detached clip back into the chain, after aimMove or at the very front when
        // aimMove is null. backMove is a clip that stays in the chain and is used to realign the
        // whole row afterwards. Both branches end by reporting the moved clip through onMoveTo.
        if(insertMove == null || backMove == null){
            return;
        }

        final int left = mSelfViewWidth / 2;
        if(aimMove == null){//放在最前面
            // Front insert. The clip's right edge is placed on backMove's left edge, and a type 2
            // view as wide as the layout is tall is centred on that joint (height 80 and joint 300
            // give 260 to 340). The row then slides so the moved clip starts one pixel left of the
            // centre.
            int nNextLeft = backMove.getLeftXX();
            insertMove.slidepro(nNextLeft - insertMove.getRightX());
            insertMove.setBeFirst(true);
            backMove.setBeFirst(false);
            insertMove.setNextML(backMove);

            int w = insertMove.getHeight();
            int guoduViewLeft = nNextLeft - w / 2;
            int guoduViewRight = guoduViewLeft + w;
            addguoduView(guoduViewLeft, insertMove.getTop(), guoduViewRight, insertMove.getBottom(), insertMove, 0);

            slideafter(insertMove,left - 1 - (nNextLeft - insertMove.getWidth()));//控制最前面和屏保中点贴近

            int videoId = insertMove.getVideoId();
            int nSP = insertMove.getLeftXX() - insertMove.getRealLeftGop();
            int nEP = insertMove.getLayoutWidth() + insertMove.getRealLeftGop() + insertMove.getRealRightGop();
            onMoveTo(videoId,nSP,nEP,mSelfViewWidth,insertMove.getmFileType(),1,0,insertMove);
        }else{//在后面
            // Insert after aimMove. The clip is linked between aimMove and aimMove's old next, and
            // addguoduView puts a type 2 view between aimMove and the clip, centred on aimMove's
            // right edge. The clip is moved to start at that edge; if the following view is type 2
            // or lower it is centred on the clip's right edge along with the rest of the chain.
            // Finally the row slides from backMove so the moved clip starts one pixel left of the
            // centre.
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

            insertMove.slidepro(aimRight - insertMove.getLeftXX());
            if(nextML != null){
                if(nextML.getmFileType() <= 2){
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
        // Enters reorder mode: the normal row is hidden and clips are laid out as reorder squares.
        // The return value is the video id of the clip under touchX, or -1.
        hideAllMl();
        return showSeqMl(touchX);
    }

    //隐藏顺序编辑视图，显现普通视图
    private void backToNormalView(int videoId,int aimIndex){
        // Leaves reorder mode: hides the squares, applies the reorder (nothing changes for a
        // negative id or index), and shows the normal row again.
        hideSeqMl();
        finalSeqMl(videoId,aimIndex);
        showAllMl();
    }

    //刷新当前刻度和总刻度时间
    public void refreshCurTimeAndTotalTime(){
        // A list of at most one layout holds only the add view, so both times are set to 0.
        if(mMoveLayoutList.size() <= 1){
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.curTimeChange(0L);
            }
            durTolal = 0;
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.totalTimeChange(durTolal);
            }
        }else{
            // mlLeft is the leftmost clip edge and mlRight the furthest right edge of clips or
            // overlays. The walk below sums real clip durations and tracks the clips' own span.
            int mlLeft = getLeftX4AllMl();
            int mlRight = getRight4AllMl();
            MoveLayout firstML = getFirstML();
            int nRight = -9999;
            int nLeft = 9999;
            int curDur = 0;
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
                    // Adjacent clips that overlap share a guodu period, so its duration is removed
                    // once. Example: clips of 5000 and 6000 overlapping with guodu 2000 give 9000.
                    if (firstML.getmGuoduType() > 0 && firstML.getRightX() > nextCacheML.getLeftXX()) {
                        curDur -= firstML.getmGuoduDur();
                    }
                }
                firstML = nextCacheML;
            }

            int wholeAim = mlRight - mlLeft;
            int wholeDur = nRight - nLeft;

            // durTolal is replaced only when overlays extend beyond the clips, by the clip time
            // scaled to the full span. Example: 10000 over a clip span of 500 pixels with a full
            // span of 600 gives 12000. Otherwise durTolal and the current time are left as they
            // are.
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

    private void finalSeqMl(int videoId,int aimIndex){
        // A negative id or index (no clip under the long press, or no slot computed) leaves the
        // order untouched.
        if(aimIndex < 0 || videoId < 0){
            return;
        }
        int mlLeft = getLeftX4AllMl();
        // Stores each top container's offset from the leftmost clip so that it can be restored
        // after the reorder.
        for (TopViewContainer tv : topViewList) {
            tv.setGopToLeft(tv.getLeftX() - mlLeft);
        }
        int div2 = mSelfViewWidth / 2;
        MoveLayout moveNow = null;
        MoveLayout moveSpceeial = null;
        MoveLayout moveLeftMost = null;
        // Leftmost clip by getLeftX. Because the scan starts at 9999, clips with a left edge at or
        // beyond 9999 are not considered.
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
            // The anchor used for realignment has to stay in the chain. When the moved clip is
            // itself the leftmost one it will be detached, so the next clip is used instead; with
            // no other clip the method returns.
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
            // specialIn is the moved clip's current position, counting clips along the chain from
            // the leftmost.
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

            if(aimIndex != specialIn){
                // Moving right: the clip now at aimIndex, counting the moved clip itself, is the
                // one to insert after. Example: A B C D with B moved from 1 to 3 picks D and gives
                // A C D B.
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
                    // Moving left: the clip goes after the clip at aimIndex - 1. For aimIndex 0 no
                    // clip matches, moveAim stays null and the clip goes to the front. Example: A
                    // B C D with C moved to 0 gives C A B D; D moved to 1 goes after A, giving A D
                    // B C.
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

            // Overlays return to their saved offsets from the new leftmost clip. durTolal is not
            // recomputed, only sent again.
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

    /**
     * Hides clips, overlays and the ruler, and tells the host to hide its status controls, while
     * the reorder view is shown.
     */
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

        if(mOnMoveDragCb != null){
            mOnMoveDragCb.controlStatusViewShow(false);
        }
    }

    /**
     * Reverse of hideAllMl, used when leaving reorder mode.
     */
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

    private int showSeqMl(int touchX){
        // Builds the reorder row. Each clip's sequence child is placed at x = slot * selfW, where
        // selfW is the leftmost clip's height so the children are squares, at the row top mlTop.
        // Clips without a sequence child are skipped and take no slot.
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

                // The touched clip is found from the normal layouts' extents, inclusive at both
                // ends.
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

            // The whole row then shifts so the touched square is centred under the finger.
            // Example: selfW 80, touched clip in slot 2, touchX 300: moveShift = 300 - 40 - 160 =
            // 100, which puts its square at 260 to 340.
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
        // Returns the touched clip's video id, or -1 when the touch was on no clip.
        return moveElse;
    }

    private void hideSeqMl(){
        for (MoveLayout ml : mMoveLayoutList) {
            if(ml != null && ml.mRealChild != null){
                ml.mRealChild.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Handles one move of the dragged square in reorder mode and returns the slot index it now
     * occupies, which becomes curIndexFinalSeq. The other squares are repacked only when the
     * number of squares left of the dragged one changes.
     */
    private int seqMlWithDiff(int xdiff, int ydiff, int vId){
        MoveLayout theTarML = null;
        List<MoveLayout> pMList = new ArrayList<MoveLayout>();
        MoveLayout firstMl = null;
        MoveLayout lastMl = null;
        int tempSeq = -1;
        int minX = 9999;
        int maxX = -9999;
        // firstMl and lastMl are the clips with the smallest and largest left edge in the normal
        // row; pMList collects all clips so its size is the number of slots.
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
            if (vId == ml.getVideoId() && ml.mRealChild != null) {
                theTarML = ml.mRealChild;
                break;
            }
        }

        // Without the dragged square or any clip, -1 is returned, which backToNormalView treats as
        // no reorder.
        if (theTarML == null || firstMl == null || lastMl == null) return tempSeq;
        // leftxcnt counts the other squares left of the dragged one before this move.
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
        // cellWidth is an eighth of the view; moviewidth is the square size, taken from the clip
        // row's height.
        final int moviewidth = firstMl.getHeight();
        MoveLayout first_ml = firstMl.getmRealChild();
        MoveLayout last_ml = lastMl.getmRealChild();
        eventCount++;
        // Left-edge scroll: the dragged square is in the first eighth and moving left by more than
        // 5 pixels, or is within 10 pixels of the edge, while the first square is at x 50 or less.
        // Every other square then moves one square right, at most once per twelve move events.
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
        // The dragged square follows the finger in both x and y.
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
        // A changed count means the square crossed a neighbour. The others are repacked into slots
        // baseX + moviewidth * pos, leaving slot rightxcnt free for the dragged square. Example:
        // squares A B C D with B dragged past C: the count goes from 1 to 2, so A takes slot 0, C
        // slot 1 and D slot 3.
        if(rightxcnt >= 0 && rightxcnt < pMList.size() && leftxcnt != rightxcnt) {
            int baseX;
            // baseX is the first clip's square left edge, unless that clip is the dragged one;
            // then it is derived back from the last clip's square.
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
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch blocked: the superclass still sees the event and it is consumed, but nothing
        // moves.
        if(beCloseTouch){
            super.onTouchEvent(event);
            return true;
        }
        event.getAction();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        // The host sees every event for its seek bar before this view decides anything.
        if(mOnMoveDragCb != null){
            mOnMoveDragCb.adjustSeekBar(event);
        }
        int xdiff = 0;
        final int act = event.getActionMasked();
        switch (act) {
            case MotionEvent.ACTION_DOWN: {
                // A new press stops any fling and resets the per-gesture flags,
                // statusChangeOnceUse included.
                if (mFling != null) {
                    mFling.stop();
                }
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                beDoubleClicked = false;
                forceScale = false;
                forbiddenMove = false;
                statusChangeOnceUse = false;
                switchToSeqView = false;
                onlydown = 1;
                // getRawX is in screen coordinates and getX in this view's coordinates, so they
                // differ whenever the view's left edge is not at screen x 0; only then does the
                // long-press timer for reorder mode start.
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
                // In reorder mode every move drags the square of curMoveIndex and updates the
                // target slot.
                if(switchToSeqView)
                {
                    curIndexFinalSeq = seqMlWithDiff(xdiff,ydiff,curMoveIndex);
                }else {
                    // A move of more than 3 pixels ends the press-without-drag state, which
                    // cancels both the long press and the tap.
                    if (xdiff > 3 || xdiff < -3) {
                        onlydown = 0;
                    }
                    if (event.getRawX() != event.getX()) {
                        // 判断是不是弟弟节点挪位置
                        if (onlydown == 1 && (System.currentTimeMillis() - startTime) > 500) {
                            // A press held over 500 ms without dragging switches to reorder mode;
                            // curMoveIndex becomes the video id under the finger's raw x, or -1.
                            switchToSeqView = true;
                            int index = (int) event.getRawX();
                            index = switchToExchangeView(index);
                            curMoveIndex = index;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Selection is taken from the centre before any release handling, and again after
                // a reorder because the clips moved. Then both times are recomputed, the reorder
                // id cleared and the project saved.
                resetCurML();
                setCurMediaType();
                beDoubleClicked = false;
                if(switchToSeqView){
                    Log.i("xpro", String.format("dragview  ACTION_UP is "+curMoveIndex+","+curIndexFinalSeq));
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
        // Only the add view exists, so there is nothing to drag.
        if (mMoveLayoutList.size() == 1) {
            if (mMoveLayoutList.get(0).getmFileType() == 3) {
                super.onTouchEvent(event);
                return true;
            }
        }
        // Reorder mode consumes events without dragging the row.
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
        // Drag path: playback pauses and mOneTimeUsed resets so this step can report one onMoveTo.
        // On DOWN and UP xdiff is 0, so those events also go through the xdiff >= 0 branch.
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
                // Moving right, or not moving: the first clip moves first because it bounds the
                // row on the left. Its mLeftgot, mRightgot and xleftdiff say whether it hit a
                // bound and what shift remained, and every other layout and overlay then uses that
                // shift so the row stays together.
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
                    // Overlays shift by the limited diff when a bound was hit and by xdiff
                    // otherwise. shiftPro's result marks an overlay under the centre, and the last
                    // such type 13 overlay with a filter type sets the reported filter.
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
                            if(curLockVal && tvc.getmFilterType() >= 0 &&tvc.getmType() == 13){
                                filterType = tvc.getmFilterType();
                            }
                        }
                    }
                    if (mOnMoveDragCb != null){
                        mOnMoveDragCb.setFilterFromMl(filterType);
                    }
                }else {
                    // Moving left: find what ends furthest right. If an overlay reaches past every
                    // clip, that overlay bounds the move instead of the last clip.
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
                            // Only the leading overlay is moved first. moveDiff returning 9999
                            // means no bound was hit; any other value is the shift that all
                            // layouts and the other overlays then use.
                            int tmpChangeDiff = tvc.moveDiff(xdiff);
                            if(tmpChangeDiff != 9999)
                            {
                                topGoted = true;
                                curIgnoreDsiff = tmpChangeDiff;
                            }
                            break;
                        }

                        for (int i = 0; i < mlCount; i++) {
                            // Every layout, first and last clips included, receives the overlay's
                            // bound flag as its right-bound flag and flTopViewed 1 as the
                            // right-bound type.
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
                        // No overlay leads: the last clip moves first and bounds the move,
                        // mirroring the right-moving branch.
                        result = 1;
                        int curIgnoreDiff2 = 0;
                        for (int i = 0; i < mlCount; i++) {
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
                forceScale = false;
                // The ruler follows the first layout's left edge, and its right margin keeps its
                // width. Example: view 1080, ruler 2000 wide, left -300 gives a right margin of
                // 1080 - 1700 = -620.
                if (mTimeInchView != null) {
                    for (int i = 0; i < mlCount; i++) {
                        if (mMoveLayoutList.get(i).beFirst) {
                            int curLeftX = mMoveLayoutList.get(i).getLeftXX();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                            layoutParams.setMargins(curLeftX, 0, mSelfViewWidth - (layoutParams.width + curLeftX), 0);
                            mTimeInchView.setLayoutParams(layoutParams);
                        }
                    }
                }
                // A release re-evaluates the overlays' audio strips.
                if(event.getActionMasked() == MotionEvent.ACTION_UP){
                    upMovelayout();
                }
            } else {
                result = 1;
            }
        } else {
            // Otherwise the event feeds the pinch detector, and result 0 marks that no drag
            // happened.
            mScaleGestureDetector.onTouchEvent(event);
            result = 0;
        }
        // 单击
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Tap: the press never moved more than 3 pixels and no show callback claimed the
            // gesture.
            if(!statusChangeOnceUse && onlydown == 1 && mOnMoveDragCb != null) {
                this.mOnMoveDragCb.touchUpNomove();
            }
        }
        if(event.getActionMasked() == MotionEvent.ACTION_UP && result == 1){
            // On a release that dragged, with raw and view x equal, the tracker is recycled after
            // the velocity is computed, so the next gesture obtains a fresh one, and a layout pass
            // is requested.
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
        return true;
    }

    public void hideTopViewList(int curIgnoreId){
        // Applies hideView(curIgnoreId, true) to every overlay, then re-evaluates the audio
        // strips.
        if(topViewList == null) return;
        for (TopViewContainer tvc: topViewList) {
            tvc.hideView(curIgnoreId,true);
        }
        upMovelayout();
    }

    public void setCanGopSeek(boolean flag){
        // setCanGopSeek and forbidenGopSeek touch only video and picture clips; setGuoduStatus
        // below touches only type 2 views.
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
     * True when the overlay with curIndex covers the centre: its left edge strictly before the
     * centre and left + width at or after it. An unknown index leaves both edges at 0, which gives
     * false whenever the centre is above 0.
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

    /**
     * Applies hideView(curGotId, false) to every overlay, re-evaluates the audio strips and raises
     * the overlay with that index through upViewFromOut.
     */
    public void showCurTopView(int curGotId){
        if(topViewList == null) return;
        TopViewContainer curTvc = null;
        for (TopViewContainer tvc: topViewList) {
            tvc.hideView(curGotId,false);
            if(tvc.getIndex() == curGotId)
                curTvc = tvc;
        }
        upMovelayout();
        if(curTvc != null) {
            curTvc.upViewFromOut();
        }
    }

    public void setHandlerAndCacheById(int movieId, int handlerId, String pic_dir, int cacheNum, String sourceKey) {
        if (mMoveLayoutList == null) return;
        int mlCount = mMoveLayoutList.size();
        // The scale of the first clip in list order is reused so a newly attached clip is drawn at
        // the zoom already in use; without clips it is 1.
        float curScale = 1.0f;
        for (int i = 0; i < mlCount; i++) {
            if (mMoveLayoutList.get(i).getmFileType() == 0 || mMoveLayoutList.get(i).getmFileType() == 1) {
                curScale = mMoveLayoutList.get(i).getCurScale();
                break;
            }
        }
        // Only the first layout with movieId is updated, and this loop does not filter by file
        // type.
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


    /**
     * Arguments pass by position into the long addDragView. type, inputWidth, pos and curViewId
     * become left, top, right and bottom; isFirst becomes isMirror; totalLen becomes brightness,
     * stored as the video id; height becomes seepd, the picture count; mMinWidth and mMinHeight
     * become rotation and volume, the minimum sizes; minWidth becomes sourceStartTime, the file
     * type; isMute becomes isGuodu; duration and curVolumeRatio become dur and guoduType.
     */
    public void addDragViewCore(int type, int inputWidth, int pos, int curViewId, boolean isFirst, int totalLen,int height,
                            int minWidth,boolean isMute,long duration,int curVolumeRatio) {
        addDragView(type, inputWidth, pos, curViewId, isFirst, totalLen,height, mMinWidth, this.mMinHeight,minWidth,isMute, duration, curVolumeRatio);
    }

    // container type 15: mosaic
    public int getCurMosaicShapeType(int index){
        // Mosaic shape of the type 15 overlay with this index, or 0 when none matches; the setters
        // below update only the first match.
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
        // Grain type of the type 16 overlay with this index, or 0 when none matches.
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

    public void setShowStatus(int index, boolean show){
        for (TopViewContainer tc : topViewList) {
            // Unlike the setters above, every overlay with the index is updated.
            if (tc.getIndex() == index){
                tc.setShowStatus(show);
            }
        }
    }

	private void addguoduView(int left,int top,int right,int bottom,MoveLayout preML, int guoduType){

        // Creates a type 2 view and links it directly after preML, taking over preML's last flag.
        // It becomes curML, so the next adDragViewCore call inserts its clip right after this
        // view.
        MoveLayout tempML = new MoveLayout(mContext);

        tempML.setClickable(true);
        tempML.setoriTop(top);
        // transition view is a square with the row's height
        int tmpW = bottom - top;
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(tmpW,tmpW);

        rl.setMargins(left, top, 0, 0);
        // rightMargin completes the horizontal placement in the parent. Example: view 1080, left
        // 500, size 80 gives a right margin of 500.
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
        // Each new view takes the next filter index, so indexes follow creation order.
        tempML.setmGuoduFilterIndex(mGdIndex++);
        tempML.setmGuoduType(guoduType);
        tempML.setOnMoveChangeCb(this);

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

    public void addAddInterface(int left,int top,int bottom ){
        // With a current layout the add view starts at its right edge and is as wide as the row is
        // tall; without one it starts at left and has no predecessor.
        if(curML != null){
            addAddView(curML.getRightX(), top, curML.getRightX() + bottom - top, bottom,curML,true);
        }else{
            addAddView(left, top, left + bottom - top, bottom,null,false);
        }
    }

    private void addScaleView(int left,int top,int right,int bottom){
        // Created once; later calls return at once. The view spans the full width from x 0 and
        // starts hidden.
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

    public void addSeqView(MoveLayout parentML ,int left,int top,int right,int bottom){

        // Creates the hidden type 100 square used in reorder mode and links it both ways with its
        // clip through mRealChild and mRealParent. Minimum sizes are 0 so any square size is kept.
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
        return (int) (spValue * fontScale + 0.5f);
    }

    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    // container type 13: filter
    public void setFilterTypeByContainerIndex(int index ,int filterType ){
        // Updates every type 13 overlay with the index and reports the filter once per match.
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 13))){
                tc.setmFilterType(filterType);
                if(mOnMoveDragCb != null){
                    mOnMoveDragCb.setFilterFromMl(filterType);
                }
            }
        }
    }
    /**
     * -1 when no type 13 overlay has the index.
     */
    public int getFilterTypeByContainerIndex(int index){
        for (TopViewContainer tc : topViewList) {
            if ( (tc.getIndex() == index) && ((tc.getmType() == 13))){
                return tc.getmFilterType();
            }
        }
        return -1;
    }

    public void deleleAllTopContainers(){
        // Deletes each overlay's views and then empties the list; if a lookup by index fails it
        // returns before the list is cleared.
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
        // The host is told first, according to type (grain hidden, audio released, filter cleared
        // with -2); then the views are deleted and the overlay leaves the list.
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

    TopViewContainer getTopViewByIndex(int pressViewIndex){
        for (TopViewContainer tc : topViewList) {
            if(tc.getIndex() == pressViewIndex){
                return tc;
            }
        }
        return null;
    }

    public boolean cutTopView(int pressViewIndex,int top,int bottom,int halfHeight,int index1,int index2){

        TopViewContainer tvc = getTopViewByIndex(pressViewIndex);

        if(tvc == null){
            return false;
        }
        //需要验证当前情况是否适合剪切
        int cutIndex = mSelfViewWidth/2;
        int curLeft = tvc.getLeftX();
        int curRight = tvc.getRightX();
        // The centre has to lie strictly inside the overlay, otherwise nothing is cut and false is
        // returned.
        if(cutIndex <= curLeft || curLeft >= curRight || cutIndex >= curRight){
            return false;
        }

        int mType = tvc.getmType();
        long dur = tvc.getDur();
        String path = tvc.getAudioPath();

        int leftGop = tvc.getLeftGop();
        int rightGop = tvc.getRightGop();

        TopViewContainer tempTVC = new TopViewContainer();
        // Left piece: from curLeft to the centre with id index1. Its right gop grows by the width
        // cut off, so the same audio range maps onto the smaller view. Example: overlay 100 to
        // 500, centre 300, gops 0: the left piece gets right gop 200 and the right piece left gop
        // 200. Both pieces keep the full dur and the path.
        tempTVC.addTopView(curLeft, top, cutIndex, bottom, halfHeight, index1, mType, dur, DragView.this, mContext, mSelfViewWidth, path, leftGop, (rightGop + (curRight - cutIndex)),tvc.getmAsset());
        tempTVC.downUpAudioView(true);
        topViewList.add(tempTVC);

        if(mOnMoveDragCb != null) {
            // Each piece gets its own audio handler from the host.
            mOnMoveDragCb.startAudioHandler(path, index1, tvc.getmAsset(), dur);
        }

        tempTVC = new TopViewContainer();
        tempTVC.addTopView(cutIndex, top, curRight, bottom, halfHeight, index2, mType, dur, DragView.this, mContext, mSelfViewWidth, path, (leftGop + (cutIndex - curLeft)), rightGop,tvc.getmAsset());
        tempTVC.downUpAudioView(true);
        topViewList.add(tempTVC);

        if(mOnMoveDragCb != null) {
            mOnMoveDragCb.startAudioHandler(path, index2, tvc.getmAsset(), dur);
        }

        // The original overlay is removed only after both pieces exist.
        tvc.deleteView();
        topViewList.remove(tvc);

        return true;
    }

    public void copyAudio(int pressViewIndex,int top,int bottom,int halfHeight,int index2){

        TopViewContainer tvc = getTopViewByIndex(pressViewIndex);

        if(tvc == null){
            return;
        }
        int cutIndex = mSelfViewWidth/2;
        int curLeft = tvc.getLeftX();
        int curRight = tvc.getRightX();
        int mType = tvc.getmType();
        long dur = tvc.getDur();
        String path = tvc.getAudioPath();

        int leftGop = tvc.getLeftGop();
        int rightGop = tvc.getRightGop();

        // place the copy 16px to the right, or to the left if it would pass the end
        TopViewContainer tempTVC;
        // getRight4AllMl includes overlays, so this compares curLeft + 16 with the end of
        // everything. The copy keeps the gops, dur and path of the source, gets index2 and its own
        // audio handler, and durTolal does not change.
        if(getRight4AllMl() > (curLeft + 16)){
            tempTVC = new TopViewContainer();
            tempTVC.addTopView(curLeft+16, top, curRight+16, bottom, halfHeight, index2, mType, dur, DragView.this, mContext, mSelfViewWidth, path, leftGop, rightGop,tvc.getmAsset());
            tempTVC.downUpAudioView(false);
            topViewList.add(tempTVC);
        }else{
            tempTVC = new TopViewContainer();
            tempTVC.addTopView(curLeft-16, top, curRight-16, bottom, halfHeight, index2, mType, dur, DragView.this, mContext, mSelfViewWidth, path, leftGop, rightGop,tvc.getmAsset());
            tempTVC.downUpAudioView(false);
            topViewList.add(tempTVC);
        }

        if(mOnMoveDragCb != null) {
            mOnMoveDragCb.startAudioHandler(path, index2, tvc.getmAsset(), dur);
        }
    }

    public void addTopView(int left, int top,int right, int bottom,int halfHeight,int index,int mType,long dur,String path,boolean isAsset){

        // Taken before the new overlay is added, so the old end does not include the overlay
        // itself.
        int oriX = getRight4AllMl();

        TopViewContainer tempTVC = new TopViewContainer();
        tempTVC.addTopView(left, top, right, bottom, halfHeight, index, mType, dur, DragView.this, mContext, mSelfViewWidth, path, 0,0,isAsset);
        topViewList.add(tempTVC);

        // extend the total duration by the part that sticks out past the current end
        if(right > oriX && (left <= right)  && (dur > 0)){
            // The float cast avoids integer division. Example: dur 10000, left 0, right 400, old
            // end 300 adds 10000 * 100 / 400 = 2500.
            durTolal += ((long)(dur * ((float)(right - oriX)/(right - left))));
            if(mOnMoveDragCb != null){
                mOnMoveDragCb.totalTimeChange(durTolal);
            }
        }

    }

    public void addTopViewTemp(int left, int top,int right, int bottom,int halfHeight,int index,int mType,long dur,String path,boolean isAsset){

        // Builds a container for recording but keeps it out of topViewList; rightTouchNum -1 arms
        // moveTo to detect reaching the end.
        getRight4AllMl();

        TopViewContainer tempTVC = new TopViewContainer();
        tempTVC.addTopView(left, top, right, bottom, halfHeight, index, mType, dur, DragView.this, mContext, mSelfViewWidth, path, 0,0,isAsset);
        tmpContainer4Audio = tempTVC;
        rightTouchNum = -1;
    }


    /**
     * Right edge of the furthest video or picture clip, ignoring overlays and other types;
     * -XPOSNULL when there are none.
     */
    public int getRight4AllBaseMl()
    {
        Iterator<?> iterator;
        MoveLayout ml;
        int oriX = -XPOSNULL;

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
     * Left edge (getLeftXX) of the leftmost clip of type 0 or 1; XPOSNULL when there are none.
     */
    public int getLeftX4AllMl()
    {
        Iterator<?> iterator;
        MoveLayout ml;
        int oriX = XPOSNULL;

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
     * Furthest right edge of clips of type 0 or 1 and of overlays; -XPOSNULL when both are empty,
     * and XPOSNULL only when the list is null.
     */
    public int getRight4AllMl()
    {
        Iterator<?> iterator;
        MoveLayout ml;
        TopViewContainer tvc;
        int oriX = XPOSNULL;

        if(mMoveLayoutList != null){
            oriX = -XPOSNULL;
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
                // Visibility and clickability change together so a hidden add view cannot be
                // tapped.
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
     * Creates the type 3 add view after preML, marks the view initialised, makes the add view both
     * curML and addMl, and creates the shared scale view. It starts hidden, unclickable and
     * disabled until showAddView.
     */
    private void addAddView(int left,int top,int right,int bottom,MoveLayout preML,boolean haveBefore){
        MoveLayout addML = new MoveLayout(mContext);
        addML.setClickable(true);
        addML.setoriTop(top);
        // the add view is a square with the row's height
        int tmpW = bottom - top;
        // An add view that would pass the right edge is pinned against it. Example: view 1080,
        // left 1050, size 80 places it at 1000 with right margin 0.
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

        addScaleView(0, top, mSelfViewWidth, bottom);

        addML.setVisibility(INVISIBLE);
        addML.setClickable(false);
        addML.setEnabled(false);
    }

    /**
     * Creates a clip layout with minimum sizes enforced, a guodu duration of 2000 and the given
     * guodu type, and inserts it after curML, which must not be null. The new layout ends as
     * curML, so successive calls append in order.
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
        // Example: right - left of 40 with minWidth 60 makes the layout 60 wide.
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
            // Otherwise the clip goes after curML and inherits its last flag.
            tempML.setBeFirst(false);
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
            addSeqView(tempML,left,top,left+(bottom - top),top+(bottom - top));
        }

    }

    /**
     * Starts from the layout flagged last and walks back to the front.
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
     * Recursion brings each clip forward from the last back to the first, so the first clip ends
     * on top and each clip is drawn over the one after it where they overlap. Non-clip layouts are
     * passed over without being raised.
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
     * Routed through addDragViewCore, the arguments end up as: left, top, right and bottom
     * unchanged; isMirror as the fixed-size flag; brightness as the video id; seepd as the picture
     * count; rotation as the file type; isGuodu, dur and guoduType unchanged; minimum width and
     * height from mMinWidth and mMinHeight.
     */
    public void addDragView(int left, int top, int right, int bottom, boolean isMirror, int brightness, int seepd, int rotation, boolean isGuodu, long dur, int guoduType){
        addDragViewCore(left, top, right, bottom, isMirror, brightness, seepd, rotation, isGuodu, dur, guoduType);
    }
    /**
     * Appends a clip after curML. As passed on to adDragViewCore, brightness is the video id,
     * seepd the picture count, rotation and volume the minimum width and height, and
     * sourceStartTime the file type. With isGuodu the row slides so the new clip starts at the
     * centre or overlaps into it; without it the clip is placed at curML's right edge. dur, less
     * any overlapped time, is added to durTolal at the end.
     */
    public void addDragView(int left, int top, int right, int bottom, boolean isMirror, int brightness, int seepd, int rotation, int volume, int sourceStartTime, boolean isGuodu, long dur, int guoduType){


        // Nothing is added without a current layout, which addAddView or an earlier add provides.
        if(curML==null){
            Log.i("xpro",String.format("curML为null，出现异常"));
            return;

        }

        int selfViewWidth=mSelfViewWidth;

        Log.i("xpro",String.format("addDragView is "+curML.getmFileType()));

        if(curML.getmFileType()==3){
            // The current layout is the add view, so this is the first clip. adDragViewCore makes
            // it the only clip followed by the add view, which then slides so its left edge meets
            // the clip's right edge.
            mlTop=top;
            adDragViewCore( left, top, right, bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,   dur, guoduType);
            if(curML.getNextML()!=null){
                MoveLayout nextMl=curML.getNextML();
                int xsilde=curML.getRightX()-nextMl.getLeftX();
                slideafter(nextMl,xsilde);
            }

        }else{



            // gt is the guodu type of the clip being appended to; above 0 means that clip asked to
            // overlap what follows it.
            int gt=curML.getmGuoduType();
            if(isGuodu) {//过度

                // Previous clip without guodu: a type 2 view carrying gt is centred on its right
                // edge, the previous chain slides so that edge lands on the centre, and the new
                // clip starts at the centre.
                if(gt<=0) {//上个媒体无过度设置
                    int gt0= guoduType;
                    int leftGdl=curML.getRightX()-(bottom-top)/2;
                    int rightGdl=leftGdl+bottom-top;
                    int xbodyl=selfViewWidth/2;
                    // Example: centre 540 and previous right edge 700 give xslid -160.
                    int xslid=xbodyl-curML.getRightX();
                    int xgdheight=curML.getHeight();
                    addguoduView(leftGdl, top, rightGdl, bottom, curML,gt);


                    slidepre(curML,xslid);
                    adDragViewCore(xbodyl, top, xbodyl + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime, dur,guoduType);
                    // From here curML is the new clip; nmdur is the duration of the clip after it,
                    // if any.
                    int nmdur=curML.getNextRealMlDur();



                    Log.i("xpro",String.format("NextRealDur = "+nmdur+","+curML.getmGuoduDur()));
                    // An overlap with the following view is tried only for a positive requested
                    // type and when the clip after the new one is long enough (1.2 times its
                    // duration above the guodu time).
                    if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())){

                        MoveLayout nxm=curML.getNextML();
                        if(nxm!=null){
                            int ntyp=nxm.getmFileType();
                            if(ntyp==2){
                                int curmd=(int)curML.getmDur();
                                // The new clip is longer than the guodu time. The following type 2
                                // view takes the type and moves onto the clip's end, and the rest
                                // of the chain is pulled left by logw, the guodu time in this
                                // clip's pixels. Example: duration 6000, width 300, guodu 2000
                                // gives logw 100; dur also drops by 2000 because that time is
                                // shared.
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
                                        Log.i("xpro",String.format("dur = "+dur+","+curML.getmGuoduDur()));
                                    }
                                }else{
                                    //不够过度时间
                                    int currightX=curML.getRightX();
                                    // Too short to overlap: the type 2 view is centred on the
                                    // clip's end with type 0, and the rest of the chain abuts that
                                    // end.
                                    nxm.directMove(currightX-nxm.getWidth()/2);
                                    nxm.setmGuoduType(0);
                                    MoveLayout nmlx = nxm.getNextML();
                                    if (nmlx != null) {
                                        int xrsilde=currightX-nmlx.getLeftXX();
                                        slideafter(nmlx, xrsilde);
                                    }


                                }
                            }else if(ntyp==3){
                                // A following add view just moves to the new clip's right edge.
                                int currightX=curML.getRightX();
                                nxm.directMove(currightX);

                            }
                        }
                    }else{
                        // No overlap: the following type 2 view is centred on the new clip's end
                        // and the chain after it abuts that end; its guodu type is left as it was.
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
                    // Type 2 and 3 views are raised so they stay visible over overlapping clips.
                    bringToFront4GuoDu();
                }else{//上个媒体有过度设置
                    // Previous clip has guodu: its visible share of duration, dur * width / full
                    // width, tells whether it is long enough to overlap. Example: dur 10000, width
                    // 300, gops of 100 each gives 6000; with guodu 2000, 6000 * 1.2 exceeds 2000,
                    // so it is not short.
                    int gt0= guoduType;
                    int curwidth=curML.getLayoutWidth();
                    int plg=curML.getRealLeftGop();
                    int prg=curML.getRealRightGop();
                    int xgdheight=curML.getHeight();
                    int tw=plg+curwidth+prg;
                    if(tw<=0||curML.getmDur()<=0){//无效范围
                        return;
                    }
                    float pgRatio=((float)curwidth)/tw;
                    long curraldu=(long)(curML.getmDur()*pgRatio);
                    boolean isbc=curraldu*1.2<=curML.getmGuoduDur();
                    // There is room to overlap and the new clip is over 2000: the new clip starts
                    // gdw pixels before the previous clip's end, gdw being the guodu time at the
                    // previous clip's scale. Example: guodu 2000, dur 10000, full width 500 gives
                    // gdw 100.
                    if(!isbc&&dur>2000) {//过度上个比较空裕

                        //长线缩短处理
                        int nmdur=curML.getNextRealMlDur();
                        // When the clip after the new one is too short to overlap, its share of
                        // guodu time is added back to dur, unless that clip has duration 0.
                        if((nmdur*1.2<=curML.getmGuoduDur())){ //前一个控件过短，视为后一个控件可以与前一个拼接成一个可用控件
                            if(nmdur!=0)//下个控件长度不为0
                                dur+=curML.getmGuoduDur();
                        }

                        //记录插入前的控件
                        MoveLayout oldMl=curML;
                        long gdw=(long)(((float)oldMl.getmGuoduDur())/curML.getmDur()*tw);

                        int leftGdl=curML.getRightX()-xgdheight/2;
                        int rightGdl=leftGdl+bottom-top;
                        addguoduView(leftGdl, top, rightGdl, bottom, curML,gt);
                        // Slide that puts the new clip's left edge, previous end minus gdw, on the
                        // centre: centre + gdw - previous end.
                        int lgr=(int)(selfViewWidth/2+gdw-oldMl.getRightX());//选中控件因上过度位置发生变化需要向谁移动中间位置


                        slidepre(curML,lgr);
                        int newleft=(int)(oldMl.getRightX()-gdw);
                        adDragViewCore( newleft, top, newleft + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,  dur, guoduType);
                        // The previous clip is raised over the new one so the overlapping part
                        // shows the previous clip.
                        oldMl.bringToFront();
                        nmdur=curML.getNextRealMlDur();
                        if(gt0>0&&(nmdur*1.2>curML.getmGuoduDur())){
                            MoveLayout nxm=curML.getNextML();
                            if(nxm!=null){
                                int ntyp=nxm.getmFileType();
                                if(ntyp==2){
                                    int curmd=(int)curML.getmDur();
                                    // Here the new clip has to exceed twice the guodu time before
                                    // the following view takes the overlap.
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
                        // Previous clip too short, or the new duration is 2000 or less: the type 2
                        // view gets type 0 and the new clip abuts the previous one at the centre
                        // without overlapping.
                        int xbodyl=selfViewWidth/2;
                        int xslid=xbodyl-curML.getRightX();
                        int leftGdl=curML.getRightX()-(bottom-top)/2;
                        int rightGdl=leftGdl+bottom-top;
                        addguoduView(leftGdl, top, rightGdl, bottom, curML,0);
                        slidepre(curML,xslid);

                        adDragViewCore(xbodyl, top, xbodyl + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,   dur, guoduType);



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
                // Without isGuodu nothing slides to the centre: the new clip starts at the
                // previous clip's right edge, and the overlap rules follow the branch above.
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
                    // This branch measures the previous clip's width as getRightX - getLeftX,
                    // where the branch above used getLayoutWidth.
                    int xlegpw=curML.getRightX()-curML.getLeftX();
                    int plg=curML.getRealLeftGop();
                    int prg=curML.getRealRightGop();

                    int xwidth=bottom-top;
                    int tw=plg+xlegpw+prg;
                    if(tw<=0||curML.getmDur()<=0) {//无效范围
                        return;
                    }
                    float pgRatio=((float)xlegpw)/tw;
                    long curraldu=(long)(curML.getmDur()*pgRatio);
                    boolean isbc=curraldu*1.2<=curML.getmGuoduDur();
                    // Same overlap test as above, again without sliding to the centre; xwidth, the
                    // row height, centres the type 2 view.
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
                        int newleft=(int)(oldMl.getRightX()-gdw);
                        adDragViewCore( newleft, top, newleft + (right - left), bottom, isMirror, brightness, seepd, rotation, volume, sourceStartTime,  dur, guoduType);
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
        // Reached by every path except the two invalid-range returns; dur has already lost any
        // overlapped guodu time.
        durTolal+=dur;
        if(mOnMoveDragCb!=null)
            mOnMoveDragCb.totalTimeChange(durTolal);
    }

    /**
     * Shifts ml and every predecessor by the same amount; recursion depth equals the number of
     * layouts before ml.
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
     * Shifts ml and every successor, type 2 and add views included, by the same amount.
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

    public void bringToFront4GuoDu() {
        // Type 2 and 3 views are raised in list order so they are drawn over clips.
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
     * Follows next links past type 2, type 3 and any other non-clip views to the next clip of type
     * 0 or 1; null at the end of the chain. ml itself must not be null.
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

	/**
	 * Threshold for moveFlag in onMoveTo: a flag of 1 or more lets an overlapping clip report
	 * guodu progress.
	 */
	private static final int ML_COMMEND_NORMAL = 1;

	private void setCurMediaType() {
		// The first clip whose view bounds cover the centre, both ends inclusive, makes curType 0;
		// overlays are checked only when no clip covers it.
		int timeInchViewPostX = mSelfViewWidth / 2;
		for (MoveLayout moveLayout : mMoveLayoutList) {
			if (moveLayout.getmFileType() <= 1) {
				if (moveLayout.getLeft() <= timeInchViewPostX && (moveLayout.getRight()) >= timeInchViewPostX) {
					curType = 0;
					return;
				}
			}
		}

		for (TopViewContainer container : topViewList) {
			if (container.getLeftX() <= timeInchViewPostX
					&& (container.getRightX()) >= timeInchViewPostX) {
				// Overlay types map to curType 11 -> 1, 12 -> 2, 13 -> 3, 15 -> 4, 16 -> 5. Any
				// other type keeps the previous curType but still becomes curContainer and ends
				// the search.
				if (container.getmType() == 11) {
					curType = 1;
				} else if (container.getmType() == 12) {
					curType = 2;
					Log.i("xpro", String.format("setCurMediaType  " + curType));
				} else if (container.getmType() == 13) {
					curType = 3;
				} else if (container.getmType() == 15) {
					curType = 4;
				} else if (container.getmType() == 16) {
					curType = 5;
				}
				curContainer = container;
				if (curType == 2 || curType == 3 || curType == 4 || curType == 5) {
					long dur = curContainer.getDur();
					// Time inside the overlay at the centre, by proportion. Example: dur 8000,
					// overlay 200 to 600, centre 400 gives 4000. The host must be set, since this
					// call has no null check.
					long htime = (long) ((float) dur * (timeInchViewPostX - container.getLeftX())
							/ (container.getRightX() - container.getLeftX()));
					if (curType == 2) {
						mOnMoveDragCb.setTextCurTime4FinalText(curContainer.getIndex(), htime);
					} else {
						mOnMoveDragCb.setTextCurTime4FinalEffect(curContainer.getIndex(), htime);
					}
				}
				return;
			}
		}
		// Nothing under the centre counts as video type 0.
		curType = 0;
	}

	/*
	 * 确定当前触发的MoveLayout
	 */
	public void resetCurML() {
		// The host is told whether the ruler can show, which needs more than one layout. With only
		// the add view the ruler hides and curML becomes the add view, so the next add starts the
		// chain. Without a host this step is skipped.
		boolean canShowTimeInch = false;
		int tmpPos = -1;
		int tmpSoptWidth = 20000;
		int max_ml = mMoveLayoutList.size();

		if (mOnMoveDragCb != null) {
			if (max_ml > 1) {
				canShowTimeInch = true;
			}
			mOnMoveDragCb.controllViewShowStatus(canShowTimeInch);
			if (mTimeInchView != null && canShowTimeInch == false) {
				mTimeInchView.setVisibility(View.INVISIBLE);
			}
			if (canShowTimeInch == false) {
				curML = addMl;
			}
		}
		if (max_ml <= 0) {
			return;
		}
		// Add views are raised above clips on every reset.
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 3) {
				mMoveLayoutList.get(i).bringToFront();
			}
		}

		int timeInchViewPostX = mSelfViewWidth / 2;
		int curLftX = 0;
		int curRitX = 0;
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 0
					|| mMoveLayoutList.get(i).getmFileType() == 1) {
				curLftX = mMoveLayoutList.get(i).getLeftX();
				curRitX = mMoveLayoutList.get(i).getRightX();
				// The clip covering the centre wins, its right edge excluded, so a shared edge
				// picks the later clip.
				if (timeInchViewPostX >= curLftX && timeInchViewPostX < curRitX) {
					curML = mMoveLayoutList.get(i);
					return;
				}
			}
		}

		// No clip covers the centre: the clip whose left edge is nearest wins. Example: centre 540
		// with clips starting at 100 and 600 gives distances 440 and 60, so the second clip.
		// Distances of 20000 or more are never chosen.
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 0
					|| mMoveLayoutList.get(i).getmFileType() == 1) {
				int distance = Math.abs(mMoveLayoutList.get(i).getLeftX() - timeInchViewPostX);
				if (distance < tmpSoptWidth) {
					tmpSoptWidth = distance;
					tmpPos = i;
				}
			}
		}
		if (tmpPos >= 0) {
			curML = mMoveLayoutList.get(tmpPos);
		}
	}

	public void adjustCurML4EditButton(int videoId) {
		if (videoId < 0) {
			return;
		}
		int timeInchViewPostX = mSelfViewWidth / 2;
		int max_ml = mMoveLayoutList.size();
		int residue;
		for (int i = 0; i < max_ml; i++) {
			MoveLayout ml = mMoveLayoutList.get(i);
			if (ml.getVideoId() == videoId
					&& (ml.getmFileType() == 0 || ml.getmFileType() == 1)) {
				int curLftX = ml.getLeftX();
				int curRitX = ml.getRightX();
				// The clip covering the centre becomes curML. Otherwise every layout slides so the
				// clip's nearer edge lands on the centre, curML stays as it was, and overlays are
				// not moved. Example: left edge 700 and centre 540 give a shift of -160.
				if (timeInchViewPostX >= curLftX && timeInchViewPostX <= curRitX) {
					curML = ml;
				} else if (timeInchViewPostX < curLftX) {
					residue = timeInchViewPostX - curLftX;
					for (int j = 0; j < max_ml; j++) {
						mMoveLayoutList.get(j).slidepro(residue);
					}
				} else if (timeInchViewPostX > curRitX) {
					residue = timeInchViewPostX - curRitX;
					for (int j = 0; j < max_ml; j++) {
						mMoveLayoutList.get(j).slidepro(residue);
					}
				}
				break;
			}
		}

	}

	/**
	 * The argument is compared with each layout's identity from setIdentity, not its video id.
	 * Matching layouts leave the view tree but stay in mMoveLayoutList.
	 */
	@Override
	public void onDeleteMoveLayout(int videoId) {
		int max_ml = mMoveLayoutList.size();
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getIdentity() == videoId) {
				removeView(mMoveLayoutList.get(i));
			}
		}
	}

	private void scalePic(float scale) {
		// Pending scale messages are removed before sending, so a burst of pinch steps collapses
		// to the newest one.
		Message msg = new Message();
		msg.what = VIDEO_PIC_SCALE_MESSAGE;
		Bundle bd = new Bundle();
		bd.putFloat("scale", scale);
		msg.setData(bd);
		if (mHandler != null) {
			mHandler.removeMessages(msg.what);
			mHandler.sendMessage(msg);
		}
	}

	private void scalePicEnd() {
		Message msg = new Message();
		msg.what = VIDEO_PIC_SCALE_END_MESSAGE;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public void imagePicGotten(int videoid, String path) {
		// Image clips: the path goes under picPath with index 0 and no scale key, so the handler
		// takes the image branch for file type 0 layouts.
		Message msg = new Message();
		msg.what = VIDEO_GOT_MESSAGE;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		bd.putInt("picFileindex", 0);
		bd.putInt("rotate", 0);
		bd.putString("picPath", path);
		bd.putInt("mediaType", 0);
		msg.setData(bd);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void picGotten(int videoid, int picFileindex, int rotate, int scale) {
		// May run on a native thread, so it only packs the values and hands them to mHandler.
		Message msg = new Message();
		msg.what = VIDEO_GOT_MESSAGE;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		bd.putInt("picFileindex", picFileindex);
		bd.putInt("rotate", rotate);
		bd.putInt("mediaType", 1);
		bd.putInt("scale", scale);
		msg.setData(bd);
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * picFileindex is carried as the native handle under the "handler" key, and
	 * VIDEO_GOT_END_MESSAGE passes it to stopGenVideoPicSeq.
	 */
	@Override
	public void picGotEnd(int videoid, int picFileindex, int scale) {
		Message msg = new Message();
		msg.what = VIDEO_GOT_END_MESSAGE;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		bd.putInt("picFileindex", 0);
		bd.putInt("rotate", 0);
		bd.putInt("handler", picFileindex);
		bd.putInt("scale", scale);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}// picGotEnd

	/**
	 * Also called directly after a cut or a copy to hand the source's frame count to the new ids.
	 */
	@Override
	public void frameCountGot(int videoid, int frameCount) {
		Message msg = new Message();
		msg.what = VIDEO_FRAME_COUNT_MESSAGE;
		msg.arg1 = frameCount;
		Bundle bd = new Bundle();
		bd.putInt("videoid", videoid);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}// frameCountGot

	/**
	 * True when the span from curX to curX + curWidth covers half of totalWidth, both ends
	 * inclusive. Example: totalWidth 1080, curX 400, width 200 covers 540.
	 */
	private boolean beCurPlayer(int curX, int curWidth, int totalWidth) {
		boolean result = false;
		int timeInchViewPostX = totalWidth / 2;
		if (curX <= timeInchViewPostX && (curWidth + curX) >= timeInchViewPostX) {
			result = true;
		}
		return result;
	}

	/**
	 * Forwards a layout's move to the host at most once per drag step. theLastloop is another clip
	 * under the centre; if it starts left of the reporting layout the call is dropped, so only a
	 * layout that is not to the right of that clip gets through.
	 */
	@Override
	public void onMoveTo(int videoId, int xStart, int width, int totalWidth, int fileType,
			int rightLine, int moveFlag, MoveLayout curML) {
		int mlSize = mMoveLayoutList.size();
		MoveLayout theLastloop = null;
		rightTouchNum = 0;
		// first other video clip that lies under the centre line
		for (int i = 0; i < mlSize; i++) {
			if (mMoveLayoutList.get(i).getVideoId() != videoId
					&& (mMoveLayoutList.get(i).getmFileType() == 0 || mMoveLayoutList.get(i)
							.getmFileType() == 1)
					&& (beCurPlayer(mMoveLayoutList.get(i).getLeftXX(), mMoveLayoutList.get(i)
							.getLayoutWidth(), totalWidth))) {
				theLastloop = mMoveLayoutList.get(i);
				break;
			}
		}
		if (mOnMoveDragCb != null && beCurPlayer(xStart, width, totalWidth) && mOneTimeUsed == false) {
			if (theLastloop != null && theLastloop.getLeft() < curML.getLeft()) {
				return;
			}
			// Current time of the whole timeline, clamped at 0.
			long curpos = getCurTime4All();
			if (curpos <= 0) {
				curpos = 0;
			}
			if (theLastloop != null && moveFlag > 0) {
				int timeInchViewPostX = mSelfViewWidth / 2;
				int tempPostion;
				// Overlap case: the other clip covers the centre and ends after the reporting
				// clip. progress is how far the centre lies into the span from the other clip's
				// left to the reporting clip's right, as a percent; example: 500, 600 and centre
				// 540 give 40. tmpTime is the other clip's own time at the centre, clamped between
				// 0 and its duration.
				if (moveFlag >= ML_COMMEND_NORMAL
						&& theLastloop.getLeft() <= timeInchViewPostX
						&& theLastloop.getRight() > timeInchViewPostX
						&& curML.getRight() < theLastloop.getRight()) {
					int progress = (int) (((float) (timeInchViewPostX - theLastloop.getLeft()) / (float) (curML
							.getRight() - theLastloop.getLeft())) * 100);
					int tmpTime = (int) (theLastloop.getmDur()
							* ((float) (timeInchViewPostX - (theLastloop.getLeft() - theLastloop.getRealLeftGop())) / (theLastloop
									.getRealLeftGop() + theLastloop.getRealRightGop() + theLastloop
									.getLayoutWidth())));

					tempPostion = tmpTime;
					if (tmpTime > theLastloop.getmDur()) {
						tempPostion = (int) theLastloop.getmDur();
					} else if (tmpTime < 0) {
						tempPostion = 0;
					}

					mOnMoveDragCb.onMoveToWithGuoDu(videoId, xStart, width, totalWidth,
							fileType, rightLine, (int) curpos, curML.getmGuoduType(),
							theLastloop.getVideoId(), progress, curML.getmGuoduFilterIndex(),
							tempPostion, curML.getVideoId());
				} else {
					mOnMoveDragCb.onMoveTo(videoId, xStart, width, totalWidth, fileType,
							rightLine, (int) curpos);
				}

			} else {
				mOnMoveDragCb.onMoveTo(videoId, xStart, width, totalWidth, fileType, rightLine,
						(int) curpos);
			}
			// Marks this step as reported; the next drag or fling step clears it.
			mOneTimeUsed = true;
		}
	}

	@Override
	public void onGopSeek(int videoId, int leftFlag, int realTimeWidth, int realGopLeftWidth, int realGopRightWidth,
			long totalDur) {
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.onGopSeek(videoId, leftFlag, realTimeWidth, realGopLeftWidth, realGopRightWidth, totalDur);
		}
	}// onGopSeek


	@Override
	public void shiftPre(MoveLayout correctMoveLayout, int residue) {
		slidepre(correctMoveLayout, residue);
	}

	@Override
	public void shiftAfter(MoveLayout correctMoveLayout, int residue) {
		slideafter(correctMoveLayout, residue);
	}

	@Override
	public void bringToFront4gdandadd() {
		int max_ml = mMoveLayoutList.size();
		for (int i = 0; i < max_ml; i++) {
			if (mMoveLayoutList.get(i).getmFileType() == 2
					|| mMoveLayoutList.get(i).getmFileType() == 3) {
				mMoveLayoutList.get(i).bringToFront();
			}
		}
	}

	@Override
	public void shiftAll(int residue) {
		// Slides every layout, but neither overlays nor the ruler.
		int max_ml = mMoveLayoutList.size();
		for (int i = 0; i < max_ml; i++) {
			mMoveLayoutList.get(i).slidepro(residue);
		}
	}

	@Override
	public void addButtonPress() {
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.addViewPress();
		}
	}

	public void setStatusChangeOnceUse(boolean isOnce) {
		statusChangeOnceUse = isOnce;
	}

	/**
	 * A selecting press always goes through and sets the once-per-gesture gate; a deselecting
	 * press is dropped while the gate is set, so another layout cannot undo the selection within
	 * the same gesture.
	 */
	@Override
	public void editButtonPress(int videoId, boolean beSelect) {
		if (mOnMoveDragCb != null) {
			if (beSelect == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.editButtonPress(videoId, beSelect);
		}
	}

	@Override
	public void totalTimeChange(long dur, MoveLayout ml) {
		// Recomputes durTolal from the layout that changed: its duration scaled from its full
		// width, layout plus gops, to the whole span. Example: dur 8000, full width 400, span 1200
		// gives 24000. The current time is sent even when ml is null.
		int tmp_right = getRight4AllMl();
		int tmp_left = getLeftX4AllMl();
		if (ml != null) {
			long durml = ml.getmDur();
			int width = ml.getLayoutWidth() + ml.getRealRightGop() + ml.getRealLeftGop();
			if (width > 0 && tmp_right - tmp_left > 0) {
				durTolal = (long) ((float) durml * (tmp_right - tmp_left) / width);
				if (mOnMoveDragCb != null) {
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
			}

		}
		long curPos = getCurTime4All();
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.curTimeChange(curPos);
		}
	}

	@Override
	public void guoDuStatusChange(boolean canshow, int guoduType, int guoduFilterIndex) {
		// Same gate as editButtonPress: a show passes and sets statusChangeOnceUse, while a hide
		// is dropped as long as it is set.
		if (mOnMoveDragCb != null) {
			if (canshow == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.guoDuStatusChange(canshow, guoduType, guoduFilterIndex);
		}
	}// guoDuStatusChange

	public void showAudioEditSecond(boolean show, int index) {
		// The show*EditSecond methods below apply the same gate before forwarding to the host.
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showAudioEditSecond(show, index);
		}
	}

	public void showTextEditSecond(boolean show, boolean isAdd, int index) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showTextEditSecond(show, isAdd, index);
		}
	}

	public void showFilterEditSecond(boolean show, int index, int filterType) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showFilterEditSecond(show, index, filterType);
		}
	}

	public void showMosaicEditSecond(boolean show, boolean isAdd, int index) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showMosaicEditSecond(show, isAdd, index);
		}
	}

	public void showGrainEditSecond(boolean show, boolean isAdd, int index) {
		if (mOnMoveDragCb != null) {
			if (show == false) {
				if (statusChangeOnceUse == true) {
					return;
				}
			} else {
				statusChangeOnceUse = true;
			}
			mOnMoveDragCb.showGrainEditSecond(show, isAdd, index);
		}
	}

	@Override
	public void addViewBringToFront() {
		if (mMoveLayoutList != null) {
			for (MoveLayout ml : mMoveLayoutList) {
				if (ml.getmFileType() == 3) {
					ml.bringToFront();
				}
			}
		}
	}// addViewBringToFront

	@Override
	public void singleVideoTotalTimeChange(int index, long totalTime) {
		if (mOnMoveDragCb != null) {
			mOnMoveDragCb.singleVideoTotalTimeChange(index, totalTime);
		}
	}// singleVideoTotalTimeChange

	/**
	 * Snap distances in pixels: an edge closer than 30 is snapped to, and 100 caps the search
	 * window.
	 */
	private static final int GOP_ADSOPB_DISTANCE = 30;
	private static final int GOP_ADSOPB_DISTANCE2 = 100;

	/*
	 * Distance to the nearest edge in the drag direction (negative when dragging left),
	 * or 0 when no edge is close enough to snap to.
	 */
	@Override
	public int getNearestGop(int curPostion, int direction, int leftOrright) {
		// The search window is the distance to the centre when the centre lies ahead in the drag
		// direction, capped at 100, and 100 otherwise. leftOrright 0 searches overlay edges and 1
		// clip edges; any other value returns 0. Example: dragging right from 500, centre 540, an
		// overlay starting at 520: window 40, nearest edge 20, so 20 is returned.
		int returnNum = 0;
		int tmpPostion = 0;
		if (direction > 0) {
			int valueTmp = 0;
			if (mSelfViewWidth / 2 > curPostion) {
				valueTmp = mSelfViewWidth / 2 - curPostion;
				if (valueTmp < GOP_ADSOPB_DISTANCE2) {
					tmpPostion = valueTmp;
				} else {
					tmpPostion = GOP_ADSOPB_DISTANCE2;
				}
			} else {
				tmpPostion = GOP_ADSOPB_DISTANCE2;
			}

			if (leftOrright == 0) {

				for (TopViewContainer container : topViewList) {
					if (curPostion < container.getLeftX()
							&& container.getLeftX() - curPostion < tmpPostion) {
						tmpPostion = container.getLeftX() - curPostion;
					}
					if (curPostion < container.getRightX()
							&& container.getRightX() - curPostion < tmpPostion) {
						tmpPostion = container.getRightX() - curPostion;
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = tmpPostion;
				}
			} else if (leftOrright == 1) {
				if (mMoveLayoutList != null) {
					for (MoveLayout ml : mMoveLayoutList) {
						if (ml.getmFileType() <= 1) {
							if (curPostion < ml.getLeftX()
									&& ml.getLeftX() - curPostion < tmpPostion) {
								tmpPostion = ml.getLeftX() - curPostion;
							}
							if (curPostion < ml.getRightX()
									&& ml.getRightX() - curPostion < tmpPostion) {
								tmpPostion = ml.getRightX() - curPostion;
							}
						}
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = tmpPostion;
				}
			}
		} else if (direction < 0) {
			int valueTmp = 0;
			if (mSelfViewWidth / 2 < curPostion) {
				valueTmp = curPostion - mSelfViewWidth / 2;
				if (valueTmp < GOP_ADSOPB_DISTANCE2) {
					tmpPostion = valueTmp;
				} else {
					tmpPostion = GOP_ADSOPB_DISTANCE2;
				}
			} else {
				tmpPostion = GOP_ADSOPB_DISTANCE2;
			}

			if (leftOrright == 0) {
				for (TopViewContainer container : topViewList) {
					if (curPostion > container.getLeftX()
							&& curPostion - container.getLeftX() < tmpPostion) {
						tmpPostion = curPostion - container.getLeftX();
					}
					if (curPostion > container.getRightX()
							&& curPostion - container.getRightX() < tmpPostion) {
						tmpPostion = curPostion - container.getRightX();
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = 0 - tmpPostion;
				}
			} else if (leftOrright == 1) {
				if (mMoveLayoutList != null) {
					for (MoveLayout ml : mMoveLayoutList) {
						if (ml.getmFileType() <= 1) {
							if (curPostion > ml.getLeftX()
									&& curPostion - ml.getLeftX() < tmpPostion) {
								tmpPostion = curPostion - ml.getLeftX();
							}
							if (curPostion > ml.getRightX()
									&& curPostion - ml.getRightX() < tmpPostion) {
								tmpPostion = curPostion - ml.getRightX();
							}
						}
					}
				}
				if (tmpPostion < GOP_ADSOPB_DISTANCE) {
					returnNum = 0 - tmpPostion;
				}
			}
		}
		return returnNum;
	}// getNearestGop

	/**
	 * Per-picture time of the first clip in list order; 0 without clips.
	 */
	public long getCurTimePerPic() {
		if (mMoveLayoutList != null) {
			int max_ml = mMoveLayoutList.size();
			for (int i = 0; i < max_ml; i++) {
				if (mMoveLayoutList.get(i).getmFileType() == 0
						|| mMoveLayoutList.get(i).getmFileType() == 1) {
					return mMoveLayoutList.get(i).getDurPerPic();
				}
			}
		}
		return 0;
	}

	/**
	 * Playhead time: the centre's position between the start and end of everything, times
	 * durTolal, clamped to 0 and durTolal. The start is the left edge of the layout flagged first
	 * (the last such in list order) and the end includes overlays. Example: start 140, end 1140,
	 * centre 540, durTolal 20000 gives 8000. With no layout flagged first the start stays 0.
	 */
	private long getCurTime4All() {
		int rightX = 0;
		int xRleft = 0;
		if (mMoveLayoutList != null) {
			int max_ml = mMoveLayoutList.size();
			int timeInchViewPostX = mSelfViewWidth / 2;
			for (int i = 0; i < max_ml; i++) {
				if (mMoveLayoutList.get(i).isBeFirst()) {
					xRleft = mMoveLayoutList.get(i).getLeftXX();
				}
			}

			rightX = getRight4AllMl();
			if (rightX > xRleft) {
				if (xRleft >= timeInchViewPostX) {
					return 0;
				}
				if (rightX <= timeInchViewPostX) {
					return durTolal;
				}
				return (long) ((float) (timeInchViewPostX - xRleft) / (rightX - xRleft) * durTolal);
			}
		} else {
			return 0;
		}
		return 0;
	}

    /**
     * Scrolls the timeline for playback. moveType 0 moves by clip id, 1 moves the current overlay,
     * and 2 to 5 move the current text, filter, mosaic or grain overlay over its own duration.
     * Everything else follows the same shift, and the host hears which overlays lie under the
     * centre. Returns the playhead time, or -1 when nothing could move.
     */
    public long moveTo(int id, long curTime, long totalTime, int moveType)
    {
        if(rightTouchNum >= 1)//说明此时已经到了右边界处
        {
            return getCurTime4All();
        }

        // For overlay types the total comes from the current overlay, so the end test below uses
        // its own duration.
        if(curContainer != null && (moveType == 2 || moveType == 3 || moveType == 4 || moveType == 5))
        {
            totalTime = curContainer.getDur();
        }

        // Reaching the end locks scrolling only after addTopViewTemp has set -1, that is while
        // recording.
        if(curTime >= totalTime && rightTouchNum == -1) //表明到达了右边界
        {
            rightTouchNum = 1;
        }

        if(moveType == 0)//表示没有松手(可以是滤镜 文字)
        {
            if(mMoveLayoutList == null)
            {
                return -1;
            }
            int nSizeMl                       = mMoveLayoutList.size();
            int nor                    = 0;
            MoveLayout mlTmp           = null;
            int Gtype                  = 0;
            int tmpCurrRight           = 0;
            int filterIndex            = 0;

            for (int i = 0; i < nSizeMl; i++) {
                if(mMoveLayoutList.get(i).getVideoId() == id)
                {
                    // The clip's Moveto returns the pixel shift needed; every other layout shifts
                    // by it so the chain moves as one.
                    nor = mMoveLayoutList.get(i).Moveto(curTime, totalTime, moveType);
                    Gtype = mMoveLayoutList.get(i).getmGuoduType();
                    mlTmp = getNextRealMl(mMoveLayoutList.get(i));
                    tmpCurrRight = mMoveLayoutList.get(i).getRightX();
                    filterIndex = mMoveLayoutList.get(i).getmGuoduFilterIndex();
                    break;
                }
            }
            for (int i = 0; i < nSizeMl; i++) {
                if(mMoveLayoutList.get(i).getVideoId() != id)
                {
                    mMoveLayoutList.get(i).slidepro(nor);
                }
            }

            // When the clip has a guodu type and the next clip already covers the centre, the host
            // gets the guodu progress: the percent of the way from the next clip's left to this
            // clip's right. Example: 500, 600 and centre 540 give 40.
            if(mlTmp != null && Gtype > 0 && (mlTmp.getmFileType() == 0 || mlTmp.getmFileType() == 1)) //判断过渡类型
            {
                int mcX = mSelfViewWidth/2;
                int tmpFlX = mlTmp.getLeft();
                int tmpNextRx = mlTmp.getRightX();

                if(Gtype >= 1 && tmpFlX <= mcX && tmpNextRx > mcX && tmpCurrRight >= mcX)
                {
                    if(mOnMoveDragCb != null && tmpFlX < tmpCurrRight)
                    {
                        mOnMoveDragCb.setGDTypy(
                                Gtype,
                                mlTmp.getVideoId(),
                                (int)((float)(mcX-tmpFlX)/(tmpCurrRight-tmpFlX)*100),
                                filterIndex);
                    }
                }
            }

            if(mTimeInchView != null)
            {
                for (int i = 0; i < nSizeMl; i++)
                {
                    if(mMoveLayoutList.get(i).beFirst)
                    {
                        int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                        RelativeLayout.LayoutParams lp = (LayoutParams) mTimeInchView.getLayoutParams();
                        lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                        mTimeInchView.setLayoutParams(lp);

                        break;
                    }
                }
            }

            boolean flag = false;
            int tmpTag = -2;
            if(topViewList != null)
            {
                for(TopViewContainer container : topViewList)
                {
                    // Each overlay shifts by the same amount. shiftPro's result says whether it
                    // now covers the centre, which drives audio resume or pause, text, mosaic and
                    // grain visibility, and the filter.
                    flag = container.shiftPro(null, nor);

                    if(container.getmType() == 11)
                    {
                        if(flag)
                        {
                            int tmpindex  = container.getIndex();

                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.resumeAudio(tmpindex);
                            }
                        }
                        else
                        {
                            int tmpindex  = container.getIndex();
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.pauseAudio(tmpindex);
                            }
                        }
                    }
                    else if(container.getmType() == 12) //表明是文字
                    {
                        if(flag)
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showTextStatus(true, false, container.getIndex());
                            }
                        }
                        else
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showTextStatus(false, false, container.getIndex());
                            }
                        }
                    }
                    else if(container.getmType() == 13)
                    {

                        if(flag && container.getmFilterType() >= 0)
                        {
                            tmpTag = container.getmFilterType();
                        }
                    }
                    else if(container.getmType() == 15) //表明是马赛克
                    {
                        if(flag)
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showMosaicStatus(true, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                            }
                        }
                        else
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showMosaicStatus(false, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                            }
                        }
                    }
                    else if(container.getmType() == 16) //表明是粒子效果
                    {
                        if(flag)
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showGrainStatus(true, container.getGrainType(), container.getIndex());
                            }
                        }
                        else
                        {
                            if(mOnMoveDragCb != null)
                            {
                                mOnMoveDragCb.showGrainStatus(false, container.getGrainType(), container.getIndex());
                            }
                        }
                    }
                }
            }

            if(mOnMoveDragCb != null)
            {
                // -2 when no type 13 overlay with a filter covers the centre.
                mOnMoveDragCb.setFilterFromMl(tmpTag);
            }

            return getCurTime4All();
        }
        else if(moveType == 1) //表示松手
        {
            if(curContainer != null)
            {
                // The current overlay moves itself and returns the shift for everything else.
                int nor = curContainer.moveTo(curTime, totalTime);
                // Near the start, at 50 or less, the overlay's audio is resumed.
                if(curTime <= 50)
                {
                    int tmpindex  = curContainer.getIndex();
                    if(mOnMoveDragCb != null)
                    {
                        mOnMoveDragCb.resumeAudio(tmpindex);
                    }
                }

                for(int i = 0; i < mMoveLayoutList.size(); i++)
                {
                    if(mMoveLayoutList.get(i).getVideoId() != id)
                    {
                        mMoveLayoutList.get(i).slidepro(nor);
                    }
                }

                if(mTimeInchView != null)
                {
                    for (int i = 0; i < mMoveLayoutList.size(); i++)
                    {
                        if(mMoveLayoutList.get(i).beFirst)
                        {
                            int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                            lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                            mTimeInchView.setLayoutParams(lp);

                            break;
                        }
                    }
                }

                boolean flag = false;
                if(topViewList != null)
                {
                    // The current overlay is skipped because it already moved; in this branch only
                    // audio and text overlays report status.
                    for(TopViewContainer container : topViewList)
                    {
                        if(curContainer.getIndex() == container.getIndex())
                        {
                            continue;
                        }
                        flag = container.shiftPro(null, nor);
                        if(container.getmType() == 11)
                        {
                            if(flag)
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.resumeAudio(tmpindex);
                                }
                            }
                            else
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.pauseAudio(tmpindex);
                                }
                            }
                        }
                        else if(container.getmType() == 12) //表明是文字
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(true, false, container.getIndex());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(false, false, container.getIndex());
                                }
                            }
                        }
                    }
                }

                return getCurTime4All();
            }
            else
            {
                return -1;
            }
        }
        else if(moveType == 2 || moveType == 3 || moveType == 4 || moveType == 5)//表示松手(文字)
        {
            // Text and effect overlays advance over their own duration rather than totalTime.
            if(curContainer != null)
            {
                long tmpDur = curContainer.getDur();
                int nor = curContainer.moveTo(curTime, tmpDur);
                for(int i = 0; i < mMoveLayoutList.size(); i++)
                {
                    if(mMoveLayoutList.get(i).getVideoId() != id)
                    {
                        mMoveLayoutList.get(i).slidepro(nor);
                    }
                }

                if(mTimeInchView != null)
                {
                    for (int i = 0; i < mMoveLayoutList.size(); i++)
                    {
                        if(mMoveLayoutList.get(i).beFirst)
                        {
                            int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                            lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                            mTimeInchView.setLayoutParams(lp);

                            break;
                        }
                    }
                }

                boolean flag = false;
                if(topViewList != null)
                {
                    for(TopViewContainer container : topViewList)
                    {
                        if(curContainer.getIndex() == container.getIndex())
                        {
                            continue;
                        }
                        flag = container.shiftPro(null, nor);
                        if(container.getmType() == 11)
                        {
                            if(flag)
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.resumeAudio(tmpindex);
                                }
                            }
                            else
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.pauseAudio(tmpindex);
                                }
                            }
                        }
                        else if(container.getmType() == 12) //表明是文字
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(true, false, container.getIndex());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showTextStatus(false, false, container.getIndex());
                                }
                            }
                        }
                        else if(container.getmType() == 15) //表明是马赛克
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showMosaicStatus(true, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showMosaicStatus(false, false, container.getIndex(), container.getShapeType(), container.getInnerType());
                                }
                            }
                        }
                        else if(container.getmType() == 16) //表明是粒子效果
                        {
                            if(flag)
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showGrainStatus(true, container.getGrainType(), container.getIndex());
                                }
                            }
                            else
                            {
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.showGrainStatus(false, container.getGrainType(), container.getIndex());
                                }
                            }
                        }
                    }
                }

                return getCurTime4All();
            }
            else
            {
                return -1;
            }
        }
        else
        {
            return -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    //录制音频的时候切换位置
    public void slide4RecordAudio(int index, int durMs)
    {
        // Grows the temporary recording overlay leftwards from the centre as recording time
        // passes; it acts only once durMs exceeds the overlay's current duration.
        if(tmpContainer4Audio != null)
        {
            long tmpdur = tmpContainer4Audio.getDur();
            if(tmpdur < durMs)
            {
                int leftX = tmpContainer4Audio.getLeftX();
                tmpContainer4Audio.getRightX();
                int heightF = getMeasuredHeight();

                int cuurRedH = heightF/6;

                int totalLen = getMeasuredWidth();

                long curtimePerPic = getCurTimePerPic();
                if(curtimePerPic <= 0)
                {
                    curtimePerPic = 2000;
                }

                // Width follows the thumbnail scale: each curtimePerPic of audio spans cuurRedH, a
                // sixth of the view height, in pixels. Example: durMs 5000, 2000 per picture,
                // height 480: 2.5 * 80 = 200, so the overlay spans centre - 200 to the centre.
                // 2000 is used when no clip reports a per-picture time.
                float fenb = (float)durMs/curtimePerPic;
                int newLeft = totalLen/2 - (int)(fenb*cuurRedH);
                tmpContainer4Audio.gen4Record(newLeft, totalLen/2);

                int tmpOffsetML = newLeft-leftX;

                tmpContainer4Audio.setDur(durMs);

                int totalTime = getRight4AllMl();

                // Only while the timeline ends at or before the centre plus one pixel do layouts
                // and overlays move with the recording, by the same change as the overlay's left
                // edge, so the recorded part stays behind the centre.
                if(totalTime <= (totalLen/2+1))
                {
                    for(int i = 0; i < mMoveLayoutList.size(); i++)
                    {
                        mMoveLayoutList.get(i).slidepro(tmpOffsetML);
                    }

                    if(mTimeInchView != null)
                    {
                        for (int i = 0; i < mMoveLayoutList.size(); i++)
                        {
                            if(mMoveLayoutList.get(i).beFirst)
                            {
                                int tmpMl2Left = mMoveLayoutList.get(i).getLeftXX();

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
                                lp.setMargins(tmpMl2Left, 0, mSelfViewWidth-(lp.width+tmpMl2Left), 0);
                                mTimeInchView.setLayoutParams(lp);

                                break;
                            }
                        }
                    }

                    boolean flag = false;
                    if(topViewList != null)
                    {
                        for(TopViewContainer container : topViewList)
                        {
                            flag = container.shiftPro(null, tmpOffsetML);
                            if(flag)
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.resumeAudio(tmpindex);
                                }
                            }
                            else
                            {
                                int tmpindex  = container.getIndex();
                                if(mOnMoveDragCb != null)
                                {
                                    mOnMoveDragCb.pauseAudio(tmpindex);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    //增加录制音频容器
    public void addRecordContainerView(int trueAddTime)
    {
        // Commits the recording overlay. durTolal grows by the fraction of the overlay that
        // extends past the old end, times trueAddTime. Example: overlay 300 to 700, old end 600,
        // trueAddTime 4000 adds 1000.
        if(tmpContainer4Audio != null)
        {
            // The end is read before the overlay joins the list.
            int totalTime = getRight4AllMl();

            topViewList.add(tmpContainer4Audio);
            rightTouchNum = 0;

            int tmpRight = tmpContainer4Audio.getRightX();
            int tmpLeft  = tmpContainer4Audio.getLeftX();

            if(tmpRight > totalTime && tmpLeft < tmpRight)
            {
                if(trueAddTime > 0)//做个保护
                {
                    int curLen = tmpRight - tmpLeft;
                    float fb = (float)(tmpRight - totalTime)/curLen;
                    durTolal = durTolal + (long)(fb*trueAddTime);

                    if(mOnMoveDragCb != null)
                    {
                        mOnMoveDragCb.totalTimeChange(durTolal);
                    }
                }
            }

            tmpContainer4Audio = null;
        }
    }

    public String getAudioPathById(int id)
    {
        String audioPath = null;
        for(TopViewContainer container : topViewList)
        {
            if(container.getIndex() == id)
            {
                audioPath  = container.getAudioPath();
                break;
            }
        }

        return audioPath;
    }


    /**
     * Duplicates preML as a new clip with id videoId directly after it: first a type 2 view
     * centred on preML's right edge, then the copy with the same width, gops and thumbnails, then
     * the host is told about the new media. preML must not be null. Views after it are not moved
     * here; copyVideo slides them afterwards.
     */
    public void addCopyView(int mlLeftTop, int mlBottom, int videoId, int picCount, int mlMinWidth, int mlMinHeight
            , int type, long mVideoDur, int guoduType, MoveLayout nextML, MoveLayout preML, int curIndex
            , int curGuoduIndex) {
        /******************************** 第一步 插入转场View************************************/
        MoveLayout guoDu_ML = new MoveLayout(mContext);
        guoDu_ML.setClickable(true);
        guoDu_ML.setoriTop(mlLeftTop);
        int mSize = mlBottom - mlLeftTop;
        int mlLeft = preML.getRightX() - mSize / 2;
        int mlRight = mlLeft + mSize;
        guoDu_ML.setClipChildren(true);
        RelativeLayout.LayoutParams mlparams = new RelativeLayout.LayoutParams(
                mSize, mSize);
        mlparams.setMargins(mlLeft, mlLeftTop, 0, 0);
        mlparams.rightMargin = mSelfViewWidth - mlLeft - mSize;
        guoDu_ML.setLayoutParams(mlparams);

        guoDu_ML.addView(LayoutInflater.from(mContext).inflate(R.layout.drag_sub_view, null));

        guoDu_ML.setFixedSize(true);
        guoDu_ML.setOnDeleteMoveLayout(this);
        guoDu_ML.setIdentity(mLocalIdentity++);
        guoDu_ML.setBeFirst(false);
        guoDu_ML.setBeLast(false);
        guoDu_ML.setmFileType(2);

        // The new type 2 view takes the index after the preceding one, and existing type 2 views
        // at or above it move up by one, keeping indexes distinct and in chain order. Example:
        // preceding index 3 gives the new view 4, and old 4 and 5 become 5 and 6.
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
        // Inserted right after preML's list position curIndex; the copy goes at curIndex + 2.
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
            // The copy keeps preML's trimmed range. Start and end times are the gop shares of
            // preML's duration, -1 when that side is untrimmed. Example: gops 50 and 100 with
            // width 350 give a start at 10 percent and an end at 80 percent of the duration.
            totalWidth = preML.getLayoutWidth() + preML.getRealRightGop() + preML.getRealLeftGop();
            realLGop = preML.getRealLeftGop();
            realRGop = preML.getRealRightGop();
            mMl.setRealLeftGop(realLGop);
            mMl.setRealRightGop(realRGop);

            if (totalWidth > 0) {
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
            // Negative margins widen the thumbnail strip past the layout by the gops; with
            // clipChildren set, the trimmed parts stay hidden.
            imLParamsLeft.setMargins(0 - realLGop, 0, 0 - realRGop, 0);//这里注意取反
            RelativeLayout.LayoutParams imLParamsRight = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(1).getLayoutParams();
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
            // Appended at the end, with only the add view or nothing after it: the copy becomes
            // the last clip.
            this.lastML = mMl;
            preML.setBeLast(false);
            mMl.setBeLast(true);
        }
        mMl.setLastML(this.lastML);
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
        // Queues the source's frame count for the new id; the handler delivers it after this
        // method returns, when the copy is already in the list.
        this.frameCountGot(videoId, frameCnt);

        /*******************************************第四步 从老的ml中拷贝缩略图************************************/
        RelativeLayout tmp = (RelativeLayout) mMl.getChildAt(0);
        // Thumbnails are copied only from a sub view with five children: each source ImageView's
        // Drawable is set on a new ImageView sized as a square of the source strip's height.
        if (tmp.getChildCount() == 5) {
            LinearLayout mFromLL = preML.getLinearLayout();
            LinearLayout mTo = (LinearLayout) ((LinearLayout) tmp.getChildAt(0))
                    .findViewById(R.id.add_your_view_here);
            mTo.removeAllViews();
            if ((preML.getLayoutWidth() + preML.getRealLeftGop() + preML.getRealRightGop()) > 0) {
                if (mFromLL != null) {
                    int mCntLimit = mFromLL.getChildCount();
                    LinearLayout.LayoutParams mllp = new LinearLayout.LayoutParams(
                            mFromLL.getHeight(), mFromLL.getHeight());
                    for (int i = 0; i < mCntLimit; i++) {
                        ImageView iv = preML.getImageAtPos(i);
                        if (iv != null) {
                            ImageView newIv = new ImageView(mContext);
                            iv.setDrawingCacheEnabled(true);
                            newIv.setImageDrawable(iv.getDrawable());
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
        // The clip z-order is rebuilt first, then type 2 and 3 views are raised again.
        this.bringToFront4GuoDu();
        /*******************************************第六步 通知添加了新的视频************************************/
        List<MediaBaseInfo> infoList = new ArrayList<MediaBaseInfo>();
        String fileNmb = preML.getFilePath();
        long dur = preML.getmDur();

        // The cache location comes from encrypting the file path, an underscore and the id with
        // AESUtil and passing the result to FileProcessUtil.getCachePath, so each id gets its own
        // cache entry.
        String encryptText = AESUtil.encrypt("YOUR_AES_KEY", fileNmb + "_" + videoId);
        String cacheNmb = FileProcessUtil.getCachePath(getContext(), encryptText);
        MediaBaseInfo mbi = new MediaBaseInfo(fileNmb, dur, type, videoId, cacheNmb, mStartTime, mEndTime);
        infoList.add(mbi);

        if (mOnMoveDragCb != null) {
            mOnMoveDragCb.addNewVideoViewById(infoList, videoId);
        }

        // Picture clips (type 1) get the cache path and image clips pass null. The type and path
        // land in setHandlerAndCacheById's cacheNum and sourceKey positions.
        if (type == 1) {
            this.setHandlerAndCacheById(videoId, 0, mbi.getCachePath(), mbi.getType(), mbi.getPath());
        } else if (type == 0) {
            this.setHandlerAndCacheById(videoId, 0, null, mbi.getType(), mbi.getPath());
        }
    }


    /**
     * Rebuilds a saved project one clip at a time. With preML null the clip starts the chain and
     * durTolal is reset to its duration. Otherwise a type 2 view inheriting preML's guodu type and
     * then the clip are appended, and the add view stays after the new last clip, moved to the
     * right edge.
     */
    public MoveLayout addFirstProjMl(int mlLeft, int mlTop, int mlRight, int mlBottom, int picCount, int mlMinWidth, int mlMinHeight, int type, long mVideoDur, int guoduType, MoveLayout preML,
                                     int leftGop, int rightGop, int vidId, int clipWidth) {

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
            mMl.setRealLeftGop(leftGop);
            mMl.setRealRightGop(rightGop);

            RelativeLayout tmpRL = (RelativeLayout) mMl.getChildAt(0);

            RelativeLayout.LayoutParams imLParamsLeft = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(0).getLayoutParams();
            imLParamsLeft.setMargins(0 - leftGop, 0, 0 - rightGop, 0);//这里注意取反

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
            if (addMl != null) {
                mMl.setNextML(addMl);
                addMl.setPreML(mMl);
                addMl.setNextML(null);
                // The add view is pushed to x = mSelfViewWidth, outside the visible row.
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
            int curStartX = preEndX - mSize / 2;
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
            guoDu_ML.setmGuoduType(preML.getmGuoduType());//沿用前一个ml的过度类型
            guoDu_ML.setOnMoveChangeCb(this);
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
                // Overlap when preML's visible duration exceeds twice its guodu time and the new
                // clip is longer than that time: the new clip starts guoduWidth pixels before
                // preML's end and only dur minus guodu is added. Example: guodu 2000, new dur
                // 8000, full width 400 gives 100 pixels.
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
                    int newSum = clipWidth + leftGop + rightGop;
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
                    Log.i("xpro", String.format("addFirstProjMl1111   is " + clipWidth + "," + leftGop + "," + rightGop + "," + preML.getmGuoduDur() + "," + preML.getmDur()));
                } else {
                    // No overlap: the clip sits flush at preML's end, the type 2 view's guodu type
                    // is cleared, and the whole duration is added.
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
            mMl.setRealLeftGop(leftGop);
            mMl.setRealRightGop(rightGop);

            RelativeLayout tmpRL = (RelativeLayout) mMl.getChildAt(0);
            RelativeLayout.LayoutParams imLParamsLeft = (RelativeLayout.LayoutParams) tmpRL
                    .getChildAt(0).getLayoutParams();
            imLParamsLeft.setMargins(0 - leftGop, 0, 0 - rightGop, 0);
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
            this.lastML = mMl;
            mMl.setFirstML(this.firstML);
            mMl.setLastML(this.lastML);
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

            if (type == 0 || type == 1) {
                // Only video and picture clips get a reorder square.
                this.addSeqView(mMl, mlLeft, mlTop, guoDuRightX, mlTop + mSize);
            }
            return mMl;
        }
    }
    /**
     * Splits oldML at cutX into a left clip with videoId, a type 2 view and a right clip with
     * videoId + 1, inserted at index, index + 1 and index + 2. oldML must not be null; it leaves
     * the view tree at the end, and its list entry is removed by the caller. The host receives
     * both new media with their trimmed ranges.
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

        // The left piece spans from the layout's left edge to the cut, at least minWidth wide.
        int move1Width = cutX - moveLayoutLeft;
        int curLayoutHeight = bottom - moveLayoutTop;//movelayout的有效高度
        if (move1Width < minWidth) {
            move1Width = minWidth ;//实际width
        }
        int move1Height = curLayoutHeight < minHeight ? minHeight : curLayoutHeight;
        lp = new RelativeLayout.LayoutParams(move1Width, move1Height);
        lp.setMargins(moveLayoutLeft, moveLayoutTop, 0, 0);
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
            // The left piece keeps the old left gop, and everything beyond its width becomes its
            // right gop. Example: old layout 100 to 500 with gops 50 and 50 (full 500), cut at
            // 300: the piece is 200 wide with gops 50 and 250, so in at 10 percent and out at 50
            // percent of the duration.
            int realOldLayout = oldML.getLayoutWidth() + oldML.getRealRightGop() + oldML.getRealLeftGop();
            move1Gop = oldML.getRealLeftGop();
            move2Gop = realOldLayout - move1Gop - move1Width;
            moveLayout.setRealLeftGop(move1Gop);
            moveLayout.setRealRightGop(move2Gop);
            if(realOldLayout>0){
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

        // No previous layout: the left piece starts the chain.
        if (preML == null) {
            moveLayout.setBeFirst(true);
            moveLayout.setBeLast(false);
            moveLayout.setPreML(null);
            moveLayout.setNextML(nextML);
            moveLayout.setFirstML(moveLayout);
            if (nextML == null ||nextML.getmFileType() == 3) {
                lastML = moveLayout;
            }
            moveLayout.setLastML(lastML);
            moveLayout.setNextML(nextML);
            if (nextML != null)
                nextML.setPreML(moveLayout);
            firstML = moveLayout;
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

        // The old frame count goes to the left piece's id.
        frameCountGot(videoId, oldML.getFrameCount());
        //生成序列图
        int video1Index = videoId;
        RelativeLayout realChildLayout1 = (RelativeLayout) moveLayout.getChildAt(0);
        // Thumbnails are copied from the old strip, and the first one also seeds a reorder square,
        // so a piece without copied thumbnails gets no square.
        if(realChildLayout1.getChildCount() == 5 ) {
                LinearLayout layoutSrc = oldML.getLinearLayout();
                LinearLayout layoutTar = (LinearLayout) ((LinearLayout)realChildLayout1.getChildAt(0)).findViewById(R.id.add_your_view_here);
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
        int guoduSize = mMoveLayoutList.size();
        // Example: guoduFilterIndex 2 gives the new view 3 and pushes existing 3 and 4 to 4 and 5.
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
        ml2.bringToFront();
        mMoveLayoutList.add(index+1, ml2);

        //layout 2处理
        MoveLayout ml3 = new MoveLayout(mContext);
        ml3.setClickable(true);
        ml3.setMinHeight(minHeight);
        ml3.setMinWidth(minWidth);
        ml3.setoriTop(moveLayoutTop);

        // The right piece spans from the cut to right, at least minWidth wide.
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
            int startAdd = oldML.getLeft();
            int startGop = cutX - startAdd;
            // Its left gop is the old left gop plus the distance from the old left edge to the
            // cut. Continuing the example: 50 + 200 = 250 left and 500 - 250 - 200 = 50 right, so
            // in at 50 percent and out at 90 percent.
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
        video1Index+=1;
        ml3.setVideoId(video1Index);
        ml3.setPicCount(picCount);
        ml3.setOnMoveChangeCb(this);
        ml3.setmGuoduType(guoduType);
        ml3.setmGuoduDur(2000);
        ml3.setmFileType(fileType);
        ml3.setFather(this);
        ml3.setClipChildren(true);
        ml3.setBeFirst(false);
        ml3.setBeLast(false);
        // Nothing but the add view after it: the right piece is the last clip.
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
        adjustMlFloorSeq();
        bringToFront4GuoDu();
        //获取per file 的毫秒数
        List<MediaBaseInfo> baseList = new ArrayList<MediaBaseInfo>();
        {
            String oldFilePath = oldML.getFilePath();
            long outFrame = oldML.getmDur();

            // Each piece gets its own cache path from the old file path plus its id, passed
            // through AESUtil and FileProcessUtil.
            String oldAdd1 = oldFilePath + "_" + videoId;
            String oldAdd1Key = AESUtil.encrypt("AES_KEY_PLACEHOLDER",oldAdd1);
            String oldAdd1Path = FileProcessUtil.getCachePath(getContext(), oldAdd1Key);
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

            // For image clips (type 0) both ids are registered with no cache path and with the
            // second piece's type and path, which equal the first piece's.
            if(fileType == 1 ) {
                setHandlerAndCacheById(videoId, 0, baseInfo1.getCachePath(), baseInfo1.getType(), baseInfo1.getPath());
                setHandlerAndCacheById(video1Index, 0, baseInfo2.getCachePath(), baseInfo2.getType(), baseInfo2.getPath());
            }else if(fileType == 0) {
                setHandlerAndCacheById(videoId, 0, null, baseInfo2.getType(), baseInfo2.getPath());
                setHandlerAndCacheById(video1Index, 0, null, baseInfo2.getType(), baseInfo2.getPath());
            }

        }
        // The old layout and its reorder square leave the view tree.
        if(oldML.getmRealChild()!=null){
            removeView(oldML.getmRealChild());
            oldML.setmRealChild(null);
        }
        removeView(oldML);
        return moveLayout;
    }



    /**
     * Duplicates the clip with this video id directly after it, shifts everything after the
     * original right by its width and adds its duration to durTolal. The return value is false in
     * every case, including after a copy.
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
                if (mFileType == 0 || mFileType == 1) {
                    if(mMoveLayoutList.get(i).getVideoId()== currentPosition){
                        oldML = mMoveLayoutList.get(i);
                        index = i;
                        break;
                    }

                }

            }
        }

       if(oldML==null || mOnMoveDragCb == null){
           return false;
       }
        MoveLayout preML = oldML.getPreML() ;
        MoveLayout nextML = oldML.getNextML() ;
        if(nextML!= null)
            nextML.getNextML();

        int nextShift = oldML.getWidth();
        // The new copy's video id comes from the callback; without one nothing is copied.
        int videoIdMax = mOnMoveDragCb.getVideoIndex();
        int guoduType = oldML.getmGuoduType();
        int preGuoduFilterIndex = -1;
        // Filter index of the type 2 view before the original; addCopyView numbers the new type 2
        // view one above it.
        if(preML !=null && preML.getmFileType() == 2 ){
            preGuoduFilterIndex = preML.getmGuoduFilterIndex();
        }
        int top = oldML.getTop();
        int bottom = oldML.getBottom();
        long dur = oldML.getmDur();
        addCopyView(top,bottom,videoIdMax,oldML.getPicCount(),1,mMinHeight,oldML.getmFileType(),dur,guoduType,nextML,oldML,index,preGuoduFilterIndex);
        // nextML is the original's old next, usually a type 2 view; sliding from it moves the rest
        // of the chain past the copy.
        if(nextShift >0 ){
            slideafter(nextML, nextShift);// 后面的所有view全部往后移动width
            durTolal += dur;
            if(mOnMoveDragCb!= null)
                mOnMoveDragCb.totalTimeChange(durTolal);

        }
        resetCurML() ;
        Log.i("xpro", String.format("copyVideo nextShift ="+nextShift+ "," + currentPosition)) ;
        return false;
    }


	/**
	 * 分割 选中的 时间轴视图，分割位置为控件中心
	 * 
	 * @param curSelBeanId
	 *            要分割的视图id
	 * @return 成功或失败
	 */
	public boolean cutVideo(int curSelBeanId) {
		// Needs a host, because the new ids come from getVideoIndex.
		if (curSelBeanId < 0 || mOnMoveDragCb == null) {
			return false;
		}
		int curSelXvalue = mSelfViewWidth / 2;
		MoveLayout cutVideoView = null;
		//从moveLayoutlist找到要被删除的view
		int idx = -1;
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) {
					continue;
				}
				
				if (mMoveLayoutList.get(i).getVideoId() == curSelBeanId) {
					idx = i;
					cutVideoView = mMoveLayoutList.get(i);// 所切割的视频控件
					int cutlayoutLeftX = cutVideoView.getLeftX();
					int cutlayoutRightX = cutVideoView.getRightX();
					// A layout that does not reach past the centre on both sides is not cut, and
					// nothing is removed.
					if (cutlayoutLeftX >= curSelXvalue
							|| cutlayoutRightX <= curSelXvalue) {
						//无效区域
						return false;
					}
					if (mOnMoveDragCb != null) {
						// The host drops the old media before the pieces are added, with false for
						// its needRealse flag.
						mOnMoveDragCb.deleteVideoViewByid(curSelBeanId, false);
					}
					break;
				}
			}
		}
		// The check above matches the geometry check below, so a layout that leaves the list here
		// is always cut into its two pieces.
		if(idx >= 0 && idx < ilist){
			mMoveLayoutList.remove(idx);
		}
		Log.i("xpro", String.format("cutVideo count1="+mMoveLayoutList.size()+","+ilist+","+cutVideoView));
		if (cutVideoView == null) {
			return false;
		}
		
		int cutlayoutLeftX = cutVideoView.getLeftX();
		int cutlayoutRightX = cutVideoView.getRightX();
		long layoutDur = cutVideoView.getmDur();
		int layoutLeftGop = cutVideoView.getRealLeftGop();
		int layoutRightGop = cutVideoView.getRealRightGop();
		if (curSelXvalue <= cutlayoutLeftX
				|| curSelXvalue >= cutlayoutRightX) {
			return false;
		}
		// Durations on each side of the cut, over the visible part only. Example: dur 10000, width
		// 400, gops 50 each: realDur 8000, and a cut 100 pixels from the left gives 2000 and 6000.
		int layoutViewWidth = cutlayoutRightX - cutlayoutLeftX;
		float viewWidthF = layoutViewWidth;
		//除去左右gop区域后 切割点左右两边的duration
		float realDur = (long) (layoutDur
				* (viewWidthF / (layoutViewWidth + layoutLeftGop + layoutRightGop)));
		long leftDur = (long) ((curSelXvalue - cutlayoutLeftX) * realDur / viewWidthF);
		long rightDur = (long) (realDur * (cutlayoutRightX - curSelXvalue) / viewWidthF);
		int iTop = cutVideoView.getTop();
		int iBottom = cutVideoView.getBottom();
		MoveLayout prevml1 = null;
		MoveLayout nextml1 = null;
		
		MoveLayout prevml = cutVideoView.getPreML();
		if (prevml != null) {
			prevml1 = prevml.getPreML();
		}
		MoveLayout nextml = cutVideoView.getNextML();
		if (nextml != null) {
			nextml1 = nextml.getNextML();
		}
		// First clip: if the following clip overlaps it and the right piece is too short for that
		// overlap (under 1.2 times the guodu time), the following chain moves right by the
		// overlap, its type 2 view loses its guodu type, and 2000 is added to durTolal.
		if (prevml1 == null) {//没有上上个moveLayout
			int rightDlt = 0;
			if(nextml1!=null){
				int nextNextLeft=nextml1.getLeft();
				if (nextNextLeft < cutlayoutRightX && rightDur < cutVideoView.getmGuoduDur()*1.2) {
					rightDlt = cutlayoutRightX - nextNextLeft;
				} else {
					rightDlt = 0;
				}
			}
			
			cutVideoView.setVisibility(INVISIBLE);
			int continueid0 = mOnMoveDragCb.getVideoIndex();
			mOnMoveDragCb.getVideoIndex();
			int gdt=cutVideoView.getmGuoduType();
			// When the overlap is undone, the right piece starts with guodu type 0.
			if(rightDlt>0){
				gdt=0;
			}
			int filteridx=-1;
			if(prevml!=null&&prevml.getmFileType()==2){
				filteridx=prevml.getmGuoduFilterIndex();
			}
			// Minimum width 1 and mMinHeight are used for the pieces.
			adCutView(cutlayoutLeftX, iTop, curSelXvalue, iBottom,
					cutlayoutRightX, continueid0, cutVideoView.getPicCount(),
					1, mMinHeight, cutVideoView.getmFileType(),
					layoutDur, gdt, 
					prevml, nextml, cutVideoView,idx,filteridx);

			if (rightDlt > 0) {
				slideafter(nextml1, rightDlt);
				if(nextml!=null){
					nextml.setmGuoduType(0);
				}
				durTolal += 2000;
				if (mOnMoveDragCb != null) {
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
			}
		} else {//有上上个和上个moveLayout 中间分割
			// Middle clip: the same test is made on the left against the clip two steps back. If
			// the left piece is too short for that overlap, the left piece and everything after it
			// move right by the overlap, and both the type 2 view and that clip lose their guodu
			// type.
			int leftSlide = 0;
			if (prevml1 != null) {				
				int preprev2left=prevml1.getRight();
				if (preprev2left > cutlayoutLeftX && leftDur < prevml1.getmGuoduDur()*1.2 ) {
					leftSlide = preprev2left - cutlayoutLeftX;
				}
			}

			int rightDlt = 0;
			int tmpRe=0;
			if(nextml1!=null){
				tmpRe=nextml1.getLeft();
				if (tmpRe < cutlayoutRightX && rightDur < cutVideoView.getmGuoduDur()*1.2) {
					rightDlt = cutlayoutRightX - tmpRe;
				}
			}
			cutVideoView.setVisibility(INVISIBLE);
			int continueid0 = mOnMoveDragCb.getVideoIndex();
			mOnMoveDragCb.getVideoIndex();
			int gdt=cutVideoView.getmGuoduType();
			if(rightDlt>0){
				gdt=0;
			}
			int filteridx=-1;
			if(prevml!=null&&prevml.getmFileType()==2){
				filteridx=prevml.getmGuoduFilterIndex();
			}
			MoveLayout retMl=adCutView(cutlayoutLeftX, iTop, curSelXvalue, iBottom,
					cutlayoutRightX, continueid0,
					cutVideoView.getPicCount(), 1, mMinHeight,
					cutVideoView.getmFileType(), layoutDur, 							
							gdt, prevml, nextml,cutVideoView,idx,filteridx);
			if (leftSlide > 0) {
				slideafter(retMl, leftSlide);
				if(prevml!=null){
					prevml.setmGuoduType(0);					
				}
				if(prevml1!=null){
					prevml1.setmGuoduType(0);					
				}
				durTolal += 2000;
			}
			if (rightDlt > 0) {
				slideafter(nextml1, rightDlt);
				if(nextml!=null){
					nextml.setmGuoduType(0);				
				}
				durTolal += 2000;
			}

			if (leftSlide > 0 || rightDlt > 0) {
				if (mOnMoveDragCb != null) {
					mOnMoveDragCb.totalTimeChange(durTolal);
				}				
			}
		}
		// The selection follows the centre after the cut.
		resetCurML();
		return true;
	}
	
	
	/**
	 * 根据手势比例计算缩放比例，并限制在图片最小/最大宽度之间
	 * 
	 * @param scale 当前手势比例
	 * @return 中心位置视图缩放后的宽度，没有则为0
	 */
	private int scaleBaseLayout(float scale) {
		// Returns the new width of the clip under the centre and updates oriScale. Each step
		// multiplies oriScale by 1 + 5 * (scale - lastScale), then clamps it so the centre clip,
		// and after it each clip in turn, stays within its minimum and maximum picture width; a
		// later clamp overrides an earlier one.
		int ilist = mMoveLayoutList.size();
		boolean scaleValid = false;
		int resetWidth = 0;
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) 
				{
					continue;
				}
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				int selXValue = mSelfViewWidth / 2;
				MoveLayout cutVideoView = mMoveLayoutList.get(i);
				if ((selXValue >= left)
						&& (selXValue <= right)) {
					int Wlimit = cutVideoView.getMinPicWidth();
					int Wmax=cutVideoView.getMaxPicWidth();
					// Example: oriScale 1, lastScale 1, scale 1.04 gives 1.2; a 300-pixel clip
					// becomes 360, and a maximum of 340 clamps oriScale to 340 / 300.
					oriScale = oriScale*(1.0f+(scale - lastScale)*5);
					int wresult=(int)(cutVideoView.getWidth()*oriScale);
					if (wresult < Wlimit) {
						oriScale=(float)Wlimit/cutVideoView.getWidth();
						wresult = Wlimit;
					}
					if (wresult > Wmax) {
						oriScale=(float)Wmax/cutVideoView.getWidth();
						wresult = Wmax;
					}
					resetWidth=wresult;
					scaleValid = true;
				}
			}
			if (scaleValid) {// 所有视频文件缩放比例一致
				for (int i = 0; i < ilist; i++) {
					int videoType = mMoveLayoutList.get(i).getmFileType();
					if (videoType != 0
							&& videoType != 1) {
						continue;
					}
					MoveLayout cutVideoView = mMoveLayoutList.get(i);
					
					int Wlimit = cutVideoView.getMinPicWidth();
					int Wmax=cutVideoView.getMaxPicWidth();
					int Wresult=(int)(cutVideoView.getWidth()*oriScale);
					
					if (Wresult < Wlimit) {
						oriScale=(float)Wlimit/cutVideoView.getWidth();
					}
					if (Wresult > Wmax) {
						oriScale=(float)Wmax/cutVideoView.getWidth();
					}
					
				}
			}
		}
		// Stored even when no clip covered the centre, so the next step's change starts from here.
		lastScale = scale;
		return resetWidth;
	}

	private void scaleResult() {
		// Commits oriScale: the clip under the centre scales first with its anchor flag true
		// around selectedX, then the other clips with false, then every overlay.
		int selectedX = mSelfViewWidth / 2;
		int ilist = mMoveLayoutList.size();
		int selIdx = -1;
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1)
					continue;
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				if ((selectedX >= left) && (selectedX <= right)) {					
					mMoveLayoutList.get(i).scaleResult(oriScale, selectedX, true);
					selIdx = i;
					break;
				}
			}
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) {
					continue;
				}
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				if (i != selIdx) {					
					mMoveLayoutList.get(i).scaleResult(oriScale, selectedX, false);
					}
			}
			
		}
		
		for(TopViewContainer con:topViewList){
			con.scaleResult(oriScale, selectedX);
		}
	}

	/**
	 * Pinch preview: for the clip under the centre, the picture at the centre is handed to the
	 * scale view with the new width while all other layouts are hidden.
	 */
	private void scaleMoveLayout(float scale) {
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if (videoType != 0
						&& videoType != 1) {
					continue;
				}
				int left = mMoveLayoutList.get(i).getLeftX();
				int right = mMoveLayoutList.get(i).getRightX();
				int selXValue = mSelfViewWidth / 2;
				MoveLayout cutVideoView = mMoveLayoutList.get(i);
				if ((selXValue >= left) && (selXValue <= right)) {
					ImageView scaleImage = cutVideoView
							.getScaleImageView(selXValue);
					int retWidth = scaleBaseLayout(scale);
					scaleMoveLayCore(scaleImage, scale, mSelfViewWidth,
							retWidth);
				}
			}
		}
	}

	private void scaleMoveLayCore(ImageView scaleImage, float scale,
			int startX, int startWidth) {
		// Nothing is previewed without a picture at the centre or without the scale view that
		// addAddView creates.
		if (scaleImage == null) {
			return;
		}
		if (mScaleView == null) {
			return;
		}
		hideAllMoveLayout();// hide all layouts
		mScaleView.setVisibility(VISIBLE);
		mScaleView.scaleOnScaleMoveLayout(scaleImage, scale, startX, startWidth);
	}

	private void hideAllMoveLayout() {
		if (mMoveLayoutList == null) {
			return;
		}
		int ilist = mMoveLayoutList.size();
		for (int i = 0; i < ilist; i++) {
			mMoveLayoutList.get(i).setVisibility(INVISIBLE);
		}
		for(TopViewContainer con:topViewList){
			con.hideAllViews();
		}
	}

	/**
	 * Hides the preview and shows layouts and overlays again.
	 */
	private void showAllMoveLayout() {
		if (mMoveLayoutList == null) {
			return;
		}
		if(mScaleView!=null){
		    mScaleView.setVisibility(INVISIBLE);
		}
		int ilist = mMoveLayoutList.size();
		for (int i = 0; i < ilist; i++) {
			mMoveLayoutList.get(i).setVisibility(VISIBLE);
		}
		for(TopViewContainer con:topViewList){
			con.showAllViews();
		}
	}

	public void reset4TopView() {
		if(topViewList!=null){
			for(TopViewContainer con:topViewList){
				con.downUpAudioView(true);
			}
		}
	}

	/**
	 * Clears selection on clips and type 2 views; add views and higher types are skipped.
	 */
	public void reset4Selected() {
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if(videoType>2){
					continue;
				}
				mMoveLayoutList.get(i).reset4Selected();
				
			}
		}
	}
	
	/**
	 * Advances the overlay's current time by 50 and returns it; 0 for an index of 0 or less or an
	 * unknown index.
	 */
	public long getCurTime(int btnNum){
		if(btnNum<=0)return 0;
		long ret=0;
		for(TopViewContainer con:topViewList){
			if(con.getIndex()!=btnNum){
				continue;
			}
			ret=con.getCurTime()+50;
			if(ret<0){
				ret=0;
			}
			con.setCurTime(ret);
			break;
		}
		return ret;
	}
	
	/**
	 * Ignores indexes of 0 or less and negative times; only the first overlay with the index is
	 * set.
	 */
	public void setCurTime(int index, long ms) {
		if (index <= 0)
			return;
		if (ms < 0)
			return;
		Log.d("d7", "setCurTime : = "+ms+","+index);
		for (TopViewContainer con : topViewList) {
			if (con.getIndex() != index) {
				continue;
			}	
			con.setCurTime(ms);
			break;
		}
	}
	
	public void deleteAllMl(){
		// Ids are collected first because each deletion relinks the chain the walk follows.
		// Afterwards the list holds only the add view.
		List<Integer> videoMlRemoveList = new ArrayList<>();
		MoveLayout ml=getFirstML();
		if (ml == null) {
			return;
		}
		while(ml !=null){
			if ((ml.getmFileType() == 0)
					|| (ml.getmFileType() == 1)) {
				videoMlRemoveList.add(ml.getVideoId());
			}
			ml=this.getNextRealMl(ml);
		}
		for(Integer oneid:videoMlRemoveList){
			if(oneid>=0){
				this.deleteMlFromOut(0, oneid);
				}
		}
		if(mMoveLayoutList!=null){
			 mMoveLayoutList.clear();
			if(addMl!=null){
				mMoveLayoutList.add(addMl);
			}
		}
	}
	
	public int getBaseMlNum(){
		int num = 0;
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if ((videoType == 0)
						|| (videoType == 1)) {
					num++;
				}
			}
		}
		return num;
	}
	
	
	/**
	 * type 0 deletes the clip with this video id; any other type deletes the overlay with this
	 * index and closes that type's edit panel. Both paths end by picking a new selection from the
	 * centre.
	 */
	public void deleteMlFromOut(int type, int index) {
		if (type == 0) {
			MoveLayout MLView=getBaseMlById(index);			
			if(MLView==null){//有可能被删除了
				return;
			}
			int layoutWidth = MLView.getLayoutWidth();
			int left4AllMl = getLeftX4AllMl();			
			// Overlay offsets from the leftmost clip are saved so they can be restored after the
			// chain shifts.
			for(TopViewContainer con:topViewList){
				con.setGopToLeft(con.getLeftX()-left4AllMl);
			}
			MoveLayout prevNode = MLView.getPreRealMl();
			MoveLayout nextNode = MLView.getNextRealMl();
			deleteByMl(MLView,true);
			MLView = getFirstML();
			// The next clip now starts one pixel left of the centre. Overlays move back by the
			// deleted width, clamped at the new left edge; example: offset 500 and deleted width
			// 200 put the overlay 300 right of the new left edge.
			if (nextNode != null && MLView != null) {
				int nextViewLeft = nextNode.getLeftXX();
				int deltaNext = mSelfViewWidth / 2 - 1
						- nextViewLeft;
				slideafter(MLView, deltaNext);
				int newleft=getLeftX4AllMl();					
				for(TopViewContainer con:topViewList){
					int from=con.getGopToLeft();
					from-=layoutWidth;
					if(from<0){
						from=0;
					}
					int to=newleft+from;				
					con.moveDirectToX(to);
					}
				long curTime=getCurTime4All();
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.curTimeChange(curTime);
				}
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
				MoveLayout oriMl = nextNode;
				int videoId = oriMl.getVideoId();
				int startX = oriMl.getLeftXX() - oriMl.getRealLeftGop();
				int layoutLen = oriMl.getLayoutWidth()+ oriMl.getRealLeftGop() + oriMl.getRealRightGop();
				int totalWidth = mSelfViewWidth;
				int fileType = oriMl.getmFileType();
				int rightLine = 1;
				int guodutype = 0;
				// moveFlag 0 skips the guodu-progress branch of onMoveTo.
				onMoveTo(videoId, startX, layoutLen, totalWidth, fileType, rightLine,
						guodutype, oriMl);
			} else if (prevNode != null && MLView != null) {
				int prevNodeLeft = prevNode.getLeftXX();
				int deltaPrev = mSelfViewWidth / 2 - 1
						- prevNodeLeft;
				slideafter(MLView, deltaPrev);
				int newleft=getLeftX4AllMl();					
				for(TopViewContainer con:topViewList){
					int from=con.getGopToLeft();
					from-=layoutWidth;
					if(from<0){
						from=0;
					}
					int to=newleft+from;				
					con.moveDirectToX(to);
					}
				long curTime=getCurTime4All();
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.curTimeChange(curTime);
				}
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.totalTimeChange(durTolal);
				}				
				MoveLayout oriMl = prevNode;
				int videoId = oriMl.getVideoId();
				int startX = oriMl.getLeftXX() - oriMl.getRealLeftGop();
				int layoutLen = oriMl.getLayoutWidth()
						+ oriMl.getRealLeftGop() + oriMl.getRealRightGop();
				int totalWidth = mSelfViewWidth;
				int fileType = oriMl.getmFileType();
				int rightLine = 1;
				int guodutype = 0;
				onMoveTo(videoId, startX, layoutLen, totalWidth, fileType, rightLine,
						guodutype, oriMl);
			}
			if(mOnMoveDragCb!=null){
				// The host deselects the clip and releases its media.
				mOnMoveDragCb.editButtonPress(index, false);
			}
			if(mOnMoveDragCb!=null){
				mOnMoveDragCb.deleteVideoViewByid(index, true);
			}
			
		} else {
			int oldLeft4AllMl = getLeftX4AllMl();
			int oldRight4AllMl = getRight4AllMl();
			deleteTopContainerBy(index);
			int newRight4AllMl = getRight4AllMl();
			int oldLen=oldRight4AllMl-oldLeft4AllMl;
			int newLen=newRight4AllMl-oldLeft4AllMl;
			// durTolal shrinks in proportion when the deleted overlay was what extended the
			// timeline. Example: a span going from 1000 to 800 scales 20000 to 16000.
			if(oldLen>newLen&&newLen>0){
				float r=(float)newLen/(float)oldLen;
				durTolal *= r;
				long curTime=getCurTime4All();
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.curTimeChange(curTime);
				}
				if(mOnMoveDragCb!=null){
					mOnMoveDragCb.totalTimeChange(durTolal);
				}
			}
			if(mOnMoveDragCb!=null){
				// Edit panels by type: 1 audio, 2 text, 3 filter, 4 mosaic, 5 grain.
				if(type == 1){
					mOnMoveDragCb.showAudioEditSecond(false,index);
				}else if(type == 2){
					mOnMoveDragCb.showTextEditSecond(false,false,index);
				}else if(type == 3){
					mOnMoveDragCb.showFilterEditSecond(false,index,0);
				}else if(type == 4){
					mOnMoveDragCb.showMosaicEditSecond(false,false,index);
				}else if(type == 5){
					mOnMoveDragCb.showGrainEditSecond(false,false,index);
				}
			}
			
		}
		resetCurML();
		setCurMediaType();
	}
	
	/**
	 * Clip of type 0 or 1 with the video id, or null.
	 */
	private MoveLayout getBaseMlById(int index){
		int ilist = mMoveLayoutList.size();
		if (ilist > 0) {
			for (int i = 0; i < ilist; i++) {
				int videoType = mMoveLayoutList.get(i).getmFileType();
				if ((videoType != 0)
						&& (videoType != 1)) {
					continue;
				}
				if (index == mMoveLayoutList.get(i).getVideoId()) {
					return mMoveLayoutList.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Leftmost clip by getLeftX; clips at 9999 or beyond are not found.
	 */
	private MoveLayout getFirstML() {
		int leftmin = 9999;
		MoveLayout ret = null;
		for (MoveLayout ml : mMoveLayoutList) {
			if ((ml.getmFileType() == 0)
					|| (ml.getmFileType() == 1)) {
				int ml_left = ml.getLeftX();
				if (ml_left < leftmin) {
					leftmin = ml_left;
					ret = ml;
				}
			}
		}
		return ret;
	}
	
	public void setProjBean(ProjectBean pb) {
		curProjBean = pb;
	}

	/**
	 * Writes the whole timeline into the project bean and persists it with ProjectProc.updatePB;
	 * nothing happens until setProjBean has been called. onTouchEvent runs this on every release.
	 */
	public void freshProjectBean() {
		if (curProjBean == null) {
			return;
		}
		freshProjInfo();
		//保存所有编辑时间轴list
		MoveLayout firstML = null;
		int minLeftX = 9999;
		for (MoveLayout lle : mMoveLayoutList) {
			if ((lle.getmFileType() != 0 && lle
					.getmFileType() != 1)) {
				continue;
			}
			if (lle.getLeftX() < minLeftX) {
				minLeftX = lle.getLeftX();
				firstML = lle;
			}
			// The per-picture time comes from the last picture clip in list order that reports a
			// positive one.
			if(lle.getmFileType() == 1){
				if(lle.getDurPerPic() > 0){
					curProjBean.setMtimePerPic(lle.getDurPerPic());
				}				
			}
		}
		boolean isFirst = true;
		List<BaseMlBean> baseMlList = new ArrayList<>();
		// Clips are saved in chain order from the leftmost, and only the first is flagged first.
		while (firstML != null) {
			BaseMlBean baseML = getBaseMlBean(firstML, isFirst);
			firstML = firstML.getNextRealMl();
			isFirst = false;
			baseMlList.add(baseML);
		}
		curProjBean.setMbaseMlList(baseMlList);
		List<TopMlBean> topViewList1 = new ArrayList<>();
		for (TopViewContainer topview : topViewList) {
			TopMlBean oneTopView = getTopBeanByContainer(topview);
			if (oneTopView != null) {
				topViewList1.add(oneTopView);
			}
		}
		curProjBean.setMtopMlList(topViewList1);
		ProjectProc.updatePB(curProjBean);
	}

    /**
     * Header fields: the total duration, the watermark flag and the colour settings from the host,
     * and an update text built from DateUtil. The host must be set.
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

    /**
     * Saves one clip. Its gops become fractions of the full width (0 when that is 0), neighbours
     * are saved by video id with -1 at the ends, and per-clip edits come from the host. Non-clips
     * give null.
     */
    private BaseMlBean getBaseMlBean(MoveLayout ml, boolean isFirst) {
        if (ml != null && (ml.getmFileType() == 0 || ml.getmFileType() == 1)) {
            BaseMlBean bean = new BaseMlBean();
            bean.setMlType(ml.getmFileType());
            bean.setMpath(ml.getFilePath());
            bean.setMdur(ml.getmDur());
            bean.setMindex(ml.getVideoId());
            int leftGop = ml.getRealLeftGop();
            int rightGop = ml.getRealRightGop();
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
        // Saves one overlay, anchored to a clip by start and end fractions of that clip's layout
        // width; the end may exceed 1 when the overlay runs past the clip. Example: clip at 100
        // with width 300 and overlay 250 to 550 gives 0.5 and 1.5.
        TopMlBean bean = new TopMlBean();
        bean.setMtype(container.getmType());
        int containerXxx = container.getLeftX();
        int delxx = 9999999;
        int alignIndex = 0;
        // align to the nearest video/picture layout starting at or before the container
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                if (containerXxx >= ml.getLeftXX()) {
                    int dis = containerXxx - ml.getLeftXX();
                    if (dis < delxx) {
                        delxx = dis;
                        alignIndex = ml.getVideoId();
                        if (ml.getLayoutWidth() > 0) {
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
                            // The anchor is written only when the end fraction exceeds the start;
                            // a closer clip later in the loop replaces it.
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
        // Audio saves the path, volume 1, its duration from the host and the asset flag. Asset
        // audio is copied to a cache file whose path is saved instead, or an empty path when
        // copying fails.
        if (container.getmType() == 11) {
            bean.setMaudioPath(container.getAudioPath());
            bean.setMaudioVolume(1);
            bean.setMaudioDur(mOnMoveDragCb.getDur4AudioFromBase(container.getIndex()));
            bean.setMassert(container.getmAsset());
            if (container.getmAsset()) {
                String newPath = copyAndGetAssetsFile(mContext, container.getAudioPath());
                if (newPath != null)
                    bean.setMaudioPath(newPath);
                else
                    bean.setMaudioPath("");
            }
            int lp = container.getLeftGop();
            int mWidth = container.getWidth();
            // The left rate is the left gop over the width, set only when the gop lies in [0,
            // width).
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
     * Copies an asset into the assertsCopy cache directory once and returns the copy's path; an
     * existing file is reused. Returns null for a null path or cache directory, or when any step
     * throws. oldPath is used as a relative path under that directory.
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

    /**
     * getLeftXXX of the clip with the id; XPOSNULL when none has it.
     */
    public int getmlLeftById(int index) {
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                if (index == ml.getVideoId()) {
                    return ml.getLeftXXX();
                }
            }
        }
        return XPOSNULL;
    }

    public int getmlRightById(int index) {
        for (MoveLayout ml : mMoveLayoutList) {
            if (ml.getmFileType() == 0 || ml.getmFileType() == 1) {
                if (index == ml.getVideoId()) {
                    return ml.getRightX();
                }
            }
        }
        return XPOSNULL;
    }

    public String getCachePath(int index) {
        for (MoveLayout ml : mMoveLayoutList) {
            if ((ml.getmFileType() == 0 || ml.getmFileType() == 1) && index == ml.getVideoId()) {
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
     * Host callbacks: this view reports times, selection, overlay visibility and new or deleted
     * media through them, and reads ids, per-clip settings and project values back.
     */
    public interface OnMoveDragViewCB {
        /**
         * Supplies the video id for the pieces and copies this view creates.
         */
        int getVideoIndex();

        BaseMlVal getBaseMlV(int videoId);

        void showFilterEditSecond(boolean show, int index, int filterType);

        /**
         * Receives the filter of the type 13 overlay under the centre, or -2 for none.
         */
        void setFilterFromMl(int type);

        void deleteVideoViewByid(int videoId, boolean needRealse);

        void setGDTypy(int guoduType, int videoId, int percent, int filterIndex);

        void releaseAudio(int index);

        void pauseAudio(int index);

        void resumeAudio(int index);

        void seekAudio(int index, float leftRate, long burTime);

        void pauseMedia();

        void startAudioHandler(String audioPath, int index, boolean isAsset, long durTime);

        /**
         * totalTimeChange carries durTolal; curTimeChange carries the playhead time from
         * getCurTime4All.
         */
        void totalTimeChange(long durTolal);

        void curTimeChange(long curTime);

        void addNewVideoViewById(List<MediaBaseInfo> mediaBaseInfos, int id);

        void singleVideoTotalTimeChange(int index, long totalTime);

        void addViewPress();

        void controlStatusViewShow(boolean canceAndSubmitshow);

        void controllViewShowStatus(boolean show);

        void editButtonPress(int id, boolean isLongPress);

        void touchUpNomove();

        void showAudioEditSecond(boolean canceAndSubmitshow, int index);

        void setTextCurTime4FinalText(int index, long time);

        void setTextCurTime4FinalEffect(int index, long time);

        void adjustSeekBar(MotionEvent event);

        boolean getWaterMarkerVal();

        void onGopSeek(int videoId, int leftFlag, int realTimeWidth, int realGopLeftWidth, int realGopRightWidth, long totalDur);

        void onMoveTo(int videoId, int xStart, int width, int totalWidth, int fileType, int rightLine, int curPos);

        long getDur4AudioFromBase(int index);

        void showTextStatus(boolean canceAndSubmitshow, boolean con, int index);

        void showTextEditSecond(boolean canceAndSubmitshow, boolean con, int index);

        TextContentAttri getTextAttri(int posId);

        MosaicContentAttri getMosaicAttri(int posId);

        void showGrainStatus(boolean canceAndSubmitshow, int grainType, int index);

        void showGrainEditSecond(boolean canceAndSubmitShow, boolean isAdd, int index);

        void guoDuStatusChange(boolean show, int guoduType, int guoduFilterIndex);

        void showMosaicStatus(boolean caneclAndSubmitShow, boolean iistMosaic, int index, int shapeType, int innerType);

        void showMosaicEditSecond(boolean caneclAndSubmitShow, boolean isAdd, int index);

        void checkML(int videoLayoutId);

        /**
         * progress is a percent of the overlap between the two clips, and otherPosition the other
         * clip's own time at the centre.
         */
        void onMoveToWithGuoDu(int videoId, int xStart, int width, int totalWidth, int fileType, int rightLine, int curPos,
                               int guoduType, int otherVideoId, int progress, int guoduFilterIndex, int otherPosition, int curVideoId);

        ProjBaseVal getProjBaseV();
    }

    /**
     * Inertial scroll: each frame applies the scroller's position change to layouts and overlays
     * with the same bound rules as a drag, and reposts itself until the scroller finishes or a
     * bound is hit.
     */
    private class FlingRunnable implements Runnable {
        private int mInitX, mVelocityX, mMinX, mMaxX;
        private Scroller mScroller;
        private int gop = 0;

        FlingRunnable(Context context) {
            mScroller = new Scroller(context, null, false);
        }

        /**
         * Replaces any running fling, starts a horizontal fling from startX bounded by minX and
         * maxX, and schedules the first frame.
         */
        void start(int startX, int initialVelocityX, int minX, int maxX) {
            mInitX = startX;
            mVelocityX = initialVelocityX;
            mMinX = minX;
            mMaxX = maxX;
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mScroller.fling(startX, 0, initialVelocityX, 0, minX, maxX, 0, 0);
            gop = 0;
            post(this);
        }

        @Override
        public void run() {
            // A finished or aborted scroller ends the loop without reposting.
            boolean mMore = mScroller.computeScrollOffset();
            if (!mMore) {
                return;
            }
            int newX = mScroller.getCurrX();
            // viewDiff is the pixel change since the previous frame, after which mInitX moves on.
            int viewDiff = newX - mInitX;
            mInitX = newX;

            boolean mLeftgot = false;
            boolean mRightgot = false;
            int xleftdiff = 0;
            if (viewDiff != 0 && mMoveLayoutList != null) {
                int size = mMoveLayoutList.size();
                int filterType;
                // Cleared so this frame may report one onMoveTo.
                mOneTimeUsed = false;
                // Moving right: the first clip moves first and bounds the rest, as in
                // onTouchEvent.
                if (viewDiff >= 0) {
                    int type = getRightType();
                    for (int j = 0; j < size; j++) {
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
                        // viewDiff < 0 it skips the last one. Layouts of file type above
                        // 1 are never skipped.
                        if (((!mMoveLayoutList.get(j).beFirst) || (viewDiff < 0) || mMoveLayoutList.get(j).getmFileType() > 1) && ((!mMoveLayoutList.get(j).beLast) || (viewDiff >= 0) || mMoveLayoutList.get(j).getmFileType() > 1)) {
                            mMoveLayoutList.get(j).shiftFromVelocity(mLeftgot, mRightgot, xleftdiff, type, viewDiff);
                        }
                    }
                    filterType = -2;
                    if (topViewList != null) {
                        for (TopViewContainer topViewContainer : topViewList) {
                            boolean isFilterApear = false;
                            if (mLeftgot) {
                                isFilterApear = topViewContainer.shiftFromVelocity(xleftdiff);
                            } else if (mRightgot) {
                                isFilterApear = topViewContainer.shiftFromVelocity(xleftdiff);
                            } else {
                                isFilterApear = topViewContainer.shiftFromVelocity(viewDiff);
                            }
                            if (isFilterApear) {
                                if (topViewContainer.getmFilterType() >= 0 && topViewContainer.getmType() == 13) {
                                    filterType = topViewContainer.getmFilterType();
                                }
                            }
                        }
                    }
                    if (mOnMoveDragCb != null) {
                        mOnMoveDragCb.setFilterFromMl(filterType);
                    }
                } else {
                    // When moving left, the rightmost edge decides the bound. This is the furthest
                    // right edge of any video or picture layout, unless a top view reaches further
                    // right. In that case the top view leads.
                    int leadTopViewIndex = -1;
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
                            leadTopViewIndex = topViewContainer.getIndex();
                            addTopType = true;
                        }
                    }
                    // A leading overlay bounds the leftward fling. moveDiff returning 9999 means
                    // no bound was hit; any other value is the shift every layout and the other
                    // overlays then use.
                    if (addTopType) {
                        boolean xx4TopViewL = false;
                        int xx4TopViewdel = 0;
                        int moveLayoutLeftFilterType = -2;
                        for (TopViewContainer topViewContainer : topViewList) {
                            if (topViewContainer.getIndex() == leadTopViewIndex) {
                                xx4TopViewdel = topViewContainer.moveDiff(viewDiff);
                                if (xx4TopViewdel != 9999) {
                                    xx4TopViewL = true;
                                } else {
                                    xx4TopViewdel = 0;
                                }
                                // The filter under the centre may come from the leading overlay
                                // itself when it covers the centre.
                                if (topViewContainer.getLeftX() < mSelfViewWidth / 2 && topViewContainer.getLeftX() + topViewContainer.getWidth() >= mSelfViewWidth / 2) {
                                    if (topViewContainer.getmFilterType() >= 0 && topViewContainer.getmType() == 13) {
                                        moveLayoutLeftFilterType = topViewContainer.getmFilterType();
                                    }
                                }
                                break;
                            }
                        }
                        mRightgot = xx4TopViewL;
                        for (int j = 0; j < size; j++) {
                            mMoveLayoutList.get(j).shiftFromVelocity(false, xx4TopViewL, xx4TopViewdel, finalTopType, viewDiff);
                        }
                        if (topViewList != null) {
                            for (TopViewContainer topViewContainer : topViewList) {
                                if (topViewContainer.getIndex() != leadTopViewIndex) {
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
                        // No leading overlay: the last clip moves first and bounds the rest.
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
                        int filterType2 = -2;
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
                                        filterType2 = topViewContainer.getmFilterType();
                                    }
                                }
                            }
                        }
                        if (mOnMoveDragCb != null) {
                            mOnMoveDragCb.setFilterFromMl(filterType2);
                        }
                    }
                }
                forceScale = false;
                // The ruler follows the first layout's left edge, as it does after a drag.
                if (mTimeInchView != null) {
                    for (int j = 0; j < size; j++) {
                        if (mMoveLayoutList.get(j).beFirst) {
                            int xx = mMoveLayoutList.get(j).getLeftXX();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTimeInchView.getLayoutParams();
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
         * once, without reposting.
         */
        void stop() {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
    }
}
