/*
 * Plays one video, passed as the "videoUrl" extra, in a square GL player, and lets the user trim
 * it on a thumbnail strip and export it. onCreate builds the player and queues a MediaBaseInfo in
 * mUninitFileList; initVideoEditArea later turns that entry into the strip once the drag view has
 * been measured. Player callbacks report the real video size through mHandler, a background
 * HandlerThread, into initW/initH, which the export needs. Drag callbacks post seek and trim
 * messages to the same handler, while a Timer refreshes mCurMsec and the progress line during
 * playback. genLis receives the native export's progress and result; on completion the file is
 * registered with MediaStore and opened in VideoPlayerActivity.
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
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.DragView;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.info.MediaBaseInfo;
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
 * Of the many DragView.OnMoveDragViewCB methods this class implements, only onGopSeek and
 * adjustSeekBar act; the rest are empty or return false, 0 or null.
 */
public class ChangePageActivity extends AppCompatActivity implements DragView.OnMoveDragViewCB{

    public static final String LOG_TAG = "xpro";
    /**
     * Message codes handled by mHandler. Seek and trim messages carry a time in ms in arg1 and the
     * video id in arg2; the size message carries width and height in arg1/arg2 and the id in
     * sendingUid.
     */
    private final int VIDEO_SEEK_MESSAGE = 4;
    private final int VIDEO_LEFT_SEEK_MESSAGE = 5;
    private final int VIDEO_RIGHT_SEEK_MESSAGE = 6;
    private final int VIDEO_WH_GOT_MESSAGE = 7;

    /**
     * Handled as a no-op: its case falls through to default.
     */
    private final int VIDEO_CUT_TIME_CHANGE = 8;

    private RelativeLayout rlback = null;

    /**
     * Stays 0. It is the id given to the single MediaBaseInfo and the player, and it is used in
     * deleteVideoByid and getDurationById. changeViewWH also uses it to ignore size reports for
     * other ids.
     */
    private int mFirstIdThisTime = 0;

    /**
     * Passed as the media type both to MediaBaseInfo and to setmCurMediaType.
     */
    private int mediaType = 1;

    /**
     * Serializes pauseVideoPlayer and startVideoPlayer, which run on the UI thread, on the handler
     * thread and from player callbacks. It guards pauseFlag and timer.
     */
    private Lock mSeekBarLock = new ReentrantLock();

    Handler mHandler = null;

    private ImageView videoplayerView = null;
    private ImageView videopauseView = null;
    /**
     * Once true, further pause calls return early; startVideoPlayer sets it back to false.
     */
    private boolean pauseFlag = false;
    /**
     * Non-null only between startVideoPlayer creating it and pauseVideoPlayer cancelling it, so a
     * second start never schedules a second timer.
     */
    private Timer timer = null;

    private DragView mDragView = null;

    /**
     * Holds the media queued in onCreate until the drag view can be measured. initVideoEditArea
     * clears it, so the strip is built at most once.
     */
    List<MediaBaseInfo> mUninitFileList = new ArrayList<>();
    /**
     * Measured drag-view width, set in initVideoEditArea. The strip spans its 1/10 to 9/10
     * fractions. While it is still 0, adjustSeekProgress puts the line at x 0.
     */
    private int mDragWidth = 0;

    private VideoDragView mFlcenter;

    private TextView timeText = null;
    /**
     * Duration in ms from getPlayTime; the progress mapping divides by it, so nothing moves while
     * it is 0.
     */
    private int mTotalMsec = 0;
    /**
     * Current position in ms, set by the timer and by adjustSeekBar. It is passed as the last
     * export argument.
     */
    private int mCurMsec = 0;
    /**
     * Set after a right-edge trim, so the next start seeks to 1 ms before resuming. A left trim
     * and that restart both clear it.
     */
    private boolean needRestart = false;

    private View progressLineView = null;

    private Button finishBtm = null;

