/*
 * Lets the user swap or add background music for one video and rebalance its volume against the
 * original soundtrack. onCreate loads the video passed in the intent into a square VPGLSurfaceView
 * and wires the play, volume and save controls. The player's size report goes through a background
 * handler and back to the UI thread to set the view shape and the output size (initW/initH). A
 * track chosen in the audio list plays in an AudioPlayerHandler beside the video. Saving hands the
 * video, its volume and any track to DSMediaNativeHandler.generateVideo, and genLis reports
 * progress and the result before the file goes into the media store.
 */
package com.media.watermarker.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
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
import com.media.watermarker.bean.AudioPlayerHandler;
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
 * A single video is handled per screen: every lookup of the player goes through getCurVPGLView,
 * which returns the first child of mFlcenter.
 */
public class ChangeBgMusicActivity extends AppCompatActivity {
    public static final String LOG_TAG = "xpro";
    /**
     * Request code that onActivityResult matches to know the result came from
     * AudioPlayerListActivity.
     */
    private static final int REQUEST_CODE_AUDIOSELECT = 26;

    /**
     * Message codes switched on in initHandler's handleMessage; what arg1 and arg2 carry depends
     * on the code, as read in each case there.
     */
    private final int VIDEO_SEEK_MESSAGE = 4;
    private final int VIDEO_LEFT_SEEK_MESSAGE = 5;
    private final int VIDEO_RIGHT_SEEK_MESSAGE = 6;
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    private final int VIDEO_CUT_TIME_CHANGE = 8;

    private RelativeLayout rlback = null;
    /**
     * Id given to the one video; it is passed to the player, to volume calls and to the save info,
     * and changeViewWH drops size reports carrying any other id.
     */
    private int mFirstIdThisTime = 0;
    /**
     * Media type stored in the MediaBaseInfo, set on the player and passed to
     * ProSaveProc.createBaseList, so all three agree.
     */
    private int mediaType = 1;
    /**
     * Serializes pauseVideoPlayer and startVideoPlayer, which run from click handlers, player
     * callbacks and the background handler thread.
     */
    private Lock mSeekBarLock = new ReentrantLock();
    Handler mHandler = null;

    private ImageView videoplayerView = null;
    private ImageView videopauseView = null;
    /**
     * True once pauseVideoPlayer has paused playback; a second pause call does nothing until
     * startVideoPlayer clears it.
     */
    private boolean pauseFlag = false;
    /**
     * Non-null only while playing; startVideoPlayer creates it only when null and pauseVideoPlayer
     * cancels it and sets it back to null.
     */
    private Timer timer = null;
    private TextView timeText = null;
    /**
     * Video length in ms from getPlayTime, with mCurMsec reset to 0 when the video loads.
     */
    private int mTotalMsec = 0;
    private int mCurMsec = 0;

    List<MediaBaseInfo> mUninitFileList = new ArrayList<MediaBaseInfo>();//保存生成的MediaBaseInfo

    private VideoDragView mFlcenter = null;

    private RelativeLayout rlAdjustVolume = null; //调整音量页面
    private RelativeLayout btAdjustVolume = null; //调整音量按钮
    private RelativeLayout btLocalAudio = null; //选择本地音频
    private RelativeLayout btVolumeCancel = null; //音量取消按钮
    private RelativeLayout btVolumeOk = null; //音量确定按钮
    private SignSeekBar originVolumeSeekBar = null; //原始音量进度条
    private SignSeekBar addVolumeSeekBar = null; //新增音量进度条
    /**
     * originVolume and addVolume are the committed values; the tmp fields follow the seek bars,
     * the OK button copies them into the committed fields, and Cancel pushes the committed values
     * back to the players.
     */
    private float originVolume = 1;//初始化原始音量百分比
    private float addVolume = 1;//初始化新增音量百分比
    private float tmporiginVolume = 1;//初始化滑动过程中原始音量百分比
    private float tmpAddVolume = 1;//初始化滑动过程中新增音量百分比

    private RelativeLayout rlLocalAudioRl;

