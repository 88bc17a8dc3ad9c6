/*
 * Lets the user place movable text watermarks over a video and render them into a new MP4. On
 * resume, openMedia adds a VPGLSurfaceView as the first child of the square VideoDragView, and
 * getCurVPGLView depends on that position. Playback callbacks fit that view to the video's aspect
 * ratio and leave it paused. UI events post work to mHandler, whose looper runs on its own
 * HandlerThread and passes view changes back to the UI thread; mSeekBarLock serializes play and
 * pause with the 100 ms progress timer. Each added text gets an id from 10000 upward, is edited
 * through the color, background, alpha and font panels, and has genPngCore run for it. The finish
 * button builds project, base and top-layer lists for DSMediaNativeHandler.generateVideo, whose
 * listener drives the progress dialog, registers the output with MediaStore and opens the player.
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
import android.view.MotionEvent;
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
import com.media.watermarker.bean.TextContentAttri;
import com.media.watermarker.bean.VideoShowRect;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.pro.ProSaveProc;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.AESUtil;
import com.media.watermarker.utils.AuthCheck;
import com.media.watermarker.utils.DisplayUtil;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.Utils;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.info.BaseMlInfo;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.info.ProjectInfo;
import com.zensaren.info.TopMlInfo;
import com.zensaren.nativeport.DSMediaNativeHandler;
import com.zensaren.nativeport.DSNativeLibrary;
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

public class AddVwmActivity extends AppCompatActivity implements VideoDragView.OnVideoDragViewCB {
    public final static String LOG_TAG = "xpro";
    private RelativeLayout rlback = null;
    private ImageView videoplayerView = null;
    private ImageView videopauseView = null;
    /**
     * True while playback is paused. pauseVideoPlayer acts only while it is false, so repeated
     * pauses (from onPause, seeking and completion) skip the view and timer work after the first
     * one.
     */
    private boolean pauseFlag = false;

    private TextView timeText = null;
    /**
     * Both values are in milliseconds. updateTime shows 00:00 for the current time whenever
     * mCurMsec falls outside 0..mTotalMsec.
     */
    private int mTotalMsec = 0;  //当前播放的总时间
    private int mCurMsec = 0;    //当前播放的时间戳
    /**
     * startVideoPlayer creates it only when it is null, and pauseVideoPlayer cancels it and sets
     * it back to null, so at most one tick task runs at a time.
     */
    private Timer timer = null;    //播放时的定时器

    /**
     * These are the what codes for mHandler. handleMessage in initHandler switches on them
     * together with TEXT_GEN and GEN_PNG_4_TEXT, so any new code must not reuse one of these
     * values.
     */
    private final int VIDEO_SEEK_MESSAGE = 4;
    private final int VIDEO_WH_GOT_MESSAGE = 7;
    private final int VIDEO_CUR_TIME_CHANGE = 11;

    Handler mHandler = null;

    private SignSeekBar progressSeekBar;
    private VideoDragView mFlcenter;

    /**
     * Id of the single video. It is passed to the surface view, the MediaBaseInfo, the seek
     * messages and the export's base and top layers, and changeViewWH ignores size reports for any
     * other id.
     */
    private int mFirstIdThisTime = 0;
    private int mediaType = 1;

    /**
     * Both pauseVideoPlayer and startVideoPlayer hold this lock, so the pause flag, the timer and
     * the play/pause icons always change together.
     */
    private Lock mSeekBarLock = new ReentrantLock();

    private Button finishBtm = null;

    /**
     * Native video size, reported by playPrepared and stored by addRealWHScale. The export refuses
     * to start while either value is still 0.
     */
    private int initW = 0;
    private int initH = 0;

    //原始附带文件信息
    MediaBaseInfo gInfo = null;

    /**
     * Set on the export thread just before generation starts. The generator listener reads it
     * again to register and open the result.
     */
    private String outPath = null;

    private final int TEXT_GEN = 18;
    private final int GEN_PNG_4_TEXT = 20;

    private Button textBtm = null;

    private LinearLayout bottomSelectll = null;
    private Button secondTextBtm = null;
    private Button secondbgcolorBtm = null;
    private Button secondfontBtm = null;
    private RelativeLayout mBottomAddWmRl = null;
    private LinearLayout mSeqColorLL = null;
    private View mSeqColorProgView = null;

    private View mTrancProLine = null;
    private View mTrancProLeft = null;
    private View mTrancProRight = null;

    private ImageView mCircleImage = null;

    private TextView zeroText = null;
    private TextView hundredText = null;
    private ImageView mSencondBackView = null;
    private ImageView mSencondOkView = null;

    /**
     * Every text id created by genText, in creation order. hideALLText walks this list.
     */
    private List<Integer> txtIdList = new ArrayList<Integer>();

    private int curAdjustType = 1;  //1-text 2-groundColor 3-font

    private LinearLayout fontSelectLL = null;

    private Button fontType1 = null;
    private Button fontType2 = null;
    private Button fontType3 = null;
    private Button fontType4 = null;
    private Button fontType5 = null;

    /**
     * Snapshot of the selected text's attributes, taken by getInitStatus when its edit panel
     * opens. The panel's back control re-applies these values, restoring the state from before the
     * edit. Colors and background types run 1..16, alpha 0..100 and font 0..4.
     */
    private int mWmColor = 1;      //水印颜色
    private int mGroudType = 1;    //背景类型
    private int alphaProgress = 100;  //透明度
    private int fontType = 0;      //字体类型

    private ImageView mTxtDelete = null;

    /**
     * Image loader handed to the native library in onCreate. A name containing a slash is decoded
     * as a file path; any other name is opened from the app's assets. A null or empty name returns
     * null, and so does an asset that cannot be opened.
     */
    public DSNativeLibrary.LoadImageCallback mDSLoadImageCallback = new DSNativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            if (name == null || "".equals(name)) {
                return null;
            }
            if (name.contains("/")) {
                return BitmapFactory.decodeFile(name);
            } else {
                Log.i(LOG_TAG, "loadImage  " + name);
                InputStream is = null;
                AssetManager am = AddVwmActivity.this.getAssets();
                try {
                    is = am.open(name);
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
        }

        @Override
        public void loadImageOK(Bitmap bitmap, Object o) {
            Log.i(LOG_TAG, "Loading bitmap over, you can choose to recycle or cache");
            bitmap.recycle();
        }

    };

    /**
     * Used by the add-text button. It only posts TEXT_GEN; the handler thread then calls genText,
     * which does its view work back on the UI thread.
     */
    View.OnClickListener textGenSecondListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            message.what = TEXT_GEN;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Loader given to each VPGLSurfaceView. loadImage decodes a file path, and loadAssertImage
     * opens an asset and returns null when the asset cannot be opened.
     */
    public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name) {
            if (name == null || "".equals(name)) {
                return null;
            }
            return BitmapFactory.decodeFile(name);
        }

        @Override
        public Bitmap loadAssertImage(String name) {
            Log.i(LOG_TAG, "Loading file: " + name);
            InputStream is = null;
            AssetManager am = AddVwmActivity.this.getAssets();
            try {
                is = am.open(name);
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

    /**
     * When the player is ready, its size goes to the handler and playback is paused at once, so
     * the video always starts in the paused state with the play icon shown.
     */
    private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {
        @Override
        public void playPrepared(VPGLSurfaceView view, int width, int height, int videoId) {
            videoWHGot(width, height, videoId);
            pauseVideoPlayer();
            Log.i(LOG_TAG, String.format("playPrepared is " + videoId + "," + width + "," + height));
        }

        @Override
        public void renderPrepareOk(VPGLSurfaceView view, int width, int height) {
            view.setVisibility(View.VISIBLE);
        }
    };

    /**
     * When playback finishes, the controls return to the paused state. A failure only shows a
     * toast on the UI thread and returns false.
     */
    private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(IMediaPlayer player) {
            if (player != null) {
                pauseVideoPlayer();
            }
        }

        @Override
        public boolean playFailed(IMediaPlayer player, int width, int height) {
            if (player != null) {
                Log.i(LOG_TAG, String.format("playFailed is " + player.getVideoId() + "," + width));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AddVwmActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }
    };

    /**
     * Id of the text being edited, or -1 when none is selected. The color strip, the alpha handle
     * and the panel setup methods all return early while it is negative.
     */
    private int curTextIndex = -1;
    /**
     * Next id for a new text view. Ids start at 10000 and rise by one per text, so they never
     * repeat within one activity instance.
     */
    private int topViewIndex = 10000;

    /**
     * Wires up every control; the video itself is attached later, by openMedia in onResume. The
     * native generator listener and image loader are registered here, and the drag view is sized
     * to a square as wide as the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // mHandler stays null until this thread has run initHandler, so onCreate waits for it:
        // every sendMessage in the listeners below depends on that assignment.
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
        setContentView(R.layout.activity_add_wm);
        rlback = (RelativeLayout) findViewById(R.id.video_back_rl);
        // Leaving through the top back control deletes the video from the player before finishing,
        // the same as the hardware back key in onKeyDown.
        rlback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VPGLSurfaceView view = getCurVPGLView();
                if (view != null) {
                    view.deleteVideoByid(mFirstIdThisTime);
                }
                AddVwmActivity.this.finish();
            }
        });
        //videoplayer按键
        videoplayerView = (ImageView) findViewById(R.id.videoplay);
        videopauseView = (ImageView) findViewById(R.id.videopause);
        videoplayerView.setVisibility(View.VISIBLE);
        videopauseView.setVisibility(View.INVISIBLE);
        videoplayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play and pause run only when Utils.isFastClick returns true.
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

        //视频播放时间
        timeText = (TextView) findViewById(R.id.text_time);

        progressSeekBar = (SignSeekBar) findViewById(R.id.progress_seek_bar);
        // Progress is a 0..100 percentage of the video's duration. With 101 sections there is one
        // step per integer value.
        progressSeekBar.getConfigBuilder()
                .min(0)
                .max(100)
                .progress(0)
                .sectionCount(101)
                .build();
        progressSeekBar.setSeekBarType(0);
        progressSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                // A seek is triggered only by changes flagged as coming from the user, and only
                // while the value lies in 0..100.
                if (progress >= 0 && progress <= 100 && fromUser) {
                    //音视频播放器定位
                    Message message = new Message();
                    message.what = VIDEO_SEEK_MESSAGE;
                    VPGLSurfaceView view = getCurVPGLView();
                    if (view != null) {
                        // Playback is paused first. Any seek still queued is then removed, so only
                        // the newest position is applied. For a 60000 ms video at progress 25, the
                        // ratio is 0.25 and the player seeks to 15000 ms; updateTime shows that
                        // value at once, without waiting for the player.
                        pauseVideoPlayer();
                        long videoDur = view.getDurationById(mFirstIdThisTime);
                        float ratio = (float) progress / 100;
                        message.arg2 = mFirstIdThisTime;
                        mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
                        message.arg1 = (int) (videoDur * ratio);
                        mHandler.sendMessage(message);
                        mCurMsec = (int) (videoDur * ratio);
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

        textBtm = (Button) findViewById(R.id.btn_gen_text);
        textBtm.setClickable(true);
        textBtm.setOnClickListener(textGenSecondListen);

        //注册水印动态库监听器
        DSMediaNativeHandler.setGenListener(genLis);

        //得到屏幕的宽高
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The drag view's height is set equal to its width, the screen width, so the video area is
        // square. openMedia and addRealWHScale size the surface view from this square.
        mFlcenter = (VideoDragView) findViewById(R.id.glviewFrameLayout);
        mFlcenter.getLayoutParams().width = wm.getDefaultDisplay().getWidth();
        mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;
        mFlcenter.setVideoDragViewCb(this);

        mBottomAddWmRl = (RelativeLayout) findViewById(R.id.bottom_addwm_rl);

        mSencondBackView = (ImageView) findViewById(R.id.layout_back);
        mSencondOkView = (ImageView) findViewById(R.id.layout_ok);

        // Discards the edit. The values snapshotted by getInitStatus are pushed back onto the
        // selected text, each only when it lies in its valid range, and then a new image is
        // generated for the text. The finish button is shown only while at least one text exists.
        mSencondBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freshProcView(false);
                hideALLText();
                if (mFlcenter != null) {
                    if (mWmColor > 0 && mWmColor <= 16) {
                        mFlcenter.setWmColor(mWmColor, curTextIndex);
                    }
                    if (mGroudType > 0 && mGroudType <= 16) {
                        mFlcenter.setBackGroundType(curTextIndex, mGroudType);
                    }
                    if (alphaProgress >= 0 && alphaProgress <= 100) {
                        mFlcenter.setTextAlpha(curTextIndex, alphaProgress);
                    }
                    if (fontType >= 0 && fontType < 5) {
                        mFlcenter.setFontType(fontType, curTextIndex);
                    }
                }

                genPngByIndex(curTextIndex);
                if (mFlcenter.getTextNum() > 0) {
                    finishBtm.setVisibility(View.VISIBLE);
                    finishBtm.setClickable(true);
                } else {
                    finishBtm.setVisibility(View.INVISIBLE);
                    finishBtm.setClickable(false);
                }
            }
        });
        // Keeps the edit as it now stands. Like the back control, it closes the panel, regenerates
        // the text's image and offers the finish button only when a text remains.
        mSencondOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freshProcView(false);
                hideALLText();
                genPngByIndex(curTextIndex);
                if (mFlcenter.getTextNum() > 0) {
                    finishBtm.setVisibility(View.VISIBLE);
                    finishBtm.setClickable(true);
                } else {
                    finishBtm.setVisibility(View.INVISIBLE);
                    finishBtm.setClickable(false);
                }
            }
        });

        bottomSelectll = (LinearLayout) findViewById(R.id.bottom_area_select_ll);
        bottomSelectll.setClickable(false);
        secondTextBtm = (Button) findViewById(R.id.btm_txt);
        // The three tab buttons set curAdjustType, which decides whether the shared 16-slot color
        // strip recolors the text (1) or its background (2). Each tab highlights itself and lays
        // out the matching panel for the selected text.
        secondTextBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curAdjustType = 1;

                whiteAllButton(0);

                initTextStatus(curTextIndex);

            }
        });

        secondbgcolorBtm = (Button) findViewById(R.id.btm_groundcolor);
        secondbgcolorBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curAdjustType = 2;

                whiteAllButton(1);

                initBgColorStatus(curTextIndex);
            }
        });

        secondfontBtm = (Button) findViewById(R.id.btm_font);
        secondfontBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curAdjustType = 3;

                whiteAllButton(2);

                initFontStatus(curTextIndex);

            }
        });

        fontSelectLL = (LinearLayout) findViewById(R.id.font_select_ll);
        fontSelectLL.setVisibility(View.INVISIBLE);
        fontSelectLL.setClickable(false);
        int childCount = fontSelectLL.getChildCount();
        Log.i(LOG_TAG, String.format("childCount  is " + childCount));
        // Child i of the font row selects font type i, for the first five children only; any
        // further child gets no listener.
        for (int i = 0; i < childCount; i++) {
            Button btTmp = (Button) fontSelectLL.getChildAt(i);
            if (i == 0) {
                btTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFlcenter.setFontType(0, curTextIndex);
                        whiteAllFontButton(0);
                    }
                });
            } else if (i == 1) {
                btTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFlcenter.setFontType(1, curTextIndex);
                        whiteAllFontButton(1);
                    }
                });
            } else if (i == 2) {
                btTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFlcenter.setFontType(2, curTextIndex);
                        whiteAllFontButton(2);
                    }
                });
            } else if (i == 3) {
                btTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFlcenter.setFontType(3, curTextIndex);
                        whiteAllFontButton(3);
                    }
                });
            } else if (i == 4) {
                btTmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFlcenter.setFontType(4, curTextIndex);
                        whiteAllFontButton(4);
                    }
                });
            }
        }

        mSeqColorLL = (LinearLayout) findViewById(R.id.seq_color_layout);
        mSeqColorProgView = findViewById(R.id.progressline);
        // Touching the color strip moves the marker under the finger and applies the slot beneath
        // it. The touch is always consumed, even when nothing is applied.
        mSeqColorLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    int action = event.getActionMasked();
                    int width = mBottomAddWmRl.getWidth();
                    int height = mBottomAddWmRl.getHeight();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeqColorLL.getLayoutParams();
                    int startPos = lp.leftMargin;
                    int endPos = width - lp.rightMargin;
                    if (event.getRawX() >= startPos && event.getRawX() < endPos) {
                        RelativeLayout.LayoutParams lpinner = (RelativeLayout.LayoutParams) mSeqColorProgView.getLayoutParams();
                        lpinner.leftMargin = (int) event.getRawX();
                        mSeqColorProgView.setLayoutParams(lpinner);

                        //根据位置计算颜色的比例
                        int colWidth = (endPos - startPos) / 16;
                        // The span between the strip's margins is cut into 16 equal slots. With
                        // margins of 40 in a 1080-wide panel, endPos is 1040 and each slot is 62
                        // px, so rawX 200 gives slot (200 - 40) / 62 = 2. Integer division leaves
                        // 8 px past slot 15 at the right edge that compute to slot 16, hence the
                        // clamp to 15.
                        int curIndex = ((int) event.getRawX() - startPos) / colWidth;
                        if (curIndex > 15) {
                            curIndex = 15;
                        }

                        if (curIndex >= 0 && curIndex <= 15) {
                            if (curTextIndex < 0) {
                                return true;
                            }
                            // Values sent to the drag view are 1-based (1..16). With curAdjustType
                            // 3 (font), the strip applies nothing.
                            if (curAdjustType == 1) {
                                mFlcenter.setWmColor(curIndex + 1, curTextIndex);
                            } else if (curAdjustType == 2) {
                                mFlcenter.setBackGroundType(curTextIndex, curIndex + 1);
                            }
                        }
                    }
                }
                return true;
            }
        });

        DSNativeLibrary.setLoadImageCallback(mDSLoadImageCallback, null);

        mTrancProLine = findViewById(R.id.tracprogressline);
        mTrancProLeft = findViewById(R.id.tracprogresslineleft);
        mTrancProRight = findViewById(R.id.tracprogresslineright);
        zeroText = (TextView) findViewById(R.id.progress_zero);
        hundredText = (TextView) findViewById(R.id.progress_hundred);
        mCircleImage = (ImageView) findViewById(R.id.circle_img);

        // Dragging the round handle sets the selected text's opacity. The handle's left edge sits
        // 30 px left of the point it marks, so both the accepted range and the percentage shift
        // the raw x by 30.
        mCircleImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    int action = event.getActionMasked();
                    int width = mBottomAddWmRl.getWidth();
                    int height = mBottomAddWmRl.getHeight();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTrancProLine.getLayoutParams();
                    int startPos = lp.leftMargin;
                    int endPos = width - lp.rightMargin;
                    if (event.getRawX() >= startPos - 30 && event.getRawX() < endPos - 30) {
                        RelativeLayout.LayoutParams lpinner = (RelativeLayout.LayoutParams) mCircleImage.getLayoutParams();
                        lpinner.leftMargin = (int) event.getRawX();
                        mCircleImage.setLayoutParams(lpinner);

                        //计算透明度的百分比数值
                        float tmpLeftF = event.getRawX();
                        // Worked example: with the track at 40..1040 (1000 px wide), rawX 210
                        // gives tmpLeft 240 and perF 0.2, so alpha comes out at 80. The left end
                        // of the track maps to 100 and the right end toward 0. Results outside
                        // 0..100 are ignored.
                        int tmpLeftI = (int) tmpLeftF;
                        int tmpLeft = tmpLeftI + 30;
                        float colWidth = endPos - startPos;
                        float perF = (tmpLeft - startPos) / colWidth;
                        int alphaPerI = (int) ((1.0 - perF) * 100.0);
                        if (alphaPerI >= 0 && alphaPerI <= 100) {
                            if (curTextIndex < 0) {
                                return true;
                            }
                            mFlcenter.setTextAlpha(curTextIndex, alphaPerI);
                        }
                    }
                }
                return true;
            }
        });

        fontType1 = (Button) findViewById(R.id.font_default);
        fontType2 = (Button) findViewById(R.id.font_smallwhite);
        fontType3 = (Button) findViewById(R.id.font_highblack);
        fontType4 = (Button) findViewById(R.id.font_happy);
        fontType5 = (Button) findViewById(R.id.font_mix);

        mTxtDelete = (ImageView) findViewById(R.id.txt_delete);
        // Removes the selected text from the drag view and closes the edit panel. The finish
        // button stays available only if texts remain.
        mTxtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFlcenter != null) {
                    mFlcenter.deleteTextById(curTextIndex);
                    freshProcView(false);
                    hideALLText();
                    if (mFlcenter.getTextNum() > 0) {
                        finishBtm.setVisibility(View.VISIBLE);
                        finishBtm.setClickable(true);
                    } else {
                        finishBtm.setVisibility(View.INVISIBLE);
                        finishBtm.setClickable(false);
                    }
                }
            }
        });

        finishBtm = (Button) findViewById(R.id.video_go);
        // Pauses playback, then checks AuthCheck.SaveIsAllowed. When that refuses, a confirm
        // dialog can open VipActivity with request code 20; otherwise the export runs on a new
        // thread.
        finishBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    pauseVideoPlayer();
                    if (!AuthCheck.SaveIsAllowed(AddVwmActivity.this, CommonData.LINKRM)) {
                        SYSDiaLogUtils.dismissProgress();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SYSDiaLogUtils.showConfirmDialog1(AddVwmActivity.this, false, SYSDiaLogUtils.SYSConfirmType.Tip, "", "你的试用次数已用完,需要开通会员才能进行此操作", new SYSDiaLogUtils.ConfirmDialogListener() {
                                    @Override
                                    public void onClickButton(boolean close, boolean confirmed) {
                                        if (!close && confirmed) {
                                            Intent mIntent = new Intent(AddVwmActivity.this, VipActivity.class);
                                            AddVwmActivity.this.startActivityForResult(mIntent, 20);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // The output path is fixed before the project is built, so the
                                    // generator listener can later register the same file.
                                    outPath = getOutputPath();

                                    //创建ProjectInfo
                                    ProjectInfo proInfo = ProSaveProc.createProInfo(AddVwmActivity.this, initW, initH, gInfo.getCachePath());
                                    //创建底层视频信息
                                    List<BaseMlInfo> mlInfoList = ProSaveProc.createBaseList(1, gInfo.getPath(), gInfo.getDur(), 0, 0, 0, 1, mFirstIdThisTime, 0, 0);
                                    // One TopMlInfo of type 12 is built per text id. Each spans
                                    // the whole video (align rate 0 to 1) and is anchored to the
                                    // video's id. Its image path and rectangle come from
                                    // getTextContent, scaled to the surface view's current layout
                                    // size. When getTextContent returns null, the entry is still
                                    // added, carrying only the fixed fields.
                                    VPGLSurfaceView view = getCurVPGLView();
                                    //创建顶层信息
                                    List<TopMlInfo> topMlInfoList = new ArrayList<TopMlInfo>();
                                    if (view != null && mFlcenter != null) {
                                        List<Integer> idList = mFlcenter.getTextList();
                                        if (idList != null) {
                                            for (Integer idInt : idList) {
                                                TopMlInfo temInfo = new TopMlInfo();
                                                temInfo.setMtype(12);
                                                temInfo.setAlignIndex(mFirstIdThisTime);
                                                temInfo.setAlignRate(0);
                                                temInfo.setEndAlignRate(1);
                                                temInfo.setLeftRate(0);
                                                temInfo.setMaudioPath(null);
                                                temInfo.setMaudioVolume(1);
                                                temInfo.setMaudioDur(0);
                                                temInfo.setMassert(false);
                                                temInfo.setMfilterType(-1);
                                                temInfo.setMshapeType(0);
                                                temInfo.setMinnerType(0);
                                                ViewGroup.LayoutParams lp = view.getLayoutParams();
                                                TextContentAttri attri = mFlcenter.getTextContent(idInt, lp.width, lp.height);
                                                if (attri != null) {
                                                    Log.i(LOG_TAG, "index  is " + idInt + "," + attri.getContentStr() + "," + attri.getPngPath() + "," + attri.getxPos() + "," + attri.getxWidth());
                                                    temInfo.setMtextPath(attri.getPngPath());
                                                    temInfo.setxPos(attri.getxPos());
                                                    temInfo.setyPos(attri.getyPos());
                                                    temInfo.setxWidth(attri.getxWidth());
                                                    temInfo.setyHeight(attri.getyHeight());
                                                }
                                                topMlInfoList.add(temInfo);
                                            }

                                            // Generation starts only when all of these are
                                            // present: the output path, the native size from
                                            // addRealWHScale, the source path, its cache path and
                                            // a positive duration. Otherwise a toast reports the
                                            // failure. Nothing happens at all when the video view
                                            // or the text list is missing.
                                            if (outPath == null || initW <= 0 || initH <= 0 || gInfo.getPath() == null || gInfo.getCachePath() == null || gInfo.getDur() <= 0) {
                                                AddVwmActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(AddVwmActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } else {
                                                AddVwmActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        SYSDiaLogUtils.showProgressBar(AddVwmActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar, "正在保存...");
                                                    }
                                                });
                                                // generateVideo reports through genLis, which
                                                // updates and then dismisses the progress dialog
                                                // shown just before this call.
                                                DSMediaNativeHandler.generateVideo(outPath, proInfo, mlInfoList, topMlInfoList);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        });

    }

    /**
     * Names the file from a fixed prefix and the current time to the second (yyyyMMddHHmmss), so
     * two exports within the same second get the same name. For two specific brand values the file
     * goes in DCIM/Camera; for every other brand it goes directly in DCIM. Both are under external
     * storage.
     */
    private String getOutputPath() {
        String name = "zensaren_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".mp4";
        String mPhoneBrand = Build.BRAND;
        mPhoneBrand = mPhoneBrand.toLowerCase();
        if (mPhoneBrand.equals("xiaomi")) {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + "Camera" + "/" + name;
        } else if (mPhoneBrand.equals("huawei")) {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + "Camera" + "/" + name;
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Pausing here also stops the progress timer, so no UI updates are posted while the activity
     * is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideoPlayer();
    }


    /**
     * openMedia runs on every resume, but it creates a player only while the videoUrl extra is
     * still present.
     */
    @Override
    public void onResume() {
        super.onResume();
        openMedia();
    }


    /**
     * The back key removes the video from the player and finishes the activity. The method returns
     * false for every key, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(LOG_TAG, "onKeyDown " + keyCode + ",4");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                VPGLSurfaceView view = getCurVPGLView();
                if (view != null) {
                    view.deleteVideoByid(mFirstIdThisTime);
                }
                AddVwmActivity.this.finish();
                break;
        }
        return false;
    }

    /**
     * Creates the player view for the videoUrl extra. The view is layered on top, given the
     * callbacks above, sized to the square drag view and added as the drag view's first child. If
     * no cache directory is returned or the duration is not positive, it releases the view's core
     * and gives up. Once past the null checks, every run that does not bail out removes the extra
     * at the end, so a later resume does not add a second player.
     */
    private void openMedia() {
        if (mFlcenter == null) {
            return;
        }
        if (getIntent() == null) {
            return;
        }
        String inputVideoPath = getIntent().getStringExtra("videoUrl");
        if (inputVideoPath != null && !inputVideoPath.equals("")) {
            VPGLSurfaceView vpglSurfaceView = (VPGLSurfaceView) LayoutInflater.from(this).inflate(R.layout.vpgl_view, mFlcenter, false);
            vpglSurfaceView.setZOrderOnTop(true);
            vpglSurfaceView.setZOrderMediaOverlay(true);
            vpglSurfaceView.setmPreparedCallback(mPlayerPreparedCallBack);
            vpglSurfaceView.setPlayerCompletionCallback(mPlayerCompleteCallback);
            vpglSurfaceView.setLoadImageCallback(mLoadImageCallback);
            RelativeLayout.LayoutParams rvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rvLayoutParams.width = mFlcenter.getLayoutParams().width;
            rvLayoutParams.height = rvLayoutParams.width;
            vpglSurfaceView.setLayoutParams(rvLayoutParams);

            //视频播放初始化
            String encVideoPath = AESUtil.encrypt("AES_KEY_PLACEHOLDER", inputVideoPath);
            // The cache directory is looked up with the encrypted form of the input path, not the
            // raw path. The same directory is later used for the text images and for the project
            // info.
            String dirName = FileProcessUtil.getCachePath(this, encVideoPath);
            if (dirName == null || dirName.length() <= 0) {
                vpglSurfaceView.releaseCore();
                return;
            }
            long videoDur = vpglSurfaceView.getPlayTime(inputVideoPath);
            if (videoDur <= 0) {
                vpglSurfaceView.releaseCore();
                return;
            }
            // The duration is stored as the total for the time label and the seek-bar ratio.
            mTotalMsec = (int) videoDur;
            updateTime();
            MediaBaseInfo baseInfo = new MediaBaseInfo(inputVideoPath, videoDur, mediaType, mFirstIdThisTime, dirName, -1, -1);
            gInfo = baseInfo;
            List<MediaBaseInfo> mlInfoList = new ArrayList<MediaBaseInfo>();
            mlInfoList.add(baseInfo);

            // The view must be added before setMediaPath runs and before getCurVPGLView is used,
            // because that helper returns child 0.
            mFlcenter.addView(vpglSurfaceView);
            vpglSurfaceView.setMediaPath(mlInfoList);

            if (mFirstIdThisTime >= 0) {
                vpglSurfaceView.setVideoId(mFirstIdThisTime);
                vpglSurfaceView.setmCurMediaType(mediaType);
            }

            gInfo = baseInfo;
        }
        getIntent().removeExtra("videoUrl");
    }

    /**
     * Forwards a size report to the handler, with the video id carried in sendingUid. Reports
     * where either side is zero or negative are dropped.
     */
    private void videoWHGot(int width, int height, int videoId) {
        Message message = new Message();
        if (width > 0 && height > 0) {
            message.what = VIDEO_WH_GOT_MESSAGE;
            message.arg1 = width;
            message.arg2 = height;
            message.sendingUid = videoId;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Stops the player and the progress timer and swaps the icons to show play. The flag turns
     * repeat calls into no-ops. Any exception is printed, and the lock is still released in
     * finally.
     */
    private void pauseVideoPlayer() {
        try {
            mSeekBarLock.lock();
            if (pauseFlag == false) {
                VPGLSurfaceView view = getCurVPGLView();
                if (view != null) {
                    view.pausePlay();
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
     * Resumes playback. If no timer exists, it starts one that posts to the UI thread every 100 ms
     * to read the player's time, refresh the label and move the seek bar. Unlike pause there is no
     * flag check, so resumePlay is called every time.
     */
    private void startVideoPlayer() {
        try {
            mSeekBarLock.lock();
            VPGLSurfaceView view = getCurVPGLView();
            if (view != null) {
                view.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
            }

            videoplayerView.setVisibility(View.INVISIBLE);
            videopauseView.setVisibility(View.VISIBLE);

            pauseFlag = false;

            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AddVwmActivity.this.runOnUiThread(updateUI);
                    }

                    Runnable updateUI = new Runnable() {
                        @Override
                        public void run() {
                            VPGLSurfaceView view = getCurVPGLView();
                            if (view != null) {
                                mCurMsec = (int) view.getCurrentTime();
                                updateTime();
                                if (progressSeekBar != null && mTotalMsec > 0 && mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
                                    // For 15000 ms of 60000 ms, the ratio is 0.25 and the bar
                                    // moves to 25. A time outside 0..mTotalMsec leaves the bar
                                    // where it is.
                                    float ratio = (float) mCurMsec / (float) mTotalMsec;
                                    progressSeekBar.setProgress(ratio * 100);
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
     * Snapshots the text's four attributes into the fields that the panel's back control restores
     * from. genText and showTextEditSecondFromVideoDrag call it whenever a text becomes selected.
     */
    private void getInitStatus(int curIndex) {
        //水印颜色
        if (mFlcenter != null) {
            mWmColor = mFlcenter.getWmTextColor(curIndex);
            mGroudType = mFlcenter.getBackGroundType(curIndex);
            alphaProgress = mFlcenter.getTextAlpha(curIndex);
            fontType = mFlcenter.getTextFont(curIndex);
            Log.i(LOG_TAG, String.format("mWmColor is " + mWmColor + "," + mGroudType + "," + alphaProgress + "," + fontType));
        }
    }

    /**
     * The tab at index (0 text, 1 background, 2 font) gets #008577 and the others get #efefef. Any
     * index outside 0..2 leaves all three at #efefef.
     */
    private void whiteAllButton(int index) {
        if (index != 0) {
            secondTextBtm.setTextColor(Color.parseColor("#efefef"));
        } else {
            secondTextBtm.setTextColor(Color.parseColor("#008577"));
        }

        if (index != 1) {
            secondbgcolorBtm.setTextColor(Color.parseColor("#efefef"));
        } else {
            secondbgcolorBtm.setTextColor(Color.parseColor("#008577"));
        }

        if (index != 2) {
            secondfontBtm.setTextColor(Color.parseColor("#efefef"));
        } else {
            secondfontBtm.setTextColor(Color.parseColor("#008577"));
        }
    }

    /**
     * Same scheme for the five font buttons: index 0..4 picks the one drawn in #008577.
     */
    private void whiteAllFontButton(int index) {
        if (index != 0) {
            fontType1.setTextColor(Color.parseColor("#efefef"));
        } else {
            fontType1.setTextColor(Color.parseColor("#008577"));
        }

        if (index != 1) {
            fontType2.setTextColor(Color.parseColor("#efefef"));
        } else {
            fontType2.setTextColor(Color.parseColor("#008577"));
        }

        if (index != 2) {
            fontType3.setTextColor(Color.parseColor("#efefef"));
        } else {
            fontType3.setTextColor(Color.parseColor("#008577"));
        }

        if (index != 3) {
            fontType4.setTextColor(Color.parseColor("#efefef"));
        } else {
            fontType4.setTextColor(Color.parseColor("#008577"));
        }

        if (index != 4) {
            fontType5.setTextColor(Color.parseColor("#efefef"));
        } else {
            fontType5.setTextColor(Color.parseColor("#008577"));
        }
    }

    /**
     * Lays out the text panel for the selected text. It places the color marker on the text's
     * color slot and the alpha handle on its opacity, shows the color strip and alpha slider, and
     * hides the font row. The positions invert the touch math, so each handle lands where a touch
     * would have set the current value.
     */
    private void initTextStatus(int curIndex) {
        if (curIndex < 0) {
            return;
        }
        //水印颜色
        if (mFlcenter != null) {
            int wmTextColor = mFlcenter.getWmTextColor(curIndex);
            int width = mBottomAddWmRl.getWidth();
            int height = mBottomAddWmRl.getHeight();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeqColorLL.getLayoutParams();
            int startPos = lp.leftMargin;
            int endPos = width - lp.rightMargin;
            int colWidth = (endPos - startPos) / 16;
            RelativeLayout.LayoutParams lpinner = (RelativeLayout.LayoutParams) mSeqColorProgView.getLayoutParams();
            // Inverse of the strip's touch math: with a slot width of 62 and a start of 40, color
            // 3 puts the marker at 40 + 62 * 2 = 164.
            lpinner.leftMargin = startPos + colWidth * (wmTextColor - 1);
            mSeqColorProgView.setLayoutParams(lpinner);

            //透明度
            int maxAlpha = 100;
            int curAlpha = mFlcenter.getTextAlpha(curIndex);
            RelativeLayout.LayoutParams lpinner1 = (RelativeLayout.LayoutParams) mTrancProLine.getLayoutParams();
            int startPos1 = lpinner1.leftMargin;
            int endPos1 = width - lpinner1.rightMargin;
            float colWidth1 = endPos1 - startPos1;
            // Inverse of the handle's touch math: alpha 80 gives 1 - 0.8 = 0.2 of a 1000 px track,
            // so the left margin is 40 - 30 + 200 = 210. That is the same rawX that yields 80 when
            // dragged.
            float piFloat = 1 - curAlpha / (float) maxAlpha;
            colWidth1 = colWidth1 * piFloat;
            startPos1 = startPos1 - 30;
            startPos1 += (int) colWidth1;

            RelativeLayout.LayoutParams lpinnerTemp = (RelativeLayout.LayoutParams) mCircleImage.getLayoutParams();
            lpinnerTemp.leftMargin = startPos1;
            mCircleImage.setLayoutParams(lpinnerTemp);

            bottomSelectll.setVisibility(View.VISIBLE);
            bottomSelectll.setClickable(true);
            mSeqColorLL.setVisibility(View.VISIBLE);
            mSeqColorLL.setClickable(true);
            mSeqColorProgView.setVisibility(View.VISIBLE);
            mSeqColorProgView.setClickable(true);
            mTrancProLine.setVisibility(View.VISIBLE);
            mTrancProLine.setClickable(true);
            mTrancProLeft.setVisibility(View.VISIBLE);
            mTrancProLeft.setClickable(true);
            mTrancProRight.setVisibility(View.VISIBLE);
            mTrancProRight.setClickable(true);
            mCircleImage.setVisibility(View.VISIBLE);
            mCircleImage.setClickable(true);
            zeroText.setVisibility(View.VISIBLE);
            hundredText.setVisibility(View.VISIBLE);
            fontSelectLL.setVisibility(View.INVISIBLE);
            fontSelectLL.setClickable(false);
        }
    }

    /**
     * Places the marker on the text's background type using the same slot math. It then shows the
     * color strip and hides the alpha slider and the font row.
     */
    private void initBgColorStatus(int curIndex) {
        if (curIndex < 0) {
            return;
        }
        //背景颜色
        if (mFlcenter != null) {
            int groundColor = mFlcenter.getBackGroundType(curIndex);
            Log.i(LOG_TAG, String.format("bgColor  is " + groundColor + "," + curIndex));
            int width = mBottomAddWmRl.getWidth();
            int height = mBottomAddWmRl.getHeight();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSeqColorLL.getLayoutParams();
            int startPos = lp.leftMargin;
            int endPos = width - lp.rightMargin;
            int colWidth = (endPos - startPos) / 16;
            RelativeLayout.LayoutParams lpinner = (RelativeLayout.LayoutParams) mSeqColorProgView.getLayoutParams();
            lpinner.leftMargin = startPos + colWidth * (groundColor - 1);
            mSeqColorProgView.setLayoutParams(lpinner);

            bottomSelectll.setVisibility(View.VISIBLE);
            bottomSelectll.setClickable(true);
            mSeqColorLL.setVisibility(View.VISIBLE);
            mSeqColorLL.setClickable(true);
            mSeqColorProgView.setVisibility(View.VISIBLE);
            mSeqColorProgView.setClickable(true);
            mTrancProLine.setVisibility(View.INVISIBLE);
            mTrancProLine.setClickable(false);
            mTrancProLeft.setVisibility(View.INVISIBLE);
            mTrancProLeft.setClickable(false);
            mTrancProRight.setVisibility(View.INVISIBLE);
            mTrancProRight.setClickable(false);
            mCircleImage.setVisibility(View.INVISIBLE);
            mCircleImage.setClickable(false);
            zeroText.setVisibility(View.INVISIBLE);
            hundredText.setVisibility(View.INVISIBLE);
            fontSelectLL.setVisibility(View.INVISIBLE);
            fontSelectLL.setClickable(false);
        }
    }

    /**
     * Shows only the font row. The current font is highlighted only when it lies in 0..4 and the
     * row holds exactly five buttons, the count that whiteAllFontButton styles.
     */
    private void initFontStatus(int curIndex) {
        if (curIndex < 0 || mFlcenter == null) {
            return;
        }
        fontSelectLL.setVisibility(View.VISIBLE);
        fontSelectLL.setClickable(true);
        mSeqColorLL.setVisibility(View.INVISIBLE);
        mSeqColorLL.setClickable(false);
        mSeqColorProgView.setVisibility(View.INVISIBLE);
        mSeqColorProgView.setClickable(false);
        mTrancProLine.setVisibility(View.INVISIBLE);
        mTrancProLine.setClickable(false);
        mTrancProLeft.setVisibility(View.INVISIBLE);
        mTrancProLeft.setClickable(false);
        mTrancProRight.setVisibility(View.INVISIBLE);
        mTrancProRight.setClickable(false);
        mCircleImage.setVisibility(View.INVISIBLE);
        mCircleImage.setClickable(false);
        zeroText.setVisibility(View.INVISIBLE);
        hundredText.setVisibility(View.INVISIBLE);
        int fontType = mFlcenter.getTextFont(curIndex);
        if (fontType >= 0 && fontType <= 4) {
            if (fontSelectLL.getChildCount() == 5) {
                whiteAllFontButton(fontType);
            }
        }
    }

    /**
     * Called from the handler thread, but all of its work runs on the UI thread. It creates a text
     * view, selects it and records its id. It then opens the text panel, snapshots the text's
     * attributes and hides the finish button until editing ends.
     */
    private void genText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //文字添加核心
                int index = genTextCore();
                curTextIndex = index;
                freshProcView(true);
                txtIdList.add(curTextIndex);

                whiteAllButton(0);
                curAdjustType = 1;
                initTextStatus(curTextIndex);
                getInitStatus(curTextIndex);

                finishBtm.setVisibility(View.INVISIBLE);
                finishBtm.setClickable(false);
            }
        });
    }

    /**
     * Calls showTextStatus(true, false, id) and setXeditStatus(id, 0) for every id in txtIdList.
     */
    private void hideALLText() {
        for (Integer id : txtIdList) {
            mFlcenter.showTextStatus(true, false, id);
            mFlcenter.setXeditStatus(id, 0);
        }
    }

    /**
     * true swaps the add-text button for the edit controls (back, OK, tabs, color strip, alpha
     * slider, delete) and resets the tab to text. false reverses all of this and also hides the
     * font row, which the true branch leaves as it is.
     */
    private void freshProcView(boolean status) {
        if (status) {
            textBtm.setVisibility(View.INVISIBLE);
            textBtm.setClickable(false);
            mSencondBackView.setVisibility(View.VISIBLE);
            mSencondBackView.setClickable(true);
            mSencondOkView.setVisibility(View.VISIBLE);
            mSencondOkView.setClickable(true);
            bottomSelectll.setVisibility(View.VISIBLE);
            bottomSelectll.setClickable(true);
            mSeqColorLL.setVisibility(View.VISIBLE);
            mSeqColorLL.setClickable(true);
            mSeqColorProgView.setVisibility(View.VISIBLE);
            mSeqColorProgView.setClickable(true);
            mTrancProLine.setVisibility(View.VISIBLE);
            mTrancProLine.setClickable(true);
            mTrancProLeft.setVisibility(View.VISIBLE);
            mTrancProLeft.setClickable(true);
            mTrancProRight.setVisibility(View.VISIBLE);
            mTrancProRight.setClickable(true);
            mCircleImage.setVisibility(View.VISIBLE);
            mCircleImage.setClickable(true);
            zeroText.setVisibility(View.VISIBLE);
            hundredText.setVisibility(View.VISIBLE);
            curAdjustType = 1;
            mTxtDelete.setVisibility(View.VISIBLE);
            mTxtDelete.setClickable(true);
        } else {
            textBtm.setVisibility(View.VISIBLE);
            textBtm.setClickable(true);
            mSencondBackView.setVisibility(View.INVISIBLE);
            mSencondBackView.setClickable(false);
            mSencondOkView.setVisibility(View.INVISIBLE);
            mSencondOkView.setClickable(false);
            bottomSelectll.setVisibility(View.INVISIBLE);
            bottomSelectll.setClickable(false);
            mSeqColorLL.setVisibility(View.INVISIBLE);
            mSeqColorLL.setClickable(false);
            mSeqColorProgView.setVisibility(View.INVISIBLE);
            mSeqColorProgView.setClickable(false);
            mTrancProLine.setVisibility(View.INVISIBLE);
            mTrancProLine.setClickable(false);
            mTrancProLeft.setVisibility(View.INVISIBLE);
            mTrancProLeft.setClickable(false);
            mTrancProRight.setVisibility(View.INVISIBLE);
            mTrancProRight.setClickable(false);
            mCircleImage.setVisibility(View.INVISIBLE);
            mCircleImage.setClickable(false);
            zeroText.setVisibility(View.INVISIBLE);
            hundredText.setVisibility(View.INVISIBLE);
            fontSelectLL.setVisibility(View.INVISIBLE);
            fontSelectLL.setClickable(false);
            mTxtDelete.setVisibility(View.INVISIBLE);
            mTxtDelete.setClickable(false);
        }
    }


    /**
     * Adds a text box centered in the drag view, sized from a 25 sp height: 3.4 heights to each
     * side and 0.75 up and down. If 25 sp is 75 px in a 1080 square, the box is 285..795 across
     * and 484..596 down. Returns the new id, or -1 when there is no drag view.
     */
    private int genTextCore() {
        int index = -1;
        if (mFlcenter == null) {
            return index;
        }
        int width = mFlcenter.getWidth();
        int height = mFlcenter.getHeight();

        int textTop = DisplayUtil.sp2px(this, 25);
        int textDp = DisplayUtil.px2dip(this, textTop);
        int left = width / 2 - (int) ((double) textTop * 3.4);
        int right = width / 2 + (int) ((double) textTop * 3.4);
        int top = height / 2 - (int) ((double) textTop * 0.75);
        int bottom = height / 2 + (int) ((double) textTop * 0.75);

        int id = topViewIndex;
        topViewIndex++;
        mFlcenter.addDragView(R.layout.my_self_view, left, top, right, bottom, true, false, id, 12);

        return id;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ends the handler's thread, started again by the next onCreate
        mHandler.getLooper().quit();
    }

    /**
     * Starts a new HandlerThread and binds mHandler to its looper, so handleMessage runs off the
     * UI thread. Seeks are applied on that thread, while changeViewWH, genText, genPng and the
     * time update post their view work back to the UI thread.
     */
    private void initHandler() {
        HandlerThread thread = new HandlerThread("MyHandlerThread");
        thread.start();

        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case VIDEO_SEEK_MESSAGE:
                        VPGLSurfaceView view = getCurVPGLView();
                        if (view != null) {
                            view.seekPlayer(msg.arg1);
                            view.resetBaseAlpha(1);
                            view.clearUpdateList();
                        }
                        break;
                    case VIDEO_WH_GOT_MESSAGE:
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
                    case TEXT_GEN:
                        genText();
                        break;
                    case GEN_PNG_4_TEXT:
                        genPng(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Asks the drag view to build the image for a text id in the video's cache directory. It is
     * skipped while no video has been opened (gInfo null).
     */
    private void genPng(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFlcenter == null || gInfo == null) {
                    return;
                }
                mFlcenter.genPngCore(index, gInfo.getCachePath());
            }
        });
    }

    //更新时间显示
    private void updateTime() {
        // Formats the label as current/total in mm:ss, with minutes capped at 999: 75500 ms of
        // 600000 ms shows 01:15/10:00. A current time below 0 or beyond the total shows 00:00, and
        // so does a total of 0 or less. The whole string is colored white.
        String showTime = "";
        if (mCurMsec < 0 || mCurMsec > mTotalMsec) {
            showTime = showTime + "00:00";
        } else {
            int curTimeSec = mCurMsec / 1000;
            int curSecond = curTimeSec % 60;
            int curMinute = curTimeSec / 60;
            String curSecondStr = "";
            if (curSecond < 10) {
                curSecondStr = "0" + curSecond;
            } else {
                curSecondStr = "" + curSecond;
            }
            String curTime = "";
            if (curMinute <= 0) {
                curTime = "00";
            } else if (curMinute < 10) {
                curTime = "0" + curMinute;
            } else if (curMinute <= 999) {
                curTime = "" + curMinute;
            } else {
                curTime = "999";
            }
            curTime = curTime + ":" + curSecondStr;

            showTime = showTime + curTime;
        }
        showTime = showTime + "/";
        if (mTotalMsec > 0) {
            int totalTimeSec = mTotalMsec / 1000;
            int totalSecond = totalTimeSec % 60;
            int totalMinute = totalTimeSec / 60;
            String totalSecondStr = "";
            if (totalSecond < 10) {
                totalSecondStr = "0" + totalSecond;
            } else {
                totalSecondStr = "" + totalSecond;
            }
            String totalTime = "";
            if (totalMinute <= 0) {
                totalTime = "00";
            } else if (totalMinute < 10) {
                totalTime = "0" + totalMinute;
            } else if (totalMinute <= 999) {
                totalTime = "" + totalMinute;
            } else {
                totalTime = "999";
            }
            totalTime = totalTime + ":" + totalSecondStr;
            showTime = showTime + totalTime;
        } else {
            showTime = showTime + "00:00";
        }
        SpannableString ss = new SpannableString(showTime);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
        ss.setSpan(foregroundColorSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        timeText.setText(ss);
    }

    /**
     * Runs on the handler thread. It acts only for the activity's own video id, and then resizes
     * on the UI thread only if the view still has a player for that id.
     */
    private void changeViewWH(int width, int height, int videoId) {
        Log.i(LOG_TAG, String.format("changeViewWH is " + videoId + "," + mFirstIdThisTime));
        if (mFirstIdThisTime != videoId) {
            return;
        }

        final int tw = width;
        final int th = height;
        final int tVideoId = videoId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VPGLSurfaceView view = getCurVPGLView();
                if (view != null) {
                    if (view.assertPlayerByid(tVideoId)) {
                        addRealWHScale(tw, th, view);
                    }
                }
            }
        });
    }

    /**
     * Stores the native size for the export and fits the view inside its square: the longer video
     * side takes the larger layout side, and the other side follows the aspect ratio. In a 1080
     * square, a 1920x1080 video gives 1080x607 and a 1080x1920 video gives 607x1080. A square
     * video keeps the full square.
     */
    private void addRealWHScale(int videoWidth, int videoHeigh, VPGLSurfaceView view) {
        initW = videoWidth;
        initH = videoHeigh;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Log.i(LOG_TAG, String.format("lp.width00 is " + lp.width + "," + lp.height + "," + videoWidth + "," + videoHeigh));
        if (videoWidth > videoHeigh) {
            lp.width = lp.width > lp.height ? lp.width : lp.height;
            lp.height = lp.width * videoHeigh / videoWidth;
        } else {
            lp.height = lp.height > lp.width ? lp.height : lp.width;
            lp.width = lp.height * videoWidth / videoHeigh;
        }

        view.setLayoutParams(lp);
    }

    /**
     * Returns null until openMedia adds the view; after that it casts child 0 of the drag view.
     * Any other view placed at index 0 would break this cast.
     */
    private VPGLSurfaceView getCurVPGLView() {
        int childCount = mFlcenter.getChildCount();
        if (childCount < 1) {
            return null;
        }
        return (VPGLSurfaceView) mFlcenter.getChildAt(0);
    }

    /**
     * Converts the fraction to a percentage clamped to 0..100: 0.456 gives 45 and 1.2 gives 100.
     */
    private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
        @Override
        public void onProgress(double percent) {
            int pflag = (int) (percent * 100);
            if (pflag < 0) {
                pflag = 0;
            } else if (pflag > 100) {
                pflag = 100;
            }
            SYSDiaLogUtils.setProgressBar(pflag);
        }

        // After a successful save with an output path, the save is recorded through
        // AuthCheck.proSuccess and the file is registered. The result then opens in
        // VideoPlayerActivity with directShow set.
        @Override
        public void onCompleted(double duration) {
            Log.d(LOG_TAG, "onCompleted =" + duration);
            SYSDiaLogUtils.dismissProgress();
            //通知图库刷新
            if (outPath != null && !outPath.equals("")) {
                AuthCheck.proSuccess(AddVwmActivity.this, CommonData.LINKRM);
                registerVideo();

                Intent intent = new Intent(AddVwmActivity.this, VideoPlayerActivity.class);
                intent.putExtra("videoUrl", outPath);
                intent.putExtra("directShow", true);
                startActivityForResult(intent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
            }
        }

        // Failure and stop are handled the same way: the progress dialog closes and an error
        // dialog is shown on the UI thread.
        @Override
        public void onFailed() {
            SYSDiaLogUtils.dismissProgress();
            AddVwmActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(AddVwmActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }

        @Override
        public void onStoped() {
            SYSDiaLogUtils.dismissProgress();
            AddVwmActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SYSDiaLogUtils.showErrorDialog(AddVwmActivity.this, "保存失败", "请重新尝试!", "确定", false);
                }
            });
        }
    };

    /**
     * Adds the output to MediaStore, with its duration measured by the current player view when
     * one exists. It then broadcasts a media scan for the returned URI, calls
     * ProjectProc.createVideoPB for the file and sets the needReloadWorkData preference to 1.
     */
    private void registerVideo() {

        //通知图库更新
        if (outPath != null && !outPath.equals("")) {
            Log.i(LOG_TAG, String.format("trans success"));
            ContentResolver localContentResolver = getContentResolver();
            ContentValues localContentValues = FileProcessUtil.getVideoContentValues(this, new File(outPath), System.currentTimeMillis());
            VPGLSurfaceView vpglSurfaceView = getCurVPGLView();
            if (vpglSurfaceView != null) {
                long playTime = vpglSurfaceView.getPlayTime(outPath);
                localContentValues.put(MediaStore.Video.Media.DURATION, playTime);
            }
            Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));

            ProjectProc.createVideoPB(outPath);

            SharedPreferencesHelper shareH = new SharedPreferencesHelper(AddVwmActivity.this, CommonData.needReloadWorkData);
            shareH.put(CommonData.needReloadWorkData, 1);
        }
    }

    /**
     * Drag-view callback. It queues GEN_PNG_4_TEXT, so the image build passes through the handler
     * thread and then genPng.
     */
    @Override
    public void genPngByIndex(int index) {
        Log.i(LOG_TAG, String.format("genPngByIndex is " + index));
        Message message = new Message();
        message.what = GEN_PNG_4_TEXT;
        message.arg1 = index;
        mHandler.sendMessage(message);
    }

    @Override
    public void genMosaicFilter(int index, int viewType, int left, int top, int width, int height) {

    }

    @Override
    public void freshPB() {

    }

    /**
     * status true selects a text: if a different text was selected, its image is regenerated
     * first, then the panel opens for the new text and its attributes are snapshotted. status
     * false regenerates the current text's image, clears the selection and closes the panel; the
     * finish button is offered only while texts remain.
     */
    @Override
    public void showTextEditSecondFromVideoDrag(boolean status, int index) {
        Log.i(LOG_TAG, String.format("showTextEditSecondFromVideoDrag is " + status + "," + index));
        if (status) {
            if (curTextIndex > 0 && curTextIndex != index) {
                genPngByIndex(curTextIndex);
            }
            curTextIndex = index;
            freshProcView(true);

            whiteAllButton(0);
            initTextStatus(curTextIndex);
            getInitStatus(curTextIndex);

            finishBtm.setVisibility(View.INVISIBLE);
            finishBtm.setClickable(false);
        } else {
            genPngByIndex(curTextIndex);
            curTextIndex = -1;
            freshProcView(false);
            if (mFlcenter.getTextNum() > 0) {
                finishBtm.setVisibility(View.VISIBLE);
                finishBtm.setClickable(true);
            } else {
                finishBtm.setVisibility(View.INVISIBLE);
                finishBtm.setClickable(false);
            }

        }
    }

    @Override
    public void showMosaicEditSecondFromVideoDrag(boolean status, int index) {

    }

    /**
     * Reports the player view's layout size, or 0x0 before the view exists.
     */
    @Override
    public VideoShowRect getVideoShowRect() {
        VideoShowRect showRect = new VideoShowRect();
        showRect.setWidth(0);
        showRect.setHeight(0);
        VPGLSurfaceView view = getCurVPGLView();
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            showRect.setWidth(lp.width);
            showRect.setHeight(lp.height);
        }
        return showRect;
    }

    /**
     * Every text counts as shown at every time, which matches the whole-video span set on each
     * export layer.
     */
    @Override
    public boolean isInShowTime(int index) {
        return true;
    }

    @Override
    public void freshCurPos(int index, int viewType, int left, int top, int width, int height) {

    }
}