    /**
     * Real video size, set by addRealWHScale. The finish button refuses to export while either
     * value is still 0.
     */
    private int initW = 0;
    private int initH = 0;

    /**
     * The single media entry; export reads its path and duration.
     */
    MediaBaseInfo gInfo = null;

    /**
     * Chosen when finish is pressed; genLis.onCompleted and registerVideo read it afterwards.
     */
    private String outPath = null;

    /**
     * playPrepared hands the size to the handler thread and pauses, so the video waits for the
     * play button. renderPrepareOk shows the surface only once rendering is ready.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {

        @Override
        public void playPrepared(VPGLSurfaceView gl, int ori_w, int ori_h, int id) {
            videoWHGot(ori_w,ori_h,id);
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is " + id + "," + ori_w + "," + ori_h));
        }

        @Override
        public void renderPrepareOk(VPGLSurfaceView gl, int ori_w, int ori_h) {
            gl.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Completion pauses, which swaps the buttons back and stops the timer. A failure only logs and
     * shows a toast.
     */
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {

        @Override
        public void playComplete(IMediaPlayer player) {
            if (player != null ) {
                pauseVideoPlayer();
                Log.i(LOG_TAG, String.format("playComplete is " + player.getVideoId()));
            }
        }


        @Override
        public boolean playFailed(IMediaPlayer player, int what, int extra) {
            if (player != null ) {
                Log.i(LOG_TAG, String.format("playFailed is " + player.getVideoId()+","+what));
            }
            // The toast is posted with runOnUiThread so it works whichever thread reports the
            // failure.
            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    Toast.makeText(ChangePageActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();;
                }

            });
            return false;
        }

    };


    /**
     * Bitmap loaders for the player. loadImage decodes a file path and returns null for a null or
     * empty path. loadAssertImage reads from the app's assets and returns null if the asset cannot
     * be opened.
     */
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {


        public Bitmap loadImage(String file) {
            if( file == null ||  "".equals(file) ){
                return null;
            }

            return BitmapFactory.decodeFile(file);
        }

        public Bitmap loadAssertImage(String file) {
            Log.i(LOG_TAG, "Loading file: " + file);
            AssetManager am = getAssets();
            InputStream inputStream;
            try {
                inputStream = am.open(file);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not open file " + file);
                return null;
            }

            // decodeStream returns null for undecodable data; the stream is closed either way.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    };

    /**
     * Builds the handler first, then the views and the player. Each early return below also skips
     * the finish-button setup at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler is assigned only once this thread has run initHandler, which onCreate waits
        // for. Its looper is a background thread, not the UI thread.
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

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_changepage);

        rlback = (RelativeLayout)findViewById(R.id.changepage_back_rl);
        // Back area: removes the video from the player by id before finishing, the same as the
        // back key does.
        rlback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VPGLSurfaceView glv = getCurVPGLView();
                if ( glv != null ) {
                    glv.deleteVideoByid(mFirstIdThisTime);
                }
                finish();
            }

        });

        videoplayerView = (ImageView)findViewById(R.id.videoplay);
        videopauseView = (ImageView)findViewById(R.id.videopause);

        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        videoplayerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action runs only when Utils.isFastClick() returns true; the pause button
                // below uses the same check.
                if (Utils.isFastClick())
                    startVideoPlayer();
            }

        });
        videopauseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastClick())
                    pauseVideoPlayer();

            }

        });

        // Progress and results of generateVideo4WaterMark arrive through genLis.
        DSMediaNativeHandler.setGenListener(genLis);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mFlcenter = (VideoDragView)findViewById(R.id.glviewFrameLayout);
        // Makes the frame square at the display width; for example, a 1080 px wide screen gives
        // 1080x1080.
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;

        mDragView = (DragView)findViewById(R.id.dragview);
        mDragView.setMoveLayoutViewCb(this);
        mDragView.setClipChildren(true);
        progressLineView = findViewById(R.id.progressline);


        if ( (mFlcenter != null ) && ( getIntent() != null )) {
            String videoPath = getIntent().getStringExtra("videoUrl");

            // With no path no player is added, so getCurVPGLView returns null and play, pause and
            // seek leave playback untouched.
            if(videoPath == null || videoPath.equals("")){

            }
            else {
                // Inflated against mFlcenter only for its layout params and not attached yet; it
                // is added at addView, after the checks below pass.
                VPGLSurfaceView vpglplayer = (VPGLSurfaceView) LayoutInflater.from(this).inflate(R.layout.vpgl_view, mFlcenter, false);

                vpglplayer.setZOrderOnTop(true);
                vpglplayer.setZOrderMediaOverlay(true);
                vpglplayer.setmPreparedCallback(mPlayerPreparedCallBack);
                vpglplayer.setPlayerCompletionCallback(mPlayerCompleteCallback);
                vpglplayer.setLoadImageCallback(mLoadImageCallback);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // Starts square like the frame; addRealWHScale later shrinks one side to the
                // video's aspect ratio.
                lp.width = lp.height = mFlcenter.getLayoutParams().width;


                vpglplayer.setLayoutParams(lp);


                // The cache location is derived from AESUtil.encrypt of the video path. A null or
                // empty result releases the player core, which has not been added to the frame
                // yet, and abandons setup.
                String cachePath = FileProcessUtil.getCachePath(this , AESUtil.encrypt("CACHE_KEY_PLACEHOLDER", videoPath));
                if( cachePath == null || cachePath.length() <= 0 ){
                    vpglplayer.releaseCore();
                    return;
                }

                // A duration of 0 or less is treated like a missing cache: release the core and
                // stop.
                long dur = vpglplayer.getPlayTime(videoPath);
                if( dur <= 0 ){
                    vpglplayer.releaseCore();
                    return;
                }

                mTotalMsec = (int)dur;
                mCurMsec = 0;
                updateTime();
                gInfo = new MediaBaseInfo(videoPath, dur,mediaType
                        ,mFirstIdThisTime, cachePath, -1, -1);
                mUninitFileList.add(gInfo);

                // The view is attached only after both checks pass, so getCurVPGLView never
                // returns a released player.
                mFlcenter.addView(vpglplayer);
                vpglplayer.setMediaPath(mUninitFileList);

                if(mFirstIdThisTime >=0){
                    vpglplayer.setVideoId(mFirstIdThisTime);
                    vpglplayer.setmCurMediaType(mediaType);
                }
            }

            // Removing the extra means a later onCreate on this same Intent finds no path and
            // builds no player.
            getIntent().removeExtra("videoUrl");
        }

        progressLineView.bringToFront();

        finishBtm = (Button)findViewById(R.id.changepage_go);
        finishBtm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    // Pausing first stops the timer, so mCurMsec holds the paused position during
                    // export.
                    pauseVideoPlayer();

                    // The native export call runs on a worker thread; UI work from it is posted
                    // with runOnUiThread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Log.i(LOG_TAG, String.format("finishBtm "));
                                outPath = getOutputPath();
                                VPGLSurfaceView glv = getCurVPGLView();

                                // Export requires an output path, a reported video size, and a
                                // path and positive duration on gInfo; otherwise only an error
                                // toast appears.
                                if (outPath != null && initW > 0 && initH >0 && gInfo.getPath() != null && gInfo.getDur()>0) {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            SYSDiaLogUtils.showProgressBar(ChangePageActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                        }

                                    });
                                    // mCurMsec, the paused position, is the last argument.
                                    // Progress and the result come back through genLis, not
                                    // through a return value.
                                    DSMediaNativeHandler.generateVideo4WaterMark(outPath, gInfo.getPath(), 2, initW, initH
                                    , 0.0f, 0.0f, 0.0f, 0.0f, 2, mCurMsec);
                                }else{
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(ChangePageActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                        }

                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
        // Stops playback and the progress timer whenever the activity leaves the foreground.
        pauseVideoPlayer();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown " + keyCode+",4");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VPGLSurfaceView glv = getCurVPGLView();
            if ( glv != null ) {
                glv.deleteVideoByid(mFirstIdThisTime);
            }
            finish();
        }

        return false;
    }

    /**
     * Lays out the strip from the drag view's measured size. For example, 1000x600 gives tav 100,
     * vleft 100, top 250, bottom 350 and right 900. A 20000 ms clip then gets 900/100+1 = 10
     * thumbnails, one every 2000 ms, and the add button at x 450.
     */
    public void initVideoEditArea() {
        if ( mDragView == null )
            return;

        int twidth = mDragView.getMeasuredWidth();
        int theight = mDragView.getMeasuredHeight();

        // Before measurement it returns with the list intact, so a later focus gain retries.
        if ( twidth <= 0 || theight <= 0 )
            return;

        int tav = theight / 6;

        int vleft = twidth/10;

        int vtop = theight/2;
        int top = vtop - tav/2;

        int right = twidth*9/10;
        int bottom = top + tav;

        // Only a list of exactly one entry builds a strip; any other size is just cleared.
        if ( mUninitFileList.size() == 1 ) {
            MediaBaseInfo cleft = mUninitFileList.get(0);

            long dur = cleft.getDur();

            // Bad duration drops the entry, and mDragWidth stays unchanged.
            if ( dur <= 0 ) {
                mUninitFileList.clear();
                return;
            }

            // Thumbnail count is based on right, not twidth: 900/100 + 1 = 10 in the example
            // above.
            int mDisCount = right/tav + 1;

            long availTime =  dur / mDisCount;

            mDragView.addAddInterface(twidth/2 - tav/2, top, bottom);

            mDragView.addDragView(vleft, top, right, bottom, false,
                    cleft.getVideoid(), mDisCount, 1, true, dur ,0);

            // A native generator instance writes thumbnails into the cache path, one per availTime
            // ms. Its handle and cache are then registered with the drag view under the same video
            // id.
            int outinst = DSMediaNativeHandler.createGenPicInstance();
            DSMediaNativeHandler.startGenVideoPicSeq(outinst, cleft.getPath(),cleft.getCachePath(), cleft.getVideoid()
                    ,0 ,0.0f , 0.0f, 0, 0, (int)availTime, -1.0f);

            mDragView.setHandlerAndCacheById(cleft.getVideoid(), outinst, cleft.getCachePath(), cleft.getType(),cleft.getPath());

            mDragView.forbidenGopSeek();

            Log.i(LOG_TAG, String.format("initVideoEditArea is " + tav + "," + twidth + "," + dur + "," + mDisCount));

            if ( progressLineView != null ) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressLineView.getLayoutParams();
                // The progress line is 10 px wide and 40 px taller than the strip, and it starts
                // at vleft, the x of time zero.
                lp.width = 10;
                lp.height = tav + 40;

                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                lp.leftMargin = vleft;

                progressLineView.setLayoutParams(lp);

                progressLineView.bringToFront();
            }

        }

        mUninitFileList.clear();
        mDragWidth = twidth;

    }
    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);

        if(focused){
            initVideoEditArea();
        }

    }

    /**
     * Runs from playPrepared. Sizes of zero or less are dropped, and the id travels in sendingUid
     * because arg1/arg2 already hold the size.
     */
    private void videoWHGot(int width,int height, int id) {
        Message msg = new Message();
        if ( width > 0 && height > 0 ) {
            msg.what = VIDEO_WH_GOT_MESSAGE;
            msg.arg1 = width;
            msg.arg2 = height;
            msg.sendingUid = id;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Idempotent: a second call returns at pauseFlag, and the finally still unlocks. It cancels
     * the timer so mCurMsec stops changing.
     */
    private void pauseVideoPlayer() {
        try {
            mSeekBarLock.lock();
            if ( pauseFlag) {
                return;
            }
            VPGLSurfaceView glv = getCurVPGLView();
            if ( glv != null ) {
                glv.pausePlay();
            }
            if ( timer != null ) {
                timer.cancel();
                timer = null;
            }
            videoplayerView.setVisibility(View.VISIBLE);
            videopauseView.setVisibility(View.INVISIBLE);

            pauseFlag = true;
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            mSeekBarLock.unlock();
        }

    }
    /**
     * Resumes playback, first seeking to 1 ms if a right trim set needRestart. It starts a 100 ms
     * timer unless one is already running.
     */
    private void startVideoPlayer() {
        try {
            mSeekBarLock.lock();
            VPGLSurfaceView glv = getCurVPGLView();
            Log.i(LOG_TAG, String.format("startVideoPlayer is " + glv));
            if ( glv != null ) {
                if ( needRestart ) {
                    glv.seekPlayer(1);
                    needRestart = false;
                }
                glv.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;
            if ( timer != null ) {
                return;
            }

            timer = new Timer();

            // TimerTask runs on the Timer's own thread, so the read of the position and the line
            // move are posted to the UI thread.
            timer.schedule(new TimerTask() {
                Runnable updateUI = new Runnable(){

                    @Override
                    public void run() {
                        VPGLSurfaceView glv = getCurVPGLView();
                        if ( glv != null ) {
                            mCurMsec = (int)glv.getCurrentTime();
                            adjustSeekProgress();
                        }
                    }
                };

                @Override
                public void run() {
                    runOnUiThread(updateUI);
                }

            }, 0, 100);
        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            mSeekBarLock.unlock();
        }

    }

    private void updateTime() {
    }

    /**
     * Maps mCurMsec onto the strip between 1/10 and 9/10 of mDragWidth. For example, width 1000
     * with 5000 of 20000 ms gives start 100 + 800*0.25 = 300. Positions outside 0..mTotalMsec are
     * ignored.
     */
    private void adjustSeekProgress() {
        if ( mTotalMsec > 0 && mCurMsec>=0 && mCurMsec <= mTotalMsec ) {
            int mEnd = mDragWidth/10;
            int media_progress = (int)(((float)(mDragWidth*9/10 - mEnd))*((float)mCurMsec/ (float)mTotalMsec));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressLineView.getLayoutParams();

            lp.leftMargin = mEnd+media_progress;
            progressLineView.setLayoutParams(lp);
            progressLineView.bringToFront();
        }
    }

    /**
     * The player is the frame's first child; returns null when none was added.
     */
    private VPGLSurfaceView getCurVPGLView() {
        if (mFlcenter.getChildCount() >= 1) {
            return (VPGLSurfaceView)mFlcenter.getChildAt(0);
        }
        return null;
    }

    /**
     * Runs on the handler thread and ignores reports for other ids. The layout change is posted to
     * the UI thread and applied only if the player confirms it holds that id.
     */
    private void changeViewWH(final int tw, final int th, final int tVideoId) {
        Log.i(LOG_TAG, String.format("changeViewWH is " + tVideoId + "," + mFirstIdThisTime));
        if ( mFirstIdThisTime != tVideoId) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                    VPGLSurfaceView glv = getCurVPGLView();
                    if ( glv != null ) {
                        if (glv.assertPlayerByid(tVideoId)){
                            addRealWHScale(tw, th, glv);
                        }
                    }
            }

        });
    }

    /**
     * Fits the square view to the video's aspect ratio. For example, 1080x1080 with a 1920x1080
     * video becomes 1080x607, and with 720x1280 it becomes 607x1080. Square videos take the else
     * branch and stay unchanged.
     */
    private void addRealWHScale(int wth, int hth, VPGLSurfaceView gl) {
        initW = wth;
        initH = hth;

        ViewGroup.LayoutParams lp = gl.getLayoutParams();
        Log.i(LOG_TAG, String.format("lp.width00 is " + lp.width + "," + lp.height + "," + wth + "," + hth));
        if (wth > hth) {
            lp.width = lp.width > lp.height ? lp.width : lp.height;
            lp.height = lp.width * hth / wth;
        } else {
            lp.height = lp.height > lp.width ? lp.height : lp.width;
            lp.width = lp.height * wth / hth;
        }
        gl.setLayoutParams(lp);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    /**
     * handleMessage runs on this HandlerThread, not the UI thread, so seeks and trims never block
     * the UI.
     */
    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    // After the seek, base alpha is reset to 1.0 and the player's update list is
                    // cleared.
                    case VIDEO_SEEK_MESSAGE:
                        VPGLSurfaceView glv;
                        glv = getCurVPGLView();
                        if ( glv != null ) {
                            glv.seekPlayer(msg.arg1);
                            glv.resetBaseAlpha(1.0f);
                            glv.clearUpdateList();
                        }
                        break;
                    // A left trim passes the new start in ms and -1 in the slot the right trim
                    // fills; a right trim does the reverse.
                    case VIDEO_LEFT_SEEK_MESSAGE:
                        glv = getCurVPGLView();
                        if ( glv != null ) {
                            pauseVideoPlayer();
                            glv.setPlayerGop(msg.arg2 ,msg.arg1, -1);
                        }

                        break;
                    case VIDEO_RIGHT_SEEK_MESSAGE:
                        glv = getCurVPGLView();
                        if ( glv != null ) {
                            pauseVideoPlayer();
                            glv.setPlayerGop(msg.arg2,-1, msg.arg1);
                        }
                        break;
                    case VIDEO_WH_GOT_MESSAGE: {
                        changeViewWH(msg.arg1, msg.arg2,msg.sendingUid);
                    }
                    break;
                    // Falls through to default and does nothing.
                    case VIDEO_CUT_TIME_CHANGE:

                    default:
                        break;

                }

            }

        };

    }

    @Override
    public void addNewVideoViewById(List<MediaBaseInfo> pathSet, int videoId) {

    }

    @Override
    public void curTimeChange(long curTime) {

    }

    @Override
    public void onGopSeek(int id, int seekFlag, int cH, int curIndex, int rightOff, long dur) {
        VPGLSurfaceView glv = getCurVPGLView();

        Message msg = new Message();
        if (glv != null ) {
            // Rejects an empty strip, negative offsets, and trims that meet or cross, such as
            // curIndex 6 with rightOff 4 on cH 10.
            if ( cH <= 0 ||
                    curIndex < 0 || rightOff < 0 || cH <= curIndex+rightOff ) {
                return;
            }
            msg.arg2 = id;
            if ( seekFlag == 1 ) {
                msg.what = VIDEO_LEFT_SEEK_MESSAGE;
                msg.arg1 = (int)((float)dur*((float)(curIndex)/(float)cH));
                mHandler.sendMessage(msg);

                Message nmsg = new Message();
                nmsg.what = VIDEO_SEEK_MESSAGE;
                pauseVideoPlayer();

                nmsg.arg2 = id;
                mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                nmsg.arg1 = msg.arg1;
                mHandler.sendMessage(nmsg);
                needRestart = false;
            } else {
                // With cH 10, rightOff 3 and dur 20000, the end becomes 14000 ms and the seek goes
                // to (10-3-5)/10*20000 = 4000 ms.
                msg.what = VIDEO_RIGHT_SEEK_MESSAGE;
                msg.arg1 = (int)((float)dur*(((float)(cH-rightOff))/(float)cH));
                mHandler.sendMessage(msg);

                Message nmsg = new Message();
                nmsg.what = VIDEO_SEEK_MESSAGE;
                pauseVideoPlayer();
                nmsg.arg2 = id;
                mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                // seek slightly before the right cut point
                nmsg.arg1  = (int)((float)dur*(((float)(cH-rightOff-5))/(float)cH));
                mHandler.sendMessage(nmsg);
                 needRestart = true;
            }

        }
    }

    @Override
    public void deleteVideoViewByid(int id, boolean emptyMedia) {

    }

    @Override
    public void singleVideoTotalTimeChange(int videoid, long dur) {

    }

    @Override
    public void guoDuStatusChange(boolean show, int guoduType, int guoduFilterIndex) {

    }

    @Override
    public void totalTimeChange(long totalTime) {

    }

    @Override
    public void adjustSeekBar(MotionEvent event) {
        if ( event.getX() ==  event.getRawX()) {
            return;
        }

        int mStart = mDragWidth / 10;

        int mEnd = mDragWidth*9/10;

        int mSeekBarWidth = mEnd - mStart;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressLineView.getLayoutParams();
        if (event.getRawX() < mStart || event.getRawX() > mEnd) {
            return;
        }
        lp.leftMargin = (int)event.getRawX();
        progressLineView.setLayoutParams(lp);
        progressLineView.bringToFront();

        Message msg = new Message();
        msg.what = VIDEO_SEEK_MESSAGE;
        VPGLSurfaceView glv = getCurVPGLView();
        if ( glv != null ) {
            pauseVideoPlayer();
            long dur = glv.getDurationById(mFirstIdThisTime);
            msg.arg2 = mFirstIdThisTime;
            mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
            // For example, mDragWidth 1000 and raw x 500 give (500-100)/800 = 0.5 of a 20000 ms
            // duration, which is 10000 ms.
            msg.arg1 = (int)(dur * (((float)(lp.leftMargin-mStart))/mSeekBarWidth));
            // mCurMsec is set here to the seek target, because the timer that normally refreshes
            // it was stopped by pauseVideoPlayer; before sending, as the handler thread recycles
            // the message once handled.
            mCurMsec = msg.arg1;
            mHandler.sendMessage(msg);

        }
    }

    @Override
    public void setTextCurTime4FinalText(int videoId, long curTime) {

    }

    @Override
    public void setTextCurTime4FinalEffect(int videoId, long curTime) {

    }

    @Override
    public void pauseMedia() {

    }

    @Override
    public boolean getWaterMarkerVal() {
        return false;
    }

    @Override
    public void setFilterFromMl(int videoId) {

    }

    @Override
    public void checkML(int indexVideo) {

    }

    @Override
    public BaseMlVal getBaseMlV(int videoId) {
        return null;
    }

    @Override
    public MosaicContentAttri getMosaicAttri(int videoId) {
        return null;
    }

    @Override
    public TextContentAttri getTextAttri(int videoId) {
        return null;
    }

    @Override
    public ProjBaseVal getProjBaseV() {
        return null;
    }

    @Override
    public void startAudioHandler(String audioPath, int index, boolean isAsset, long durTime) {

    }

    @Override
    public void seekAudio(int videoId, float progress, long videoLen) {

    }

    @Override
    public void editButtonPress(int videoId, boolean interupt) {

    }

    @Override
    public void touchUpNomove() {

    }

    @Override
    public void addViewPress() {

    }

    @Override
    public int getVideoIndex() {
        return 0;
    }

    @Override
    public void setGDTypy(int guoduType, int videoId, int percent, int filterIndex) {

    }

    @Override
    public void showGrainStatus(boolean canceAndSubmitshow, int grainType, int index) {

    }

    @Override
    public void pauseAudio(int videoId) {

    }

    @Override
    public void resumeAudio(int videoId) {

    }

    @Override
    public void releaseAudio(int videoId) {

    }

    @Override
    public long getDur4AudioFromBase(int videoId) {
        return 0;
    }

    @Override
    public void showGrainEditSecond(boolean show, boolean anim, int videoId) {

    }

    @Override
    public void showFilterEditSecond(boolean show, int videoId, int filterIndex) {

    }

    @Override
    public void showAudioEditSecond(boolean show, int videoId) {

    }

    @Override
    public void showTextEditSecond(boolean show, boolean anim, int videoId) {

    }

    @Override
    public void showTextStatus(boolean show, boolean anim, int videoid) {

    }

    @Override
    public void controlStatusViewShow(boolean show) {

    }

    @Override
    public void showMosaicStatus(boolean caneclAndSubmitShow, boolean iistMosaic, int index, int shapeType,
                                 int innerType) {

    }

    @Override
    public void controllViewShowStatus(boolean show) {

    }

    @Override
    public void showMosaicEditSecond(boolean show, boolean anim, int videoId) {

    }

    @Override
    public void onMoveToWithGuoDu(int videoId, int xStart, int width, int totalWidth,
                                  int fileType, int rightLine, int curPos, int guoduType, int otherVideoId, int progress,
                                  int guoduFilterIndex, int otherPosition, int curVideoId) {

    }

    @Override
    public void onMoveTo(int videoId, int xStart, int width,
                         int totalWidth ,int fileType, int rightLine, int curPos) {

    }

    /**
     * Progress updates the dialog. Completion registers the file and opens it in
     * VideoPlayerActivity. Stop and failure both dismiss the dialog and show the same error dialog
     * on the UI thread.
     */
    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
        @Override
        public void onProgress(double percent) {
            // The fraction is scaled to a percentage and clamped to 0..100; for example, 0.457
            // becomes 45.
            int progress = (int)(percent*100);
            if(progress < 0){
                progress = 0;
            }else if(progress > 100){
                progress = 100;
            }

            SYSDiaLogUtils.setProgressBar(progress);
        }

        @Override
        public void onCompleted(double duration) {
            Log.d(LOG_TAG, "onCompleted =" + duration);
            SYSDiaLogUtils.dismissProgress();
            // Without an output path, completion only dismisses the dialog.
            if(outPath == null || outPath.equals("")){

            }else {
                registerVideo();

                Intent it = new Intent(ChangePageActivity.this, VideoPlayerActivity.class);
                it.putExtra("videoUrl", outPath);
                it.putExtra("directShow", true);
                startActivityForResult(it, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        @Override
        public void onStoped() {
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(ChangePageActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }

            });
        }

        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(ChangePageActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }

            });
        }
    };

	/**
	 * Inserts a MediaStore row for outPath and broadcasts a scan of the returned Uri. It then
	 * creates the PB file and sets the reload flag. The duration is added only while a player view
	 * exists to measure it.
	 */
	private void registerVideo() {

		if (outPath == null || outPath.equals(""))
			return;
		// 将视频的信息保存到MediaStore里面
		ContentResolver contentResolver = getContentResolver();

		ContentValues mContentValues = FileProcessUtil.getVideoContentValues(ChangePageActivity.this,
				new File(outPath), System.currentTimeMillis());
		// 获取时长
		VPGLSurfaceView glView = getCurVPGLView();
		if (glView != null) {
			mContentValues.put(MediaStore.Video.Media.DURATION, glView.getPlayTime(outPath));
		}
		// 向媒体中插入此条记录
		Uri mUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues);

		// 要告知系统刷新
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri));
		//生成PB文件
		ProjectProc.createVideoPB(outPath);
        // Stores 1 under needReloadWorkData in preferences of the same name.
        SharedPreferencesHelper sp = new SharedPreferencesHelper(ChangePageActivity.this, CommonData.needReloadWorkData);
        sp.put(CommonData.needReloadWorkData, 1);
	}

    /**
     * The file name comes from the current time to the second. Brand is lowercased before
     * comparing; two specific brand values use DCIM/Camera, and every other brand writes straight
     * into DCIM.
     */
    private String getOutputPath() {
        String mydate = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis()));
        String fileName = "zensaren_"+mydate+".mp4";
        String mBrand = Build.BRAND.toLowerCase();

        //相机存放的公共目录
        if(mBrand.equals("xiaomi")){
            //小米相机目录
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/"+fileName;
        }else if(mBrand.equals("huawei")){
            //华为相机目录
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/"+fileName;
        }else{
            //默认目录
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/"+fileName;
        }

    }

}
