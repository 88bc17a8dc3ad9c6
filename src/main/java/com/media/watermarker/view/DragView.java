package com.media.watermarker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.media.watermarker.bean.ProjectBean;
import com.zensaren.nativeport.DSMediaNativeHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout,
        DSMediaNativeHandler.PicGetListener, MoveLayout.OnMoveLayoutChangeCB {
    private static final String TAG = "xpro";

    private int mSelfViewWidth = 0;
    private int mSelfViewHeight = 0;

    private Context mContext = null;

    private List<MoveLayout> mMoveLayoutList = null;


    public static final int XPOSNULL = 99999999;	//无限大
    //记录上一次落点的xy值
    private int lastX;
    private int lastY;

    private VelocityTracker mVelocityTracker = null;

    private int lastLeftPos = -9999;

    private ScaleGestureDetector mScaleGestureDetector = null;

    private int mLocalIdentity = 0;

    private Lock mLockNativeHandler = new ReentrantLock();

    private FlingRunnable mFling;
    private int mMaximumVelocity;
    private int mMinimumVelocity;

    public MoveLayout getCurML() {

        return curML;
    }


    public boolean needSeekToZero() {

        if (curML == null) {
            return false;
        }

        // A layout with a transition type above 0 needs no seek to zero.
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
        // With no current layout the media type falls back to 0 (video).
        if (curML == null) {
            curType = 0;
            return -1;
        }
        // This skips two links ahead, not one, and only moves there when that layout has file type
        // 0 or 1. Any other case falls through to the overlay containers.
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
            int tmpRightX = curML.getRightX();
            // tmpRightX only grows, so each container picked must end further right than the
            // previous pick. curContainer ends up as the last one that raised the maximum in list
            // order, and the time callback can fire once per raise.
            for (TopViewContainer tmpContainer : topViewList) {
                if (tmpContainer.getRightX() > tmpRightX) {
                    tmpRightX = tmpContainer.getRightX();
                    curContainer = tmpContainer;
                    // Container types 11, 12, 13, 15 and 16 map to media types 1 to 5. Any other
                    // type leaves curType as it was.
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

                    // Type 1 (container type 11) is selected but gets no time callback.
                    if (curType == 2 || curType == 3 || curType == 4 || curType == 5) {

                        if (mOnMoveDragCb != null) {
                            long totLen = curContainer.getDur();

                            int start = tmpContainer.getLeftX();
                            // The duration is scaled by how far the view's horizontal centre lies
                            // past the container's left edge. With width 1080 the centre is 540;
                            // start 340, right edge 740 and duration 4000 give 4000 * 200 / 400 =
                            // 2000. The halving is integer division, done before the float cast.
                            long tmplong = (long) (totLen * (float) (mSelfViewWidth / 2 - start) / (float) (tmpRightX - start));
                            Log.i("d7", String.format("mDragView.proNextML dur is " + tmplong + "," + totLen + "," + curType + "," + curContainer.getIndex()));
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
        // This branch always returns -1, even when a container was selected. Callers read the
        // selection through getCurMediaType and getCurId.
        return -1;
    }

    public int getCurId() {
        // Type 0 yields the layout's video id, types 1 to 5 the container index, and anything else
        // -1.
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

    public void setMoveLayoutViewCb(OnMoveDragViewCB cb) {
        mOnMoveDragCb = cb;
    }

    public OnMoveDragViewCB getMoveLayoutViewCb() {
        return mOnMoveDragCb;
    }

    public boolean beInited() {
        return mBeInited;
    }

    private int mMinHeight = 100;
    private int mMinWidth = 1;    //movelayout对应的最低宽度

    private boolean mIsAddDeleteView = false;
    private int DELETE_AREA_WIDTH = 180;
    private int DELETE_AREA_HEIGHT = 90;
    private TextView deleteArea;



    private final int VIDEO_GOT_MESSAGE = 3;
    private final int VIDEO_GOT_END_MESSAGE = 4;
    private final int VIDEO_FRAME_COUNT_MESSAGE = 5;
    private final int VIDEO_PIC_SCALE_MESSAGE = 6;
    private final int VIDEO_PIC_SCALE_END_MESSAGE = 7;


    private long durTolal = 0;
    private int widthTotal = 0;    //需要根据实际情况调整
    private boolean resetWidthTotal = false;


    List<TopViewContainer> topViewList = new ArrayList<>();


    /**
     * 初始化一些配置信息
     * @param context
     */
    public DragView(Context context){
        super(context);
        init(context,this);
    }
    public DragView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context,this);
    }

    private int mlTop = 0;
    private OnMoveDragViewCB mOnMoveDragCb = null;

    private boolean mBeInited = false;
    private boolean mOneTimeUsed = false;

    public DragView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
        init(context,this);
    }

    private int eventCount = 0;
    private int lastEventCount = 0;
    private boolean beCloseTouch = false;
    private boolean beDoubleClicked = false;

    boolean forceScale = false;
    boolean forbiddenMove = false;

    private void init(Context context, DragView dv) {
        mContext = context;
        mMoveLayoutList = new ArrayList<MoveLayout>();

        curML = null;

        mBeInited = false;
        // The listener is held statically, so the last DragView initialised receives the native
        // picture callbacks.
        DSMediaNativeHandler.setPicGetListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(mContext,new ScaleGestureListener());
        mMaximumVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
        mFling = new FlingRunnable(mContext);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing on detach stops native callbacks from reaching a view that is no longer
        // attached, even if another view registered later.
        DSMediaNativeHandler.setPicGetListener(null);
    }

    boolean statusChangeOnceUse = false;
    private int onlydown = 0;

    private boolean switchToSeqView = false;
    private long startTime = 0;

    private int curMoveIndex = -1;
    private int curIndexFinalSeq = -1;

    private int mGdIndex = 0;
    MoveLayout mScaleView = null;




    private TopViewContainer tmpContainer4Audio = null;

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
            if (mMoveLayoutList == null) {
                return;
            }
            int videoId = msg.getData().getInt("videoid", -1);
            int cnt = mMoveLayoutList.size();
            if (msg.what == VIDEO_GOT_MESSAGE) {
                // Only the first layout with a matching video id receives the picture; the loop
                // returns right after it.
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
                // The lock keeps stopping native picture generation serialised with other holders
                // of this lock. A handle of 0 is never passed on.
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
                // Unlike pictures, the frame count is applied to every layout sharing the video
                // id.
                for (int i = 0; i < cnt; i++) {
                    if (mMoveLayoutList.get(i).getVideoId() == videoId) {
                        mMoveLayoutList.get(i).setFrameCount(msg.arg1);
                    }
                }
            } else if (msg.what == VIDEO_PIC_SCALE_MESSAGE) {
                if (cnt > 0) {
                    float scale = msg.getData().getFloat("scale", 1.0f);
                    // Scales of zero or below are ignored. A message without a scale counts as
                    // 1.0.
                    if (scale > 0.0) {
                        scaleMoveLayout(scale);
                    }
                }
            } else if (msg.what == VIDEO_PIC_SCALE_END_MESSAGE) {
                // The order matters: layouts are shown, the result is applied, and only then is
                // oriScale reset to 1.0 for the next gesture.
                showAllMoveLayout();
                scaleResult();
                oriScale = 1.0f;
            }
        }
    };


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are refreshed on every draw and pushed to each layout. Until the first draw they
        // are 0, which proNextML relies on for its centre.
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


    private float lastScale = 1.0f;

    public class ScaleGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        private float scale;
        private float preScale = 1.0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span = detector.getPreviousSpan();
            float curSpan = detector.getCurrentSpan();
            if (curSpan < span) {
                // The span change divided by 1000 is added to the scale of the last gesture. With
                // preScale 1.0, a span going from 400 to 600 gives 1.2.
                scale = preScale - (span - curSpan) / 1000;
            } else {
                scale = preScale + (curSpan - span) / 1000;
            }

            scalePic(scale);
            // Returning false keeps the detector's previous span at the last accepted event, so
            // the scale stays relative to the gesture start rather than adding up per event.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            oriScale = 1.0f;
            return true;
        }



        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The next pinch continues from the scale this one ended at.
            preScale = scale;
        }
    }

    private float oriScale = 1f;


    private ProjectBean curProjBean = null;



    private RelativeLayout mTimeInchView = null;
    private boolean mTimeInchViewAdded = false;

    private MoveLayout curML = null;
    private MoveLayout firstML = null;
    private MoveLayout lastML = null;
    private MoveLayout addMl = null;

    private TopViewContainer curContainer = null;
    private int curType = 0;


}
