/*
 * Plays one local media file in a VPGLSurfaceView placed inside a VideoDragView, lets the user
 * place up to three draggable mosaic rectangles over it, and renders a new video with those
 * regions covered. onResume loads the media named by the "videoUrl" intent extra and adds the
 * player as child 0 of mFlcenter, which is where getCurVPGLView looks for the current player.
 * Seek, size-report and add-mosaic requests travel as Messages to a handler on a background
 * looper, which then switches to the UI thread before views change. Saving builds project,
 * base-layer and top-layer descriptions on a worker thread and passes them to
 * DSMediaNativeHandler.generateVideo. genLis then reports progress, registers the output with
 * MediaStore and opens it in VideoPlayerActivity.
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
import com.media.watermarker.bean.MosaicContentAttri;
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
import com.zensaren.view.VPGLSurfaceView;
import com.media.watermarker.utils.SharedPreferencesHelper;
import com.zhouyou.view.seekbar.SignSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Also serves as the VideoDragView callback, so the drag view reports mosaic rectangle moves and
 * selection changes back to this screen.
 */
public class RemoveLocalVwmActivity extends AppCompatActivity implements VideoDragView.OnVideoDragViewCB {
	public static final String LOG_TAG = "xpro";
	private RelativeLayout rlback = null;
	private ImageView videoplayerView = null;
	private ImageView videopauseView = null;
	/**
	 * Set by pauseVideoPlayer and cleared by startVideoPlayer; while true, further pause calls do
	 * nothing. It starts false so the pause triggered from playPrepared really pauses the player.
	 */
	private boolean pauseFlag = false;
	private TextView timeText = null;
	private SignSeekBar progressSeekBar;
	/**
	 * Both values are milliseconds read by updateTime; mTotalMsec comes from the media duration in
	 * openMedia, and mCurMsec comes from seeks and timer ticks.
	 */
	private int mTotalMsec = 0;
	private int mCurMsec = 0;
	/**
	 * Non-null only while playback is running; startSeekBarChangeProc creates it only when null,
	 * so one ticker runs at a time.
	 */
	private Timer timer = null;
	private final int VIDEO_SEEK_MESSAGE = 4;
	private final int VIDEO_WH_GOT_MESSAGE = 7;
	private final int VIDEO_CUR_TIME_CHANGE = 11;
	private final int MOSAIC_GEN = 103;
	Handler mHandler = null;
	/**
	 * Id of the single media item, kept at 0; it serves as the player video id, the base-layer id
	 * and the top-layer alignIndex, and changeViewWH uses it to filter size reports.
	 */
	private int mFirstIdThisTime = 0;
	/**
	 * 1 means video; openMedia treats 0 as an image with a 1 ms duration, and onCompleted opens
	 * the player only for 1.
	 */
	protected int mediaType = 1;
	/**
	 * Serializes startVideoPlayer and pauseVideoPlayer, which are reached from button clicks, seek
	 * drags and player callbacks.
	 */
	private Lock mSeekBarLock = new ReentrantLock();
	private VideoDragView mFlcenter;
	private Button mAddRemoveButton = null;
	private Button mDeleteRemoveButton = null;
	/**
	 * Mosaic drag-view ids start here and grow by one per added rectangle, so an id is not handed
	 * out again after its rectangle is deleted.
	 */
	private int topViewIndex = 10000;
	/**
	 * Ids of the mosaic rectangles now on screen; the add button is disabled once this holds 3.
	 */
	private List<Integer> mosaicIdList = new ArrayList<Integer>();
	/**
	 * Id of the selected mosaic rectangle, or -1 when none is selected; the delete button works on
	 * this id.
	 */
	private int curMosaicIndex = -1;
	private Button finishBtm = null;
	/**
	 * Pixel size of the media as reported by playPrepared; saving refuses to run while either is
	 * still 0.
	 */
	private int initW = 0;
	private int initH = 0;
	/**
	 * Set by openMedia; the save thread reads its path, cache path and duration.
	 */
	MediaBaseInfo gInfo = null;
	protected String outPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mHandler is assigned on this background thread, so it stays null until the thread runs,
		// which onCreate waits for. Its messages are handled on the "MyHandlerThread" looper, not
		// the UI thread.
		Thread handlerInit = new Thread(
				new Runnable() {
					@Override
					public void run() {
						// 一种消息处理机制，线程与线程之间的通信，做更新UI活动
						initHandler();
					}
				}
		);
		handlerInit.start();
		try {
			handlerInit.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rm_localvwm);

