/*
 * Loads one video passed in the "videoUrl" extra, previews it in a GL surface view, lets the user
 * drag start and end handles on a strip above it, and exports the kept range as a new MP4 through
 * the native generator. onCreate builds the player and queues a MediaBaseInfo, and the first
 * window-focus gain turns that entry into the drag strip once the strip has a measured size.
 * Handle moves arrive in onGopSeek, which converts picture indices to milliseconds, posts seek and
 * range messages to a background handler thread and records the trimmed fractions leftRate and
 * rightRate. The save button passes those fractions and the video size reported by playPrepared to
 * ProSaveProc and DSMediaNativeHandler.generateVideo. The generator listener then shows progress,
 * registers the output file with MediaStore and opens the player activity. Play and pause state
 * (pauseFlag, timer) is changed from several threads under mSeekBarLock.
 */
package com.media.watermarker.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.bean.MosaicContentAttri;
import com.media.watermarker.bean.TextContentAttri;
import com.media.watermarker.data.BaseMlVal;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.data.ProjBaseVal;
import com.media.watermarker.pro.ProSaveProc;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.DragView;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.info.BaseMlInfo;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.info.ProjectInfo;
import com.zensaren.info.TopMlInfo;
import com.zensaren.nativeport.DSMediaNativeHandler;
import com.zensaren.view.VPGLSurfaceView;
import com.media.watermarker.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the DragView callback interface, but only onGopSeek does work; every other callback
 * is an empty body or returns 0, false or null.
 */
