/*
 * Previews one video in a GL surface view, lets the user mirror it left-right or top-bottom and
 * rotate it in quarter turns, and renders the result into a new mp4 file. onCreate starts a
 * background HandlerThread before building the views. The player callbacks send the video size to
 * that handler, which records initW and initH and reshapes the preview. Mirror and rotate clicks
 * change the live preview and also set lrRotate, udRotate and rotateDegree. On save, those flags
 * and the recorded size go to DSMediaNativeHandler.generateVideo, whose listener registers the
 * output in MediaStore and opens VideoPlayerActivity. Pause and start share pauseFlag and a
 * polling timer, guarded by one lock.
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
import com.media.watermarker.data.CommonData;
import com.media.watermarker.pro.ProSaveProc;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.info.BaseMlInfo;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.info.ProjectInfo;
import com.zensaren.info.TopMlInfo;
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
 * 视频镜像和旋转
 */
public class VideoRotateActivity extends AppCompatActivity {

    /**
     * Tag used by every Log call in this class.
     */
    public static final String LOG_TAG = "xpro";

    private RelativeLayout rlback = null;

    private ImageView videoplayerView = null;
    private ImageView videopauseView = null;

    /**
     * Runs on the background HandlerThread made in initHandler. Seek messages are handled on that
     * thread, and size messages are passed on to changeViewWH.
     */
    Handler mHandler = null;

    /**
     * Id of the only video this screen manages. It goes to every per-video call on the surface
     * view (delete, mirror, rotate, duration, seek) and is compared with the id in prepared
     * callbacks. It starts at 0 and is not reassigned in this class.
     */
    private int mFirstIdThisTime = 0;

    /**
     * True while playback is paused, which makes repeated pauseVideoPlayer calls do nothing.
     */
    private boolean pauseFlag = false;
    private int mediaType = 1;//直接添加视频的时候必须填视频类型

    /**
     * Serializes pauseVideoPlayer and startVideoPlayer, which both change pauseFlag, the timer and
     * the play/pause icons. Pause is reached from player callbacks as well as from clicks.
     */
    private Lock mSeekBarLock = new ReentrantLock();
    /**
     * Message codes that the switch in initHandler's handleMessage dispatches on.
     */
    private final int VIDEO_SEEK_MESSAGE = 4;
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    private final int VIDEO_CUR_TIME_CHANGE = 11;

    private TextView timeText = null;
    private SignSeekBar progressSeekBar = null;

    /**
     * Both values are in milliseconds. updateTime formats them, and the seek bar position is
     * mCurMsec / mTotalMsec * 100.
     */
    private int mTotalMsec = 0;
    private int mCurMsec = 0;
    /**
     * Polls the play position every 100 ms while playing. It is null while paused, so
     * startVideoPlayer creates only one.
     */
    private Timer timer = null;

    /**
     * Holds the GL player view; getCurVPGLView treats its first child as the player.
     */
    private VideoDragView mFlcenter = null;

    private RelativeLayout screenHonRl = null;
    private ImageView imgScreenHon = null;
    private TextView txtScreenHon = null;

    private RelativeLayout screenVerRl = null;
    private ImageView imgScreenVer = null;
    private TextView txtScreenVer = null;

    private RelativeLayout rotateVideoRl = null;

    private Button finishBtm = null;

