/*
 * Shows one video, passed in the "videoUrl" extra, in a square preview, lets the user pick one of
 * five playback speeds, and renders a speed-changed copy to a new file. onCreate first builds a
 * background Handler, then wires the play and pause buttons, the progress bar, which posts seek
 * messages to that handler, and the speed bar, which sets the player speed and the speedType later
 * given to the native generator. The preview reports its real size through a prepared callback,
 * which goes through the handler and back to the UI thread to resize the view and record initW and
 * initH; saving needs both. The native generator's listener drives a progress dialog and, on
 * completion, registers the file with the media store and opens a preview screen.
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

public class SpeedChangeActivity extends AppCompatActivity {

    final static public  String LOG_TAG   = "xpro";
    /**
     * Bound to a HandlerThread's looper, so seek and size messages run off the UI thread; assigned
     * by initHandler before the layout is built.
     */
    Handler     mHandler        = null;
    private RelativeLayout  rlback          = null;
    /**
     * Id given to the single loaded video; it is never changed, so it is 0 in every player call by
     * id and in the id filter of changeViewWH.
     */
    private int             mFirstIdThisTime= 0;

    private ImageView       videoplayerView = null;
    private ImageView       videopauseView  = null;
    /**
     * True while paused: pauseVideoPlayer acts only when it is false, so repeated pauses do
     * nothing, and startVideoPlayer clears it.
     */
    private boolean         pauseFlag       = false;
    private int             mediaType       = 1;
    /**
     * Held by pauseVideoPlayer and startVideoPlayer so the pause flag, the buttons and the timer
     * change together.
     */
    private Lock            mSeekBarLock    = new ReentrantLock();
    private TextView        timeText        = null;
    /**
     * Total length in ms from getPlayTime; zero leaves the total as "00:00" and stops the timer
     * from moving the progress bar.
     */
    private int             mTotalMsec      = 0;
    /**
     * Last known position in ms, set by a seek, by the 100 ms timer or by a time-change message.
     */
    private int             mCurMsec        = 0;
    /**
     * Non-null only between startVideoPlayer and the next pause; it polls the player position
     * every 100 ms.
     */
    private Timer           timer           = null;
    //handler处理
    private final int VIDEO_SEEK_MESSAGE        = 4;
    /**
     * Message codes dispatched in initHandler's handleMessage.
     */
    private final int VIDEO_WH_GOT_MESSAGE      = 7;
    private final int VIDEO_CUR_TIME_CHANGE     = 11;

    private SignSeekBar     progressSeekBar=null;
    private SignSeekBar     speedSeekBar=null;
    /**
     * Its first child, if any, is the preview view that getCurVPGLView returns.
     */
    private VideoDragView mFlcenter=null;//显示surface
    private Button          finishBtm = null;
    /**
     * Real video size from the prepared callback; both stay 0 until it arrives, and saving refuses
     * while either is 0.
     */
    private int initW = 0;
    private int initH = 0;
    /**
     * Describes the loaded video; its path and duration are checked and passed to the generator on
     * save.
     */
    MediaBaseInfo gInfo = null;
    /**
     * Set on the save thread and read later by genLis to register and open the finished file.
     */
    private String          outPath         = null;
    /**
     * Starts at 2 to match the speed bar's initial position of 50; used by updateTime and passed
     * to generateVideo4WaterMark.
     */
    private int speedType = 2;// 0:0.25 1:0.5 2:1 3:1.5  4:2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initHandler starts its own HandlerThread and assigns mHandler from this worker thread,
        // so mHandler is null until that thread has run: onCreate waits for it.
        Thread handlerInit = new Thread(new Runnable() {
            @Override
            public void run() {
                initHandler();
            }
        });
        // join blocks the UI thread until initHandler has run, so the listeners below can use
        // mHandler.
        handlerInit.start();
        try {
            handlerInit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_change);
        rlback = (RelativeLayout)findViewById(R.id.speed_back_rl);
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the video from the preview by id before closing; onKeyDown does the same
                // for the back key.
                VPGLSurfaceView curVPGLView = getCurVPGLView();
                if(curVPGLView != null){
                    curVPGLView.deleteVideoByid(mFirstIdThisTime);
                }
                finish();
            }
        });
        videoplayerView = (ImageView)findViewById(R.id.videoplay);
        videopauseView  = (ImageView)findViewById(R.id.videopause);
        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons act only when Utils.isFastClick returns true.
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
        //头部信息
        timeText = (TextView)findViewById(R.id.text_time);
        //进度条
        progressSeekBar = (SignSeekBar) findViewById(R.id.progress_seek_bar);
        //进度 初始化
        progressSeekBar.getConfigBuilder()
                .min(0)
                .max(100)
                .progress(0)
                .sectionCount(101)
                .build();
        // The builder above gives a 0..100 percent scale with 101 sections, one per whole percent.
        progressSeekBar.setSeekBarType(0);
        progressSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only touch-driven changes within 0..100 trigger a seek.
                if(progress >= 0 && progress <= 100 && fromUserTouch){
                    Message msg = new Message();
                    msg.what = VIDEO_SEEK_MESSAGE;
                    VPGLSurfaceView curVPGLView = getCurVPGLView();
                    if(curVPGLView != null){
                        // Pausing first cancels the timer, so it cannot move the bar back while
                        // the user drags it.
                        pauseVideoPlayer();
                        long playerDuration = curVPGLView.getDurationById(mFirstIdThisTime);
                        float fraction = progress/100.0f;
                        // Percent to ms: progress 40 on a 120000 ms video gives 0.4 * 120000 =
                        // 48000. Only arg1 is read by the handler.
                        msg.arg1 = (int)(fraction*playerDuration);
                        msg.arg2 = mFirstIdThisTime;
                        // Dropping any pending seek means a fast drag ends at its latest position
                        // rather than replaying every step.
                        mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                        mHandler.sendMessage(msg);
                        // Shows the target time at once instead of waiting for the player to
                        // report it.
                        mCurMsec = msg.arg1;
                        updateTime();
                    }
                }
            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {
            }
        });

        //变速 初始化
        speedSeekBar = (SignSeekBar) findViewById(R.id.speed_seek_bar);
        // The speed bar starts at 50, the 1.0x position.
        speedSeekBar.setSeekBarType(10);
        speedSeekBar.getConfigBuilder()
                .progress(50)
                .build();
        speedSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {

            }

            @Override
            public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {
                // Speed is applied only on release, and only the exact values 0, 25, 50, 75 and
                // 100 map to 0.25x to 2.0x; any other value leaves both the player speed and
                // speedType as they were. Releasing at 75 sets 1.5x and speedType 3.
                if(progress >= 0 && progress <= 100){
                    VPGLSurfaceView curVPGLView = getCurVPGLView();
                    if(curVPGLView != null){
                        if(progress == 0){
                            curVPGLView.setPlayerSpeed(mFirstIdThisTime,0.25f);
                            speedType = 0;
                        }else if(progress == 25){
                            curVPGLView.setPlayerSpeed(mFirstIdThisTime,0.5f);
                            speedType = 1;
                        }else if(progress == 50){
                            curVPGLView.setPlayerSpeed(mFirstIdThisTime,1.0f);
                            speedType = 2;
                        }else if(progress == 75){
                            curVPGLView.setPlayerSpeed(mFirstIdThisTime,1.5f);
                            speedType = 3;
                        }else if(progress == 100){
                            curVPGLView.setPlayerSpeed(mFirstIdThisTime,2.0f);
                            speedType = 4;
                        }
                    }
                    // Recomputes the label with the new speed, so a 60 s video at speedType 4
                    // shows a total of 00:30.
                    updateTime();
                    Log.i(LOG_TAG, String.format("getProgressOnActionUp "+progress+","+progressFloat));
                }
            }

            @Override
            public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUserTouch) {

            }
        });
        // genLis receives progress, completion, stop and failure of the native render started by
        // the save button.
        DSMediaNativeHandler.setGenListener(genLis);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        mFlcenter = (VideoDragView)findViewById(R.id.glviewFrameLayout);
        // The preview area is a square as wide as the screen.
        mFlcenter.getLayoutParams().width  = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;
        {
            if((mFlcenter != null) && (getIntent() != null)){
                // With no path, no preview view is added, so getCurVPGLView returns null and every
                // player action becomes a no-op.
                String path = getIntent().getStringExtra("videoUrl");
                if((path != null) && !path.equals("")){
                    //add vpsurface
                    VPGLSurfaceView vpglView=(VPGLSurfaceView)LayoutInflater.from(SpeedChangeActivity.this).inflate(R.layout.vpgl_view, mFlcenter,false);
                    vpglView.setZOrderOnTop(true);
                    vpglView.setZOrderMediaOverlay(true);
                    // Size, completion and image-loading events from the preview come back through
                    // the three callbacks defined below.
                    vpglView.setmPreparedCallback(mPlayerPreparedCallBack);
                    vpglView.setPlayerCompletionCallback(this.mPlayerCompleteCallback);
                    vpglView.setLoadImageCallback(mLoadImageCallback);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    lp.width  = mFlcenter.getLayoutParams().width;
                    lp.height = lp.width;
                    vpglView.setLayoutParams(lp);

                    // The cache path is looked up under an AES-encrypted form of the video path.
                    String cachePath = FileProcessUtil.getCachePath(this, AESUtil.encrypt("AES_KEY_PLACEHOLDER",path));
                    // With no cache path or no positive duration the player core is released and
                    // onCreate returns here, which also skips removing the extra and wiring the
                    // save button.
                    if(cachePath == null || cachePath.length() <= 0){
                        vpglView.releaseCore();
                        return;
                    }else{
                        long oldDuration = vpglView.getPlayTime(path);
                        if(oldDuration <= 0){
                            vpglView.releaseCore();
                            return;
                        }else {
                            // The duration in ms becomes the total shown in the time label before
                            // playback starts.
                            mTotalMsec = (int) oldDuration;
                            updateTime();

                            gInfo = new MediaBaseInfo(path,oldDuration,mediaType,mFirstIdThisTime,cachePath,-1,-1);
                            List<MediaBaseInfo> med = new ArrayList<>();
                            med.add(gInfo);
                            // Added before setMediaPath so that getCurVPGLView already finds it as
                            // child 0.
                            mFlcenter.addView(vpglView);
                            vpglView.setMediaPath(med);

                            // mFirstIdThisTime is always 0 here, so the id and type are always set.
                            if(mFirstIdThisTime >= 0){
                                vpglView.setVideoId(mFirstIdThisTime);
                                vpglView.setmCurMediaType(mediaType);
                            }
                        }
                    }
                }
            }
            // Clears the path so a later read of this intent finds none.
            getIntent().removeExtra("videoUrl");
        }
        finishBtm = (Button)findViewById(R.id.speed_go);
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving pauses playback, then checks and starts the native render on a new
                // thread.
                if(Utils.isFastClick()){
                    pauseVideoPlayer();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(LOG_TAG, String.format("finishBtm "));
                                // Stored in a field because genLis needs it once rendering
                                // completes.
                                outPath = getOutputPath();
                                VPGLSurfaceView curVPGLView = getCurVPGLView();
                                // initW and initH are filled only after the prepared callback, so
                                // saving before the video is prepared shows the error toast
                                // instead.
                                if(outPath != null
                                        && initW > 0
                                        && initH > 0
                                        && gInfo.getPath() != null
                                        && gInfo.getDur() > 0){
                                    // Dialogs must be created on the UI thread, hence the post.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.showProgressBar(SpeedChangeActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                        }
                                    });
                                    // The render uses the source path, the prepared size and
                                    // speedType; its progress and outcome come back through
                                    // genLis.
                                    DSMediaNativeHandler.generateVideo4WaterMark(outPath,gInfo.getPath(),1,initW,initH,0,0,0,0,speedType,0);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SpeedChangeActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }catch (Exception e){
                                // Any exception here is only logged; no dialog is shown.
                                e.printStackTrace();
                            }

                        }}).start();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops playback and the position timer.
        pauseVideoPlayer();
    }

    @Override
    public boolean  onKeyDown(int KeyCode, KeyEvent event) {

        Log.d(LOG_TAG,"onKeyDown "+KeyCode+","+KeyEvent.KEYCODE_BACK);
        // Back removes the video and closes, as the back button does; false is returned for every
        // key.
        switch (KeyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                VPGLSurfaceView curVPGLView = getCurVPGLView();
                if(curVPGLView != null){
                    curVPGLView.deleteVideoByid(mFirstIdThisTime);
                }
                finish();
                break;
            }
            default:
                ;
        }

        return false;
    }
    //暂停
    private void pauseVideoPlayer() {
        try
        {
            // The lock is released in finally, so an exception inside still unlocks it.
            mSeekBarLock.lock();
            // Only a playing player is paused: the timer is cancelled and dropped, and the play
            // button is shown again.
            if (!pauseFlag){
                //player pause
                VPGLSurfaceView curVPGLView = getCurVPGLView();
                if(curVPGLView != null){
                    curVPGLView.pausePlay();
                }
                //time cancel
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                videoplayerView.setVisibility(View.VISIBLE);
                videopauseView.setVisibility(View.INVISIBLE);
                pauseFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mSeekBarLock.unlock();
        }
    }

    //开始
    private void startVideoPlayer() {
        try
        {
            mSeekBarLock.lock();
            VPGLSurfaceView curVPGLView = getCurVPGLView();
            Log.i(LOG_TAG, String.format("startVideoPlayer is " + curVPGLView));
            if(curVPGLView != null){
                // Resumes even when already playing; the buttons and pauseFlag are set regardless.
                curVPGLView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;
            // A new timer is created only when none exists, so repeated starts never stack timers.
            if(timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    // Built once per timer; each tick posts it to the UI thread because it touches
                    // views.
                    Runnable updateUI = new Runnable() {
                        @Override
                        public void run() {
                            VPGLSurfaceView curVPGLView = getCurVPGLView();
                            if(curVPGLView != null){
                                mCurMsec = (int)curVPGLView.getCurrentTime();
                                updateTime();
                                if(progressSeekBar != null){
                                    if(mTotalMsec > 0 && mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
                                        // Position to percent: 30000 of 120000 ms gives 0.25, so
                                        // the bar is set to 25.
                                        float fraction = (float) mCurMsec / mTotalMsec;
                                        progressSeekBar.setProgress(fraction * 100);
                                    }
                                }
                            }
                        }
                    };
                    @Override
                    public void run() {
                        runOnUiThread(updateUI);
                    }
                },
                        0,    // 延遲執行的時間
                        100);    // 每 100 毫秒執行一次
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mSeekBarLock.unlock();
        }
    }

    //callback
    //视频宽高获取 callback
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback(){
        @Override
        public void playPrepared(VPGLSurfaceView vpglView, int width, int height, int videoId){
            // The size goes through the handler to changeViewWH; the player is then paused so the
            // preview waits for the user to press play.
            videoWHGot(width,height,videoId);
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is "+videoId+","+width+","+height));
        }
        @Override
        public void renderPrepareOk(VPGLSurfaceView vpglView, int width, int height){
            // The preview stays hidden until rendering is ready.
            vpglView.setVisibility(View.VISIBLE);
        }
    };

    //视频播放完成 callback
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback(){
        @Override
        public void playComplete(IMediaPlayer mp){
            if(mp != null){
                // At the end of playback the timer stops and the play button returns.
                pauseVideoPlayer();
                Log.i(LOG_TAG, String.format("playComplete is "+mp.getVideoId()));
            }
        }
        @Override
        public boolean playFailed(IMediaPlayer mp, int what, int extra){
            if(mp != null){
                Log.i(LOG_TAG, String.format("playFailed is "+ mp.getVideoId()+","+ what));
            }
            // The error toast is posted to the UI thread; the method returns false.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SpeedChangeActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    };
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String fileName) {
            // A null or empty name returns null without reading a file.
            if(fileName != null && !"".equals(fileName)){
                return BitmapFactory.decodeFile(fileName);
            }
            return null;
        }

        @Override
        public Bitmap loadAssertImage(String fileName)
        {
            Bitmap bitmap = null;
            InputStream bitmapStream = null;
            Log.i(LOG_TAG, "Loading file: " + fileName);

            AssetManager assetManager = SpeedChangeActivity.this.getAssets();
            try
            {
                // A missing asset is logged and null is returned; otherwise the stream is decoded
                // and then closed.
                bitmapStream = assetManager.open(fileName);
            }
            catch(IOException e)
            {
                Log.e(LOG_TAG, "Can not open file " + fileName);
                return bitmap;
            }
            bitmap = BitmapFactory.decodeStream(bitmapStream);
            try {
                bitmapStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    };

    ///handler消息响应执行

    private void videoWHGot(int width,int height,int videoId){
        Message msg = new Message();
        // Only positive sizes are sent; width and height ride in arg1 and arg2 and the video id in
        // sendingUid.
        if(width>0 && height >0){
            msg.what    = VIDEO_WH_GOT_MESSAGE;
            msg.arg1    = width;
            msg.arg2    = height;
            msg.sendingUid=videoId;
            mHandler.sendMessage(msg);
        }
    }

    //更新时间
    private void updateTime(){
        // Builds "elapsed/total" as mm:ss, both divided by the speed factor. Whole seconds are
        // truncated before scaling. For example, 90500 ms at speedType 3 gives 90 / 1.5 = 60 s,
        // shown as "01:00". Minutes are capped at 999. An out-of-range mCurMsec shows "00:00".
        // This sets view text, and every caller here runs it on the UI thread.
        String leftTime = "";
        float speed =1.0f;
        if(speedType == 0){
            speed = 0.25f;
        }else if(speedType ==1){
            speed = 0.5f;
        }else if(speedType ==2){
            speed = 1.0f;
        }else if(speedType ==3){
            speed = 1.5f;
        }else if(speedType == 4){
            speed = 2.0f;
        }
        if(mCurMsec >= 0 && mCurMsec<= mTotalMsec){
            //set time
            int time = (int)(((mCurMsec/1000))/speed);
            int sec = (time%60);//秒
            int min = (time/60);//分
            String timeText1 = "";
            timeText1 = sec<10?"0"+sec:""+sec;
            // Minutes of 0 show "00", 1 to 9 get a leading zero, so 125 s gives "02:05".
            timeText1 = (min<=0?"00":(min<10? "0"+min:(min<=999? ""+min:"999"))) + ":" + timeText1;
            leftTime = leftTime+timeText1;
        }else{
            leftTime = leftTime+"00:00";
        }
        leftTime = leftTime+"/";
        // A zero or negative total shows "00:00" after the slash.
        if(mTotalMsec > 0){
            int time = (int)(((mTotalMsec/1000))/speed);
            int sec = (time%60);//秒
            int min = (time/60);//分
            String timeText1 = "";
            timeText1 = sec<10?"0"+sec:""+sec;
            timeText1 = (min<=0?"00":(min<10? "0"+min:(min<=999? ""+min:"999")))+ ":" + timeText1;
            leftTime = leftTime+timeText1;
        }else{
            leftTime = leftTime+"00:00";
        }

        SpannableString s = new SpannableString(leftTime);
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeText.setText(s);
    }

    private VPGLSurfaceView getCurVPGLView(){
        VPGLSurfaceView curVPGLView = null;
        // Returns child 0 cast to the preview type, or null when the container is empty.
        if(mFlcenter.getChildCount() >= 1){
            curVPGLView =(VPGLSurfaceView)mFlcenter.getChildAt(0);
        }

        return curVPGLView;
    }

    /**
     * Records the real size for saving, then keeps the longer side of the current square layout
     * and scales the other to the video's aspect with integer division. A 1920x1080 video in a
     * 1080x1080 layout becomes 1080x607; a 720x1280 video becomes 607x1080; equal sides take the
     * else branch and stay square.
     */
    private void addRealWHScale(int width,int height,VPGLSurfaceView vpglv){
        initW = width;
        initH = height;
        ViewGroup.LayoutParams lp = vpglv.getLayoutParams();
        Log.i(LOG_TAG, String.format("lp.width00 is "+lp.width +","+lp.height+","+width+","+height));
        {
            if(width > height){
                lp.width = (lp.width > lp.height ? lp.width : lp.height);
                lp.height = lp.width*height/width;
            }else{
                lp.height = (lp.height > lp.width ? lp.height : lp.width);
                lp.width = lp.height*width/height;
            }
        }
        vpglv.setLayoutParams(lp);
    }
    private void changeViewWH(final int width, final int height,final int videoId){
        Log.i(LOG_TAG, String.format("changeViewWH is "+videoId+","+mFirstIdThisTime));
        // Size reports for any id other than this video's are ignored.
        if(mFirstIdThisTime != videoId){
            return;
        }
        // This runs on the handler thread, so the layout change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView curVPGLView = getCurVPGLView();
                if(curVPGLView == null){
                    return;
                }
                // The view is resized only if the preview still holds a player with this id.
                boolean find = curVPGLView.assertPlayerByid(videoId);
                if(find){
                    addRealWHScale(width,height,curVPGLView);
                }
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
        HandlerThread thread = new HandlerThread("MyHandlerThread");
        thread.start();
        // Messages are handled on the HandlerThread started just above, not on the UI thread.
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case VIDEO_WH_GOT_MESSAGE:
                    {
                        // Size messages go on to changeViewWH, which switches to the UI thread
                        // itself.
                        changeViewWH(msg.arg1,msg.arg2,msg.sendingUid);
                        break;
                    }
                    case VIDEO_CUR_TIME_CHANGE:
                    {
                        // The time label is a view, so the update is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCurMsec = msg.arg1;
                                updateTime();
                            }
                        });

                        break;
                    }
                    case VIDEO_SEEK_MESSAGE:
                    {
                        VPGLSurfaceView curVPGLView = getCurVPGLView();
                        if(curVPGLView != null){
                            // Seeks run on the handler thread, to the ms position computed by the
                            // progress listener.
                            curVPGLView.seekPlayer(msg.arg1);
                            curVPGLView.resetBaseAlpha(1);
                            curVPGLView.clearUpdateList();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }


    private void registerVideo() {
        // An empty or null output path registers nothing.
        if(outPath == null || outPath.equals("")){
        } else {
            File fl = new File(outPath);
            //get values
            ContentResolver resolver = getContentResolver();
            // Content values come from FileProcessUtil; the duration is added only when a preview
            // view exists.
            ContentValues cv = FileProcessUtil.getVideoContentValues(this, fl, System.currentTimeMillis());
            VPGLSurfaceView curVPGLView = getCurVPGLView();
            if(curVPGLView!=null){
                cv.put(MediaStore.Video.Media.DURATION,curVPGLView.getPlayTime(outPath));
            }
            // The new row is inserted into the external video collection and a scan broadcast is
            // sent for the returned Uri.
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
            ProjectProc.createVideoPB(outPath);
            // The needReloadWorkData preference is set to 1 after the file is recorded.
            SharedPreferencesHelper helper = new SharedPreferencesHelper(this, CommonData.needReloadWorkData);
            helper.put(CommonData.needReloadWorkData, 1);
        }
    }

    private DSMediaNativeHandler.Listener genLis =new DSMediaNativeHandler.Listener(){

        @Override
        public void onProgress(double percent) {
            // The fraction becomes a clamped whole percent: 0.437 gives 43, and values outside
            // 0..1 end at 0 or 100.
            int progress=(int)(percent*100);
            if(progress < 0){
                progress = 0;
            }else if(progress > 100){
                progress = 100;
            }
            SYSDiaLogUtils.setProgressBar(progress);
        }
        @Override
        public void onCompleted(double duration) {
            Log.d(LOG_TAG, "onCompleted ="+duration);
            // The dialog is closed first; a non-empty output path is then registered and opened in
            // VideoPlayerActivity with directShow set.
            SYSDiaLogUtils.dismissProgress();
            if(outPath == null || outPath.equals("")){
            } else {
                registerVideo();
                //跳转预览
                Intent intent = new Intent(SpeedChangeActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videoUrl",outPath);
                intent.putExtra("directShow",true);
                startActivityForResult(intent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }
        @Override
        public void onStoped() {
            // A stopped render and a failed one both close the dialog and show the same error
            // dialog, posted to the UI thread.
            SYSDiaLogUtils.dismissProgress();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(SpeedChangeActivity.this,"保存失败","请重新尝试!","确定",false);
                }
            });
        }
        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(SpeedChangeActivity.this,"保存失败","请重新尝试!","确定",false);
                }
            });
        }
    };

    private String getOutputPath(){
        // The file name is a second-resolution timestamp, so two saves within the same second get
        // the same path.
        SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMddHHmmss");
        Date   curDate   =   new   Date(System.currentTimeMillis());
        String             str4Time = formatter.format(curDate); // 得到本地时间
        String suffix = ".mp4";
        String fileName = "zensaren_"+str4Time+suffix;
        String outputPath;
        String sysname = Build.BRAND.toLowerCase();
        // Two brands save under DCIM/Camera; every other brand saves directly under DCIM.
        if (sysname.equals("xiaomi")){
            outputPath = Environment.getExternalStorageDirectory().getPath() +"/DCIM/Camera/"+fileName;
        }else if(sysname.equals("huawei")){
            outputPath = Environment.getExternalStorageDirectory().getPath() +"/DCIM/Camera/"+fileName;
        }else{
            outputPath = Environment.getExternalStorageDirectory().getPath() +"/DCIM/"+fileName;
        }
        return outputPath;
    }

}