    private Button finishBtm = null;

    /**
     * Video width and height, set only by addRealWHScale when the player reports its size; while
     * either is 0 the save step shows an error toast instead of generating.
     */
    private int initW = 0;
    private int initH = 0;

    /**
     * Describes the loaded video (path, duration, cache path) and feeds both the player list and
     * the save step.
     */
    MediaBaseInfo gInfo = null;
    /**
     * Written on the save worker thread by getOutputPath, then read by genLis.onCompleted and
     * registerVideo after generation ends.
     */
    private String outPath = null;

    /**
     * Path of the chosen track; while null the save step adds no extra audio entry.
     */
    private String audioPath = null;
    private int audioIndex = 10000;
    /**
     * Null until a track is picked; every play, pause and volume step checks it first, so with no
     * track only the video is affected.
     */
    private AudioPlayerHandler curAudioHandler = null;

    /**
     * Wires every control and, when the intent carries a "videoUrl" path, builds the player view
     * for it; with no path no view is added and getCurVPGLView returns null throughout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The handler thread and mHandler are built off the UI thread. mHandler is assigned only
        // once this thread has run, which onCreate waits for; videoWHGot posts to it when the
        // player reports its size.
        Thread handlerInit = new Thread(new Runnable() {
            @Override
            public void run() {
                initHandler();
            }
        });
        handlerInit.start();
        try {
            handlerInit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // super.onCreate and setContentView come after the join, so mHandler is already assigned
        // before any view or player callback could use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changebgm);
        rlLocalAudioRl = (RelativeLayout) findViewById(R.id.add_volume_rl);
        rlback = (RelativeLayout) findViewById(R.id.changebgm_back_rl);
        // Back removes this video from the player by id before closing; onKeyDown repeats the same
        // steps for the hardware back key.
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPGLSurfaceView glSurfaceView = getCurVPGLView();
                if (glSurfaceView != null) {
                    glSurfaceView.deleteVideoByid(mFirstIdThisTime);
                }
                finish();
            }
        });
        btAdjustVolume = (RelativeLayout) findViewById(R.id.rl_volume_adjust);
        btLocalAudio = (RelativeLayout) findViewById(R.id.rl_local_audio);
        btAdjustVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs only when Utils.isFastClickFor300() returns true; the other
                // buttons use the same pattern.
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rlAdjustVolume != null) {
                                rlAdjustVolume.setVisibility(View.VISIBLE); //调整音量界面显示
                                VPGLSurfaceView glSurfaceView = getCurVPGLView();

                                if (glSurfaceView != null) {
                                    // Both the slider value and the committed value start from the
                                    // player's current volume, so Cancel right after opening
                                    // restores exactly what was playing.
                                    tmporiginVolume = glSurfaceView.getmVolume(mFirstIdThisTime);
                                    originVolume = tmporiginVolume;
                                    // The seek bar works in percent: a player volume of 0.8 shows
                                    // as 80.
                                    float tmpVol = originVolume * 100;
                                    originVolumeSeekBar.setProgress(tmpVol);
                                    Log.i(LOG_TAG, String.format("tmporiginVolume " + tmpVol));
                                }

                                // The added-track slider row is shown only once a track has been
                                // chosen.
                                if (curAudioHandler != null) {
                                    //本地音频界面显示
                                    rlLocalAudioRl.setVisibility(View.VISIBLE);
                                    tmpAddVolume = curAudioHandler.getmVolume();
                                    addVolume = tmpAddVolume;
                                    float aVol = addVolume * 100;
                                    addVolumeSeekBar.setProgress(aVol);
                                } else {
                                    //本地音频界面不显示
                                    rlLocalAudioRl.setVisibility(View.INVISIBLE);
                                }

                                //调整音量界面出现时，禁用挑选本地音频界面按钮
                                if (btLocalAudio != null) {
                                    // While the volume panel is open, picking another track is
                                    // blocked; Cancel and OK both make the button clickable again.
                                    btLocalAudio.setClickable(false);
                                }
                            }
                        }
                    });
                }
            }
        });
        btLocalAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ChangeBgMusicActivity.this, AudioPlayerListActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_AUDIOSELECT);

                        }
                    });
                }
            }
        });

        rlAdjustVolume  = (RelativeLayout)findViewById(R.id.changebgm_volume_adjust_rl);
        btVolumeCancel = (RelativeLayout)findViewById(R.id.changebgm_volume_adjust_back_rl);
        btVolumeOk = (RelativeLayout) findViewById(R.id.changebgm_volume_adjust_ok_rl);
        btVolumeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rlAdjustVolume != null) {
                                rlAdjustVolume.setVisibility(View.INVISIBLE);
                                VPGLSurfaceView glSurfaceView = getCurVPGLView();
                                if(glSurfaceView != null) {
                                    // Cancel undoes live slider changes by reapplying the
                                    // committed volumes to the video and the track.
                                    glSurfaceView.setVolume(mFirstIdThisTime, originVolume);
                                }

                                if(curAudioHandler != null) {
                                    curAudioHandler.setVolume(addVolume);
                                }
                            }

                            //取消调整音量界面时，解锁挑选本地音频界面按钮
                            if (btLocalAudio != null) {
                                btLocalAudio.setClickable(true);
                            }
                        }
                    });
                }
            }
        });

        btVolumeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClickFor300()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rlAdjustVolume != null) {
                                rlAdjustVolume.setVisibility(View.INVISIBLE);
                                // OK keeps the values the sliders already applied to the players
                                // and makes them the committed volumes that the save step uses.
                                originVolume = tmporiginVolume;
                                addVolume = tmpAddVolume;
                            }

                            //确定调整音量界面时，解锁挑选本地音频界面按钮
                            if (btLocalAudio != null) {
                                btLocalAudio.setClickable(true);
                            }
                        }
                    });
                }
            }
        });

        // Both sliders run 0 to 100 and start at 100, matching the default committed volume of 1.
        originVolumeSeekBar = (SignSeekBar) findViewById(R.id.origin_volume_seek_bar);
        originVolumeSeekBar.getConfigBuilder()
                .min(0f)
                .max(100.0f)
                .progress(100.0f)
                .sectionCount(101)
                .build();
        originVolumeSeekBar.setSeekBarType(1);
        originVolumeSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                // Out-of-range progress is ignored, so the volume always stays within 0.0 to 1.0.
                if (progress < 0 || progress > 100) {
                    return;
                }

                VPGLSurfaceView glSurfaceView = getCurVPGLView();
                if(glSurfaceView != null) {
                    // Applied only when the finger lifts: progress 45 becomes 0.45, sent to the
                    // player at once and held in tmporiginVolume until OK or Cancel.
                    tmporiginVolume = progress/100.0f;
                    glSurfaceView.setVolume(mFirstIdThisTime, tmporiginVolume);
                }
            }
        });

        addVolumeSeekBar = (SignSeekBar) findViewById(R.id.add_volume_seek_bar);
        addVolumeSeekBar.getConfigBuilder()
                .min(0f)
                .max(100.0f)
                .progress(100.0f)
                .sectionCount(101)
                .build();
        addVolumeSeekBar.setSeekBarType(1);
        addVolumeSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                if (progress < 0 || progress > 100){
                    return;
                }

                if(curAudioHandler != null) {
                    // Same 0–100 to 0.0–1.0 mapping for the added track; with no track chosen the
                    // slider value is dropped.
                    tmpAddVolume = progress/100.0f;
                    curAudioHandler.setVolume(tmpAddVolume);
                }
            }
        });

        videoplayerView = (ImageView) findViewById(R.id.videoplay);
        videopauseView = (ImageView) findViewById(R.id.videopause);

        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);

        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    // Resumes the video and, if present, the chosen track together so they keep
                    // playing side by side.
                    startVideoPlayer();
                    if(curAudioHandler != null) {
                        curAudioHandler.resume();
                    }
                }
            }
        });
        videopauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastClick()) {
                    // Pauses video and track together; curAudioHandler uses pauseForce here, as in
                    // onPause and at playback end.
                    pauseVideoPlayer();
                    if(curAudioHandler != null) {
                        curAudioHandler.pauseForce();
                    }
                }
            }
        });
        // Generation callbacks go to genLis; it must be registered before the save button can
        // start generateVideo.
        DSMediaNativeHandler.setGenListener(genLis);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        mFlcenter = (VideoDragView) findViewById(R.id.glviewFrameLayout);
        //标准宽高比
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        // The frame is made square, as wide as the screen; addRealWHScale later shrinks one side
        // to the video's aspect ratio.
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;
        // The GL view gets the prepared, completion and image-loading callbacks before it is
        // added, so the size report after loading reaches playPrepared.
        if (mFlcenter != null && getIntent() != null) {
            String videopath = getIntent().getStringExtra("videoUrl");
            if (videopath != null && !videopath.equals("")) {
                LayoutInflater inflater = LayoutInflater.from(this);
                VPGLSurfaceView tmpGLView = (VPGLSurfaceView) inflater.inflate(R.layout.vpgl_view, mFlcenter, false);
                tmpGLView.setZOrderOnTop(true);    // necessary
                tmpGLView.setZOrderMediaOverlay(true);
                tmpGLView.setmPreparedCallback(mPlayerPreparedCallBack);
                tmpGLView.setPlayerCompletionCallback(mPlayerCompleteCallback);
                tmpGLView.setLoadImageCallback(mLoadImageCallback);
                //标准宽高比
                RelativeLayout.LayoutParams asymmetry;
                asymmetry = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                asymmetry.addRule(RelativeLayout.CENTER_IN_PARENT);

                asymmetry.width = mFlcenter.getLayoutParams().width;
                asymmetry.height = asymmetry.width;

                tmpGLView.setLayoutParams(asymmetry);


                // The cache path is keyed by the AES-encrypted video path; if none comes back, the
                // view's core is released and the view is never added.
                String gencachePath = FileProcessUtil.getCachePath(this, AESUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", videopath));
                if (gencachePath == null || gencachePath.length() <= 0) {
                    tmpGLView.releaseCore();
                    return;
                }
                // A non-positive duration also ends setup, releasing the view before it is added
                // to the frame.
                long duration = tmpGLView.getPlayTime(videopath);
                if (duration <= 0) {
                    tmpGLView.releaseCore();
                    return;
                }
                // The duration is narrowed to int ms for mTotalMsec while the full long value goes
                // into MediaBaseInfo.
                mTotalMsec = (int) duration;
                mCurMsec = 0;
                // The list holds only this one entry; setMediaPath hands it to the player after
                // the view is in the frame.
                gInfo = new MediaBaseInfo(videopath, duration, mediaType, mFirstIdThisTime, gencachePath, -1, -1);
                mUninitFileList.add(gInfo);
                mFlcenter.addView(tmpGLView);
                tmpGLView.setMediaPath(mUninitFileList);
                if (mFirstIdThisTime >= 0) {
                    tmpGLView.setVideoId(mFirstIdThisTime);
                    tmpGLView.setmCurMediaType(mediaType);
                }
            }
            // Removing the extra means a later read of this intent no longer finds the path.
            getIntent().removeExtra("videoUrl");
        }

        finishBtm = (Button) findViewById(R.id.changebgm_go);
        // Save pauses playback first, then builds the project on a worker thread so file and
        // native work stay off the UI thread.
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    //保存视频前需暂停视频
                    pauseVideoPlayer();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception in the save steps is caught and printed, so the worker
                            // ends without a toast or dialog.
                            try {
                                //获取路径
                                outPath = getOutputPath();

                                //设置输出视频信息
                                ProjectInfo pinfo = ProSaveProc.createProInfo(ChangeBgMusicActivity.this, initW, initH, gInfo.getCachePath());
                                // The video entry carries the committed originVolume, so
                                // unconfirmed slider moves are not saved after a Cancel.
                                List<BaseMlInfo> mlList = ProSaveProc.createBaseList(mediaType, gInfo.getPath(), gInfo.getDur(), 0, 0, 0, originVolume, mFirstIdThisTime, 0.0f, 0.0f);
                                List<TopMlInfo> filterList = new ArrayList<>();

                                // A chosen track adds one entry holding audioPath and the
                                // committed addVolume, aligned to this video's id from rate 0 to
                                // 1.
                                if (audioPath != null) {
                                    if (mFlcenter != null) {
                                        TopMlInfo tinfo = new TopMlInfo();
                                        tinfo.setMtype(11);
                                        tinfo.setAlignIndex(mFirstIdThisTime);
                                        tinfo.setAlignRate(0);
                                        tinfo.setEndAlignRate(1);
                                        tinfo.setLeftRate(0);
                                        tinfo.setMaudioPath(audioPath);
                                        tinfo.setMaudioVolume(addVolume);
                                        tinfo.setMaudioDur(0);
                                        tinfo.setMassert(false);
                                        tinfo.setMtextPath(null);
                                        tinfo.setxPos(0);
                                        tinfo.setyPos(0);
                                        tinfo.setxWidth(0);
                                        tinfo.setyHeight(0);
                                        tinfo.setMfilterType(-1);
                                        tinfo.setMshapeType(0);
                                        tinfo.setMinnerType(0);
                                        filterList.add(tinfo);
                                    }

                                }
                                // Every one of these must hold: output path set, size reported by
                                // the player, and a path, cache path and positive duration on
                                // gInfo.
                                if (outPath != null && initW > 0 && initH > 0 && gInfo.getPath() != null && gInfo.getCachePath() != null && gInfo.getDur() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.showProgressBar(ChangeBgMusicActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");

                                        }
                                    });

                                    // Runs on this worker thread; the outcome comes back through
                                    // genLis rather than as a return value.
                                    DSMediaNativeHandler.generateVideo(outPath, pinfo, mlList, filterList);
                                } else {
                                    // Toasts are posted to the UI thread because this branch runs
                                    // on the save worker.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChangeBgMusicActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Printing here means a failed save has no visible message on
                                // screen.
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Only results for this request code that carry data are used; the chosen track starts playing
     * and audioPath is recorded for the save step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing "selectDur" extra gives 0 and a missing "selectAsset" gives false.
        if ((REQUEST_CODE_AUDIOSELECT == requestCode) && (data != null)){
            String path = data.getStringExtra("selectPath");
            Boolean isAssert = data.getBooleanExtra("selectAsset",false);
            long dur = data.getLongExtra("selectDur",0);
            Log.i(LOG_TAG, "onActivityResult1111   is " + path + "," + isAssert + ","
                    + dur);
            parseNewAudio(path, isAssert, dur);
            //将data数据清空
            data.removeExtra("selectPath");
            // The selection extras are cleared after use so the same data is not read twice.
            data.removeExtra("selectAsset");
            data.removeExtra("selectDur");

            audioPath = path;
        }
    }

    /**
     * Starts the chosen track in a new AudioPlayerHandler and makes it current, then sets the
     * slider and both added-volume fields from the handler's own volume.
     */
    private void parseNewAudio(String tmpPath, boolean isAssert, long dur){
        AudioPlayerHandler audioPlayerHandler = new AudioPlayerHandler(audioIndex, tmpPath);
        audioPlayerHandler.play(tmpPath,this,isAssert,false);
        audioPlayerHandler.setDur(dur);
        curAudioHandler = audioPlayerHandler;
        // Syncing here means a Cancel right after picking keeps the new track's starting volume
        // rather than an older value.
        float tmpVol = curAudioHandler.getmVolume() * 100;
        addVolumeSeekBar.setProgress(tmpVol);
        tmpAddVolume = curAudioHandler.getmVolume();
        addVolume = tmpAddVolume;
        Log.i(LOG_TAG, String.format("getmVolume =  " + curAudioHandler.getmVolume()));
        VPGLSurfaceView glSurfaceView = getCurVPGLView();
        if (glSurfaceView != null) {
            // The video is rewound to its start as the new track begins playing.
            glSurfaceView.seekPlayer(0);
        }
    }