		rlback = (RelativeLayout) findViewById(R.id.video_back_rl);
		rlback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the player's entry for this media before closing, the same steps as the
				// back key in onKeyDown.
				VPGLSurfaceView vv = getCurVPGLView();
				if (vv != null) {
					vv.deleteVideoByid(mFirstIdThisTime);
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

		timeText = (TextView) findViewById(R.id.text_time);
		progressSeekBar = (SignSeekBar) findViewById(R.id.progress_seek_bar);
		// The bar runs from 0 to 100 percent with 101 sections, so each whole percent is a stop.
		progressSeekBar.getConfigBuilder()
				.min(0.0f)
				.max(100.0f)
				.progress(0.0f)
				.sectionCount(101)
				.build();
		progressSeekBar.setSeekBarType(0);
		progressSeekBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
				// Only user drags seek; the timer's setProgress calls are not from the user, so
				// they do not post seeks back.
				if (progress >= 0 && progress <= 100 && fromUser) {
					Message message = new Message();
		            message.what = VIDEO_SEEK_MESSAGE;
		            VPGLSurfaceView vv = getCurVPGLView();
		            if (vv != null) {
		            	// Pausing first stops the timer, which would otherwise overwrite the
		            	// dragged position on its next tick.
		            	pauseVideoPlayer();
						long dur = vv.getDurationById(mFirstIdThisTime);
						message.arg2 = mFirstIdThisTime;
						float ratio = progress / 100.0f;
						// Dropping any queued seek leaves only the latest drag position to
						// process. For example, progress 25 with a duration of 8000 ms gives a
						// seek to 2000 ms.
						mHandler.removeMessages(VIDEO_SEEK_MESSAGE);
						int curPos = (int)(ratio * dur);
		                message.arg1 = curPos;
		                mHandler.sendMessage(message);
		                // The label is updated right away so it follows the drag before the
		                // handler thread has performed the seek.
		                mCurMsec = curPos;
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

		mAddRemoveButton = (Button)findViewById(R.id.btn_add_mosaic);
		mAddRemoveButton.setOnClickListener(mosaicGenSecondListen);

		mDeleteRemoveButton = (Button)findViewById(R.id.btn_delete_mosaic);
		mDeleteRemoveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works on the selected rectangle; with curMosaicIndex at -1 the click does
				// nothing.
				if (curMosaicIndex >= 0) {
					mFlcenter.deleteMosaicById(curMosaicIndex);
					VPGLSurfaceView vv = getCurVPGLView();
					if (vv != null) {
						// Hides the region in the renderer as well as removing its drag view from
						// mFlcenter.
						vv.setShowStatus(curMosaicIndex,false);
					}
					// Integer.valueOf makes List.remove take the object overload, removing the id
					// by value rather than by position.
					mosaicIdList.remove(Integer.valueOf(curMosaicIndex));
					// Falling below three rectangles re-enables adding; delete is disabled because
					// the selection is gone, and the finish button hides once no rectangles
					// remain.
					if (mosaicIdList != null && mosaicIdList.size() < 3) {
						mAddRemoveButton.setEnabled(true);
						mAddRemoveButton.setTextColor(Color.parseColor("#ffffff"));
					}
					mDeleteRemoveButton.setEnabled(false);
					mDeleteRemoveButton.setTextColor(Color.parseColor("#afafaf"));
					if (mosaicIdList != null && mosaicIdList.size() <= 0) {
						finishBtm.setVisibility(View.INVISIBLE);
						finishBtm.setClickable(false);
					}
				}
			}
		});

		finishBtm = (Button) findViewById(R.id.video_go);