    /**
     * When the player is prepared, the size goes to the handler so the preview is reshaped and
     * initW/initH are recorded. Playback is then paused, so the screen opens paused instead of
     * playing.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {
        @Override
        public void playPrepared(VPGLSurfaceView paramGLSurfaceView, int videoWidth, int videoHeight, int videoId) {
            videoWHGot(videoWidth, videoHeight, videoId);
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is " + videoId + "," + videoWidth + "," + videoHeight));
        }
        @Override
        public void renderPrepareOk(VPGLSurfaceView paramGLSurfaceView, int width, int height) {
            // The GL view is only made visible once its render surface reports ready.
            paramGLSurfaceView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * When playback ends, pausing resets the icons to "play" and cancels the polling timer.
     */
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(IMediaPlayer mp) {
            if(mp != null)
            {
                VideoRotateActivity.this.pauseVideoPlayer();
                Log.i(LOG_TAG, String.format("playComplete is " + mp.getVideoId()));
            }
        }
        @Override
        public boolean playFailed(IMediaPlayer mp, int what, int extra) {
            if(mp != null)
            {
                Log.i(LOG_TAG, String.format("playFailed is " + mp.getVideoId() + "," + what));
            }
            // The toast is posted to the UI thread because this callback is not guaranteed to
            // arrive there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoRotateActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    };

    /**
     * Supplies bitmaps to the surface view: plain file paths are decoded from disk, asset paths
     * through the AssetManager.
     */
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String paramString) {
            Bitmap imgbmp = null;
            if(paramString != null)
            {
                // A null or empty path returns null without touching the file system.
                if(!"".equals(paramString)){
                    imgbmp = BitmapFactory.decodeFile(paramString);
                }
            }

            return imgbmp;
        }