    /**
     * Leaving the screen pauses both video and track; pauseFlag makes this a no-op if already
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideoPlayer();
        if(curAudioHandler != null) {
            curAudioHandler.pauseForce();
        }
    }

    /**
     * Back removes the video from the player and finishes; the method returns false for every key,
     * including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown " + keyCode + "," + KeyEvent.KEYCODE_BACK);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VPGLSurfaceView glSurfaceView = getCurVPGLView();
            if (glSurfaceView != null) {
                glSurfaceView.deleteVideoByid(mFirstIdThisTime);
            }
            finish();
        }
        return false;
    }

    /**
     * When the player is ready its size goes to videoWHGot and playback is paused at once, so the
     * screen opens showing the play button.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {
        @Override
        public void playPrepared(VPGLSurfaceView vpglSurfaceView, int width, int height, int videoId) {
            videoWHGot(width, height, videoId);
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is " + videoId + "," + width + "," + height));
        }

        @Override
        public void renderPrepareOk(final VPGLSurfaceView vpglSurfaceView, int width, int height) {
            // The GL view is made visible only once its renderer reports ready.
            vpglSurfaceView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * At end of playback the video and track are paused together so the track stops when the video
     * does.
     */
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(IMediaPlayer iMediaPlayer) {
            if (iMediaPlayer != null) {
                pauseVideoPlayer();
                if(curAudioHandler != null) {
                    curAudioHandler.pauseForce();
                }
                Log.i(LOG_TAG, String.format("playComplete is " + iMediaPlayer.getVideoId()));
            }
        }