		finishBtm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isFastClick()) {
					pauseVideoPlayer();
					// Saving runs only when AuthCheck allows it for CommonData.LINKRM; a
					// successful render later calls AuthCheck.proSuccess in onCompleted.
					if (AuthCheck.SaveIsAllowed(RemoveLocalVwmActivity.this,
							CommonData.LINKRM)) {
						new Thread(
								new Runnable() {
									@Override
									public void run() {
										try {
											outPath = getOutputPath();
											ProjectInfo projectInfo = ProSaveProc.createProInfo(RemoveLocalVwmActivity.this,
													initW,
													initH,
													gInfo.getCachePath());
											// One base layer covering the whole media item at
											// scale 1.0, tagged with mFirstIdThisTime so the top
											// layers can align to it.
											List<BaseMlInfo> baseInfoList = ProSaveProc.createBaseList(
													mediaType,
													gInfo.getPath(),
													gInfo.getDur(),
													0,
													0,
													0,
													1.0f,
													mFirstIdThisTime,
													0.0f,
													0.0f
											);
											VPGLSurfaceView vv = getCurVPGLView();
											List<TopMlInfo> topInfoList = new ArrayList<TopMlInfo>();
											// Each mosaic id becomes a type-15 top layer aligned
											// to the base item from rate 0.0 to 1.0, which spans
											// its whole duration.
											if (mosaicIdList.size() > 0 && vv != null) {
												if (mFlcenter != null) {
													int index = 0;
													Iterator<Integer> it = mosaicIdList.iterator();
													// 最多保存3个马赛克区域
													while (it.hasNext()) {
														Integer mosaicId = it.next();
														TopMlInfo topInfo = new TopMlInfo();
														topInfo.setMtype(15);
														topInfo.setAlignIndex(mFirstIdThisTime);
														topInfo.setAlignRate(0.0f);
														topInfo.setEndAlignRate(1.0f);
														topInfo.setLeftRate(0.0f);
														topInfo.setMaudioPath(null);
														topInfo.setMaudioVolume(1.0f);
														topInfo.setMaudioDur(0l);
														topInfo.setMassert(false);
														topInfo.setMtextPath(null);
														topInfo.setxPos(0.0f);
														topInfo.setyPos(0.0f);
														topInfo.setxWidth(0.0f);
														topInfo.setyHeight(0.0f);
														topInfo.setMfilterType(-1);
														topInfo.setMshapeType(0);
														topInfo.setMinnerType(0);
														ViewGroup.LayoutParams lp = vv.getLayoutParams();
														// Geometry is taken relative to the player view's
														// layout size. A null result skips that layer, but
														// index still grows, so the limit below counts
														// visited ids rather than saved layers.
														MosaicContentAttri mosAttri = mFlcenter.getMosaicAttri(mosaicId,lp.width,lp.height);
														if (mosAttri != null) {
															topInfo.setXmosPos(mosAttri.getxPos());
															topInfo.setYmosPos(mosAttri.getyPos());
															topInfo.setXmosWidth(mosAttri.getxWidth());
															topInfo.setYmosHeight(mosAttri.getyHeight());
															topInfo.setMgrainType(-1);
															topInfoList.add(topInfo);
														}
														index++;
														// Stops after three ids, matching the
														// three-rectangle limit of the add button.
														if (index >= 3) {
															break;
														}
													}
												}
											}
											Log.d(LOG_TAG,"outPath=" + outPath + "," + topInfoList.size());
											// initW and initH are set only after playPrepared has
											// reported a size, so saving before then, or with
											// missing media data, shows an error toast instead.
											if (outPath != null 
												&& initW > 0
												&& initH > 0
												&& gInfo.getPath() != null
												&& gInfo.getCachePath() != null
												&& gInfo.getDur() > 0) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														SYSDiaLogUtils.showProgressBar(RemoveLocalVwmActivity.this, SYSDiaLogUtils.SYSDiaLogType.RoundWidthNumberProgressBar,"正在保存...");
													}
												});
												// Runs on this worker thread; progress, completion,
												// stop and failure arrive through genLis, registered
												// further down in onCreate.
												DSMediaNativeHandler.generateVideo(
													outPath,
													projectInfo,
													baseInfoList,
													topInfoList);
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(RemoveLocalVwmActivity.this, "视频保存出错", Toast.LENGTH_SHORT).show();
													}
												});
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
						).start();
					} else {
						// Clears any progress dialog, then offers the membership screen;
						// confirming starts VipActivity with request code 20.
						SYSDiaLogUtils.dismissProgress();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SYSDiaLogUtils.showConfirmDialog1(RemoveLocalVwmActivity.this, false, SYSDiaLogUtils.SYSConfirmType.Tip, "", "你的试用次数已用完,需要开通会员才能进行此操作", new SYSDiaLogUtils.ConfirmDialogListener() {
									@Override
									public void onClickButton(boolean isCanceled, boolean isConfirmBtnEvent) {
										if (!isCanceled && isConfirmBtnEvent) {
											Intent intent = new Intent(RemoveLocalVwmActivity.this, VipActivity.class);
											startActivityForResult(intent, 20);
										}
									}
								});
							}
						});
					}
				}
			}
		});
		// Routes render callbacks for generateVideo to genLis.
		DSMediaNativeHandler.setGenListener(genLis);
		// 取窗口宽度
		WindowManager wms = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mFlcenter = (VideoDragView) this.findViewById(R.id.glviewFrameLayout);
		// Sets the frame to a square whose side is the screen width; addRealWHScale later fits the
		// player inside it.
		mFlcenter.getLayoutParams().width = wms.getDefaultDisplay().getWidth();
		mFlcenter.getLayoutParams().height = mFlcenter.getLayoutParams().width;
		mFlcenter.setVideoDragViewCb(this);
	}

	private VPGLSurfaceView.PlayPreparedCallback mPlayerPreparedCallBack = new VPGLSurfaceView.PlayPreparedCallback() {
		@Override
		public void playPrepared(VPGLSurfaceView view, int w, int h, int videoId) {
			// Posts the reported size for resizing, then pauses so the screen opens paused with
			// the play button visible.
			videoWHGot(w, h, videoId);
			pauseVideoPlayer();
			Log.i("xpro", String.format("playPrepared is " + videoId + "," + w + "," + h));
		}

		@Override
		public void renderPrepareOk(VPGLSurfaceView view, int w, int h) {
			// The player view is shown only once its renderer reports it is ready.
			view.setVisibility(View.VISIBLE);
		}
	};

	private VPGLSurfaceView.PlayCompletionCallback mPlayerCompleteCallback = new VPGLSurfaceView.PlayCompletionCallback() {
		@Override
		public void playComplete(IMediaPlayer mp) { // 播放完了之后会调用的方法
			if (mp != null) {
				// At the end of playback the player pauses, which stops the timer and brings the
				// play button back.
				pauseVideoPlayer();
			}
		}

		@Override
		public boolean playFailed(IMediaPlayer mp, int what, int extra) {
			if (mp != null) {
				Log.i("xpro", String.format("playFailed is " + mp.getVideoId() + "," + what));
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RemoveLocalVwmActivity.this, "播放视频出错", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
	};


	public VPGLSurfaceView.LoadImageCallback mLoadImageCallback = new VPGLSurfaceView.LoadImageCallback() {

		@Override
		public Bitmap loadImage(final String path) {
			// A null or empty path returns null without any decode attempt.
			if (path == null || "".equals(path)) {
				return null;
			}

			return BitmapFactory.decodeFile(path);
		}

		@Override
		public Bitmap loadAssertImage(final String name) {
			Log.i(LOG_TAG, "Loading file: " + name);
			// Reads the named file from the app's assets; if it cannot be opened, null is
			// returned, and otherwise the stream is closed after decoding.
			AssetManager am = getAssets();
			InputStream is = null;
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
			return  bitmap;
		}
	};

	private DSMediaNativeHandler.Listener genLis = new DSMediaNativeHandler.Listener() {
		@Override
		public void onProgress(double progress) {
			// Converts a fraction into a whole percent and clamps it to 0 to 100; for example,
			// 0.456 becomes 45, and 1.2 is clamped to 100.
			int temp = (int) (progress * 100);
			if (temp < 0) {
				temp = 0;
			} else if (temp > 100) {
				temp = 100;
			}
			SYSDiaLogUtils.setProgressBar(temp);
		}

		@Override
		public void onCompleted(final double duration) {
			// After the progress dialog closes, a non-empty outPath is counted as a use, added to
			// the media store and then opened.
			SYSDiaLogUtils.dismissProgress();
			if (outPath != null && !outPath.equals("")) {
				AuthCheck.proSuccess(RemoveLocalVwmActivity.this, CommonData.LINKRM);
				// 注册视频
				registerVideo();
				// 打开视频
				if (mediaType == 1) {
					Intent intent = new Intent(RemoveLocalVwmActivity.this, VideoPlayerActivity.class);
					intent.putExtra("videoUrl", outPath);
					intent.putExtra("directShow", true);
					startActivityForResult(intent, CommonData.REQUEST_CODE_FROM_LINKPAGE);
				}
			}
		}

		@Override
		public void onStoped() {
			// Stop and failure are handled the same way: the progress dialog is closed and an
			// error dialog is shown on the UI thread.
			SYSDiaLogUtils.dismissProgress();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SYSDiaLogUtils.showErrorDialog(RemoveLocalVwmActivity.this, "保存失败", "请重新尝试!", "确定", false);
				}
			});
		}

		@Override
		public void onFailed() {
			SYSDiaLogUtils.dismissProgress();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SYSDiaLogUtils.showErrorDialog(RemoveLocalVwmActivity.this, "保存失败", "请重新尝试!", "确定", false);
				}
			});
		}
	};

	View.OnClickListener mosaicGenSecondListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(LOG_TAG, String.format("mosaicGenSecondListen  "));
			// The click only posts MOSAIC_GEN; the rectangle itself is created by genMosaic on the
			// UI thread after the handler thread receives it.
			Message message = new Message();
			message.what = MOSAIC_GEN;
			mHandler.sendMessage(message);
		}
	};

	protected String getOutputPath() {
		// The file name carries a timestamp in yyyyMMddHHmmss form, so its precision is one
		// second.
		String videoName = "zensaren_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".mp4";
		String brand = Build.BRAND;
		brand = brand.toLowerCase();

		// Two brands save under DCIM/Camera on external storage, and every other brand saves
		// directly under DCIM.
		if (brand.equals("xiaomi")) {
			videoName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + videoName;
		} else if (brand.equals("huawei")) {
			videoName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + videoName;
		} else {
			videoName = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + videoName;
		}
		return videoName;
	}

	private void openMedia() {
		// Runs on every onResume; "videoUrl" is removed at the end, so later resumes find no path
		// and do not add a second player.
		if (mFlcenter == null || getIntent() == null) {
			return;
		}
		int gType = mediaType;
		final String videoPath = getIntent().getStringExtra("videoUrl");
		//加载view
		if (videoPath != null && !videoPath.equals("")) {
			// Inflated with mFlcenter supplying layout parameters but not attached yet; addView
			// attaches it further down.
			VPGLSurfaceView vv =
					(VPGLSurfaceView) LayoutInflater.from(this).inflate(R.layout.vpgl_view, mFlcenter, false);
			vv.setZOrderOnTop(true);
			vv.setZOrderMediaOverlay(true);
			vv.setmPreparedCallback(mPlayerPreparedCallBack);
			vv.setPlayerCompletionCallback(mPlayerCompleteCallback);
			vv.setLoadImageCallback(mLoadImageCallback);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Starts as a square the width of the frame; addRealWHScale reshapes it once the real
			// media size is known.
			lp.width = lp.height = mFlcenter.getLayoutParams().width;
			vv.setLayoutParams(lp);
			String deKey = "AES_KEY_PLACEHOLDER";

			// The encrypted media path serves as the key for the cache path lookup; a null or
			// empty cache path releases the player core and abandons loading.
			String encryptedKey = AESUtil.encrypt(deKey,videoPath);

			String cachePath = FileProcessUtil.getCachePath(this, encryptedKey);
			if (cachePath != null && cachePath.length() > 0) {
			} else {
				vv.releaseCore();
				return;
			}
			// 图片没有时长, 记为 1 毫秒
			long duration = mediaType == 0 ? 1 : vv.getPlayTime(videoPath);
			// A non-positive duration releases the player core and abandons loading; otherwise it
			// becomes the total time shown in the label.
			if (duration <= 0) {
				vv.releaseCore();
				return;
			} else {
				mTotalMsec = (int)duration;
				updateTime();
			}

			MediaBaseInfo gInfo = new MediaBaseInfo(
					videoPath, // mediaPath
					duration,
					gType,
					mFirstIdThisTime,
					cachePath,
					-1,
					-1);
			this.gInfo = gInfo;
			List<MediaBaseInfo> paths = new ArrayList<>();
			paths.add(gInfo);

			mFlcenter.addView(vv);
			// need to be after
			vv.setMediaPath(paths);
			// The player is given the same id as the base item, which the seek, size and delete
			// calls use.
			if (mFirstIdThisTime >= 0) {
				vv.setVideoId(mFirstIdThisTime);
				vv.setmCurMediaType(gType);
			}

			this.gInfo = gInfo;

		}
		getIntent().removeExtra("videoUrl");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground pauses playback and stops the progress timer.
		pauseVideoPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		openMedia();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(LOG_TAG, "onKeyDown " + keyCode + ",4");
		// The back key removes the player's entry and finishes; the method returns false for every
		// key, including back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			VPGLSurfaceView vv = getCurVPGLView();
			if (vv != null) {
				vv.deleteVideoByid(mFirstIdThisTime);
			}
			finish();
		}
		return false;
	}

	private void videoWHGot(int w, int h, int videoId) {
		Message message = new Message();
		// A size with a zero or negative side is not posted, so the view keeps its square layout.
		if (w > 0 && h > 0) {
			message.what = VIDEO_WH_GOT_MESSAGE;
			message.arg1 = w;
			message.arg2 = h;
			// sendingUid carries the video id because arg1 and arg2 already hold the width and
			// height.
			message.sendingUid = videoId;
			mHandler.sendMessage(message);
		}
	}

	private void pauseVideoPlayer() {
		try {
			mSeekBarLock.lock();
			// pauseFlag makes repeat calls do nothing until startVideoPlayer runs again.
			if (!pauseFlag) {
				VPGLSurfaceView curVpgl = getCurVPGLView();
				if (curVpgl != null) {
					curVpgl.pausePlay();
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

	private void startVideoPlayer() {
		try {
			mSeekBarLock.lock();
			VPGLSurfaceView curVpgl = getCurVPGLView();
			Log.i(LOG_TAG, String.format("startVideoPlayer is " + curVpgl));
			if (curVpgl != null) {
				// Resumes playback, swaps the buttons, clears pauseFlag and starts the 100 ms
				// timer that moves the seek bar.
				curVpgl.resumePlay(VPGLSurfaceView.playerStatus.PLAYING);
			}
			videoplayerView.setVisibility(View.INVISIBLE);
			videopauseView.setVisibility(View.VISIBLE);
			pauseFlag = false;
			startSeekBarChangeProc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSeekBarLock.unlock();
		}
	}

	private void startSeekBarChangeProc() {
		if (timer == null) {
			timer = new Timer();
			// Every 100 ms, beginning at once, the task reads the player time on the UI thread and
			// sets the bar to a percentage; for example, 3000 ms of 12000 ms sets 25.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Runnable updateUI = new Runnable() {
						@Override
						public void run() {
							VPGLSurfaceView curVPGLView = getCurVPGLView();
							if (curVPGLView != null) {
								// 拖动暂停滚动条处理比较复杂,因此不能再post消息设置滚动条位置了
								mCurMsec = (int)curVPGLView.getCurrentTime();
								updateTime();
								if (progressSeekBar != null) {
									if (mTotalMsec > 0
											&& mCurMsec >= 0 && mCurMsec <= mTotalMsec) {
										float progress = (float) (mCurMsec) / mTotalMsec;
										progressSeekBar.setProgress(progress * 100.0f);
									}
								}
							}
						}
					};

					runOnUiThread(updateUI);
				}
			}, 0, 100);
		}
	}

	private void updateTime() {
		int curMsec = mCurMsec;
		String curTimeString = "";
		// An out-of-range current time shows as 00:00. For example, 754000 ms is 754 s, which
		// gives minutes 12 and seconds 34 and displays 12:34; minutes above 999 show as 999.
		if (curMsec >= 0 && curMsec <= mTotalMsec) {
			int curTime = curMsec / 1000; // 当前时间 单位是秒s
			int curSecond = curTime % 60; // 计算秒数
			int curLocation = curTime / 60; // 分钟位置
			String curMinuteStr = "00";
			String curSedMinute = "00";
			String tmpTime = curSecond + "";

			if (curSecond < 10) {
				tmpTime = "0" + curSecond;
			}
			if (curLocation <= 0) {
				curMinuteStr = "00";
			} else if (curLocation < 10) {
				curMinuteStr = "0" + curLocation;
			} else if (curLocation <= 999) {
				curMinuteStr = "" + curLocation;
			} else { // 超过999分钟时显示为999
				curMinuteStr = "999";
			}
			curSedMinute = curMinuteStr + ":" + tmpTime;
			curTimeString += curSedMinute;
		} else {
			curTimeString += "00:00";
		}
		curTimeString += "/";
		if (mTotalMsec > 0) {
			int totalTime = mTotalMsec / 1000; // 总时间 单位是秒s
			int totalSecond = totalTime % 60; // 计算秒数
			int totalLocation = totalTime / 60; // 分钟位置
			String totalMinuteStr = "00";
			String totalSedMinute = "00";
			String tmpTotalTime = totalSecond + "";
			if (totalSecond < 10) {
				tmpTotalTime = "0" + totalSecond;
			}
			if (totalLocation <= 0) {
				totalMinuteStr = "00";
			} else if (totalLocation < 10) {
				totalMinuteStr = "0" + totalLocation;
			} else if (totalLocation <= 999) {
				totalMinuteStr = "" + totalLocation;
			} else { // 超过999分钟时显示为999
				totalMinuteStr = "999";
			}
			totalSedMinute = totalMinuteStr + ":" + tmpTotalTime;
			curTimeString += totalSedMinute;
		} else {
			curTimeString += "00:00";
		}

		// The whole label is drawn white through one span.
		SpannableString sb = new SpannableString(curTimeString);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
		sb.setSpan(foregroundColorSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		timeText.setText(sb);
	}

	private VPGLSurfaceView getCurVPGLView () {
		VPGLSurfaceView ret = null;
		// Only child index 0 is taken as the player; the result is null until openMedia has added
		// the view.
		if (mFlcenter.getChildCount() >= 1) {
			ret = (VPGLSurfaceView) mFlcenter.getChildAt(0);
		}
		return ret;
	}

	private void changeViewWH(final int width, final int height, final int videoId) {
		Log.i(LOG_TAG, String.format("changeViewWH is " + videoId + "," + mFirstIdThisTime));
		// Size reports for any other id are ignored.
		if (mFirstIdThisTime != videoId) {
			return;
		}
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VPGLSurfaceView vv = getCurVPGLView();
				// The id is checked again on the UI thread, so a player that no longer holds this
				// id is not resized.
				if (vv != null && vv.assertPlayerByid(videoId)) {
					addRealWHScale(width, height, vv);
				}
			}
		});
	}

	private void addRealWHScale(int width, int height, VPGLSurfaceView vv) {
		initW = width;
		initH = height;
		ViewGroup.LayoutParams lp = vv.getLayoutParams();
		Log.i(LOG_TAG, String.format("lp.width00 is " + lp.width + ","+lp.height + "," + width + "," + height));
		// 视频宽大于高
		if (initW > initH) {
			// The longer media side takes the frame's larger side and the other side is scaled to
			// match. For example, a 1080 frame with 1920x1080 media gives width 1080 and height
			// 1080*1080/1920 = 607.
			lp.width = lp.width > lp.height ? lp.width : lp.height;
			lp.height = lp.width * initH / initW ;
		} else {
			lp.height = lp.height > lp.width ? lp.height : lp.width;
			lp.width = lp.height * initW / initH ;
		}
		vv.setLayoutParams(lp);
	}

	private void genMosaic() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A negative id means the drag view could not be created, so no state changes.
				int index = genMosaicRect();
				if (index < 0) {
					return;
				}
				// Other rectangles are de-highlighted so only the new one shows its selected
				// state.
				mFlcenter.hideAllRect();
				mFlcenter.showMosaicStatus(true, index);
				mosaicIdList.add(index);
				// The third rectangle disables the add button until one is deleted.
				if (mosaicIdList != null && mosaicIdList.size() >= 3) {
					mAddRemoveButton.setEnabled(false);
					mAddRemoveButton.setTextColor(Color.parseColor("#afafaf"));
				}
				mDeleteRemoveButton.setEnabled(true);
				mDeleteRemoveButton.setTextColor(Color.parseColor("#ffffff"));
				// The new rectangle becomes the selection, and the finish button is shown so the
				// result can be saved.
				curMosaicIndex = index;
				if (finishBtm != null) {
					finishBtm.setClickable(true);
					finishBtm.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private int genMosaicRect() {
		if (mFlcenter == null) {
			return -1;
		}
		int parentW = mFlcenter.getWidth();
		int parentH = mFlcenter.getHeight();
		// The rectangle is a square of four times 25 sp converted to pixels, centred in the frame.
		// For example, with a size of 75 px and a 1080 px frame, left is 390 and right is 690.
		int size = DisplayUtil.sp2px(this, 25);
		DisplayUtil.px2dip(this,size);
		int l = parentW / 2 - size * 2;
		int t = parentH / 2 - size * 2;
		int r = parentW / 2 + size * 2;
		int b = parentH / 2 + size * 2;
		int index = topViewIndex;
		// The id is read before the post-increment, so the returned index is the id the drag view
		// was given.
		mFlcenter.addDragView(R.layout.video_mosaic_drag_view, l, t, r, b,false,false, topViewIndex++, 15);
		return index;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ends the handler's thread, started again by the next onCreate
		mHandler.getLooper().quit();
	}

	private void initHandler() {
		// The looper that handles every mHandler message; onDestroy quits it.
		HandlerThread ht = new HandlerThread("MyHandlerThread");
		ht.start();
		mHandler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case VIDEO_SEEK_MESSAGE:
						VPGLSurfaceView LView = getCurVPGLView();
						if (LView != null) {
							// Seeks to msg.arg1 milliseconds, then resets base alpha to 1.0 and
							// clears the player's update list.
							LView.seekPlayer(msg.arg1);
							LView.resetBaseAlpha(1.0f);
							LView.clearUpdateList();
						}
						break;
					case VIDEO_WH_GOT_MESSAGE:
						// Hands the reported size and video id to changeViewWH, which does the
						// layout work on the UI thread.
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
					case MOSAIC_GEN:
						genMosaic();
						break;
					default:
						break;
				}
			}
		};
	}

	@Override
	public VideoShowRect getVideoShowRect() {
		// Reports 0 x 0 when no player view exists yet; otherwise it reports the player's layout
		// size.
		VideoShowRect ret = new VideoShowRect();
		ret.setWidth(0);
		ret.setHeight(0);
		VPGLSurfaceView vv = getCurVPGLView();
		if (vv != null) {
			ViewGroup.LayoutParams lp = vv.getLayoutParams();
			ret.setWidth(lp.width);
			ret.setHeight(lp.height);
		}
		return ret;
	}

	@Override
	public void genPngByIndex(int index) {

	}

	@Override
	public void genMosaicFilter(final int showId,final int type,final int x,final int y,final int w,final int h) {
		// Only type 15, the mosaic type, is handled; the rectangle's pixel box and id are passed
		// to the player's mosaic.
		if (type == 15) {
			VPGLSurfaceView vv = getCurVPGLView();
			if (vv != null) {
				RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
				vv.genMosaic(x, y, w, h, showId);
			}
		}
	}

	@Override
	public void freshCurPos(int showId, int type, int x, int y, int w, int h) {
		if (type == 15) {
			VPGLSurfaceView vv = getCurVPGLView();
			if (vv != null) {
				RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams) vv.getLayoutParams();
				// A move updates the mosaic region and also moves the player's rectangle with the
				// same id.
				vv.genMosaic((float) x, (float) y, (float) w, (float) h, showId);
				vv.rectMove(showId, (float) x, (float) y, (float) w, (float) h);
			}
		}
	}

	@Override
	public boolean isInShowTime(int curId) {
		// Every drag view is treated as visible at every playback time.
		return true;
	}

	@Override
	public void showMosaicEditSecondFromVideoDrag(final boolean show, final int id) {
		Log.i(LOG_TAG, "showMosaicEditSecondFromVideoDrag  " + show + "," + id);
		// Hiding with a negative id clears the selection and disables delete; showing with a
		// non-negative id selects it; other combinations change nothing.
		if (!show && id < 0) {
			curMosaicIndex = -1;
			mDeleteRemoveButton.setEnabled(false);
			mDeleteRemoveButton.setTextColor(Color.parseColor("#afafaf"));
		} else if (show && id >= 0) {
			curMosaicIndex = id;
			mDeleteRemoveButton.setEnabled(true);
			mDeleteRemoveButton.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	@Override
	public void showTextEditSecondFromVideoDrag(boolean show, int id) {

	}

	@Override
	public void freshPB() {

	}

	protected void registerVideo () {
		if (outPath != null && !outPath.equals("")) {
			ContentResolver localContentResolver = this.getContentResolver();
			// Builds media-store values for the output file; when a player exists, its measured
			// duration of the output is added.
			ContentValues localContentValues = FileProcessUtil.getVideoContentValues(this, new File(outPath), System.currentTimeMillis());
			VPGLSurfaceView player = getCurVPGLView();
			if (player != null) {
				localContentValues.put("duration", player.getPlayTime(outPath));
			}

			// Inserts the row into external video storage, then broadcasts a scan request for the
			// returned Uri so the gallery picks it up.
			Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
			sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri));
			ProjectProc.createVideoPB(outPath);
			// 设置偏好，使作品中心自动刷新
			SharedPreferencesHelper sh = new SharedPreferencesHelper(this, CommonData.needReloadWorkData);
			sh.put(CommonData.needReloadWorkData, 1);
		}
	}
}
