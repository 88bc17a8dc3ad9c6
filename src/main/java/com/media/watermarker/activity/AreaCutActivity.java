/*
 * Lets the user pick a crop rectangle on one video, preview the crop and export it as a new MP4.
 * onCreate loads the video named by the "videoUrl" extra into a VPGLSurfaceView, which becomes the
 * first child of a square VideoDragView. Aspect buttons, the seek bar and the player's prepare
 * callback post messages to mHandler, which runs on a HandlerThread. Its cases seek the player,
 * resize the player view or move the crop frame, and the view work runs on the UI thread. The
 * finish button crops on a worker thread through DSMediaNativeHandler. The listener genLis then
 * shows progress, adds the result to MediaStore and opens VideoPlayerActivity on it.
 */
package com.media.watermarker.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fingerth.supdialogutils.SYSDiaLogUtils;
import com.media.watermarker.R;
import com.media.watermarker.bean.AreaCutAttri;
import com.media.watermarker.bean.AreaRectData;
import com.media.watermarker.bean.VideoShowRect;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.nativeport.DSMediaNativeHandler;
import com.zensaren.view.VPGLSurfaceView;
import com.media.watermarker.utils.SharedPreferencesHelper;
import com.zhouyou.view.seekbar.SignSeekBar;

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
 * Screen that crops one video; it also acts as the VideoDragView callback, and its only non-empty
 * callback is getVideoShowRect.
 */
public class AreaCutActivity extends AppCompatActivity implements VideoDragView.OnVideoDragViewCB {

    public static final String LOG_TAG = "xpro";

    private RelativeLayout rlback = null;
    /**
     * Video id given to the single player in this screen; change messages whose id differs are
     * dropped in changeViewWH.
     */
    private int mFirstIdThisTime = 0;
    /**
     * Media type passed both to MediaBaseInfo and to the surface view's setmCurMediaType.
     */
    private int mediaType = 1;
    /**
     * Taken by both pauseVideoPlayer and startVideoPlayer, so a pause and a start cannot
     * interleave their player, timer and button updates.
     */
    private Lock mSeekBarLock = new ReentrantLock();
    private TextView timeText = null;
    /**
     * Total and current play position in milliseconds; updateTime formats both, and the timer and
     * seek bar write mCurMsec.
     */
    private int mTotalMsec = 0;
    private int mCurMsec = 0;
    /**
     * Non-null only while playing: startVideoPlayer creates it once and pauseVideoPlayer cancels
     * it and sets it to null.
     */
    private Timer timer = null;


    /**
     * what codes for mHandler messages; each case in initHandler matches one of these.
     */
    private final int VIDEO_SEEK_MESSAGE = 4;
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    private final int VIDEO_CUR_TIME_CHANGE = 11;


    /**
     * AREA_CHANGE carries the aspect type in arg1: 16 free, 17 square, 18 3:4, 19 16:9, 20 9:16,
     * as the geometry in changeAreaCut and changeGlViewWH shows.
     */
    private final int AREA_CUT_GEN = 19;
    private final int AREA_CHANGE = 20;

    private ImageView videoplayerView = null;
    private ImageView videopauseView = null;
    /**
     * True once pauseVideoPlayer has run and until startVideoPlayer runs; a second pause returns
     * early.
     */
    private boolean pauseFlag = false;
    /**
     * Created by initHandler on a HandlerThread before setContentView, so every listener set later
     * can post to it.
     */
    Handler mHandler = null;
    private VideoDragView mFlcenter;
    private SignSeekBar progressSeekBar;

    private Button btm_1_1 = null;
    private Button btm_free = null;
    private Button btm_3_4 = null;
    private Button btm_16_9 = null;
    private Button btm_9_16 = null;
    private Button previewText = null;
    /**
     * True while the crop frame is shown for editing, false while the cropped preview is shown;
     * the preview button toggles it.
     */
    private boolean beEditing = true;
    private LinearLayout bottom_area_select_ll = null;
    private Button finishBtm =null;
    /**
     * Source video width and height from the prepare callback; the export passes them to the
     * encoder and refuses to run while either is zero.
     */
    private int initW =0;
    private int initH =0;

    /**
     * Describes the loaded video; the export reads its path and duration.
     */
    MediaBaseInfo gInfo = null;

    /**
     * Set on the worker thread at export time and read by genLis.onCompleted and registerVideo.
     */
    private String outPath = null;
    private int diff = 1;