        @Override
        public boolean playFailed(IMediaPlayer iMediaPlayer, int what, int extra) {
            if (iMediaPlayer != null) {
                Log.i(LOG_TAG, String.format("playFailed is " + iMediaPlayer.getVideoId() + "," + what));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChangeBgMusicActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }
            });
            // Returning false hands the error back to the player after the toast is posted.
            return false;
        }
    };

    /**
     * Image loading for the player: loadImage decodes a file path and loadAssertImage reads from
     * the app's assets.
     */
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String assetName) {
            if (assetName == null || "".equals(assetName)) {
                return null;
            }
            // An empty or null name returns null without touching the file system.
            return BitmapFactory.decodeFile(assetName);
        }

        @Override
        public Bitmap loadAssertImage(String assetName) {
            Log.i(LOG_TAG, "Loading file: " + assetName);
            AssetManager am = getAssets();
            InputStream is;
            try {
                is = am.open(assetName);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not open file " + assetName);
                return null;
            }
            // The asset stream is decoded and then closed; a failed open returns null before
            // decoding.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    };

    /**
     * Callbacks from DSMediaNativeHandler while a save runs, driving the progress dialog and then
     * the player screen or an error dialog.
     */
    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
        @Override
        public void onProgress(double dProgress) {
            // Progress is a fraction scaled to percent and clamped: 0.456 gives 45, 1.02 gives 102
            // and is cut to 100, and a negative value gives 0.
            int progress = (int) (dProgress * 100);
            if (progress < 0) {
                progress = 0;
            } else if (progress > 100) {
                progress = 100;
            }
            SYSDiaLogUtils.setProgressBar(progress);
        }

        @Override
        public void onCompleted(double duration) {
            Log.d(LOG_TAG, "onCompleted =" + duration);
            // On success the dialog closes, the file goes into the media store, and the player
            // screen opens with the new file.
            SYSDiaLogUtils.dismissProgress();
            if (outPath != null && !outPath.equals("")) {
                registerVideo();
                Intent intentlink = new Intent(ChangeBgMusicActivity.this, VideoPlayerActivity.class);
                intentlink.putExtra("videoUrl", outPath);
                intentlink.putExtra("directShow", true);
                startActivityForResult(intentlink, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        @Override
        public void onStoped() {
            SYSDiaLogUtils.dismissProgress();
            // Stop and failure both close the progress dialog and post the same error dialog on
            // the UI thread.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  SYSDiaLogUtils.showErrorDialog(ChangeBgMusicActivity.this, "保存失败", "请重新尝试!", "确定", false);
                              }
                          }

            );
        }

        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  SYSDiaLogUtils.showErrorDialog(ChangeBgMusicActivity.this, "保存失败", "请重新尝试!", "确定", false);
                              }
                          }

            );
        }
    };

    /**
     * Pauses only when not already paused: stops the player, cancels the timer and shows the play
     * button; exceptions are printed, and the lock is always released in finally.
     */
    private void pauseVideoPlayer() {
        try {
            mSeekBarLock.lock();
            if (!pauseFlag) {
                VPGLSurfaceView glSurfaceView = getCurVPGLView();
                if (glSurfaceView != null) {
                    glSurfaceView.pausePlay();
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
     * Resumes without checking pauseFlag, swaps the button to pause, and starts a 100 ms timer
     * only if none exists, so repeated starts don't stack timers.
     */
    private void startVideoPlayer() {
        try {
            mSeekBarLock.lock();
            VPGLSurfaceView glSurfaceView = getCurVPGLView();

            Log.i(LOG_TAG,String.format("startVideoPlayer is " + glSurfaceView));

            if (glSurfaceView != null) {
                glSurfaceView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }

            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;

            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    Runnable updateUI = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                                   public void run() {
                                       runOnUiThread(updateUI);
                                   }
                               }
                        , 0, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSeekBarLock.unlock();
        }
    }

    /**
     * Assumes the frame's first child is the player view; null when onCreate added no view.
     */
    private VPGLSurfaceView getCurVPGLView() {
        if (mFlcenter.getChildCount() >= 1) {
            return (VPGLSurfaceView) mFlcenter.getChildAt(0);
        }

        return null;
    }

    /**
     * Records the video size for saving and shrinks the square view to the video's shape with
     * integer math. A 1920x1080 video in a 1080x1080 view keeps width 1080 and gets height
     * 1080*1080/1920 = 607; a 720x1280 one keeps height 1080 and gets width 607.
     */
    private void addRealWHScale(int w, int h, VPGLSurfaceView glSurfaceView) {
        initW = w;
        initH = h;
        ViewGroup.LayoutParams lp = glSurfaceView.getLayoutParams();
        Log.i(LOG_TAG, String.format("lp.width00 is " + lp.width + "," + lp.height + "," + w + "," + h));
        // Equal sides go to the else branch, which keeps the view square.
        if (w > h) {
            lp.width = lp.width > lp.height ? lp.width : lp.height;
            lp.height = lp.width * h / w;
        } else {
            lp.height = lp.height > lp.width ? lp.height : lp.width;
            lp.width = lp.height * w / h;
        }
        glSurfaceView.setLayoutParams(lp);
    }

    /**
     * Runs on the background handler thread; reports for another video id are dropped, and the
     * layout change is posted to the UI thread.
     */
    private void changeViewWH(final int tw, final int th, final int tVideoId) {
        Log.i(LOG_TAG, String.format("changeViewWH is " + tVideoId + "," + mFirstIdThisTime));
        if (mFirstIdThisTime != tVideoId) {
            return;//只支持操作一个
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView glSurfaceView = getCurVPGLView();
                // Resizes only if the view still holds a player with this id when the posted task
                // runs.
                if (glSurfaceView != null && glSurfaceView.assertPlayerByid(tVideoId)) {
                    addRealWHScale(tw, th, glSurfaceView);
                }
            }
        });
    }

    /**
     * Packs width into arg1, height into arg2 and the video id into sendingUid; a report with a
     * zero or negative side is never sent, leaving initW/initH at 0.
     */
    private void videoWHGot(int w, int h, int videoId) {
        Message tmsg = new Message();
        if (w > 0 && h > 0) {
            tmsg.what = VIDEO_WH_GOT_MESSAGE;
            tmsg.arg1 = w;
            tmsg.arg2 = h;
            tmsg.sendingUid = videoId;
            mHandler.sendMessage(tmsg);
        }
    }

    /**
     * onDestroy ends the looper of the thread made in initHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    /**
     * Starts a HandlerThread and binds mHandler to its looper, so handleMessage runs off the UI
     * thread; VIDEO_WH_GOT_MESSAGE is the code sent by videoWHGot.
     */
    private void initHandler() {
        HandlerThread ht = new HandlerThread("MyHandlerThread");
        ht.start();
        mHandler = new Handler(ht.getLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Seeks to arg1, resets base alpha to 1.0 and clears the player's update list.
                    case VIDEO_SEEK_MESSAGE:
                        VPGLSurfaceView glSurfaceView = getCurVPGLView();
                        if (glSurfaceView != null) {
                            glSurfaceView.seekPlayer(msg.arg1);
                            glSurfaceView.resetBaseAlpha(1.0f);
                            glSurfaceView.clearUpdateList();
                        }
                        break;
                    // Pauses first, then passes arg2 and arg1 to setPlayerGop with -1 for the last
                    // argument; the right-seek case passes -1 and arg1 the other way round.
                    case VIDEO_LEFT_SEEK_MESSAGE:
                        VPGLSurfaceView glSurfViewv = getCurVPGLView();
                        if (glSurfViewv != null) {
                            pauseVideoPlayer();
                            glSurfViewv.setPlayerGop(msg.arg2, msg.arg1, -1);
                        }
                        break;
                    case VIDEO_RIGHT_SEEK_MESSAGE:
                        VPGLSurfaceView glSurf = getCurVPGLView();
                        if (glSurf != null) {
                            pauseVideoPlayer();
                            glSurf.setPlayerGop(msg.arg2, -1, msg.arg1);
                        }
                        break;

                    // Unpacks the fields set in videoWHGot and passes them on to changeViewWH.
                    case VIDEO_WH_GOT_MESSAGE:
                        changeViewWH(msg.arg1, msg.arg2, msg.sendingUid);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Adds the saved file to the device media store, creates its project record, and sets a
     * shared-preferences flag to 1 so the project list reloads its saved videos.
     */
    private void registerVideo() {
        if (outPath != null && !outPath.equals("")) {
            ContentResolver mContentResolver = getContentResolver();
            // Base values come from FileProcessUtil with the current time; the duration is added
            // only while a player view exists to measure it.
            ContentValues args = FileProcessUtil.getVideoContentValues(this, new File(outPath), System.currentTimeMillis());
            VPGLSurfaceView glSurfaceView = getCurVPGLView();
            if (glSurfaceView != null) {
                args.put(MediaStore.Video.VideoColumns.DURATION, glSurfaceView.getPlayTime(outPath));
            }

            // After the insert, a scan broadcast is sent for the returned URI.
            Uri newUri = mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, args);
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", newUri));
            ProjectProc.createVideoPB(outPath);
            //通知prolist界面更新该cache视频记录
            SharedPreferencesHelper captureSP = new SharedPreferencesHelper(this, CommonData.needReloadWorkData);
            captureSP.put(CommonData.needReloadWorkData, 1);
        }
    }

    /**
     * Names the output with the current local time as yyyyMMddHHmmss and an .mp4 suffix, placed
     * under external storage's DCIM folder.
     */
    private String getOutputPath() {
        String DATE_PATTERN = "yyyyMMddHHmmss";
        String _path = "zensaren_"
                + new SimpleDateFormat(DATE_PATTERN)
                .format(new Date(System.currentTimeMillis())) + ".mp4";
        // Two specific device brands get the DCIM/Camera subfolder; every other brand writes
        // straight into DCIM.
        String brand = Build.BRAND.toLowerCase();
        if (brand.equals("xiaomi")) {
            _path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + _path;
        } else if (brand.equals("huawei")) {
            _path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + _path;
        } else {
            _path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + _path;
        }
        return _path;
    }
}
