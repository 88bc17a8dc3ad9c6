/*
 * Plays one video, passed in the "videoUrl" intent extra, inside a square VPGLSurfaceView held by
 * a VideoDragView, and lets the user copy it into the gallery. onCreate first builds a background
 * HandlerThread and its Handler, then wires the buttons. It adds the player as the container's
 * only child once the path yields a cache path and a positive duration. Player callbacks pause
 * playback when it is ready and post the video's real size through mHandler, which resizes the
 * view on the UI thread, while a Timer refreshes the time label every 100 ms during playback. The
 * save button copies the file on a worker thread, registers it with MediaStore and records it
 * through ProjectProc.
 */
package com.media.watermarker.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import com.media.watermarker.MainActivity;
import com.media.watermarker.R;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.info.MediaBaseInfo;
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

//播放视频
public class VideoPlayerActivity extends AppCompatActivity {
    public final static String LOG_TAG = "xpro";
    /**
     * Message code that mHandler routes to changeViewWH; the player's width, height and id travel
     * in arg1, arg2 and sendingUid.
     */
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    //底层GLsurfaceview所在的布局
    private VideoDragView mFlcenter;
    private RelativeLayout rlback = null;
    /**
     * Hidden after a save or when "directShow" is set, and mBackFrontButton is shown in its place.
     */
    private Button mSaveButton = null;
    private Button mBackFrontButton = null;
    //本次加入界面的视频Id
    //当点击返回时删除该视频
    private int mFirstIdThisTime = 0;
    //媒体类型 1为视频
    private int mediaType = 1;

    /**
     * Bound to a background HandlerThread's looper by initHandler, so handleMessage runs off the
     * UI thread; that is why changeViewWH goes back to the UI thread with runOnUiThread.
     */
    Handler mHandler = null;

    /**
     * Held by startVideoPlayer and pauseVideoPlayer, which are reached from clicks, onPause and
     * player callbacks, so creating and cancelling the timer never overlap.
     */
    private Lock mSeekBarLock = new ReentrantLock();