    /**
     * Video size kept by playPrepared; the preview button does nothing until both are positive.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Player prepare callback: posts the size, pauses at the first frame, and asks for the default
     * crop frame.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {
        @Override
        public void playPrepared(VPGLSurfaceView tSurfaceView, int width, int height, int videoId) {
            // Sends VIDEO_WH_GOT_MESSAGE; the handler resizes the view to the video's aspect
            // before the crop frame is drawn from that size.
            videoWHGot(width, height, videoId);
            pauseVideoPlayer();
            // AREA_CUT_GEN is queued after the size message on the same looper, so genAreaCut
            // reads the resized layout params.
            Message m = new Message();
            m.what = AREA_CUT_GEN;
            mHandler.sendMessage(m);
            videoWidth = width;
            videoHeight = height;
        }

        @Override
        public void renderPrepareOk(VPGLSurfaceView tSurfaceView, int width, int height) {
            // The surface view is shown only once its renderer is ready.
            tSurfaceView.setVisibility(View.VISIBLE);
        }
    };
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(IMediaPlayer player) {
            // At the end of playback the player is paused, so the play button shows again and the
            // progress timer stops.
            if (player != null) {
                pauseVideoPlayer();
                Log.i(LOG_TAG, String.format("playComplete is " + player.getVideoId()));
            }
        }

        @Override
        public boolean playFailed(IMediaPlayer player, int what, int extra) {
            if (player != null) {
                Log.i(LOG_TAG, String.format("playFailed is " + player.getVideoId() + "," + what));
            }
            // The toast must be posted to the UI thread because this callback is not assumed to
            // run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AreaCutActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }

            });
            // Returns false in every case.
            return false;
        }
    };
    /**
     * Image loader handed to the surface view: decodes a file path, or an asset by name.
     */
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String path) {
            // Null or empty paths yield null rather than a decode attempt.
            if (path != null && !"".equals(path)) {
                return BitmapFactory.decodeFile(path);
            }
            return null;
        }

        @Override
        public Bitmap loadAssertImage(String name) {
            Log.i(LOG_TAG, "Loading file: " + name);
            AssetManager mgr = getAssets();
            InputStream is;
            try {
                is = mgr.open(name);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not open file " + name);
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The message handler is created on its own thread, waited for; clicks, the seek bar and
        // the player prepare callback all post through mHandler.
        Thread handlerInit = new Thread(new Runnable() {
            @Override
            public void run() {
                initHandler();
            }
        });
        // join blocks onCreate until initHandler has assigned mHandler, so no listener below can
        // see it as null.
        handlerInit.start();
        try {
            handlerInit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_cut);
        rlback = (RelativeLayout) findViewById(R.id.areacut_back_rl);
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow: removes this screen's video from the player by id before finishing,
                // the same as the hardware back key.
                VPGLSurfaceView tVPGLView = getCurVPGLView();
                if (tVPGLView != null) {
                    tVPGLView.deleteVideoByid(mFirstIdThisTime);
                }
                finish();
            }
        });

        videoplayerView = (ImageView) findViewById(R.id.videoplay);
        videopauseView = (ImageView) findViewById(R.id.videopause);
        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and pause act only when Utils.isFastClick returns true, which filters
                // repeated taps.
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

        //SeekBar
        progressSeekBar = (SignSeekBar) findViewById(R.id.progress_seek_bar);
        // Seek bar works in whole percent: range 0 to 100.
        progressSeekBar.getConfigBuilder()
                .min(0)
                .max(100)
                .progress(0)
                .sectionCount(101)//总共多少段
                .build();
        progressSeekBar.setSeekBarType(0);
        progressSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only user drags seek; progress set by the playback timer arrives with fromUser
                // false and is ignored here.
                if (progress >= 0 && progress <= 100) {
                    if (fromUser) {
                        Message msg = new Message();
                        msg.what = VIDEO_SEEK_MESSAGE;
                        VPGLSurfaceView tVPGLView = getCurVPGLView();
                        if (tVPGLView != null) {
                            // Playback pauses before each seek, so the timer stops writing the bar
                            // while the user drags.
                            pauseVideoPlayer();
                            long time = tVPGLView.getDurationById(mFirstIdThisTime);
                            msg.arg2 = mFirstIdThisTime;
                            // Drops any seek still queued, so a fast drag only performs the latest
                            // one.
                            mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                            // Target in ms is duration times progress/100; for example a 60000 ms
                            // video at progress 25 seeks to 15000.
                            msg.arg1 = (int) (time * ((float) progress / (float) 100));
                            mHandler.sendMessage(msg);
                            // The time label is updated at once from the target, before the
                            // handler thread performs the seek.
                            mCurMsec = msg.arg1;
                            updateTime();
                        }
                    }
                }
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
            }
        });

        btm_1_1 = (Button) findViewById(R.id.one_one);
        btm_1_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Square button: asks the handler for type 17 and highlights position 1; the other
                // aspect buttons below follow the same pattern with their own type and position.
                Message m = new Message();
                m.what = AREA_CHANGE;
                m.arg1 = 17;
                mHandler.sendMessage(m);
                whiteAllButton(1);
            }
        });

        btm_free = (Button) findViewById(R.id.free_rate);
        btm_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = new Message();
                m.what = AREA_CHANGE;
                m.arg1 = 16;
                mHandler.sendMessage(m);
                whiteAllButton(0);
            }
        });

        btm_3_4 = (Button) findViewById(R.id.three_four);
        btm_3_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = new Message();
                m.what = AREA_CHANGE;
                m.arg1 = 18;
                mHandler.sendMessage(m);
                whiteAllButton(2);
            }
        });

        btm_16_9 = (Button) findViewById(R.id.sixteen_nine);
        btm_16_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = new Message();
                m.what = AREA_CHANGE;
                m.arg1 = 19;
                mHandler.sendMessage(m);
                whiteAllButton(3);
            }
        });

        btm_9_16 = (Button) findViewById(R.id.nine_sixteen);
        btm_9_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message m = new Message();
                m.what = AREA_CHANGE;
                m.arg1 = 20;
                mHandler.sendMessage(m);
                whiteAllButton(4);
            }
        });

        bottom_area_select_ll = (LinearLayout) findViewById(R.id.bottom_area_select_ll);

        previewText = (Button) findViewById(R.id.text_preview);
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview toggle, gated by Utils.isFastClickFor300.
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Until playPrepared has stored the video size there is nothing to
                            // preview, so the tap is ignored.
                            if (videoWidth <= 0 || videoHeight <= 0) return;
                            // Entering preview: hides the aspect buttons and the crop frame, tells
                            // the player the crop rectangle inside its current view size, then
                            // reshapes the view to the crop's aspect.
                            if (beEditing) {
                                previewText.setText("返回编辑");
                                beEditing = false;
                                bottom_area_select_ll.setVisibility(View.INVISIBLE);
                                mFlcenter.showCutRect(false);
                                // Read before changeGlViewWH changes the view size, so the
                                // rectangle and the width and height passed with it share one
                                // coordinate space.
                                AreaRectData tRect = mFlcenter.getRectData();
                                //将glview设置为tRect一样的尺寸
                                VPGLSurfaceView tVPGLView = getCurVPGLView();
                                ViewGroup.LayoutParams glViewLp = tVPGLView.getLayoutParams();
                                int tWnH = 0;
                                if (glViewLp.width > glViewLp.height) {
                                    tWnH = glViewLp.width;
                                } else {
                                    tWnH = glViewLp.height;
                                }
                                if (tVPGLView != null) {
                                    tVPGLView.setCutModeInfo(tRect.getLeft(), tRect.getTop(), tRect.getWidth(), tRect.getHeight(), glViewLp.width, glViewLp.height, true);
                                }
                                // The crop rectangle's type chooses the aspect: fixed ratios for
                                // 17 to 20, the rectangle's own ratio otherwise.
                                changeGlViewWH(tRect.getWidth(), tRect.getHeight(), tRect.getType());
                                // Export is blocked while previewing; it becomes visible and
                                // clickable again on return to editing.
                                finishBtm.setVisibility(View.INVISIBLE);
                                finishBtm.setClickable(false);

                            } else {
                                previewText.setText("预览");
                                beEditing = true;
                                bottom_area_select_ll.setVisibility(View.VISIBLE);
                                mFlcenter.showCutRect(true);
                                //取消预览信息
                                VPGLSurfaceView tVPGLView = getCurVPGLView();
                                if (tVPGLView != null) {
                                    // Leaving preview: the crop info is cleared with zeros and
                                    // false, then the view goes back to the video's own aspect.
                                    tVPGLView.setCutModeInfo(0, 0, 0, 0, 0, 0, false);
                                }
                                ViewGroup.LayoutParams glViewLp = tVPGLView.getLayoutParams();
                                // The long side keeps the larger current dimension; for example a
                                // 1920x1080 video in a 1080x1080 view becomes 1080 wide and
                                // 1080*1080/1920 = 607 high.
                                if (videoWidth > videoHeight) {
                                    glViewLp.width = (glViewLp.width > glViewLp.height) ? glViewLp.width : glViewLp.height;
                                    glViewLp.height = glViewLp.width * videoHeight / videoWidth;
                                } else {
                                    glViewLp.height = (glViewLp.height > glViewLp.width) ? glViewLp.height : glViewLp.width;
                                    glViewLp.width = glViewLp.height * videoWidth / videoHeight;
                                }
                                tVPGLView.setLayoutParams(glViewLp);
                                finishBtm.setVisibility(View.VISIBLE);
                                finishBtm.setClickable(true);
                            }
                        }
                    });
                }
            }
        });

        // Registers genLis to receive progress and result events from the encoder.
        DSMediaNativeHandler.setGenListener(genLis);

        timeText = (TextView) findViewById(R.id.text_time);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mFlcenter = (VideoDragView) findViewById(R.id.glviewFrameLayout);
        // The drag view is made a square whose side is the display width; the crop math later
        // assumes this square.
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;
        mFlcenter.setVideoDragViewCb(this);

        // The video path comes from the "videoUrl" extra; with no usable path no player view is
        // added and getCurVPGLView returns null.
        if (mFlcenter != null && this.getIntent() != null) {
            String tVideoUrl = this.getIntent().getStringExtra("videoUrl");
            if (tVideoUrl != null && !tVideoUrl.equals("")) {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without attaching, so its layout params can be set before addView.
                VPGLSurfaceView tSurfaceView = (VPGLSurfaceView) inflater.inflate(R.layout.vpgl_view, mFlcenter, false);
                // Placed on top of the window so video is drawn above the other views.
                tSurfaceView.setZOrderOnTop(true);
                tSurfaceView.setZOrderMediaOverlay(true);
                tSurfaceView.setmPreparedCallback(mPlayerPreparedCallBack);
                tSurfaceView.setPlayerCompletionCallback(mPlayerCompleteCallback);
                tSurfaceView.setLoadImageCallback(mLoadImageCallback);
                RelativeLayout.LayoutParams glLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                glLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // The player view starts as the same square as the drag view and is narrowed when
                // the video size arrives.
                glLp.width = mFlcenter.getLayoutParams().width;
                glLp.height = glLp.width;
                tSurfaceView.setLayoutParams(glLp);
                // The cache path is derived from an encrypted form of the video URL; an empty
                // result aborts loading.
                String cachePath = FileProcessUtil.getCachePath(this, AESUtil.encrypt("wdka@#$)(*d1", tVideoUrl));
                if (cachePath == null || cachePath.length() <= 0) {
                    // On failure the player core is released and onCreate returns at once, before
                    // the export button below is looked up or given its listener.
                    tSurfaceView.releaseCore();
                    return;
                }
                // A non-positive duration means the file cannot be played, handled like the cache
                // failure.
                long time = tSurfaceView.getPlayTime(tVideoUrl);
                if (time <= 0) {
                    tSurfaceView.releaseCore();
                    return;
                } else {
                    mTotalMsec = (int) time;
                    updateTime();
                    gInfo = new MediaBaseInfo(tVideoUrl, time, mediaType, mFirstIdThisTime, cachePath, -1, -1);
                    List<MediaBaseInfo> tMediaPathList = new ArrayList<MediaBaseInfo>();
                    tMediaPathList.add(gInfo);
                    // The view is added before setMediaPath, so getCurVPGLView can find it as soon
                    // as callbacks begin.
                    mFlcenter.addView(tSurfaceView);
                    tSurfaceView.setMediaPath(tMediaPathList);
                    //播放预览区域添加index
                    if (mFirstIdThisTime >= 0) {
                        tSurfaceView.setVideoId(mFirstIdThisTime);
                        tSurfaceView.setmCurMediaType(mediaType);
                    }
                }
            }
            this.getIntent().removeExtra("videoUrl");
        }

        finishBtm = (Button)findViewById(R.id.areacut_go);
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export: pause first so the player does not run during encoding, then do the rest
                // off the UI thread.
                if (Utils.isFastClick()) {
                    pauseVideoPlayer();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A fresh timestamped path is chosen for each export.
                                outPath = getOutputPath();
                                VPGLSurfaceView tVPGLView = getCurVPGLView();
                                // Refuses to export until the source size is known (initW/initH
                                // set in addRealWHScale) and the source has a path and positive
                                // duration.
                                if (outPath == null || initW <= 0 || initH <= 0 || gInfo.getPath() == null || gInfo.getDur() <= 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AreaCutActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }
                                ViewGroup.LayoutParams lp = tVPGLView.getLayoutParams();
                                // The crop is computed by the drag view for the player view's
                                // current on-screen size.
                                AreaCutAttri attri = mFlcenter.getAreaCutAttri(mFirstIdThisTime, lp.width, lp.height);
                                if (attri != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The progress dialog is shown on the UI thread;
                                            // genLis later updates and dismisses it.
                                            SYSDiaLogUtils.showProgressBar(AreaCutActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                        }
                                    });
                                    // Starts the native encoder with the output path, source path,
                                    // the source size and the crop rectangle; progress and the
                                    // result come back through genLis.
                                    DSMediaNativeHandler.generateVideo4WaterMark(outPath, gInfo.getPath(), 0, initW, initH, attri.getxPos(), attri.getyPos(), attri.getxWidth(), attri.getyHeight(), 2, 0);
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

    /**
     * Encoder listener; the UI calls it makes go through SYSDiaLogUtils or runOnUiThread.
     */
    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
        @Override
        public void onProgress(double fraction) {
            // Fraction to whole percent, clamped: 0.456 gives 45, and values outside 0 to 1 become
            // 0 or 100.
            int tRate = (int) (fraction * 100);
            if (tRate < 0) tRate = 0;
            else if (tRate > 100) tRate = 100;
            SYSDiaLogUtils.setProgressBar(tRate);
        }

        @Override
        public void onCompleted(double duration) {
            Log.d(LOG_TAG, "onCompleted =" + duration);
            // On success the new file is added to the media store and opened in
            // VideoPlayerActivity with directShow set.
            SYSDiaLogUtils.dismissProgress();
            if (outPath != null && !outPath.equals("")) {
                registerVideo();
                Intent m = new Intent(AreaCutActivity.this, VideoPlayerActivity.class);
                m.putExtra("videoUrl", outPath);
                m.putExtra("directShow", true);
                startActivityForResult(m, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        @Override
        public void onStoped() {
            // Stop and failure are handled alike: the dialog closes and an error dialog is posted
            // to the UI thread.
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(AreaCutActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }

        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(AreaCutActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }
    };

    /**
     * Builds a timestamped name such as zensaren_<yyyyMMddHHmmss>.mp4; two listed brands save into
     * DCIM/Camera, all others straight into DCIM.
     */
    private String getOutputPath() {
        String path = "";
        // Names are to the second, so two exports in the same second map to the same file path.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String fileName = "zensaren_" + formatter.format(curDate) + ".mp4";
        // Brand is compared in lower case, so the brand check ignores letter case.
        String brand = Build.BRAND.toLowerCase();
        if (brand.equals("xiaomi") || brand.equals("huawei")) {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        return path;
    }

    /**
     * Reshapes the player view for preview so its aspect matches crop type 17–20, or the crop's
     * own ratio w/h for other types; the long side stays at the view's current largest dimension.
     */
    private void changeGlViewWH(int w, int h, int type) {
        VPGLSurfaceView tVPGLView = getCurVPGLView();
        if (tVPGLView == null) {
            return;
        }
        // A zero-sized crop leaves the view unchanged, which also avoids dividing by zero below.
        if (w <= 0 || h <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = tVPGLView.getLayoutParams();
        int maxWH = 0;
        if (lp.width > lp.height) {
            maxWH = lp.width;
        } else {
            maxWH = lp.height;
        }
        int originWidth = lp.width;
        int originHeight = lp.height;
        // rateOri is the view's current ratio, rate the crop's.
        float rateOri = (float) lp.width / (float) lp.height;
        float rate = (float) w / (float) h;

        // Each fixed type targets its ratio; when the view already has exactly that ratio the
        // width is one pixel smaller. For example a 1080x1080 view with type 17 becomes 1079x1080.
        if (type == 17) {
            if (rateOri == 1) {
                lp.width = maxWH - 1;
                lp.height = maxWH;
            } else {
                lp.width = maxWH;
                lp.height = maxWH;
            }
        } else if (type == 18) {
            if (rateOri == 0.75) {
                lp.width = (int) (maxWH * 0.75) - 1;
                lp.height = maxWH;
            } else {
                lp.width = (int) (maxWH * 0.75);
                lp.height = maxWH;
            }
        } else if (type == 19) {
            if (rateOri == (float) 16 / (float) 9) {
                lp.width = maxWH - 1;
                lp.height = (int) (maxWH * (float) 9 / (float) 16);
            } else {
                lp.width = maxWH;
                lp.height = (int) (maxWH * (float) 9 / (float) 16);
            }
        } else if (type == 20) {
            if (rateOri == (float) 9 / (float) 16) {
                lp.width = (int) (maxWH * (float) 9 / (float) 16) - 1;
                lp.height = maxWH;
            } else {
                lp.width = (int) (maxWH * (float) 9 / (float) 16);
                lp.height = maxWH;
            }
        } else {
            // Free type: a crop of 500x250 (rate 2) in a 1080x1080 view gives 1080x540; a rate
            // equal to the current one shortens a side by one.
            if (rate == rateOri) {
                if (rateOri > 1) {
                    lp.width = maxWH - 1;
                    lp.height = (int) (maxWH / rateOri);
                } else {
                    lp.width = (int) (maxWH * rateOri);
                    lp.height = maxWH - 1;
                }
            } else {
                if (rate > 1) {
                    lp.width = maxWH;
                    lp.height = (int) (maxWH / rate);
                } else {
                    lp.width = (int) (maxWH * rate);
                    lp.height = maxWH;
                }
            }
        }
        // If the new ratio is within 0.003 of the old one, the width moves one more pixel away
        // from it; 1079x1080 against an old 1:1 differs by 0.000926 and becomes 1078x1080.
        float rateOri_2 = (float) originWidth / (float) originHeight;
        float rate_2 = (float) lp.width / (float) lp.height;
        double detal = rateOri_2 - rate_2;
        if (detal >= 0 && detal < 0.003) {
            lp.width -= 1;
        } else if (detal <= 0 && detal > -0.003) {
            lp.width += 1;
        }
        tVPGLView.setLayoutParams(lp);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always stops playback and the progress timer.
        pauseVideoPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown " + keyCode + "," + KeyEvent.KEYCODE_BACK);
        // Back key removes the video by id and finishes; false is returned for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VPGLSurfaceView tVPGLView = getCurVPGLView();
            if (tVPGLView != null) {
                tVPGLView.deleteVideoByid(mFirstIdThisTime);
            }
            finish();
        }
        return false;
    }

    private void videoWHGot(int w, int h, int videoId) {
        Message msg = new Message();
        // Zero or negative sizes are not forwarded, so addRealWHScale never divides by zero.
        if (w <= 0 || h <= 0) {
            return;
        }
        msg.what = VIDEO_WH_GOT_MESSAGE;
        msg.arg1 = w;
        msg.arg2 = h;
        // sendingUid carries the video id, since arg1 and arg2 hold width and height.
        msg.sendingUid = videoId;
        mHandler.sendMessage(msg);
    }

    private void changeViewWH(final int tw, int th, final int tVideoId) {
        // Messages for any other video id are dropped.
        if (this.mFirstIdThisTime != tVideoId) {
            return;
        }
        // Called from the handler thread, so layout changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView tVPGLView = getCurVPGLView();
                // Resizes only if the player still holds this id, per assertPlayerByid.
                if (tVPGLView != null && tVPGLView.assertPlayerByid(tVideoId)) {
                    addRealWHScale(tw, th, tVPGLView);
                }
            }
        });
    }

    private void addRealWHScale(int w, int h, VPGLSurfaceView tView) {

        // Keeps the source size for the export step.
        initW = w;
        initH = h;
        ViewGroup.LayoutParams lp = tView.getLayoutParams();
        // Fits the source aspect into the view's larger dimension; 1920x1080 in a 1080x1080 view
        // becomes 1080x607, and 720x1280 becomes 607x1080.
        if (w > h) {
            lp.width = (lp.width > lp.height) ? lp.width : lp.height;
            lp.height = lp.width * (h) / (w);
        } else {
            lp.height = (lp.height > lp.width) ? lp.height : lp.width;
            lp.width = lp.height * (w) / (h);
        }
        tView.setLayoutParams(lp);
    }

    private void pauseVideoPlayer() {
        try {
            // The lock is taken before the try body and released in finally, so the early return
            // below also unlocks.
            mSeekBarLock.lock();
            // Repeated pauses (user, prepare callback, completion, onPause) do nothing after the
            // first.
            if (pauseFlag) {
                Log.i(LOG_TAG, String.format("pauseVideoPlayer return"));
                return;
            }
            VPGLSurfaceView tVPGLView = getCurVPGLView();
            if (tVPGLView != null) {
                tVPGLView.pausePlay();
            }
            // Stopping the timer ends the 100 ms progress updates; a later start makes a new one.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            videoplayerView.setVisibility(View.VISIBLE);
            videopauseView.setVisibility(View.INVISIBLE);
            pauseFlag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(LOG_TAG, String.format("pauseVideoPlayer unlock"));
            mSeekBarLock.unlock();
        }
    }

    private void startVideoPlayer() {
        try {
            // No pauseFlag check: starting while playing resumes again but creates no second
            // timer.
            mSeekBarLock.lock();
            VPGLSurfaceView tVPGLView = getCurVPGLView();
            if (tVPGLView != null) {
                tVPGLView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;
            if (timer == null) {
                timer = new Timer();
                // Every 100 ms the timer thread posts updateUI to the UI thread, which reads the
                // player time and moves the label and bar.
                timer.schedule(new TimerTask() {
                    Runnable updateUI = new Runnable() {

                        @Override
                        public void run() {
                            VPGLSurfaceView tVPGLView = getCurVPGLView();
                            if (tVPGLView != null) {
                                mCurMsec = (int) tVPGLView.getCurrentTime();
                                updateTime();
                                // Progress is a percentage of total time: 30000 ms of 120000 ms
                                // sets the bar to 25.
                                if (progressSeekBar != null && mTotalMsec > 0 && mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
                                    float curPro = (float) mCurMsec / (float) mTotalMsec;
                                    progressSeekBar.setProgress(curPro * 100);
                                }
                            }
                        }
                    };

                    @Override
                    public void run() {
                        runOnUiThread(updateUI);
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
        if (mFlcenter.getChildCount() < 1) {
            return null;
        }
        // the player view is always the first child of the drag view
        return (VPGLSurfaceView) mFlcenter.getChildAt(0);
    }

    private void updateTime() {
        String showTime = "";
        // A current time outside 0 to total shows 00:00; minutes get two digits up to 9, then
        // their own width, capped at 999. For example 75500 ms shows 01:15.
        if (mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
            int second = mCurMsec / 1000;
            int parts = second % 60;
            int mins = second / 60;
            String ssTime = parts >= 10 ? (parts + "") : ("0" + parts);
            String nmTime = (mins <= 0 ? "00" : (mins < 10 ? "0" + mins : mins <= 999 ? (mins + "") : 999 + "")) + ":" + ssTime;
            showTime = showTime + nmTime;
        } else {
            showTime = showTime + "00:00";
        }
        String dur = showTime + "/";
        // The total is formatted the same way; a zero total shows 00:00.
        if (mTotalMsec > 0) {
            int second = mTotalMsec / 1000;
            int parts = second % 60;
            int mins = second / 60;
            String ssTime = parts >= 10 ? (parts + "") : ("0" + parts);
            String nmTime = (mins <= 0 ? "00" : (mins < 10 ? "0" + mins : mins <= 999 ? (mins + "") : 999 + "")) + ":" + ssTime;
            dur = dur + nmTime;
        } else {
            dur = dur + "00:00";
        }
        SpannableString tTimeText = new SpannableString(dur);
        // The whole label is drawn white with one span.
        tTimeText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, tTimeText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        timeText.setText(tTimeText);
    }

    @Override
    public void freshPB() {

    }

    @Override
    public void freshCurPos(int index, int viewType, int left, int top, int width, int height) {

    }

    @Override
    public VideoShowRect getVideoShowRect() {
        VideoShowRect tvideoShowRect = new VideoShowRect();
        tvideoShowRect.setWidth(0);
        tvideoShowRect.setHeight(0);
        VPGLSurfaceView tVPGLView = getCurVPGLView();
        if (tVPGLView != null) {
            ViewGroup.LayoutParams lp = tVPGLView.getLayoutParams();
            tvideoShowRect.setWidth(lp.width);
            tvideoShowRect.setHeight(lp.height);
        }
        return tvideoShowRect;
    }

    @Override
    public void genPngByIndex(int index) {

    }

    @Override
    public void genMosaicFilter(int index, int viewType, int left, int top, int width, int height) {

    }

    @Override
    public void showTextEditSecondFromVideoDrag(boolean showEdit, int commandId) {

    }

    @Override
    public void showMosaicEditSecondFromVideoDrag(boolean showEdit, int commandId) {

    }

    @Override
    public boolean isInShowTime(int commandId) {
        return true;
    }

    /**
     * Moves the crop frame to a centred rectangle for the chosen type. Coordinates are in a maxWH
     * square, where the player view is centred.
     */
    private void changeAreaCut(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                beEditing = true;
                VPGLSurfaceView tVPGLView = getCurVPGLView();
                if (tVPGLView == null) {
                    return;
                }
                ViewGroup.LayoutParams lp = tVPGLView.getLayoutParams();
                // No frame change without a drag view or with a negative video id.
                if (mFlcenter == null || mFirstIdThisTime < 0) {
                    return;
                }
                int width = lp.width;
                int height = lp.height;
                // A zero-sized view is skipped so the ratio checks below never divide by zero.
                if (width <= 0 || height <= 0) return;
                int maxWH = 0;
                if (width > height) maxWH = width;
                else maxWH = height;
                // Free and square both start from the centred square whose side is the view's
                // shorter dimension; with a 1080x607 view this is 236,236 to 843,843, since left
                // equals the vertical offset (1080-607)/2.
                if (type == 16 || type == 17) {
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    if (width > height) {
                        left = (width - height) / 2;
                        right = left + height;
                        top = left;
                        bottom = right;
                    } else {
                        top = (height - width) / 2;
                        bottom = top + width;
                        left = top;
                        right = bottom;
                    }
                    mFlcenter.changeAreaCutType(left, top, right, bottom, type);
                } else if (type == 18) {
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    int newRwidth = 0;
                    int newRheight = 0;
                    // Wider than 3:4: full height and width height*3/4, centred. With 1080x607
                    // that is width 455, giving 312,236 to 767,843.
                    if ((float) width / (float) height >= (float) 3 / (float) 4) {
                        newRwidth = (int) ((float) height * (float) 3 / (float) 4);
                        left = (maxWH - newRwidth) / 2;
                        top = (maxWH - height) / 2;
                        bottom = height + top;
                        right = newRwidth + left;
                    } else {
                        // Narrower than 3:4: full width and height width*4/3, centred the same
                        // way.
                        newRheight = (int) ((float) width / ((float) 3 / (float) 4));
                        left = (maxWH - width) / 2;
                        top = (maxWH - newRheight) / 2;
                        bottom = newRheight + top;
                        right = width + left;
                    }
                    mFlcenter.changeAreaCutType(left, top, right, bottom, type);
                } else if (type == 19) {
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    int newRwidth = 0;
                    int newRheight = 0;
                    // 16:9 uses the same two cases; a 607x1080 view is narrower, so height is
                    // (int)(607/1.778) = 341, giving 236,369 to 843,710.
                    if ((float) width / (float) height >= (float) 16 / (float) 9) {
                        newRwidth = (int) ((float) height * (float) 16 / (float) 9);
                        left = (maxWH - newRwidth) / 2;
                        top = (maxWH - height) / 2;
                        bottom = height + top;
                        right = newRwidth + left;
                    } else {
                        newRheight = (int) ((float) width / ((float) 16 / (float) 9));
                        left = (maxWH - width) / 2;
                        top = (maxWH - newRheight) / 2;
                        bottom = newRheight + top;
                        right = width + left;
                    }
                    mFlcenter.changeAreaCutType(left, top, right, bottom, type);
                } else if (type == 20) {
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    int newRwidth = 0;
                    int newRheight = 0;
                    // 9:16 uses the same rule with ratio 9/16: a 1080x607 view is wider, so width
                    // is 341.
                    if ((float) width / (float) height >= (float) 9 / (float) 16) {
                        newRwidth = (int) ((float) height * (float) 9 / (float) 16);
                        left = (maxWH - newRwidth) / 2;
                        top = (maxWH - height) / 2;
                        bottom = height + top;
                        right = newRwidth + left;
                    } else {
                        newRheight = (int) ((float) width / ((float) 9 / (float) 16));
                        left = (maxWH - width) / 2;
                        top = (maxWH - newRheight) / 2;
                        bottom = newRheight + top;
                        right = width + left;
                    }
                    mFlcenter.changeAreaCutType(left, top, right, bottom, type);

                }
            }
        });
    }

    /**
     * Adds the crop frame after the video size is known: the centred square on the shorter side,
     * type 16, with the free button highlighted.
     */
    private void genAreaCut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView tVPGLView = getCurVPGLView();
                if (tVPGLView != null) {
                    ViewGroup.LayoutParams lp = tVPGLView.getLayoutParams();
                    if (mFlcenter != null && mFirstIdThisTime >= 0) {
                        int width = lp.width;
                        int height = lp.height;
                        int left = 0;
                        int top = 0;
                        int right = 0;
                        int bottom = 0;
                        // Same square as types 16 and 17 in changeAreaCut, relative to the maxWH
                        // square holding the centred view.
                        if (width > height) {
                            left = (width - height) / 2;
                            right = left + height;
                            top = left;
                            bottom = right;
                        } else {
                            top = (height - width) / 2;
                            bottom = top + width;
                            left = top;
                            right = bottom;
                        }
                        Log.i(LOG_TAG, String.format("genAreaCut is " + left + "," + top + "," + right + "," + bottom));
                        mFlcenter.addDragView(R.layout.video_cut_drag_view, left, top, right, bottom, false, false, mFirstIdThisTime, 16);
                    }
                    whiteAllButton(0);
                }
                // A new frame always returns the screen to editing mode.
                beEditing = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    private void initHandler() {
        // The looper thread runs every handleMessage below, so each case posts view work through
        // runOnUiThread.
        HandlerThread ht = new HandlerThread("MyHandlerThread");
        ht.start();

        mHandler = new Handler(ht.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Seek case: seeks to arg1 ms, then calls resetBaseAlpha(1.0f) and
                    // clearUpdateList on the player.
                    case VIDEO_SEEK_MESSAGE: {
                        VPGLSurfaceView tVPGLView = getCurVPGLView();
                        if (tVPGLView != null) {
                            tVPGLView.seekPlayer(msg.arg1);
                            tVPGLView.resetBaseAlpha(1.0f);
                            tVPGLView.clearUpdateList();
                        }
                    }
                    break;
                    // arg1, arg2 and sendingUid carry width, height and video id from videoWHGot.
                    case VIDEO_WH_GOT_MESSAGE: {
                        changeViewWH(msg.arg1, msg.arg2, msg.sendingUid);
                    }
                    break;
                    case VIDEO_CUR_TIME_CHANGE: {
                        // The label is a view, so the time is applied on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurMsec = msg.arg1;
                                updateTime();
                            }
                        });
                    }
                    break;
                    case AREA_CUT_GEN: {
                        genAreaCut();
                    }
                    break;
                    // arg1 holds the aspect type chosen by the button.
                    case AREA_CHANGE: {
                        changeAreaCut(msg.arg1);
                    }
                    break;
                }
            }
        };
    }

    /**
     * pos 0 to 4 picks free, 1:1, 3:4, 16:9 or 9:16 for one text colour; the others get a second
     * colour, and any other pos gives all five the second colour.
     */
    public void whiteAllButton(int pos) {
        if (pos == 0) {
            btm_free.setTextColor(Color.parseColor("#008577"));
        } else {
            btm_free.setTextColor(Color.parseColor("#efefef"));
        }
        if (pos == 1) {
            btm_1_1.setTextColor(Color.parseColor("#008577"));
        } else {
            btm_1_1.setTextColor(Color.parseColor("#efefef"));
        }
        if (pos == 2) {
            btm_3_4.setTextColor(Color.parseColor("#008577"));
        } else {
            btm_3_4.setTextColor(Color.parseColor("#efefef"));
        }
        if (pos == 3) {
            btm_16_9.setTextColor(Color.parseColor("#008577"));
        } else {
            btm_16_9.setTextColor(Color.parseColor("#efefef"));
        }
        if (pos == 4) {
            btm_9_16.setTextColor(Color.parseColor("#008577"));
        } else {
            btm_9_16.setTextColor(Color.parseColor("#efefef"));
        }
    }

    /**
     * Publishes the exported file: inserts it into MediaStore with its measured duration, asks the
     * media scanner to scan it, and sets a flag in shared preferences.
     */
    private void registerVideo() {
        if (outPath == null || outPath.equals("")) {
            return;
        }
        ContentResolver resolver = getContentResolver();
        ContentValues content = FileProcessUtil.getVideoContentValues(this, new File(outPath), System.currentTimeMillis());
        VPGLSurfaceView tVPGLView = getCurVPGLView();
        if (tVPGLView != null) {
            // Duration is measured from the output file by the player view, and is added only when
            // that view still exists.
            content.put(MediaStore.Video.Media.DURATION, tVPGLView.getPlayTime(outPath));
        }
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
        // The broadcast uses the URI returned by the insert.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        //create pb dir
        ProjectProc.createVideoPB(outPath);
        // The preference is named by CommonData.needReloadWorkData, and the same key is set to 1.
        SharedPreferencesHelper tHelper = new SharedPreferencesHelper(this, CommonData.needReloadWorkData);
        tHelper.put(CommonData.needReloadWorkData, 1);
    }
}