public class TimeCutActivity extends AppCompatActivity implements
        DragView.OnMoveDragViewCB {
    /**
     * Message codes read by mHandler. SEEK carries a target time in ms in arg1; LEFT and RIGHT
     * carry a boundary time in ms in arg1 and the video id in arg2; WH_GOT carries width and
     * height in arg1/arg2 and the video id in sendingUid.
     */
    private final int VIDEO_SEEK_MESSAGE = 4;
    private final int VIDEO_LEFT_SEEK_MESSAGE = 5;
    private final int VIDEO_RIGHT_SEEK_MESSAGE = 6;
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    private final int VIDEO_CUT_TIME_CHANGE=8;

    private RelativeLayout rlback = null;
    public static final String LOG_TAG = "xpro";
    /**
     * Video id given to the only player and the drag strip; back navigation deletes the player by
     * this id, and changeViewWH ignores sizes reported for any other id.
     */
    private int mFirstIdThisTime = 0;
    /**
     * Media type passed both to MediaBaseInfo and to setmCurMediaType.
     */
    private int mediaType = 1;
    /**
     * Serializes pauseVideoPlayer and startVideoPlayer, which are called from the UI thread, from
     * mHandler's thread and from player callbacks.
     */
    private Lock mSeekBarLock = new ReentrantLock();
    Handler mHandler = null;
    private ImageView videoplayerView = null, videopauseView = null;
    /**
     * True once paused; pauseVideoPlayer skips all its work while it is already true.
     */
    private boolean pauseFlag = false;
    /**
     * Repeating 100 ms task created by startVideoPlayer and cancelled and nulled by
     * pauseVideoPlayer; null means no task is scheduled.
     */
    private Timer timer = null;
    private DragView mDragView = null;
    private VideoDragView mFlcenter;
    private int mDragWidth = 0;
    /**
     * Both values are in milliseconds. mTotalMsec is the full length from getPlayTime, and
     * mCutMsec is the kept length, recomputed by onGopSeek.
     */
    private int mTotalMsec=0;
    private int mCutMsec=0;
    private TextView mTotalTimeView=null,mCutTimeView;
    /**
     * Set after the end handle moves, so the next play first seeks back with seekPlayer(1); a
     * start-handle move clears it.
     */
    private boolean needRestart = false;
    private Button finishBtm=null;
    /**
     * Holds the single entry built in onCreate until initVideoEditArea consumes it and clears the
     * list; the same list is handed to setMediaPath.
     */
    List<MediaBaseInfo> mUninitFileList = new ArrayList<>();
    /**
     * Video width and height, recorded by addRealWHScale. They stay 0 until the player reports a
     * size, and the save guard refuses to export while either is 0.
     */
    private int initW = 0, initH = 0;
    MediaBaseInfo gInfo = null;
    /**
     * Written on the save thread and read by the generator listener and registerVideo once the
     * export finishes.
     */
    private String outPath=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper thread only creates the HandlerThread and assigns mHandler. The HandlerThread
        // keeps running after this thread ends, and join waits for the assignment.
        Thread handlerInit = new Thread(new Runnable() {
            @Override
            public void run() {
                initHandler();
            }
        });
        handlerInit.start();
        // the listeners below send to mHandler: it is there before they are set
        try {
            handlerInit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_cut);


        rlback = (RelativeLayout) findViewById(R.id.timecut_back_rl);
        // Deletes the player for mFirstIdThisTime before finishing, the same steps onKeyDown takes
        // for the back key.
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPGLSurfaceView glView = getCurVPGLView();
                if (glView != null) {
                    glView.deleteVideoByid(mFirstIdThisTime);
                }
                TimeCutActivity.this.finish();
            }
        });
        videoplayerView = (ImageView) findViewById(R.id.videoplay);
        videopauseView = (ImageView) findViewById(R.id.videopause);
        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    startVideoPlayer();
                }
            }
        });
        videopauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    pauseVideoPlayer();
                }
            }
        });

        // Registered globally on the native handler; progress, completion, stop and failure of the
        // later generateVideo call all arrive through genLis.
        DSMediaNativeHandler.setGenListener(genLis);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        mFlcenter = (VideoDragView) findViewById(R.id.glviewFrameLayout);

        // The preview frame is a square as wide as the display; addRealWHScale later shrinks one
        // side of the player to match the video's aspect ratio.
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;

        mDragView = (DragView) findViewById(R.id.dragview);
        mDragView.setMoveLayoutViewCb(this);
        mDragView.setClipChildren(true);
        mTotalTimeView=(TextView)findViewById(R.id.timedur_text);
        mCutTimeView=(TextView)findViewById(R.id.timegop_text);

        if (mFlcenter != null && this.getIntent() != null) {
            String filePath = this.getIntent().getStringExtra(
                    "videoUrl");
            // With a missing or empty path no player view is added, so getCurVPGLView returns null
            // and the play, pause and seek paths do nothing.
            if (filePath != null && !filePath.equals("")) {

                VPGLSurfaceView glView = (VPGLSurfaceView) LayoutInflater
                        .from(this).inflate(R.layout.vpgl_view, mFlcenter, false);
                // Places the GL surface above the window so the video is not hidden behind other
                // layers.
                glView.setZOrderOnTop(true);
                glView.setZOrderMediaOverlay(true);
                glView.setmPreparedCallback(mPlayerPreparedCallBack);
                glView.setPlayerCompletionCallback(mPlayerCompleteCallback);
                glView.setLoadImageCallback(mLoadImageCallback);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp.width = mFlcenter.getLayoutParams().width;
                lp.height = mFlcenter.getLayoutParams().width;
                glView.setLayoutParams(lp);
                // The cache directory is chosen from the encrypted form of the file path. If no
                // path comes back, the player core is released and onCreate returns before the
                // view is attached.
                String curCachePath = FileProcessUtil.getCachePath(this,
                        AESUtil.encrypt("AES_KEY_PLACEHOLDER",
                                filePath));
                if (curCachePath == null || curCachePath.length() <= 0) {
                    glView.releaseCore();
                    return;
                }
                // Length in ms; a non-positive value means the file could not be read as a video,
                // so setup stops here as well.
                long totalDur = glView.getPlayTime(filePath);
                if (totalDur <= 0) {
                    glView.releaseCore();
                    return;
                }
                // Nothing is trimmed at first, so the cut length equals the total; for example,
                // 125400 ms shows as 02:05 in both labels.
                mTotalMsec=(int)totalDur;
                mCutMsec=mTotalMsec;
                updateTime();
                MediaBaseInfo info = new MediaBaseInfo(filePath,
                        totalDur, mediaType, mFirstIdThisTime,
                        curCachePath, -1, -1);
                gInfo = info;
                mUninitFileList.add(info);
                mFlcenter.addView(glView);
                // The player receives the same list object that initVideoEditArea later reads and
                // clears.
                glView.setMediaPath(mUninitFileList);
                if (mFirstIdThisTime >= 0) {
                    glView.setVideoId(mFirstIdThisTime);
                    glView.setmCurMediaType(mediaType);
                }
            }
            // The extra is removed after use, so it is read only once from this Intent object.
            this.getIntent().removeExtra("videoUrl");
        }

        finishBtm = (Button) findViewById(R.id.timecut_go);
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    // Playback is paused before exporting, and the export work runs on a new
                    // thread; dialogs and toasts are posted back with runOnUiThread.
                    pauseVideoPlayer();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The output path is computed before the guard below, so genLis
                                // can read it when the generator reports back.
                                outPath = getOutputPath();
                                ProjectInfo pinfo = ProSaveProc.createProInfo(TimeCutActivity.this, initW, initH, gInfo.getCachePath());
                                // leftRate and rightRate are the fractions trimmed from the start
                                // and from the end; with 0.1 and 0.15, the middle 75% of the video
                                // is kept.
                                List<BaseMlInfo> baseList = ProSaveProc.createBaseList(1, gInfo.getPath(), gInfo.getDur(), 0, 0, 0, 1.0f, mFirstIdThisTime, leftRate, rightRate);
                                // An empty overlay list, so only the trimmed base video is
                                // exported.
                                ArrayList<TopMlInfo> topList = new ArrayList<TopMlInfo>();
                                // The export needs a size from playPrepared, a path, a cache path
                                // and a positive length; otherwise only an error toast is shown.
                                if (outPath != null && initW > 0 && initH > 0 && gInfo.getPath() != null && gInfo.getCachePath() != null && gInfo.getDur() > 0) {
                                    TimeCutActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.showProgressBar(TimeCutActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                        }
                                    });
                                    // Progress and the final result come back through genLis,
                                    // which dismisses the dialog shown just above.
                                    DSMediaNativeHandler.generateVideo(outPath, pinfo, baseList, topList);
                                } else {
                                    TimeCutActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(TimeCutActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and the timer whenever the screen leaves the foreground.
        pauseVideoPlayer();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TimeCutActivity.LOG_TAG, "onKeyDown " + keyCode + ",4");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                VPGLSurfaceView glView = getCurVPGLView();
                if (glView != null) {
                    glView.deleteVideoByid(mFirstIdThisTime);
                }
                this.finish();
                break;
        }
        return false;
    }

    /**
     * Formats both lengths as mm:ss with white labels. Minutes are not wrapped into hours and are
     * capped at 999: 125400 ms gives 125 s, which is 2 min 5 s and shows as "02:05", while 75 min
     * shows as "75:00". A value of 0 or less shows as "00:00".
     */
    private void updateTime(){
        String totalStr="",timeStr="";
        if(mTotalMsec>0){
            int allsecond=mTotalMsec/1000;
            int seconds=allsecond%60;
            int minute=allsecond/60;
            String strsec,strminu;
            if(seconds<10)
                strsec="0"+seconds;
            else
                strsec=""+seconds;

            // Minutes above 999 are clamped, so the field never exceeds three digits.
            if(minute<=0)
                strminu="00";
            else if(minute<10)
                strminu="0"+minute;
            else if(minute<=999)
                strminu=""+minute;
            else
                strminu="999";
            timeStr=strminu+":"+strsec;

            totalStr=""+timeStr;
        }else{
            totalStr+="00:00";
        }

        SpannableString ss1 = new SpannableString("视频时长:"+totalStr);
        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTotalTimeView.setText(ss1);

        timeStr="";
        if(mCutMsec>0){
            int allsecond=mCutMsec/1000;
            int seconds=allsecond%60;
            int minute=allsecond/60;
            String strsec,strminu;
            if(seconds<10)
                strsec="0"+seconds;
            else
                strsec=""+seconds;

            if(minute<=0)
                strminu="00";
            else if(minute<10)
                strminu="0"+minute;
            else if(minute<=999)
                strminu=""+minute;
            else
                strminu="999";
            timeStr=strminu+":"+strsec;
        }else{
            timeStr+="00:00";
        }
        SpannableString ss2 = new SpannableString("裁剪时长:"+timeStr);
        ss2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mCutTimeView.setText(ss2);
    }

    /**
     * Runs on every focus gain but builds the strip only once. It needs a measured size and
     * exactly one queued entry, and it clears the list afterwards.
     */
    public void initVideoEditArea() {
        if (mDragView == null) {
            return;
        }

        int dragWidth = mDragView.getMeasuredWidth();
        int dragHeight = mDragView.getMeasuredHeight();
        // Before layout the size is 0. The list is kept in that case, so a later focus gain can
        // retry.
        if (dragWidth <= 0 || dragHeight <= 0) {

        } else {
            // Thumbnail cells are squares one third of the strip height, and the strip runs from
            // 1/20 to 19/20 of the width. For a 1080x300 strip: rectWidth is 100, x runs from 54
            // to 1026 and y from 100 to 200.
            int rectWidth = dragHeight / 3;
            int xFirstOffset = dragWidth / 20;
            int yFirstOffset = dragHeight / 2 - rectWidth / 2;
            int xEndOffset = dragWidth * 19 / 20;
            int yEndOffset = yFirstOffset + rectWidth;
            if (mUninitFileList.size() == 1) {
                MediaBaseInfo entryFile = mUninitFileList.get(0);
                long total = entryFile.getDur();
                if (total <= 0) {
                    mUninitFileList.clear();
                    return;
                }
                // Cell count is xEndOffset / rectWidth + 1, so 1026 / 100 + 1 = 11 cells. A 22000
                // ms video then gets video_gop = 2000 ms per cell.
                int totalId = xEndOffset / rectWidth;
                totalId += 1;
                long video_gop = total / totalId;
                mDragView.addAddInterface(dragWidth / 2 - rectWidth / 2,
                        yFirstOffset, yFirstOffset + rectWidth);
                mDragView.addDragView(xFirstOffset, yFirstOffset, xEndOffset,
                        yEndOffset, false, entryFile.getVideoid(), totalId, 1,
                        true,total,0);
                // A native picture-sequence job is started for the file, stepping by video_gop ms.
                // Its instance id and cache path are handed to the drag view by the call below.
                int picInstance = DSMediaNativeHandler.createGenPicInstance();
                DSMediaNativeHandler.startGenVideoPicSeq(picInstance,
                        entryFile.getPath(), entryFile.getCachePath(), entryFile.getVideoid(), 0, 0, 0, 0,
                        0, (int) video_gop, -1);
                mDragView.setHandlerAndCacheById(entryFile.getVideoid(),
                        picInstance, entryFile.getCachePath(), entryFile.getType(),entryFile.getPath());
                Log.i(TimeCutActivity.LOG_TAG, String.format("initVideoEditArea is "+rectWidth+","+dragWidth+","+total+","+totalId));
            }
            // Clearing the list makes later focus gains skip this setup.
            mUninitFileList.clear();
            mDragWidth=dragWidth;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            initVideoEditArea();
        }
    }

    /**
     * Sizes that are not positive are dropped. The id travels in sendingUid because arg1 and arg2
     * already hold the size.
     */
    private void videoWHGot(int tw, int th, int tVideoId) {
        Message msg = new Message();
        if (tw > 0 && th > 0) {
            msg.what = VIDEO_WH_GOT_MESSAGE;
            msg.arg1 = tw;
            msg.arg2 = th;
            msg.sendingUid = tVideoId;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Idempotent: a second call while paused changes nothing. The swap of play and pause icons
     * happens only on a real transition.
     */
    private void pauseVideoPlayer() {
        try {
            mSeekBarLock.lock();
            if (!pauseFlag) {
                VPGLSurfaceView glView = getCurVPGLView();
                if (glView != null) {
                    glView.pausePlay();
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                videoplayerView.setVisibility(View.VISIBLE);
                videopauseView.setVisibility(View.INVISIBLE);
                pauseFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSeekBarLock.unlock();
        }
    }

    /**
     * Unlike pause, there is no pauseFlag check here; resumePlay runs on every call, but the timer
     * is created only when none exists.
     */
    private void startVideoPlayer() {
        try {
            mSeekBarLock.lock();
            VPGLSurfaceView glView = getCurVPGLView();
            Log.i(TimeCutActivity.LOG_TAG, String.format("startVideoPlayer is "+glView));
            if (glView != null) {
                // Consumed once: after an end-handle move, playback restarts from the
                // seekPlayer(1) position instead of continuing from the preview point.
                if (needRestart) {
                    glView.seekPlayer(1);
                    needRestart = false;
                }
                glView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;
            if (timer == null) {
                timer = new Timer();
                // The task fires at once and then every 100 ms, each time posting updateUI to the
                // UI thread.
                timer.schedule(new TimerTask() {
                    Runnable updateUI = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    @Override
                    public void run() {
                        TimeCutActivity.this.runOnUiThread(updateUI);
                    }

                }, 0, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSeekBarLock.unlock();
        }
    }

    private VPGLSurfaceView getCurVPGLView() {
        // onCreate adds at most one player view to mFlcenter, so its first child is the current
        // player.
        if (mFlcenter.getChildCount() >= 1) {
            return (VPGLSurfaceView) mFlcenter.getChildAt(0);
        } else {
            return null;
        }
    }

    private void changeViewWH(final int tw, final int th, final int tVideoId) {
        Log.i(TimeCutActivity.LOG_TAG, String.format("changeViewWH is "+tVideoId+","+mFirstIdThisTime));
        // Ignores sizes for any video but this screen's.
        if(mFirstIdThisTime!=tVideoId)
            return;
        // Layout parameters must be changed on the UI thread, while this method is called from
        // mHandler's thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final VPGLSurfaceView glView = getCurVPGLView();
                if (glView == null) {
                    return;
                }
                // The size is applied only if the player still holds this video id.
                if(glView.assertPlayerByid(tVideoId)){
                    addRealWHScale(tw, th, glView);
                }
            }
        });
    }

    /**
     * 记录视频宽高，并按视频宽高比调整显示view的大小
     *
     * @param scaleLayout 加截进来的视频的显示view
     */
    private void addRealWHScale(int tw, int th, VPGLSurfaceView scaleLayout) {
        // These are the values the save guard and createProInfo read.
        this.initW = tw;
        this.initH = th;
        ViewGroup.LayoutParams l_v = scaleLayout.getLayoutParams();
        Log.i(TimeCutActivity.LOG_TAG, String.format("lp.width00 is " + l_v.width + "," + l_v.height + "," + tw + "," + th));
        // The longer side of the current box is kept, and the other side is scaled by the aspect
        // ratio. In a 1080 square, a 1920x1080 video gives 1080 wide and 1080*1080/1920 = 607
        // high; a 720x1280 video gives 1080 high and 607 wide.
        if (tw > th) {
            l_v.width = l_v.width > l_v.height ? l_v.width : l_v.height;
            l_v.height = (l_v.width * th) / tw;

        } else {
            l_v.height = l_v.height > l_v.width ? l_v.height : l_v.width;
            l_v.width = (l_v.height * tw) / th;
        }
        scaleLayout.setLayoutParams(l_v);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    /**
     * Messages are handled on a dedicated HandlerThread, not on the UI thread; changes to the
     * finish button are posted back with runOnUiThread.
     */
    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Seeks to arg1 ms, then resets the base alpha to 1 and clears the player's
                    // update list.
                    case VIDEO_SEEK_MESSAGE:
                        final VPGLSurfaceView glView = getCurVPGLView();
                        if (glView != null) {
                            glView.seekPlayer(msg.arg1);
                            glView.resetBaseAlpha(1.0f);
                            glView.clearUpdateList();
                        }

                        break;
                    case VIDEO_LEFT_SEEK_MESSAGE:
                        final VPGLSurfaceView lglView = getCurVPGLView();
                        if (lglView != null) {
                            pauseVideoPlayer();
                            // Sets the new start time and passes -1 for the end argument; the
                            // argument order is (videoId, start, end).
                            lglView.setPlayerGop(msg.arg2, msg.arg1, -1);
                            TimeCutActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finishBtm != null) {
                                        // After a handle move, the save button is made visible and
                                        // clickable again.
                                        finishBtm.setVisibility(View.VISIBLE);
                                        finishBtm.setClickable(true);
                                    }
                                }
                            });
                        }
                        break;
                    case VIDEO_RIGHT_SEEK_MESSAGE:
                        final VPGLSurfaceView rglView = getCurVPGLView();
                        if (rglView != null) {
                            pauseVideoPlayer();
                            // Sets the new end time and passes -1 for the start argument.
                            rglView.setPlayerGop(msg.arg2, -1, msg.arg1);
                            TimeCutActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finishBtm != null) {
                                        finishBtm.setVisibility(View.VISIBLE);
                                        finishBtm.setClickable(true);
                                    }
                                }
                            });
                        }
                        break;
                    case VIDEO_WH_GOT_MESSAGE:
                        // Forwards the size and the id that videoWHGot packed into the message.
                        changeViewWH(msg.arg1, msg.arg2, msg.sendingUid);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Fractions of the picture count trimmed from the start and the end, each 0 until its handle
     * moves; the save thread passes both to createBaseList.
     */
    private float leftRate=0.0f,rightRate=0.0f;
    /**
     * Converts picture indices to times. Take total_pic 20, dur 20000, dstpoint 2, endpoint 3: the
     * start is 2/20*20000 = 2000 ms, the end is 17/20*20000 = 17000 ms, and 15/20 is kept, giving
     * 15000 ms (shown as "00:15"). Calls with no player, invalid counts or handles that meet
     * (total_pic <= dstpoint + endpoint) are ignored. Any eventid other than 1 is treated as an
     * end-handle move.
     */
    @Override
    public void onGopSeek(int videoId, int eventid, int total_pic, int dstpoint,
                          int endpoint, long dur) {
        Message msg = new Message();
        VPGLSurfaceView glView = getCurVPGLView();
        if (glView == null || total_pic <= 0 || dstpoint < 0 || endpoint < 0
                || total_pic <= dstpoint + endpoint) {

        } else {
            msg.arg2 = videoId;
            if (eventid == 1) {
                //左移动
                msg.what = VIDEO_LEFT_SEEK_MESSAGE;
                // The float division is needed; integer division would give 0 for every dstpoint
                // below total_pic.
                msg.arg1 = (int) (((float) dstpoint / (float) total_pic) * dur);
                mHandler.sendMessage(msg);

                Message msg1 = new Message();
                msg1.what = VIDEO_SEEK_MESSAGE;
                pauseVideoPlayer();
                msg1.arg2 = videoId;
                // Pending seeks are dropped, so only the latest drag position is sought during
                // fast drags.
                mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                msg1.arg1 = (int) (((float) dstpoint / (float) total_pic) * dur);
                mHandler.sendMessage(msg1);

                needRestart = false;

                leftRate=(float)dstpoint/(float) total_pic;
            } else {
                //右移动
                msg.what = VIDEO_RIGHT_SEEK_MESSAGE;
                // lastleft is the index of the end boundary counted from the start, 20 - 3 = 17 in
                // the example.
                int lastleft = total_pic - endpoint;
                msg.arg1 = (int) (lastleft / (float) total_pic * dur);

                mHandler.sendMessage(msg);

                Message msg1 = new Message();
                msg1.what = VIDEO_SEEK_MESSAGE;
                pauseVideoPlayer();
                msg1.arg2 = videoId;
                mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                // The preview seeks 5 pictures before the end boundary, so (17 - 5)/20*20000 =
                // 12000 ms in the example.
                float tvalue=(lastleft-5)/(float) total_pic;
                msg1.arg1 = (int) (tvalue * dur);
                mHandler.sendMessage(msg1);

                needRestart = true;

                // Fraction trimmed from the end (3/20 = 0.15 in the example). It is read when
                // saving.
                rightRate=(float)endpoint/(float) total_pic;
            }
            // The kept fraction excludes both trimmed ends, whichever handle moved in this call.
            float keptRate=(float) (total_pic - endpoint-dstpoint)/ (float) total_pic;
            final int cutDur=(int) (dur * keptRate);
            // mCutMsec is written on the UI thread because updateTime sets TextViews.
            TimeCutActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCutMsec=cutDur;
                    Log.i(TimeCutActivity.LOG_TAG, "mCutMsec  "+mCutMsec);
                    updateTime();
                }
            });
            Log.i(TimeCutActivity.LOG_TAG, "onGopSeek  "+keptRate+","+cutDur+","+total_pic+","+dstpoint+","+endpoint+","+dur);
        }
    }

    /**
     * The remaining interface methods are not used by this screen, and each one is a no-op.
     */
    @Override
    public void addViewPress() {

    }

    @Override
    public void addNewVideoViewById(List<MediaBaseInfo> mUninitFileList,
                                    int videoId) {

    }

    @Override
    public void deleteVideoViewByid(int videoid, boolean deletable) {

    }


    @Override
    public void onMoveTo(int videoId, int xStart, int width, int totalWidth,int fileType,int rightLine,int curPos) {

    }

    @Override
    public void onMoveToWithGuoDu(int videoId, int xStart, int width, int totalWidth, int fileType,
                                  int rightLine, int curPos, int guoduType, int otherVideoId, int progress,
                                  int guoduFilterIndex, int otherPosition, int curVideoId) {

    }

    @Override
    public void adjustSeekBar(MotionEvent event) {

    }

    @Override
    public void editButtonPress(int id, boolean editable) {
    }

    @Override
    public void singleVideoTotalTimeChange(int videoid, long time) {

    }

    @Override
    public void checkML(int mlkey) {

    }

    @Override
    public void totalTimeChange(long time) {

    }

    @Override
    public void releaseAudio(int audioID) {

    }

    @Override
    public void curTimeChange(long time) {

    }

    @Override
    public void guoDuStatusChange(boolean show, int guoduType, int guoduFilterIndex) {

    }

    @Override
    public void setGDTypy(int guoduType, int videoId, int percent, int filterIndex) {

    }

    @Override
    public void controlStatusViewShow(boolean show) {

    }

    @Override
    public void setTextCurTime4FinalText(int textid, long curtime) {

    }

    @Override
    public void setTextCurTime4FinalEffect(int textid, long curtime) {

    }

    @Override
    public long getDur4AudioFromBase(int vid) {
        return 0;
    }

    @Override
    public MosaicContentAttri getMosaicAttri(int baseId) {
        return null;
    }

    @Override
    public BaseMlVal getBaseMlV(int id) {
        return null;
    }

    @Override
    public TextContentAttri getTextAttri(int textid) {
        return null;
    }

    @Override
    public void touchUpNomove() {

    }

    @Override
    public void controllViewShowStatus(boolean show) {

    }

    @Override
    public void showAudioEditSecond(boolean filterstatus, int bgmnum) {

    }

    @Override
    public void showFilterEditSecond(boolean filterstatus, int filterType, int filterNum) {

    }

    @Override
    public void showMosaicEditSecond(boolean mosaicstatus, boolean doodlestatus, int mosaicNum) {

    }

    @Override
    public void showTextEditSecond(boolean status, boolean texted, int textNum) {

    }

    @Override
    public void showMosaicStatus(boolean caneclAndSubmitShow, boolean iistMosaic, int index, int shapeType, int innerType) {

    }

    @Override
    public void showGrainEditSecond(boolean grainstatus, boolean grainEntered, int grainParamNum) {

    }

    @Override
    public void showTextStatus(boolean show, boolean mIsEmptyText, int textid) {

    }

    @Override
    public void showGrainStatus(boolean canceAndSubmitshow, int grainType, int index) {

    }

    @Override
    public int getVideoIndex() {
        return 0;
    }

    @Override
    public void startAudioHandler(String audioPath, int index, boolean isAsset, long durTime) {

    }

    @Override
    public void seekAudio(int videoid, float lrate, long time_ms) {

    }

    @Override
    public void resumeAudio(int videoid) {

    }

    @Override
    public void pauseAudio(int videoid) {

    }

    @Override
    public boolean getWaterMarkerVal() {
        return false;
    }

    @Override
    public void pauseMedia() {

    }

    @Override
    public void setFilterFromMl(int vid) {

    }

    @Override
    public ProjBaseVal getProjBaseV() {
        return null;
    }

    /**
     * A prepared player reports its size and is paused right away, so the preview waits for the
     * play button.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {

        @Override
        public void playPrepared(VPGLSurfaceView view, int width, int height,
                                 int videoId) {
            videoWHGot(width, height, videoId);
            pauseVideoPlayer();
            Log.i(TimeCutActivity.LOG_TAG, String.format("playPrepared is "+videoId+","+width+","+height));
        }


        @Override
        public void renderPrepareOk(VPGLSurfaceView view, int width, int height) {
            // The GL view is made visible only once rendering reports ready.
            view.setVisibility(View.VISIBLE);
        }
    };
    /**
     * When playback ends, the player is paused, so the play icon comes back; needRestart is not
     * changed here.
     */
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {

        @Override
        public void playComplete(IMediaPlayer mp) {
            if (mp != null) {
                pauseVideoPlayer();
                Log.i(TimeCutActivity.LOG_TAG, String.format("playComplete is "+mp.getVideoId()));
            }
        }

        @Override
        public boolean playFailed(IMediaPlayer mp, int frameworkErr, int implErr) {
            if (mp != null) {
                Log.i(TimeCutActivity.LOG_TAG, String.format("playFailed is "+mp.getVideoId()+","+frameworkErr));
            }
            // The failure toast is posted to the UI thread because this callback's thread is not
            // known here.
            TimeCutActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TimeCutActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    };

    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {

        // Decodes a bitmap from a file path, and returns null for a null or empty path.
        @Override
        public Bitmap loadImage(String path) {
            if (path != null && !"".equals(path))
                return BitmapFactory.decodeFile(path);
            return null;
        }

        @Override
        public Bitmap loadAssertImage(String path) {
            Log.i(TimeCutActivity.LOG_TAG, "Loading file: " + path);
            Bitmap img;
            AssetManager am = getAssets();
            InputStream is = null;
            try {
                is = am.open(path);
            } catch (IOException e) {
                Log.e(TimeCutActivity.LOG_TAG, "Can not open file " + path);
                return null;
            }
            img = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return img;
        }

    };

    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {

        // Progress arrives as a fraction and is scaled to a clamped percent: 0.456 gives 45, and
        // 1.2 gives 100.
        @Override
        public void onProgress(final double progress) {
            int prInt = (int) (progress * 100.0);

            if (prInt < 0)
                prInt = 0;
            else if (prInt > 100)
                prInt = 100;
            SYSDiaLogUtils.setProgressBar(prInt);
        }

        // With a non-empty output path, the file is registered and then opened in
        // VideoPlayerActivity with directShow set.
        @Override
        public void onCompleted(final double duration) {
            SYSDiaLogUtils.dismissProgress();
            if (outPath != null && !outPath.equals("")) {
                registerVideo();
                Intent intentv = new Intent(TimeCutActivity.this,
                        VideoPlayerActivity.class);
                intentv.putExtra("videoUrl", outPath);
                intentv.putExtra("directShow", true);
                startActivityForResult(intentv, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        // A stopped export and a failed export show the same error dialog.
        @Override
        public void onStoped() {
            SYSDiaLogUtils.dismissProgress();
            TimeCutActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(TimeCutActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }

        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            TimeCutActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(TimeCutActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }

    };

    /**
     * Names the file after the current time as zensaren_yyyyMMddHHmmss.mp4. For two specific
     * device brands it goes under DCIM/Camera on external storage; for all others it goes directly
     * under DCIM.
     */
    private String getOutputPath() {
        String dataStr = (new SimpleDateFormat("yyyyMMddHHmmss"))
                .format(new Date(System.currentTimeMillis()));
        String ret = "zensaren_" + dataStr
                + ".mp4";
        String brand = Build.BRAND.toLowerCase();
        String realname = "";
        if (brand.equals("xiaomi")) {
            realname = Environment.getExternalStorageDirectory().getPath()
                    + "/DCIM/Camera/" + ret;
        } else if (brand.equals("huawei")) {
            realname = Environment.getExternalStorageDirectory().getPath()
                    + "/DCIM/Camera/" + ret;
        } else {
            realname = Environment.getExternalStorageDirectory().getPath()
                    + "/DCIM/" + ret;
        }
        return realname;
    }

    /**
     * Inserts the file into MediaStore and sends a scan broadcast for the returned Uri. It then
     * creates a project for the file and stores 1 under CommonData.needReloadWorkData.
     */
    private void registerVideo() {
        if (outPath != null && !outPath.equals("")) {
            ContentResolver localContentResolver = getContentResolver();
            ContentValues localContentValues = FileProcessUtil.getVideoContentValues(
                    this, new File(outPath), System.currentTimeMillis());
            VPGLSurfaceView vpl = getCurVPGLView();
            if (vpl != null) {
                // When a player view exists, the duration value is replaced by the length the
                // player reads from the new file.
                long playTime = vpl.getPlayTime(outPath);
                localContentValues.put("duration", playTime);
            }
            Uri localUri = localContentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    localContentValues);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
            ProjectProc.createVideoPB(outPath);
            SharedPreferencesHelper sh = new SharedPreferencesHelper(this, CommonData.needReloadWorkData);
            sh.put(CommonData.needReloadWorkData, 1);
        }
    }
}
