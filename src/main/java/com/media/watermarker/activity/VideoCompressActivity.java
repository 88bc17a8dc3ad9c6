/*
 * Plays one video named by the intent extra "videoUrl" in a square preview, lets the user seek and
 * pick one of three quality levels, and then has the native generator write a re-encoded copy. The
 * player's prepared callback sends the video size through a background Handler, which resizes the
 * surface on the UI thread and records initW/initH. The finish button then builds project data on
 * a worker thread and calls generateVideo. genLis receives progress and results; on completion it
 * registers the file with the media store and opens VideoPlayerActivity. Play and pause share
 * pauseFlag and timer under mSeekBarLock, and mCurMsec/mTotalMsec feed the time label; saving only
 * proceeds once the prepared callback has set a nonzero initW and initH.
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
 * Holds at most one preview surface, always child 0 of mFlcenter, and every player call goes
 * through getCurVPGLView, so each becomes a no-op when no video was added.
 */
public class VideoCompressActivity extends AppCompatActivity {
    /**
     * handler
     */
    Handler mHandler = null;
    /**
     * log标签名
     */
    public static final String LOG_TAG = "xpro";
    /**
     * 返回按钮
     */
    private RelativeLayout rlback = null;
    /**
     * 视频容器布局
     */
    private VideoDragView mFlcenter;
    /**
     * 当前视频的id
     */
    private int mFirstIdThisTime = 0;
    /**
     * 播放器按钮 暂停 按钮
     */
    private ImageView videoplayerView = null;
    /**
     * Shown while playing and hidden while paused; it always has the opposite visibility of
     * videoplayerView.
     */
    private ImageView videopauseView = null;
    /**
     * 播放器暂停标志
     */
    private boolean pauseFlag = false;
    /**
     * 控件
     */
    private SignSeekBar progressSeekBar;
    /**
     * Shows "current/total" as mm:ss/mm:ss, written only by updateTime.
     */
    private TextView timeText;
    /**
     * 添加的媒体类型
     */
    private int mediaType = 1;
    /**
     * 线程锁
     */
    private Lock mSeekBarLock = new ReentrantLock();
    //handler 消息类型
    private final int VIDEO_SEEK_MESSAGE = 4;
    /**
     * Carries width in arg1, height in arg2 and the video id in sendingUid.
     */
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    /**
     * When handled, arg1 is copied into mCurMsec on the UI thread and the label is redrawn.
     */
    private final int VIDEO_CUR_TIME_CHANGE = 11;
    /**
     * Set once in onCreate from getPlayTime; 0 means no duration is known, and the label then
     * shows 00:00 for the total.
     */
    private int mTotalMsec = 0;
    /**
     * Current position in ms, set by seeks, by the refresh timer and by VIDEO_CUR_TIME_CHANGE.
     */
    private int mCurMsec = 0;
    /**
     * Non-null only between startVideoPlayer and the next pauseVideoPlayer, so at most one refresh
     * timer runs.
     */
    private Timer timer = null;
    /**
     * 质量按钮
     */
    private Button lowQualityBtm = null;
    /**
     * The three buttons act as a radio group: a press dims all of them and then highlights the one
     * pressed.
     */
    private Button midQualityBtm = null;
    private Button highQualityBtm = null;
    /**
     * 0, 1 and 2 stand for low, mid and high; the default 1 selects the mid compress type on save.
     */
    private int curQuality = 1;
    /**
     * 完成按钮
     */
    private Button finishBtm = null;
    /**
     * 最原始的宽高
     */
    private int initW = 0;
    /**
     * Stays 0 until the prepared callback resizes the surface, and the save check refuses to start
     * while either value is 0.
     */
    private int initH = 0;
    /**
     * 基础数据
     */
    MediaBaseInfo gInfo = null;
    /**
     * 合成后输出的路径
     */
    private String outPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHandler runs on this separate thread, so mHandler stays null until that thread has
        // started its HandlerThread and assigned the field; anything sending to mHandler depends
        // on that, so onCreate waits for it.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                initHandler();
            }
        });
        th.start();
        try {
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // super.onCreate runs only after the Handler thread is joined, so every listener set up
        // below can already send to mHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);

        rlback = (RelativeLayout) findViewById(R.id.compress_back_rl);
        // Removing the video by id from the surface before finishing matches what onKeyDown does
        // for the back key.
        rlback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
                if (vpglSurfaceView != null) {
                    vpglSurfaceView.deleteVideoByid(mFirstIdThisTime);
                }
                VideoCompressActivity.this.finish();
            }
        });

        videoplayerView = (ImageView) findViewById(R.id.videoplay);
        videopauseView = (ImageView) findViewById(R.id.videopause);
        // The screen opens in the paused look: play icon shown, pause icon hidden.
        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback only when Utils.isFastClick() returns true, which debounces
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
        /**
         * 开始时间和总时间
         */
        timeText = (TextView) findViewById(R.id.text_time);
        progressSeekBar = (SignSeekBar) findViewById(R.id.progress_seek_bar);
        // A range of 0 to 100 split into 101 sections makes each step one percent of the duration.
        progressSeekBar.getConfigBuilder().min(0).max(100).progress(0).sectionCount(101).build();
        progressSeekBar.setSeekBarType(0);
        progressSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Only changes flagged as coming from the user cause a seek; changes with fromUser
                // false are ignored here.
                if (progress >= 0 && progress <= 100 && fromUser) {
                    Message msg = new Message();
                    msg.what = VIDEO_SEEK_MESSAGE;
                    VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
                    if (vpglSurfaceView != null) {
                        // Pausing first cancels the refresh timer, so it cannot overwrite the bar
                        // while the user drags.
                        pauseVideoPlayer();
                        long duration = vpglSurfaceView.getDurationById(mFirstIdThisTime);
                        msg.arg2 = mFirstIdThisTime;
                        // Dropping pending seeks means only the latest drag position reaches the
                        // player during a fast drag.
                        mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                        // For a 90000 ms video at progress 25, msec = (int)(90000 * 0.25) = 22500.
                        int msec = (int) (duration * (progress / 100.0f));
                        msg.arg1 = msec;
                        mHandler.sendMessage(msg);
                        // The label is updated at once from the target position rather than
                        // waiting for the player thread to seek.
                        mCurMsec = msec;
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
        /**
         * 3 个按钮
         */
        lowQualityBtm = (Button) findViewById(R.id.btm_low_quality);
        midQualityBtm = (Button) findViewById(R.id.btm_mid_quality);
        highQualityBtm = (Button) findViewById(R.id.btm_high_quality);

        lowQualityBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the 300 ms variant of the debounce for the quality buttons.
                if (Utils.isFastClickFor300()) {
                    // Called from a click listener, which is already on the UI thread, so
                    // runOnUiThread runs this block immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing all three colours first keeps exactly one button
                            // highlighted.
                            whiteAllQuaView();
                            lowQualityBtm.setTextColor(Color.parseColor("#008577"));
                            curQuality = 0;
                        }
                    });
                }
            }
        });
        midQualityBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            whiteAllQuaView();
                            midQualityBtm.setTextColor(Color.parseColor("#008577"));
                            curQuality = 1;
                        }
                    });
                }
            }
        });
        highQualityBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            whiteAllQuaView();
                            highQualityBtm.setTextColor(Color.parseColor("#008577"));
                            curQuality = 2;
                        }
                    });
                }
            }
        });
        /**
         * set genListener
         */
        DSMediaNativeHandler.setGenListener(genLis);
        /**
         * 获取当前屏幕宽
         */
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        mFlcenter = (VideoDragView) findViewById(R.id.glviewFrameLayout);
        // The preview is a square as wide as the default display; the surface is given the same
        // square size below.
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;

        if (mFlcenter != null) {//add new view
            if (getIntent() != null) {
                String videoUrl = getIntent().getStringExtra("videoUrl");
                // With a missing or empty URL no surface is added, gInfo stays null and the player
                // controls act on nothing.
                if (videoUrl != null && !videoUrl.equals("")) {
                    final LayoutInflater inflater = LayoutInflater.from(this);
                    final VPGLSurfaceView addSurface = (VPGLSurfaceView) inflater.inflate(R.layout.vpgl_view, mFlcenter, false);
                    // Puts the GL surface on top of the window and marks it as a media overlay so
                    // it draws above the other views.
                    addSurface.setZOrderOnTop(true);
                    addSurface.setZOrderMediaOverlay(true);
                    addSurface.setmPreparedCallback(mPlayerPreparedCallBack);
                    addSurface.setPlayerCompletionCallback(mPlayerCompleteCallback);
                    addSurface.setLoadImageCallback(mLoadImageCallback);
                    RelativeLayout.LayoutParams orgViewLD = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    orgViewLD.addRule(RelativeLayout.CENTER_IN_PARENT);
                    orgViewLD.width = mFlcenter.getLayoutParams().width;
                    orgViewLD.height = mFlcenter.getLayoutParams().width;
                    addSurface.setLayoutParams(orgViewLD);

                    // The cache path is looked up with a key derived from the video URL; a null or
                    // empty result releases the surface and returns, so the finish button below
                    // never gets its listener.
                    String path = FileProcessUtil.getCachePath(this, AESUtil.encrypt("CACHE_KEY_PLACEHOLDER", videoUrl));
                    if (path != null && path.length() > 0) {
                        // getPlayTime gives the duration in ms; a value of 0 or less is treated as
                        // unplayable and releases the surface the same way.
                        long t = addSurface.getPlayTime(videoUrl);
                        if (t > 0) {
                            mTotalMsec = (int) t;
                            updateTime();
                            gInfo = new MediaBaseInfo(videoUrl, t, mediaType, mFirstIdThisTime, path, -1, -1);
                            List<MediaBaseInfo> infoList = new ArrayList<>();
                            infoList.add(gInfo);
                            // Adding the surface here makes it child 0, which is what
                            // getCurVPGLView returns.
                            mFlcenter.addView(addSurface);
                            addSurface.setMediaPath(infoList);
                            // mFirstIdThisTime is 0 and never reassigned in this class, so this
                            // branch always runs.
                            if (mFirstIdThisTime >= 0) {
                                addSurface.setVideoId(mFirstIdThisTime);//set id
                                addSurface.setmCurMediaType(mediaType);
                            }
                        } else {
                            addSurface.releaseCore();
                            return;
                        }
                    } else {
                        addSurface.releaseCore();
                        return;
                    }
                }
                // The extra is removed after use, so later reads of this intent no longer see the
                // URL.
                getIntent().removeExtra("videoUrl");
            }
        }
        finishBtm = (Button) findViewById(R.id.compress_go);
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    pauseVideoPlayer();
                    // Saving runs on a new thread; the progress dialog and the toast are posted
                    // back to the UI thread.
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A fresh timestamped path is taken on each press and kept in
                                // outPath, which genLis reads when the generator finishes.
                                outPath = getOutputPath();
                                ProjectInfo info =
                                        ProSaveProc.createProInfo(VideoCompressActivity.this, initW, initH, gInfo.getCachePath());
                                // Maps the selection to a compress type: low gives 3, high gives
                                // 1, mid and any other value give 2.
                                if (curQuality == 0) {
                                    info.setCompressType(3f);
                                } else if (curQuality == 2) {
                                    info.setCompressType(1f);
                                } else {
                                    info.setCompressType(2f);
                                }
                                List<BaseMlInfo> list = ProSaveProc.createBaseList(1, gInfo.getPath(), gInfo.getDur(), 0, 0, 0, 1.0f,
                                        mFirstIdThisTime, 0f, 0f);
                                // An empty top-layer list is passed, so only the base video layer
                                // is generated.
                                ArrayList<TopMlInfo> topMlInfos = new ArrayList<>();
                                // initW and initH are only positive after the prepared callback,
                                // so a press before the player is ready shows the error toast
                                // instead of saving.
                                if (outPath != null && initW > 0 && initH > 0 && gInfo.getPath() != null && gInfo.getCachePath() != null
                                        && gInfo.getDur() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.showProgressBar(VideoCompressActivity.this,
                                                    SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                        }
                                    });
                                    // Results arrive through genLis, which closes the progress
                                    // dialog opened just above.
                                    DSMediaNativeHandler.generateVideo(outPath, info, list, topMlInfos);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(VideoCompressActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    th.start();
                }
            }
        });
    }

    /**
     * Resets all three quality buttons to the unselected colour.
     */
    private void whiteAllQuaView() {
        lowQualityBtm.setTextColor(Color.parseColor("#efefef"));
        midQualityBtm.setTextColor(Color.parseColor("#efefef"));
        highQualityBtm.setTextColor(Color.parseColor("#efefef"));
    }

    /**
     * Sizes of 0 or less are dropped; the id goes in sendingUid because arg1 and arg2 already hold
     * width and height.
     */
    private void videoWHGot(int w, int h, int id) {
        Message msg = new Message();
        if (w > 0 && h > 0) {
            msg.what = VIDEO_WH_GOT_MESSAGE;
            msg.arg1 = w;
            msg.arg2 = h;
            msg.sendingUid = id;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Safe to call repeatedly: pauseFlag makes every call after the first a no-op until
     * startVideoPlayer clears it. The lock is shared with startVideoPlayer, and it is called from
     * the UI, from seek, onPause and both player callbacks.
     */
    private void pauseVideoPlayer() {
        try {
            mSeekBarLock.lock();
            if (!pauseFlag) {
                VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
                if (vpglSurfaceView != null) {
                    vpglSurfaceView.pausePlay();
                }
                if (timer != null) {
                    // Cancelling and nulling the timer stops the 100 ms refresh and lets the next
                    // start create a new one.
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
            // The unlock is in finally, so an exception from the player still releases the lock.
            mSeekBarLock.unlock();
        }
    }

    /**
     * Unlike pause, this does not check pauseFlag; it always resumes and resets the icons, but
     * creates a timer only if none exists, so repeated starts never stack timers.
     */
    private void startVideoPlayer() {
        try {
            mSeekBarLock.lock();
            VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
            Log.i(LOG_TAG, String.format("startVideoPlayer is " + vpglSurfaceView));
            if (vpglSurfaceView != null) {
                vpglSurfaceView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;
            if (timer == null) {
                timer = new Timer();
                // Fires at once and then every 100 ms on the Timer's own thread, so the UI work is
                // posted with runOnUiThread.
                timer.schedule(new TimerTask() {
                    //定时在主线程刷新进度
                    @Override
                    public void run() {
                        runOnUiThread(updateUI);
                    }

                    Runnable updateUI = new Runnable() {
                        @Override
                        public void run() {
                            VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
                            if (vpglSurfaceView != null) {
                                mCurMsec = (int) vpglSurfaceView.getCurrentTime();
                                updateTime();
                                if (progressSeekBar != null) {
                                    // Example: mCurMsec 30000 of mTotalMsec 120000 gives fraction
                                    // 0.25 and progress 25; positions outside 0..total leave the
                                    // bar unchanged.
                                    if (mTotalMsec > 0 && mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
                                        float fraction = ((float) mCurMsec) / ((float) mTotalMsec);
                                        progressSeekBar.setProgress(fraction * 100);
                                    }
                                }
                            }
                        }
                    };
                }, 0, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSeekBarLock.unlock();
        }
    }

    /**
     * Returns the first child cast to VPGLSurfaceView, or null when nothing was added.
     */
    private VPGLSurfaceView getCurVPGLView() {
        if (mFlcenter.getChildCount() >= 1) {
            return (VPGLSurfaceView) mFlcenter.getChildAt(0);
        }
        return null;
    }

    /**
     * Runs on the Handler thread; sizes for any id other than the current one are ignored, and the
     * layout change is posted to the UI thread.
     */
    private void changeViewWH(final int tw, final int th, final int tVideoId) {
        Log.i(LOG_TAG, String.format("changeViewWH is " + tVideoId + "," + mFirstIdThisTime));
        if (mFirstIdThisTime != tVideoId) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
                if (vpglSurfaceView != null) {
                    // Resizes only if the surface still holds a player with this id when the
                    // posted block runs.
                    if (vpglSurfaceView.assertPlayerByid(tVideoId)) {
                        addRealWHScale(tw, th, vpglSurfaceView);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and stops the refresh timer.
        pauseVideoPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown " + keyCode + "," + KeyEvent.KEYCODE_BACK);
        // Back removes the video from the surface and finishes; false is returned for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
            if (vpglSurfaceView != null) {
                vpglSurfaceView.deleteVideoByid(mFirstIdThisTime);
            }
            finish();
        }
        return false;
    }

    /**
     * Records the real size and fits the surface to the longer side of its current box. Example:
     * box 1080x1080 and video 1920x1080 gives tl 1080, height 1080*1080/1920 = 607, width 1080; a
     * 720x1280 video gives width 607, height 1080.
     */
    private void addRealWHScale(int w, int h, VPGLSurfaceView addSurface) {
        ViewGroup.LayoutParams rlp = null;
        rlp = addSurface.getLayoutParams();
        initW = w;
        initH = h;
        Log.i(LOG_TAG, String.format("lp.width00 is " + rlp.width + "," + rlp.height + "," + w + "," + h));
        if (w > h) {
            int tl = rlp.width > rlp.height ? rlp.width : rlp.height;
            rlp.height = (tl * h) / w;
            rlp.width = tl;
        } else {
            int tl = rlp.height > rlp.width ? rlp.height : rlp.width;
            rlp.width = (tl * w) / h;
            rlp.height = tl;
        }
        addSurface.setLayoutParams(rlp);
    }

    /**
     * Builds "current/total", each part as two-digit minutes and seconds. Example: 75500 ms gives
     * 75 s, so 1 min 15 s and "01:15"; minutes above 999 show as "999".
     */
    private void updateTime() {
        String showText = "";
        String minText = "";
        String conText = "";
        if (mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
            int timeV = mCurMsec / 1000;
            int timeS = timeV % 60;
            int timeM = timeV / 60;
            String ss = "";
            if (timeS < 10) {
                ss = "0" + timeS;
            } else {
                ss = "" + timeS;
            }
            if (timeM <= 0) {
                minText = "00";
            } else if (timeM < 10) {
                minText = "0" + timeM;
            } else if (timeM > 999) {
                minText = "999";
            } else {
                minText = "" + timeM;
            }
            conText = minText + ":" + ss;
        } else {
            // A current position above the total, or below 0, shows as 00:00.
            conText = "00:00";
        }
        showText += conText;

        showText += "/";

        if (mTotalMsec > 0) {
            int timeV = mTotalMsec / 1000;
            int timeS = timeV % 60;
            int timeM = timeV / 60;
            String ss = "";
            if (timeS < 10) {
                ss = "0" + timeS;
            } else {
                ss = "" + timeS;
            }
            if (timeM <= 0) {
                minText = "00";
            } else if (timeM < 10) {
                minText = "0" + timeM;
            } else if (timeM > 999) {
                minText = "999";
            } else {
                minText = "" + timeM;
            }
            conText = minText + ":" + ss;
        } else {
            conText = "00:00";
        }
        showText += conText;
        // Colours the whole text white.
        SpannableString ss = new SpannableString(showText);
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeText.setText(ss);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    /**
     * 初始化Handler，用于发送和接收消息。
     */
    private void initHandler() {
        // Creates a new background thread with its own Looper for the Handler below.
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        // 必须在Handler的Handler（）构造方法之前开始HandlerThread。
        handlerThread.start();
        // The Handler is bound to the background Looper, so seeks and size handling run off the UI
        // thread, one message at a time.
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case VIDEO_SEEK_MESSAGE:
                        VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
                        if (vpglSurfaceView != null) {
                            // After the seek the surface's base alpha is reset to 1.0 and its
                            // update list is cleared.
                            vpglSurfaceView.seekPlayer(msg.arg1);
                            vpglSurfaceView.resetBaseAlpha(1.0f);
                            vpglSurfaceView.clearUpdateList();
                        }
                        break;
                    case VIDEO_WH_GOT_MESSAGE:
                        // Passes width, height and the id carried in sendingUid on to
                        // changeViewWH.
                        changeViewWH(msg.arg1, msg.arg2, msg.sendingUid);
                        break;
                    case VIDEO_CUR_TIME_CHANGE:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurMsec = msg.arg1;
                                updateTime();
                            }
                        });
                        break;
                }
            }
        };
    }

    /**
     * When a player is ready it sends its size for resizing and is paused; pauseFlag starts false,
     * so this first pause goes through and shows the play icon.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {
        @Override
        public void playPrepared(VPGLSurfaceView sendingView, int w, int h, int id) {
            videoWHGot(w, h, id);
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is " + id + "," + w + "," + h));
        }

        @Override
        public void renderPrepareOk(VPGLSurfaceView vpglSurfaceView, int width, int height) {
            // The surface is made visible once rendering reports it is ready.
            vpglSurfaceView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * At the end of playback the player is paused, which cancels the timer and restores the play
     * icon; a null player is ignored.
     */
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(IMediaPlayer mp) {
            if (mp != null) {
                pauseVideoPlayer();
                Log.i(LOG_TAG, String.format("playComplete is " + mp.getVideoId()));
            }
        }

        @Override
        public boolean playFailed(IMediaPlayer mp, int what, int extra) {
            if (mp != null) {
                Log.i(LOG_TAG, String.format("playFailed is " + mp.getVideoId() + "," + what));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoCompressActivity.this, "播放视频出错", Toast.LENGTH_SHORT)
                            .show();
                }
            });
            return false;
        }
    };

    /**
     * Does nothing without an output path. Otherwise it inserts the file into MediaStore, with a
     * duration read by the surface from the new file when a surface exists, broadcasts a scan
     * request for the returned URI, runs ProjectProc.createVideoPB and stores 1 under
     * CommonData.needReloadWorkData.
     */
    private void registerVideo() {
        if (outPath != null && !outPath.equals("")) {
            ContentResolver resolver = this.getContentResolver();
            ContentValues values =
                    FileProcessUtil.getVideoContentValues(VideoCompressActivity.this, new File(outPath),
                            System.currentTimeMillis());
            VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
            if (vpglSurfaceView != null) {
                long duration = vpglSurfaceView.getPlayTime(outPath);
                values.put(MediaStore.Video.Media.DURATION, duration);
            }
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            ProjectProc.createVideoPB(outPath);

            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(VideoCompressActivity.this, CommonData.needReloadWorkData);
            sharedPreferencesHelper.put(CommonData.needReloadWorkData, 1);
        }
    }

    /**
     * Receives the native generator's callbacks for the save started by the finish button.
     */
    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
        @Override
        public void onProgress(double progress) {
            // Progress is a fraction: 0.456 becomes 45 by truncation, and values outside 0..1 are
            // clamped, so 1.2 gives 100.
            int percent = (int) (progress * 100);
            if (percent < 0) {
                percent = 0;
            } else if (percent > 100) {
                percent = 100;
            }
            SYSDiaLogUtils.setProgressBar(percent);
        }

        @Override
        public void onCompleted(double duration) {
            // Closes the dialog, and when an output path exists registers the file and opens
            // VideoPlayerActivity with it and directShow true.
            SYSDiaLogUtils.dismissProgress();
            if (outPath != null && !outPath.equals("")) {
                registerVideo();
                Intent intent = new Intent(VideoCompressActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videoUrl", outPath);
                intent.putExtra("directShow", true);
                startActivityForResult(intent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        @Override
        public void onStoped() {
            // A stopped save and a failed save both close the dialog and show the same error
            // dialog on the UI thread.
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(VideoCompressActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }

        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(VideoCompressActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }
    };

    /**
     * Names follow zensaren_yyyyMMddHHmmss.mp4, so two saves within the same second get the same
     * name. Two device brands save under DCIM/Camera, and all others save directly under DCIM.
     */
    private String getOutputPath() {
        // The file sits under the external storage root, in DCIM/Camera or directly in DCIM
        // depending on the brand.
        String output = "";
        String fileName = "zensaren_";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        fileName += timeStamp;
        fileName += ".mp4";
        // Lowercasing makes the brand match case-insensitive.
        String brand = Build.BRAND.toLowerCase();
        if (brand.equals("xiaomi")) {
            output = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else if (brand.equals("huawei")) {
            output = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {
            output = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        return output;
    }

    /**
     * 加载图片素材的回调
     */
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String path) {
            Bitmap bitmap = null;
            // A null or empty path returns null without decoding; otherwise BitmapFactory's result
            // is returned, which is null when the file cannot be decoded.
            if (path != null && !"".equals(path)) {
                bitmap = BitmapFactory.decodeFile(path);
            }
            return bitmap;
        }

        @Override
        public Bitmap loadAssertImage(String file) {
            // Opens the named asset; if it cannot be opened, null is returned after logging.
            Bitmap bitmap = null;
            Log.i(LOG_TAG, "Loading file: " + file);
            AssetManager am = getAssets();
            InputStream is = null;
            try {
                is = am.open(file);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not open file " + file);
                return null;
            }
            bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed after decoding, and a failure to close is only printed, so the
            // decoded bitmap is still returned.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    };
}