        @Override
        public Bitmap loadAssertImage(String strAssetPath) {
            Log.i(LOG_TAG, "Loading file: " + strAssetPath);

            InputStream is;
            AssetManager am = getAssets();
            try {
                is = am.open(strAssetPath);
            }
            catch (IOException e) {
                // An asset that cannot be opened yields null instead of an exception.
                Log.e(LOG_TAG, "Can not open file " + strAssetPath);
                return null;
            }

            // The stream is closed after decoding; a failed close is only printed, and the decoded
            // bitmap is still returned.
            Bitmap imgbmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imgbmp;
        }
    };

    /**
     * Registered with DSMediaNativeHandler in onCreate; receives progress and the outcome of
     * generateVideo.
     */
    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
        public void onProgress(double progress) {
            // Progress arrives as a fraction and is shown as a whole percent, clamped to 0..100.
            // For example, 0.456 gives 45 and 1.02 gives 100.
            int progressTemp = (int) (progress * 100);

            if(progressTemp < 0)
            {
                progressTemp = 0;
            }
            else if(progressTemp > 100)
            {
                progressTemp = 100;
            }
            SYSDiaLogUtils.setProgressBar(progressTemp);
        }

        // On success, the file is added to the media store, then VideoPlayerActivity opens with
        // the output path and the directShow flag. Nothing happens if outPath is null or empty.
        public void onCompleted(double duration) {
            SYSDiaLogUtils.dismissProgress();
            if(outPath != null && !outPath.equals(""))
            {
                registerVideo();
                Intent videoActivityIntent = new Intent(VideoRotateActivity.this, VideoPlayerActivity.class);
                videoActivityIntent.putExtra("videoUrl",outPath);
                videoActivityIntent.putExtra("directShow",true);
                startActivityForResult(videoActivityIntent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        @Override
        public void onStoped() {
            // A stopped render shows the same retry dialog as a failed one.
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(VideoRotateActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }

        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(VideoRotateActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }
    };

    /**
     * Pixel size of the source video, recorded by addRealWHScale. It stays 0 until the prepared
     * callback has been handled, and saving refuses while either value is 0.
     */
    private int initW = 0;
    private int initH = 0;
    /**
     * Describes the loaded video. Built in onCreate; the save thread reads its path, duration and
     * cache path.
     */
    MediaBaseInfo gInfo = null;

    /**
     * Checked state of the two mirror buttons, which decides which drawable and text colour each
     * shows.
     */
    private boolean showScreenHon = false;
    private boolean showScreenVer = false;

    /**
     * Written by the save thread before rendering starts, then read by onCompleted and
     * registerVideo.
     */
    private String outPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHandler creates the HandlerThread and assigns mHandler from this separate thread;
        // the views are set up on the UI thread once it has run.
        Thread handlerInit = new Thread(new Runnable() {
            @Override
            public void run() {
                initHandler();
            }
        });
        handlerInit.start();
        // join blocks onCreate until initHandler has assigned mHandler, so the seek listener and
        // player callbacks never see it as null.
        try {
            handlerInit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_rotate);
        rlback = (RelativeLayout) findViewById(R.id.rotate_back_rl);
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control removes the video from the surface view before closing the
                // screen.
                VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                if (paramGLSurfaceView != null) {
                    paramGLSurfaceView.deleteVideoByid(mFirstIdThisTime);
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
                if(Utils.isFastClick()) {
                    VideoRotateActivity.this.startVideoPlayer();
                }
            }
        });
        videopauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClick()) {
                    VideoRotateActivity.this.pauseVideoPlayer();
                }
            }
        });

        timeText = (TextView) findViewById(R.id.text_time);
        progressSeekBar = (SignSeekBar) findViewById(R.id.progress_seek_bar);
        // Range 0..100 with 101 sections gives one step per percent.
        progressSeekBar.getConfigBuilder().min(0).max(100)
                .progress(0).sectionCount(101).build();

        progressSeekBar.setSeekBarType(0);
        progressSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Values outside 0..100 are ignored.
                if(progress < 0 || progress > 100)
                {
                    return;
                }

                // Only changes made by the user are turned into seeks.
                if(fromUser) {
                    Message msg = new Message();
                    msg.what = VIDEO_SEEK_MESSAGE;
                    VPGLSurfaceView paramGLSurfaceView = getCurVPGLView();
                    if (paramGLSurfaceView != null) {
                        // Pausing first stops the polling timer, so it cannot overwrite the
                        // position being dragged.
                        pauseVideoPlayer();
                        long tTotalTime = paramGLSurfaceView.getDurationById(mFirstIdThisTime);
                        msg.arg2 = mFirstIdThisTime;
                        // A pending seek is dropped so that only the latest drag position is
                        // sought.
                        mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                        // Target time = duration × percent / 100. For example, a duration of 80000
                        // ms at 25 gives 20000 ms.
                        msg.arg1 = (int) (tTotalTime * (progress/100f));
                        mHandler.sendMessage(msg);
                        // The time label is updated at once instead of waiting for the seek to
                        // finish on the handler thread.
                        mCurMsec = msg.arg1;
                        updateTime();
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

        screenHonRl = (RelativeLayout) findViewById(R.id.rl_screen_horizonal);
        imgScreenHon = (ImageView) findViewById(R.id.img_screen_horizonal);
        txtScreenHon = (TextView) findViewById(R.id.txt_screen_horizonal);

        screenHonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClickFor300()) {
                    VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                    if (paramGLSurfaceView != null) {
                        // The click listener already runs on the UI thread, so the runOnUiThread
                        // below runs straight away. The button state flips even when no player
                        // view exists.
                        paramGLSurfaceView.setlrex(mFirstIdThisTime, 0);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setScreenHorShowStatus();
                        }
                    });
                }
            }
        });

        screenVerRl = (RelativeLayout) findViewById(R.id.rl_screen_vertical);
        imgScreenVer = (ImageView) findViewById(R.id.img_screen_vertical);
        txtScreenVer = (TextView) findViewById(R.id.txt_screen_vertical);

        screenVerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClickFor300()) {
                    VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                    if (paramGLSurfaceView != null) {
                        paramGLSurfaceView.setudex(mFirstIdThisTime);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setScreenVerShowStatus();
                        }
                    });
                }
            }
        });

        rotateVideoRl = (RelativeLayout) findViewById(R.id.rl_video_rotate);

        rotateVideoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClickFor300()) {
                    VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                    if (paramGLSurfaceView != null) {
                        paramGLSurfaceView.setrotateex(mFirstIdThisTime);
                        // Counts quarter turns without wrapping; saving and freshSaveBtm use
                        // rotateDegree % 4. For example, five clicks give 1.
                        rotateDegree ++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                freshSaveBtm();
                            }
                        });
                    }
                }
            }
        });

        // The listener is registered before any save can start generateVideo.
        DSMediaNativeHandler.setGenListener(genLis);

        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        mFlcenter = (VideoDragView) findViewById(R.id.glviewFrameLayout);
        // The preview frame is a square as wide as the display. addRealWHScale later shrinks one
        // side of the player view to match the video's aspect ratio.
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;

        if(mFlcenter != null) {
            Intent intent = this.getIntent();
            if(intent != null)
            {
                String videoUrl = intent.getStringExtra("videoUrl");
                if(videoUrl != null && !videoUrl.equals(""))
                {
                    // Inflated without attaching so it can be configured and checked first. It is
                    // added to mFlcenter only once the cache path and duration are valid.
                    VPGLSurfaceView paramGLSurfaceView = (VPGLSurfaceView) LayoutInflater.from(this).inflate(R.layout.vpgl_view, mFlcenter, false);
                    paramGLSurfaceView.setZOrderOnTop(true);
                    paramGLSurfaceView.setZOrderMediaOverlay(true);
                    paramGLSurfaceView.setmPreparedCallback(mPlayerPreparedCallBack);
                    paramGLSurfaceView.setPlayerCompletionCallback(mPlayerCompleteCallback);
                    paramGLSurfaceView.setLoadImageCallback(mLoadImageCallback);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.width = mFlcenter.getLayoutParams().width;
                    lp.height = mFlcenter.getLayoutParams().width;
                    paramGLSurfaceView.setLayoutParams(lp);

                    // The video URL is passed through AESUtil.encrypt, and the result names its
                    // cache entry. Without a cache path, the player core is released and onCreate
                    // returns here.
                    String cachePath = FileProcessUtil.getCachePath(this, AESUtil.encrypt("YOUR_AES_KEY", videoUrl));
                    if(cachePath == null || cachePath.length() <= 0) {
                        paramGLSurfaceView.releaseCore();
                        return;
                    }

                    // getPlayTime gives the duration in milliseconds; a value of 0 or less is
                    // treated as unplayable, and onCreate returns.
                    long tlen = paramGLSurfaceView.getPlayTime(videoUrl);
                    if (tlen <= 0) {
                        paramGLSurfaceView.releaseCore();
                        return;
                    }

                    mTotalMsec = (int)tlen;
                    updateTime();

                    gInfo = new MediaBaseInfo(videoUrl, tlen, mediaType, mFirstIdThisTime, cachePath, -1, -1);
                    List<MediaBaseInfo> infoList = new ArrayList<MediaBaseInfo>();
                    infoList.add(gInfo);

                    // Adding the view makes it child 0, which getCurVPGLView returns from now on.
                    mFlcenter.addView(paramGLSurfaceView);

                    paramGLSurfaceView.setMediaPath(infoList);

                    if(mFirstIdThisTime >= 0) {
                        paramGLSurfaceView.setVideoId(mFirstIdThisTime);
                        paramGLSurfaceView.setmCurMediaType(mediaType);
                    }
                }
                intent.removeExtra("videoUrl");
            }
        }

        finishBtm = (Button) findViewById(R.id.rotate_go);
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastClick()) {
                    // Playback is paused first so the polling timer is cancelled before rendering.
                    pauseVideoPlayer();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // outPath is set before validation because onCompleted reads it
                                // later to register and open the file.
                                outPath = getOutputPath();
                                ProjectInfo pi = ProSaveProc.createProInfo(VideoRotateActivity.this, initW, initH, gInfo.getCachePath());
                                // Mirror flags are passed as 0 or 1 and rotation as quarter turns
                                // 0..3. For example, lrRotate true, udRotate false and
                                // rotateDegree 6 give 1, 0, 2.
                                List<BaseMlInfo> mlist = ProSaveProc.createBaseList(1, gInfo.getPath(), gInfo.getDur(), lrRotate ? 1 : 0, udRotate ? 1 : 0, rotateDegree % 4, 1.0f, mFirstIdThisTime, 0, 0);
                                ArrayList<TopMlInfo> topList = new ArrayList<TopMlInfo>();

                                // initW and initH stay 0 until the size message has been handled,
                                // so saving too early ends here with a toast.
                                if(outPath == null || initW <= 0 || initH <= 0 || gInfo.getPath() == null || gInfo.getCachePath() == null || gInfo.getDur() <= 0)
                                {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(VideoRotateActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    return;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SYSDiaLogUtils.showProgressBar(VideoRotateActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                    }
                                });

                                // Progress and the result come back through genLis.
                                DSMediaNativeHandler.generateVideo(outPath, pi, mlist, topList);

                            } catch (Exception e) {
                                // Exceptions on this worker thread are only printed; no dialog is
                                // shown.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }
    
    /**
     * The save button is shown only when there is a transform to apply. With neither mirror set
     * and a rotation count that is a multiple of 4, it is hidden and unclickable. For example,
     * four rotate clicks hide it again.
     */
    private void freshSaveBtm()
    {
        if(lrRotate == false && udRotate == false && (rotateDegree % 4) == 0)
        {
            finishBtm.setVisibility(View.INVISIBLE);
            finishBtm.setClickable(false);
        }
        else
        {
            finishBtm.setVisibility(View.VISIBLE);
            finishBtm.setClickable(true);
        }
    }
    
    /**
     * The check state and lrRotate flip together, so the button look always matches the flag used
     * on save. The save button is refreshed afterwards.
     */
    private void setScreenHorShowStatus()
    {
        if(showScreenHon == false)
        {
            imgScreenHon.setBackground(getResources().getDrawable(R.drawable.screen_horizonal_check));
            txtScreenHon.setTextColor(Color.parseColor("#008577"));
            showScreenHon = true;
            lrRotate = true;
        }
        else
        {
            imgScreenHon.setBackground(getResources().getDrawable(R.drawable.screen_horizonal_uncheck));
            txtScreenHon.setTextColor(Color.parseColor("#efefef"));
            showScreenHon = false;
            lrRotate = false;
        }
        
        freshSaveBtm();
    }
    
    /**
     * Same toggle as the horizontal one, applied to udRotate and the vertical button.
     */
    private void setScreenVerShowStatus()
    {
        if(showScreenVer == false)
        {
            imgScreenVer.setBackground(getResources().getDrawable(R.drawable.screen_vertical_check));
            txtScreenVer.setTextColor(Color.parseColor("#008577"));
            showScreenVer = true;
            udRotate = true;
        }
        else
        {
            imgScreenVer.setBackground(getResources().getDrawable(R.drawable.screen_vertical_uncheck));
            txtScreenVer.setTextColor(Color.parseColor("#efefef"));
            showScreenVer = false;
            udRotate = false;
        }
        
        freshSaveBtm();
    }

    @Override
    public void onPause() {
        // Leaving the screen pauses playback and stops the polling timer.
        super.onPause();
        /**暂停视频播放**/
        pauseVideoPlayer();
    }

    /**
     * Number of quarter-turn rotate clicks; only its value mod 4 is used.
     */
    int rotateDegree = 0;
    boolean lrRotate = false;//左右镜像
    boolean udRotate = false;//上下镜像

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.d(LOG_TAG, "onKeyDown " + keyCode + "," + KeyEvent.KEYCODE_BACK);
        // Back deletes the video and finishes the screen directly. The method returns false for
        // every key, including back.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
            if(paramGLSurfaceView != null)
            {
                paramGLSurfaceView.deleteVideoByid(mFirstIdThisTime);
            }
            finish();
        }
        return false;
    }

    private void videoWHGot(int videoWidth, int videoHeight, int videoId)
    {
        Message msg = new Message();
        // A size of 0 or less is dropped. The video id rides in sendingUid, because arg1 and arg2
        // already hold width and height.
        if(videoWidth <= 0 || videoHeight <= 0)
        {
            return;
        }
        msg.what = VIDEO_WH_GOT_MESSAGE;
        msg.arg1 = videoWidth;
        msg.arg2 = videoHeight;
        msg.sendingUid = videoId;
        mHandler.sendMessage(msg);
    }

    /**
     * 停止视频播放
     */
    private void pauseVideoPlayer()
    {
        // The lock is released in finally, so an exception from the player cannot leave start and
        // pause blocked.
        try {
            mSeekBarLock.lock();

            // Only the first pause after playing does any work; later calls leave everything as it
            // is.
            if (!pauseFlag) {
                VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                if (paramGLSurfaceView != null) {
                    paramGLSurfaceView.pausePlay();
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
     * 开始视频播放
     */
    private void startVideoPlayer()
    {
        try {
            mSeekBarLock.lock();

            // Unlike pause, start does not check pauseFlag; it resumes the player and resets the
            // icons on every call.
            VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
            Log.i(LOG_TAG, String.format("startVideoPlayer is " + paramGLSurfaceView));
            if(paramGLSurfaceView != null) {
                paramGLSurfaceView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;

            // A new timer is created only if none exists, so repeated starts do not stack pollers.
            if(timer == null) {
                timer = new Timer();
                // The TimerTask runs on the Timer's own thread every 100 ms, starting at once, and
                // posts the view updates to the UI thread.
                timer.schedule(new TimerTask() {
                    Runnable updateUI = new Runnable() {
                        public void run() {
                            VPGLSurfaceView paramGLSurfaceView = getCurVPGLView();
                            if(paramGLSurfaceView != null) {
                                mCurMsec = (int) paramGLSurfaceView.getCurrentTime();
                                updateTime();
                                // The bar moves only while the position lies within 0..total. For
                                // example, 30000 of 120000 ms gives 25.
                                if(progressSeekBar != null && mTotalMsec > 0 && mCurMsec >= 0 && mCurMsec <= mTotalMsec)
                                {
                                    float curPosition = mCurMsec;
                                    curPosition = curPosition / mTotalMsec;
                                    progressSeekBar.setProgress(curPosition * 100);
                                }
                            }
                        }
                    };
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

    /**
     * Returns the container's first child as the player view, or null before one has been added.
     */
    private VPGLSurfaceView getCurVPGLView() {
        VPGLSurfaceView paramGLSurfaceView = null;
        if (VideoRotateActivity.this.mFlcenter.getChildCount() >= 1) {
            paramGLSurfaceView = (VPGLSurfaceView) VideoRotateActivity.this.mFlcenter.getChildAt(0);
        }

        return paramGLSurfaceView;
    }

    /**
     * Sizes reported for any other video id are ignored. The resize then runs on the UI thread,
     * and only if the view still holds a player for that id.
     */
    private void changeViewWH(final int tw, final int th, final int tVideoId)
    {
        Log.i(LOG_TAG, String.format("changeViewWH is " + tVideoId + "," + mFirstIdThisTime));
        if(mFirstIdThisTime != tVideoId)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                if (paramGLSurfaceView != null && paramGLSurfaceView.assertPlayerByid(tVideoId)) {
                    addRealWHScale(tw, th, paramGLSurfaceView);
                }
            }
        });
    }

    /**
     * Records the source size, then fits the view to the video's aspect ratio within the square. A
     * wider-than-tall video keeps the longer side as width. For example, 1920×1080 in a 1080
     * square gives 1080×607, since integer division truncates 607.5. A 720×1280 video gives
     * 607×1080 instead.
     */
    private void addRealWHScale(int tw, int th, VPGLSurfaceView paramGLSurfaceView){
        initW = tw;
        initH = th;
        ViewGroup.LayoutParams lp = paramGLSurfaceView.getLayoutParams();
        Log.i(LOG_TAG, String.format("lp.width00 is " + lp.width + "," + lp.height + "," + tw + "," + th));

        if(tw > th)
        {
            lp.width = lp.width > lp.height ? lp.width : lp.height;
            lp.height = lp.width * th / tw;
        }
        else
        {
            lp.height = lp.height > lp.width ? lp.height : lp.width;
            lp.width = lp.height * tw / th;
        }

        paramGLSurfaceView.setLayoutParams(lp);
    }

    /**
     * Builds "MM:SS/MM:SS" from mCurMsec and mTotalMsec, padding minutes to two digits and capping
     * them at 999. For example, 75500 of 600000 ms gives "01:15/10:00".
     */
    private void updateTime() {
        String timeKe = "";
        if(mCurMsec >= 0 && mCurMsec <= mTotalMsec)
        {
            // Integer division drops the milliseconds, so 75999 ms shows as 01:15.
            long tempTime = mCurMsec / 1000;
            int seconds = (int)(tempTime % 60);
            int minutes = (int)(tempTime / 60);

            String secondS = seconds < 10 ? "0" + seconds + "" : seconds + "";

            if (minutes <= 0) {
                timeKe = timeKe + "00" + ":" + secondS;
            } else if (minutes < 10) {
                timeKe = timeKe + "0" + minutes + ":" + secondS;
            } else if (minutes <= 999) {
                timeKe = timeKe + minutes + ":" + secondS;
            } else {
                timeKe = timeKe + "999" + ":" + secondS;
            }
        }
        else
        {
            timeKe = timeKe + "00:00";
        }

        timeKe = timeKe + "/";

        if(mTotalMsec > 0)
        {
            long tempTime = mTotalMsec / 1000;
            int seconds = (int)(tempTime % 60);
            int minutes = (int)(tempTime / 60);

            String secondS = seconds < 10 ? "0" + seconds + "" : seconds + "";

            if (minutes <= 0) {
                timeKe = timeKe + "00" + ":" + secondS;
            } else if (minutes < 10) {
                timeKe = timeKe + "0" + minutes + ":" + secondS;
            } else if (minutes <= 999) {
                timeKe = timeKe + minutes + ":" + secondS;
            } else {
                timeKe = timeKe + "999" + ":" + secondS;
            }
        }
        else
        {
            timeKe = timeKe + "00" + ":" + "00";
        }

        // The whole label is coloured white with a span.
        SpannableString spannableString = new SpannableString(timeKe);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE); // 前景色

        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        timeText.setText(spannableString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    /**
     * The handler is bound to a new HandlerThread's looper, so handleMessage runs off the UI
     * thread. UI changes are posted back with runOnUiThread or through changeViewWH.
     */
    private void initHandler() {
        HandlerThread ht = new HandlerThread("MyHandlerThread");
        ht.start();
        mHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case VIDEO_CUR_TIME_CHANGE:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VideoRotateActivity.this.mCurMsec = msg.arg1;
                                VideoRotateActivity.this.updateTime();
                            }
                        });
                        break;
                    case VIDEO_WH_GOT_MESSAGE:
                        VideoRotateActivity.this.changeViewWH(msg.arg1, msg.arg2, msg.sendingUid);
                        break;
                    case VIDEO_SEEK_MESSAGE: {
                        VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
                        if (paramGLSurfaceView != null) {
                            paramGLSurfaceView.seekPlayer(msg.arg1);
                            // After a seek, the base alpha is reset to 1.0 and the surface view's
                            // update list is cleared.
                            paramGLSurfaceView.resetBaseAlpha(1.0f);
                            paramGLSurfaceView.clearUpdateList();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Adds the finished file to the external video MediaStore and sends a media-scan broadcast for
     * the returned URI. It then calls ProjectProc.createVideoPB and stores 1 under
     * needReloadWorkData.
     */
    private void registerVideo()
    {
        if(outPath != null && !outPath.equals(""))
        {
            ContentResolver localContentResolver = getContentResolver();
            ContentValues localContentValues = FileProcessUtil.getVideoContentValues(this, new File(outPath), System.currentTimeMillis());

            VPGLSurfaceView paramGLSurfaceView = VideoRotateActivity.this.getCurVPGLView();
            if (paramGLSurfaceView != null) {
                // The duration is read from the new file through the player view; it is added only
                // when a view exists.
                long tlen = paramGLSurfaceView.getPlayTime(outPath);

                localContentValues.put("duration", tlen);
            }

            Uri uri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));

            ProjectProc.createVideoPB(outPath);
            SharedPreferencesHelper sph = new SharedPreferencesHelper(this, CommonData.needReloadWorkData);
            sph.put(CommonData.needReloadWorkData, 1);//需要刷新本地作品界面数据
        }
    }

    /**
     * The file name is a fixed prefix plus a 14-digit timestamp in yyyyMMddHHmmss form, ending in
     * .mp4. Two specific device brands get the DCIM/Camera folder, and every other brand gets the
     * DCIM root.
     */
    private String getOutputPath(){
        String fileName = "zensaren_" + new SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(System.currentTimeMillis())) + ".mp4";
        // The brand is lowercased so it matches the lowercase literals below.
        String phone = Build.BRAND.toLowerCase();

        if(phone.equals("xiaomi"))
        {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        }
        else if (phone.equals("huawei"))
        {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        }
        else
        {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
    }
}