    private ImageView videoplayerView = null;
    private ImageView videopauseView = null;
    private boolean pauseFlag = false;
    private TextView timeText = null;
    //视频总长度 单位为毫秒
    private int mTotalMsec = 0;
    //当前播放时间 单位为毫秒
    private int mCurMsec = 0;
    /**
     * Non-null only while progress is being polled: startVideoPlayer creates one only when it is
     * null, and pauseVideoPlayer cancels it and sets it back to null, so at most one polling timer
     * exists.
     */
    private Timer timer = null;
    private TextView videoSavePathText = null;
    /**
     * Source path from the intent; saveToImageDir later uses it as the copy source, and the
     * "directShow" branch displays it.
     */
    private String videoPathTmp = null;
    //用临时变量保存要保存到其他目录的中间目录视频地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化处理的handler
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
        setContentView(R.layout.activity_video_player);
        rlback = (RelativeLayout) findViewById(R.id.link_back_rl);
        // Removes the current video from the player by its id before closing, the same cleanup
        // onKeyDown does for the back key.
        rlback.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除界面上的VPGLSurfaceView
                VPGLSurfaceView curVPGLView = getCurVPGLView();
                if (curVPGLView != null){
                    curVPGLView.deleteVideoByid(mFirstIdThisTime);
                }
                finish();
            }
        }));

        //获取屏幕大小
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);

        mFlcenter = (VideoDragView)this.findViewById(R.id.glviewFrameLayout);
        // Uses the full display width in pixels and copies it to the height, so a 1080 px wide
        // screen gives a 1080x1080 area before addRealWHScale shrinks one side of the player.
        mFlcenter.getLayoutParams().width =  wm.getDefaultDisplay().getWidth();
        //设置为正方形
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;

        mSaveButton = (Button)this.findViewById(R.id.btn_save_video);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastClick gates the click; nothing happens unless it returns true.
                if (Utils.isFastClick()){
                    // The copy runs on this worker thread, and the UI changes are posted to the
                    // main thread first; saveToImageDir dismisses the progress dialog after both
                    // its success and failure branches.
                    new Thread(){
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SYSDiaLogUtils.showProgressDialog(VideoPlayerActivity.this, SYSDiaLogUtils.SYSDiaLogType.IosType, "保存中...", false, false,  new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface dialog) {
                                            Log.d(LOG_TAG, "onCancel "  );
                                        }
                                    });

                                    mSaveButton.setClickable(false);
                                    mSaveButton.setVisibility(View.INVISIBLE);
                                    mSaveButton.setClickable(true);
                                    mBackFrontButton.setVisibility(View.VISIBLE);
                                }
                            });
                            // Called on the worker thread, so the file copy and the MediaStore
                            // insert do not block the interface.
                            saveToImageDir();
                        }
                    }.start();
                }
            }
        });

        mBackFrontButton = (Button)this.findViewById(R.id.btn_back_front);
        mBackFrontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()){
                    new Thread(){
                        @Override
                        public void run() {
                            // Opens MainActivity without finishing this activity.
                            Intent it = new Intent(VideoPlayerActivity.this, MainActivity.class);
                            startActivity(it);
                        }
                    }.start();
                }
            }
        });

        videoplayerView = (ImageView)this.findViewById(R.id.videoplay);
        videopauseView = (ImageView)this.findViewById(R.id.videopause);
        // Starts in the paused state: play icon shown, pause icon hidden. startVideoPlayer and
        // pauseVideoPlayer swap the two icons.
        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        timeText = (TextView)this.findViewById(R.id.text_time);

        videoSavePathText = (TextView)this.findViewById(R.id.video_save_path);

        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoPlayer();
            }
        });
        videopauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideoPlayer();
            }
        });
        //读取要播放的视频地址
        if (mFlcenter != null && getIntent() != null){
            String videoPath = getIntent().getStringExtra("videoUrl");
            videoPathTmp = videoPath;
            if (videoPath != null && !videoPath.equals("")){
                // Inflated with attachToRoot false so it can be set up before mFlcenter.addView.
                // It is added only after the cache path and duration checks pass, so on failure
                // the container stays empty and getCurVPGLView returns null.
                VPGLSurfaceView glsView = (VPGLSurfaceView) LayoutInflater.from(this).inflate(R.layout.vpgl_view, mFlcenter,false);
                //将suewview放到surface上方
                glsView.setZOrderOnTop(true);
                glsView.setZOrderMediaOverlay(true);
                //设置播放器准备完毕回调
                glsView.setmPreparedCallback(mPlayerPreparedCallBack);
                //设置播放器播放完成回调
                glsView.setPlayerCompletionCallback(mPlayerCompleteCallback);

                //设置图片加载接口
                glsView.setLoadImageCallback(mLoadImageCallback);

                // Square layout matching mFlcenter's width; addRealWHScale later changes one side
                // to match the video's aspect ratio.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp.width = lp.height = mFlcenter.getLayoutParams().width;
                glsView.setLayoutParams(lp);

                // The video path, encrypted with this seed by AESUtil, is passed to
                // FileProcessUtil.getCachePath. A null or empty result releases the player core
                // and leaves onCreate early, which also skips ProjectProc.initPP and the
                // directShow handling.
                String seedCode = "YOUR_AES_KEY";
                String cachePath = FileProcessUtil.getCachePath(this, AESUtil.encrypt(seedCode,videoPath));
                if (cachePath == null || cachePath.length() <= 0){
                    //目录没有拷贝成功停止播放
                    glsView.releaseCore();
                    return;
                }
                else{
                    // The length is kept in milliseconds in mTotalMsec; zero or less is treated as
                    // an error, and the core is released without adding the view.
                    long duration = glsView.getPlayTime(videoPath);
                    if (duration <= 0){
                        //获取视频播放时长出错
                        glsView.releaseCore();
                        return;
                    }
                    else{
                        // Narrowed to int for the time label; for example, 95000 ms shows as
                        // 00:00/01:35 here, since mCurMsec is still 0.
                        mTotalMsec = (int)duration;
                        updateTime();
                        // The list holds only this entry: path, duration, media type 1, id
                        // mFirstIdThisTime and the cache path, with -1 passed for the last two
                        // arguments.
                        MediaBaseInfo mediaInfo = new MediaBaseInfo(videoPath, duration, mediaType, mFirstIdThisTime, cachePath, -1,-1);

                        List<MediaBaseInfo> mediaList = new ArrayList<MediaBaseInfo>();
                        mediaList.add(mediaInfo);

                        //将surfaceview加入当前界面
                        mFlcenter.addView(glsView);
                        //开始播放该视频
                        glsView.setMediaPath(mediaList);
                        // mFirstIdThisTime stays 0, so this branch runs; the id set here is the
                        // one changeViewWH and assertPlayerByid later compare against.
                        if (mFirstIdThisTime >= 0){
                            glsView.setVideoId(mFirstIdThisTime);
                            glsView.setmCurMediaType(mediaType);
                        }
                    }
                }
            }
            Log.i(LOG_TAG, "videoPath is " + videoPath);
            // Removed after use, so later reads of this intent find no "videoUrl".
            getIntent().removeExtra("videoUrl");
        }


        //初始化java层的原始项目索引
        ProjectProc.initPP(this);

        // When "directShow" is true, the finished state is shown at once: the save button is
        // hidden, the back-to-front button is shown and the source path is displayed, matching
        // what a successful save produces.
        boolean directShow = getIntent().getBooleanExtra("directShow", false);
        if (directShow){
            mSaveButton.setClickable(false);
            mSaveButton.setVisibility(View.INVISIBLE);
            mSaveButton.setClickable(true);
            mBackFrontButton.setVisibility(View.VISIBLE);

            if (videoSavePathText != null){
                final String content = "文件地址:" + videoPathTmp;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivity.this.videoSavePathText.setText(content.toCharArray(), 0, content.length());
                        VideoPlayerActivity.this.videoSavePathText.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown " + keyCode + "," + KeyEvent.KEYCODE_BACK)  ;
        // The back key removes the video by id and finishes, like the back bar click; false is
        // returned for every key code.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //删除界面上的VPGLSurfaceView
            VPGLSurfaceView curVPGLView = getCurVPGLView();
            if (curVPGLView != null){
                curVPGLView.deleteVideoByid(mFirstIdThisTime);
            }
            finish();
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, String.format("onDestroy is "));
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also cancels the progress timer, so no label updates are posted while the
        // activity is in the background.
        pauseVideoPlayer();
    }

    private void videoWHGot(int width, int height, int id){
        // Sizes of zero or less send no message, so the player keeps its square size.
        Message msg = new Message();
        if (width > 0 && height > 0){
            msg.what = VIDEO_WH_GOT_MESSAGE;
            msg.arg1 = width;
            msg.arg2 = height;
            msg.sendingUid = id;//利用该变量保存播放器的唯一Id
            mHandler.sendMessage(msg);
        }
    }

    private void pauseVideoPlayer(){
        try{
            mSeekBarLock.lock();
            VPGLSurfaceView curVPGLView = getCurVPGLView();
            if (curVPGLView != null){
                curVPGLView.pausePlay();
            }
            // Cancelling and clearing lets the next startVideoPlayer create a new Timer, because a
            // cancelled java.util.Timer cannot schedule again.
            if (timer != null){
                timer.cancel();
                timer=null;
            }
            videoplayerView.setVisibility(View.VISIBLE);
            videopauseView.setVisibility(View.INVISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            mSeekBarLock.unlock();
        }
    }

    private void startVideoPlayer(){
        try{
            mSeekBarLock.lock();
            VPGLSurfaceView curVPGLView = getCurVPGLView();
            Log.i(LOG_TAG,String.format("startVideoPlayer is " + curVPGLView));
            if (curVPGLView != null){
                // Resumes the current player in the PLAYING state before the icons are swapped to
                // show pause.
                curVPGLView.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }
            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);
            pauseFlag = false;
            if (timer == null){
                timer=new Timer();
                // Fires at once and then every 100 ms on the Timer's own thread; the player is
                // read and the label redrawn on the UI thread through runOnUiThread.
                timer.schedule(new TimerTask() {
                    Runnable  updateUI = new Runnable() {
                        @Override
                        public void run() {
                            VPGLSurfaceView curVPGLView = getCurVPGLView();
                            if (curVPGLView != null){
                                mCurMsec = (int)curVPGLView.getCurrentTime();
                                updateTime();
                            }
                        }
                    };
                    @Override
                    public void run() {
                        runOnUiThread(updateUI);
                    }
                }, 0, 100);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            mSeekBarLock.unlock();
        }
    }

    private void updateTime(){
        String text = "";
        // A current time outside 0..mTotalMsec shows 00:00. Minutes get two digits and are capped
        // at 999; for example, 125300 ms gives sec 125, s 5, min 2, so the text is 02:05.
        if (mCurMsec >= 0 && mCurMsec <= mTotalMsec){
            int sec = mCurMsec/1000;
            int s = sec%60;
            int min = sec/60;
            String strS = s<10? "0"+s:s+"";
            String strM = min<=0?"00":(min<10?("0"+min) : (min > 999 ? "999" : (min+"")));
            text += strM + ":" + strS;
        }
        else{
            text += "00:00";
        }

        text += "/";
        // The total is formatted the same way, and zero or less shows 00:00; for example, 200000
        // ms after 02:05 gives 02:05/03:20.
        if (mTotalMsec > 0){
            int sec = mTotalMsec/1000;
            int s = sec%60;
            int min = sec/60;
            String strS = s<10 ? "0"+s : (s+"");
            String strM = min<=0 ? "00" : (min < 10? ("0"+min) : (min > 999 ? "999" : (min+"")));
            text += strM + ":" + strS;
        }else{
            text += "00:00";
        }
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
        // Colours the whole label white, covering both the current time and the total.
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        timeText.setText(ss);
    }

    private VPGLSurfaceView.PlayPreparedCallback  mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback(){
        @Override
        public void renderPrepareOk(VPGLSurfaceView player, final int width, final int height) {
            // Makes the player visible once its renderer reports ready.
            player.setVisibility(View.VISIBLE);
        }

        @Override
        public void playPrepared(VPGLSurfaceView player,int width, int height, int id) {
            // Passes the real video size to mHandler and then pauses, so playback waits for the
            // play icon and the resize follows the same prepared event.
            videoWHGot(width,height, id);
            //播放准备完成 首先要暂停播放否则播放会自动开始
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is " + id));
        }
    };

    private  VPGLSurfaceView.PlayCompletionCallback  mPlayerCompleteCallback = new  VPGLSurfaceView.PlayCompletionCallback(){
        @Override
        public void playComplete(IMediaPlayer mp) {
            if (mp != null){
                // On completion, the player is paused, which stops the progress timer and shows
                // the play icon again.
                pauseVideoPlayer();
                Log.i(LOG_TAG, String.format("playComplete is " + mp.getVideoId()));
            }
        }

        @Override
        public boolean playFailed(IMediaPlayer mp, int what, int extra) {
            if (mp != null){
                Log.i(LOG_TAG, String.format("playFailed is " + mp.getVideoId() + "," + what));
            }
            //播放出错提示用户
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoPlayerActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    };

    public  VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        // 加载本地图片的回调
        @Override
        public Bitmap loadImage(String filePath) {
            Bitmap bitmap = null;
            // A null or empty path returns null without touching the file system, and
            // BitmapFactory.decodeFile also returns null for files it cannot decode.
            if(filePath != null && !"".equals(filePath)){
                bitmap = BitmapFactory.decodeFile(filePath);
            }

            return bitmap;
        }

        @Override
        public Bitmap loadAssertImage(String fileName) {
            InputStream fp = null;
            Log.i(LOG_TAG, "Loading file: " + fileName);
            AssetManager am = getAssets();
            Bitmap bitmap = null;
            // An asset that cannot be opened yields null. Otherwise, the stream is closed after
            // decoding, and a failure to close is only printed.
            try {
                fp = am.open(fileName);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can not open file " + fileName   );

                return null;
            }
            bitmap = BitmapFactory.decodeStream(fp);
            try {
                fp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    };

    private VPGLSurfaceView getCurVPGLView(){
        VPGLSurfaceView player = null;
        // The player is taken to be child 0, the only view onCreate adds; with no child, null is
        // returned and every caller skips its player calls.
        if (mFlcenter.getChildCount() >= 1){
            player = (VPGLSurfaceView)mFlcenter.getChildAt(0);
        }
        return player;
    }

    private void changeViewWH(final int width, final int height, final int id){
        // Sizes for any other player id are ignored, and on the UI thread the id is checked again
        // against the player itself with assertPlayerByid.
        if(mFirstIdThisTime != id)
            return;
        // Layout params are changed on the UI thread, because this method runs on the handler
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView player = getCurVPGLView();
                if (player != null && player.assertPlayerByid(id)){
                    addRealWHScale(width,height,player);
                }
            }
        });
    }

    private void addRealWHScale(int realWidth, int realHeight, VPGLSurfaceView player ){
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        // For landscape video, the longer current side becomes the width and the height follows
        // the ratio: a 1080 square with a 1920x1080 video gives 1080x607 after integer division.
        if(realWidth > realHeight){
            lp.width = lp.width > lp.height? lp.width:lp.height;
            //若是横版视频 则原始视频宽度和需设置的视频宽度相同 求出高度即可
            lp.height  = (lp.width * realHeight) / realWidth;
        }
        else{
            // For portrait or square video, the longer side becomes the height: a 1080x1920 video
            // in a 1080 square gives 607x1080, and a square video leaves the size unchanged.
            lp.height = lp.height > lp.width? lp.height:lp.width;
            //若是竖版视频 则原始视频高度和需设置的视频高度相同 求出宽度即可
            lp.width  = (lp.height * realWidth) / realHeight;
        }
        Log.i(LOG_TAG, String.format("lp.width11 is " + lp.width + "," + lp.height));
        player.setLayoutParams(lp);
    }

    private  void initHandler(){
        // Each call starts a new HandlerThread; onDestroy quits its looper.
        HandlerThread   mHandlerThread = new HandlerThread("MyHandlerThread");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only VIDEO_WH_GOT_MESSAGE is handled; it unpacks the size and the id that
                // videoWHGot packed.
                if(msg.what == VIDEO_WH_GOT_MESSAGE){
                    changeViewWH(msg.arg1, msg.arg2, msg.sendingUid);
                }
            }
        };
    }

    //将保存的中间目录视频拷贝到DCIM文件夹
    private void saveToImageDir(){
        if (videoPathTmp != null && !videoPathTmp.equals("")){
            // The file name carries the current local time to the second, so each save in a
            // different second gets a new name.
            final String fileName = "zensaren_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date
                    (System.currentTimeMillis())) + ".mp4";
            // The brands xiaomi and huawei write into DCIM/Camera under external storage; every
            // other brand writes directly into DCIM.
            String brand = Build.BRAND.toLowerCase();
            String photoSavePath = null;
            if (brand.equals("xiaomi")) {
                photoSavePath = Environment.getExternalStorageDirectory
                        ().getPath() + "/DCIM/Camera/" + fileName;
            } else if (brand.equals("huawei")) {
                photoSavePath = Environment.getExternalStorageDirectory
                        ().getPath() + "/DCIM/Camera/" + fileName;
            } else {
                photoSavePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
            }
            Log.i(LOG_TAG, "saveToImageDir is  " + photoSavePath + "," + videoPathTmp + "," + brand );
            // A negative return from copy counts as failure; any other value, zero included, is
            // treated as a finished copy.
            final int fileBytesLen = FileProcessUtil.copy(videoPathTmp, photoSavePath);
            if(fileBytesLen < 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoSavePathText.setText("文件保存失败".toCharArray(), 0, "文件保存失败".length());
                        videoSavePathText.setVisibility(View.VISIBLE);
                    }
                });
            }
            else{
                //说明文件已经拷贝到指定地址
                Log.i(LOG_TAG, String.format("copy success"));
                ContentResolver localContentResolver = getContentResolver();
                long start = System.currentTimeMillis();
                // Content values are built from the new file and the current time; the duration is
                // added from the player's reading of the copied file only when a player exists.
                ContentValues localContentValues = FileProcessUtil.getVideoContentValues(VideoPlayerActivity.this,
                        new File(photoSavePath), start);
                VPGLSurfaceView curVPGLView = getCurVPGLView();
                if (curVPGLView != null){
                    localContentValues.put("duration", curVPGLView.getPlayTime(photoSavePath));
                }
                // The URI returned by the insert is then sent in a media scanner broadcast.
                Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
                if (videoSavePathText != null){
                    final String content = "文件保存地址:" + photoSavePath;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoPlayerActivity.this.videoSavePathText.setText(content.toCharArray(), 0, content.length());
                            videoSavePathText.setVisibility(View.VISIBLE);
                        }
                    });
                }

                //添加视频中间图保存目录到数据库
                ProjectProc.createVideoPB(photoSavePath);
                // Stores 1 under CommonData.needReloadWorkData, in preferences opened with that
                // same name.
                new SharedPreferencesHelper(VideoPlayerActivity.this, CommonData.needReloadWorkData).put(CommonData.needReloadWorkData, 1);
            }
        }
        else{
            // A null or empty source path shows the same failure text and copies nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoSavePathText.setText("文件保存失败".toCharArray(), 0, "文件保存失败".length());
                    videoSavePathText.setVisibility(View.VISIBLE);
                }
            });
        }
        // Reached after both the success and failure branches, closing the dialog opened by the
        // save click.
        SYSDiaLogUtils.dismissProgress();
    }
}
