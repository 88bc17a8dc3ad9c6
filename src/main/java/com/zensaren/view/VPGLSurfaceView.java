/*
 * Plays a set of videos and still images through OpenGL ES 2. It draws one current item at a time
 * and layers effects, overlays and mosaics onto it. setMediaPath queues MediaBaseInfo items; the
 * next onSurfaceCreated or onSurfaceChanged turns them into PlayerCoreInfo entries, each with its
 * own texture id, and posts openMedia to the GL thread, which opens each video with an ijk player
 * rendering into a SurfaceTexture and uploads each image into a texture, each with its own
 * DSFrameRender. The entry whose id equals mVideoId is current: its player, SurfaceTexture,
 * texture id and renderer are mirrored into view fields, which assertPlayerByid swaps and
 * onDrawFrame reads to update the texture, run the renderer and draw into mRenderViewport.
 * Textures of other entries listed in needUpdateList are refreshed every frame so setGuoduTex can
 * blend them over the current frame, while mLockPlayer guards player calls and mLockView guards
 * renderers, textures and the viewport.
 */
package com.zensaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.widget.RelativeLayout;

import com.zensaren.common.Common;
import com.zensaren.info.MediaBaseInfo;
import com.zensaren.nativeport.DSFrameRender;
import com.zensaren.nativeport.DSNativeLibrary;
import com.zensaren.player.PlayerCoreInfo;
import com.zensaren.texutils.TextureRender.Viewport;
import com.zensaren.utils.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频/图片播放视图：通过 SurfaceTexture 接收帧，在 onDrawFrame() 中用 DSFrameRender 叠加特效后渲染。
 */
public class VPGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
		SurfaceTexture.OnFrameAvailableListener {

	public static final String LOG_TAG = "xpro";

	/**
	 * 滤镜效果
	 */

	public static final String EFFECT_CONFIGS_NEW[] = new String[] {
			"@curve R(0, 0)(71, 74)(164, 165)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20",//冷色
			"@curve G(0, 0)(144, 166)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20",//暖色
			"@curve R(0, 0)(35, 71)(153, 197)(255, 255)G(0, 15)(16, 36)(109, 132)(255, 255)B(0, 23)(181, 194)(255, 230)",//Chrome（复古）
			"@adjust lut f1.webp", "@adjust saturation_old 0 @adjust level 0 0.83921 0.8772",//胶片
			};


	/**
	 * Application context rather than the caller's context, so the view keeps no reference to an
	 * activity; used for the audio service and as the data-source context in openVideo.
	 */
	private Context mAppContext;

	/**
	 * Read only by createPlayer to pick decoder, audio output and overlay pixel format options.
	 */
	private Settings mSettings;

	/**
	 * Status values; mPlayerStatus holds one for the current item only, while each PlayerCoreInfo
	 * keeps its own copy.
	 */
	public enum playerStatus {
		INITIALED/** 初始化 */
		, PREPARING/** 准备中 */
		, PREPARED/** 准备好 */
		, PLAYING /** 播放中 */
		, PAUSED /** 暂停 */
		, COMPLETE /** 播放完成 */
		, STOPED /** 停止 */
	}

	/**
	 * View-level status of the current item; written from the caller's thread and from player
	 * listener threads, and read by bePlayingState to gate start, resume and direct seeks.
	 */
	private playerStatus mPlayerStatus = playerStatus.INITIALED;

	/**
	 * Player of the current entry, mirrored from its PlayerCoreInfo by openVideo and
	 * assertPlayerByid; releaseCore sets it to null.
	 */
	private IMediaPlayer mMediaPlayer = null;
	/**
	 * Pending items from setMediaPath; onSurfaceCreated or onSurfaceChanged copies them into
	 * pcInfoList and then clears this list.
	 */
	private List<MediaBaseInfo> mVideoList = new ArrayList<MediaBaseInfo>();
	/**
	 * One entry per media item, holding that item's player, texture, SurfaceTexture, renderer,
	 * time range and adjustment state; iterated from the caller's thread, the GL thread and player
	 * callback threads.
	 */
	private List<PlayerCoreInfo> pcInfoList = new ArrayList<PlayerCoreInfo>();

	/**
	 * SurfaceTexture of the current entry; while it is null onDrawFrame returns before drawing
	 * anything.
	 */
	private SurfaceTexture mSurfaceTexture = null;
	/**
	 * Texture id handed to the renderer in onDrawFrame; onSurfaceCreated also uses it as its loop
	 * variable, so it ends up holding the last id generated there until a current entry is chosen.
	 */
	private int mVideoTextureID;
	/**
	 * 0 until pending items have been turned into entries, then 1; it keeps the setup block shared
	 * by onSurfaceCreated and onSurfaceChanged from running twice for one setMediaPath call.
	 */
	private int mVideoSetStart = 0;

	/**
	 * Told the view index once the GL surface has been created, from onSurfaceCreated on the GL
	 * thread.
	 */
	public interface OnCreateCallback {
		void createOK(int index);
	}

	private int mViewIndex = -1;
	private VPGLSurfaceView.OnCreateCallback mOnCreateCallback;

	/**
	 * Renderer of the current entry; onDrawFrame, the filter setters and the overlay code act on
	 * this one, while per-entry adjustments reach each entry's own renderer.
	 */
	private DSFrameRender mFrameRenderer = null;
	private Surface mSurface = null;

	/**
	 * Screen rectangle in view pixels where the current frame is drawn; written by calcViewRect
	 * and calcWHAdjust and read by onDrawFrame, setGuoduTex and proMosaic.
	 */
	private Viewport mRenderViewport = new Viewport();

	// getTransformMatrix 的结果，每个View使用自身数组
	private float[] mTransformMatrix = new float[16];

	/**
	 * Set to 1 once onDrawFrame has fetched a transform matrix from the current SurfaceTexture.
	 */
	private int gotMatrix = 0;
	/**
	 * View and video sizes start at 1000 so aspect ratios stay finite before onSurfaceChanged
	 * reports the real surface size.
	 */
	private int mViewWidth = 1000;
	private int mViewHeight = 1000;
	private int mVideoWidth = 1000;
	private int mVideoHeight = 1000;
	private int mRot = 0;
	/**
	 * Duration in milliseconds of the current item; getCurrentTime returns it once the player has
	 * completed.
	 */
	private long mDuration = 0;
	/**
	 * Id of the current entry; -1 means no entry is current, and most lookups compare entry ids
	 * against it.
	 */
	private int mVideoId = -1;
	/** 0图片, 1视频 */
	private int mCurMediaType = -1;
	/**
	 * Guards renderers, SurfaceTextures, needUpdateList handling and mRenderViewport. It is
	 * reentrant, so assertPlayerByid can call clearUpdateList and the GL tasks can call proMosaic
	 * while already holding it.
	 */
	private Lock mLockView = new ReentrantLock();
	/**
	 * Serializes calls on players such as start, pause, seek and release against openVideo
	 * creating them.
	 */
	private Lock mLockPlayer = new ReentrantLock();

	/**
	 * A single worker thread, so tasks given to threadCompat run one at a time in submission
	 * order.
	 */
	private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	public void setmPreparedCallback(PlayPreparedCallback mPreparedCallback) {
		this.mPreparedCallback = mPreparedCallback;
	}

	public void setLoadImageCallback(LoadImageCallback loadImageCallback) {
		this.loadImageCallback = loadImageCallback;
	}

	public void setPlayerCompletionCallback(PlayCompletionCallback mCompletionCallback) {
		this.mPlayCompletionCallback = mCompletionCallback;
	}

	public void setPlayerViewParamCallback(PlayerViewParamCallback mPlayerViewParamCallback) {
		this.mPlayerViewParamCallback = mPlayerViewParamCallback;
	}

	/**
	 * Queues the runnable on the single worker thread and returns at once; release uses it so
	 * releaseCore does not block the caller.
	 */
	public void threadCompat(Runnable run) {
		mExecutorService.submit(run);
	}

	/**
	 * Constructor used when the view is inflated from a layout; all GL and renderer setup happens
	 * in initVideoView.
	 */
	public VPGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView(context);
	}

	/**
	 * setMediaPath resets it to 0; a value of 0 means no seek is pending.
	 */
	private int mSeekTimeWhenPrepared = 0; // recording the seek position while preparing

	/**
	 * Adjustment values on a 0 to 100 scale with 50 as neutral; they change only when an adjust
	 * call is made with a negative video id, which applies the value to every entry.
	 */
	private int brightness_all = 50;
	private int contrast_all = 50;
	private int saturation_all = 50;
	private int temperature_all = 50;
	private int hue_all = 50;

	/**
	 * Callbacks are set through the public setters and may be invoked from the GL thread or from
	 * player callback threads, not only the main thread.
	 */
	PlayPreparedCallback mPreparedCallback = null;

	LoadImageCallback loadImageCallback = null;

	PlayCompletionCallback mPlayCompletionCallback = null;

	PlayerViewParamCallback mPlayerViewParamCallback = null;

	private void initVideoView(Context context) {
		// The EGL version and config chooser have to be set before setRenderer, as GLSurfaceView
		// requires; an 8-bit alpha channel plus an RGBA_8888 holder format lets cleared areas stay
		// transparent.
		setEGLContextClientVersion(2);
		// 为了渲染透明
		setEGLConfigChooser(8, 8, 8, 8, 8, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		// The view is its own renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame
		// below run on the GL thread that GLSurfaceView starts.
		setRenderer(this);
		// Continuous mode redraws every frame, so onDrawFrame also runs when no new video frame
		// has arrived, for example while an image is shown or playback is paused.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		// Places the surface above the window so its transparent pixels show the content behind
		// it.
		setZOrderOnTop(true);
		mPlayerStatus = playerStatus.INITIALED;
		mAppContext = context.getApplicationContext();
		mSettings = new Settings(mAppContext);
	}

	public int getVideoId() {
		return this.mVideoId;
	}

	public void setVideoId(int videoId) {
		this.mVideoId = videoId;
	}

	public int getmCurMediaType() {
		return mCurMediaType;
	}

	public void setmCurMediaType(int mCurMediaType) {
		this.mCurMediaType = mCurMediaType;
	}

	/**
	 * Appends to the pending list instead of replacing it; the items become entries only at the
	 * next onSurfaceCreated or onSurfaceChanged, because resetting mVideoSetStart to 0 re-arms
	 * that setup block.
	 */
	public void setMediaPath(List<MediaBaseInfo> videoList) {
		mPlayerStatus = playerStatus.INITIALED;
		if (videoList != null) {
			for (MediaBaseInfo info : videoList) {
				mVideoList.add(info);
			}
		}

		mSeekTimeWhenPrepared = 0;
		mVideoSetStart = 0;
	}

	/**
	 * Runs on the GL thread, posted from onSurfaceCreated or onSurfaceChanged; entries already
	 * marked inited are skipped, so running it again opens only entries that have not yet
	 * succeeded.
	 */
	private void openMedia() {

		List<PlayerCoreInfo> pciList = pcInfoList;

		if (null == pciList || pciList.size() < 1)
			return;

		// 请求音频焦点
		AudioManager audioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested with no listener; releaseCore abandons it when the current player is
		// released.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// The seek flag is static on IjkMediaPlayer, so clearing it here affects every player;
		// seekPlayerCore and seekPlayerByVideoId set it before seeking.
		IjkMediaPlayer.setSeekFlag(false);
		for (PlayerCoreInfo pci : pciList) {
			if (pci.getmInited() == 1)
				continue;

			// Media type 1 is video and 0 is an image; entries of any other type are left
			// unopened.
			if (pci.getMediaType() == 1) {
				openVideo(pci);
			} else if (pci.getMediaType() == 0) {
				openImage(pci);
			}
		}
	}

	/**
	 * Loads an image entry on the GL thread: the bitmap comes from loadImageCallback, is uploaded
	 * to a texture and recycled, and the entry gets a renderer, a SurfaceTexture and a Surface
	 * like a video entry. On a null path, a missing callback, a null bitmap or a texture id of 0
	 * or below, it returns with the entry still not inited, so a later openMedia run tries again.
	 */
	private void openImage(PlayerCoreInfo pci) {
		try {
			if (null == pci.getmVideoPath() || null == loadImageCallback)
				return;

			Bitmap bitmap = null;
			bitmap = loadImageCallback.loadImage(pci.getmVideoPath());

			if (null == bitmap)
				return;

			DSNativeLibrary.TextureResult trc = DSNativeLibrary.loadTextureByBitmap(bitmap);
			// The bitmap is recycled right after the upload because from here on only the texture
			// is used.
			bitmap.recycle();

			if (trc.texID <= 0)
				return;

			pci.setmPlayerStatus(playerStatus.PREPARED);
			pci.setmRot(0);
			pci.setmVideoWidth(trc.width);
			pci.setmVideoHeight(trc.height);
			// The entry's texture id becomes the uploaded texture, so onDrawFrame and the overlay
			// code read the image through this id.
			pci.setmVideoTextureID(trc.texID);


			mLockView.lock();

			DSFrameRender fRend = new DSFrameRender();
			// Source and output sizes are both the image size; the last argument is 0 here and 1
			// for videos in openVideo.
			boolean initOk = fRend.init(trc.width, trc.height, trc.width, trc.height, 0);
			if (initOk) {
				// 翻转
				fRend.setSrcFlipScale(1.0f, -1.0f);
				// Both the source and the render pass get a vertical scale of -1, the same pair
				// openVideo sets for videos.
				fRend.setRenderFlipScale(1.0f, -1.0f);
			}else {
				Log.e(LOG_TAG, "Frame Recorder init failed!");
			}

			pci.setmFrameRenderer(fRend);

			// A SurfaceTexture is built even for an image because onDrawFrame and assertPlayerByid
			// need a non-null SurfaceTexture to treat the entry as drawable.
			SurfaceTexture st = new SurfaceTexture(trc.texID);
			pci.setmSurfaceTexture(st);
			Surface s = new Surface(st);
			pci.setmSurface(s);
			mLockView.unlock();

			mLockView.lock();
			// If this image is the current item it becomes the drawn one. The grain state is reset
			// so setGrainFromMl adds its filter again to the new renderer, and calcViewRect
			// updates mRenderViewport as well as returning the entry's viewport.
			if (pci.getmVideoId() == mVideoId) {
				lastGrainIndex = -1;
				lastGrainType = -1;
				mFrameRenderer = fRend;
				mSurfaceTexture = st;
				mVideoTextureID = trc.texID;
				mSurface = s;
				mCurMediaType = 0;
				mDuration = pci.getmDuration();

				Viewport vp = calcViewRect(trc.width, trc.height, pci.getmRotate(), pci.getmWhAdjust());
				pci.setmRenderViewport(vp);
			}else {
				// A non-current image gets its own viewport from calcViewRectBackGround, which
				// leaves mRenderViewport and the view callback untouched.
				Viewport vp = calcViewRectBackGround(trc.width, trc.height, pci.getmRotate(), pci.getmWhAdjust());
				pci.setmRenderViewport(vp);
			}
			// The width and height are set again after marking the entry inited; both pairs come
			// from the same upload result.
			pci.setmInited(1);
			pci.setmVideoWidth(trc.width);
			pci.setmVideoHeight(trc.height);

			// The prepared callback runs on the GL thread while mLockView is still held, so it
			// must not wait on another thread that needs that lock.
			if (null != mPreparedCallback)
				mPreparedCallback.playPrepared(VPGLSurfaceView.this, trc.width, trc.height, pci.getmVideoId());

			mLockView.unlock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a video entry. It creates and configures a player, points it at a new SurfaceTexture
	 * built on the entry's texture id, and starts asynchronous preparation under mLockPlayer.
	 * prepareAsync returns at once; sizes, status and the renderer are filled in later by the
	 * onPrepared listener.
	 */
	@SuppressWarnings("deprecation")
	private void openVideo(PlayerCoreInfo pci) {
		try {
			mLockPlayer.lock();

			// Type 3 is not 4, so createPlayer applies its settings-driven option set.
			IMediaPlayer p = createPlayer(3);
			p.setVideoId(pci.getmVideoId());
			// The entry's start and end times, stored as long, are cast to int before going to
			// setTimeGop.
			p.setTimeGop((int) pci.getmStart(), (int) pci.getmEnd());

			p.setDataSource(mAppContext, pci.getmVideoUri(), null);

			// A Surface left from an earlier open is released before a new one is made, so each
			// entry holds at most one Surface.
			if (null != pci.getmSurface()) {
				pci.getmSurface().release();
				pci.setmSurface(null);
			}

			// The player decodes into a Surface wrapping this SurfaceTexture, and the
			// SurfaceTexture feeds the entry's texture id that onDrawFrame later updates and
			// draws.
			SurfaceTexture localst = new SurfaceTexture(pci.getmVideoTextureID());
			Surface s = new Surface(localst);
			p.setSurface(s);

			pci.setmSurface(s);
			pci.setmSurfaceTexture(localst);

			p.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				// Runs on a player callback thread once preparation finishes; the entry is matched
				// by video id, and the last match in pcInfoList wins.
				public void onPrepared(IMediaPlayer mp) {
					int vWidth = mp.getVideoWidth();
					int vHeight = mp.getVideoHeight();

					// Only the current item updates the view-level status and duration; other
					// entries are tracked in their PlayerCoreInfo only.
					if (mp.getVideoId() == mVideoId) {
						mPlayerStatus = playerStatus.PREPARED;

						mDuration = mp.getDuration();
					}

					int w = vWidth;
					int h = vHeight;

					// For a rotation of 90 or 270 degrees width and height are swapped so the
					// stored size is the displayed one, e.g. a 1920x1080 stream with rotation 90
					// is stored as 1080x1920.
					if (mp.getRot() == 90 || mp.getRot() == 270)// 调换
					{
						w = vHeight;
						h = vWidth;
					}

					PlayerCoreInfo fci = null;
					for (PlayerCoreInfo pci : pcInfoList) {
						if (mp.getVideoId() == pci.getmVideoId())
							fci = pci;
					}

					if (null == fci)
						return;

					fci.setmPlayerStatus(playerStatus.PREPARED);
					fci.setmRot(mp.getRot());
					fci.setmVideoWidth(w);
					fci.setmVideoHeight(h);
					// The entry is marked inited before its renderer exists; until the posted task
					// runs getmFrameRenderer returns null, and onDrawFrame draws nothing for a
					// current entry in that state.
					fci.setmInited(1);

					final PlayerCoreInfo finalPci = fci;
					// The renderer is built in a task posted to the GL thread, where openImage
					// also builds its renderer, rather than on this player thread.
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mLockView.lock();

							DSFrameRender fRend = new DSFrameRender();

							int w = finalPci.getmVideoWidth();
							int h = finalPci.getmVideoHeight();
							Log.i(LOG_TAG, "Frame Recorder init " + w + "," + h);
							// The renderer is sized to the stored, already rotation-swapped
							// dimensions; the last argument 1 is the video variant of this call.
							boolean initOk = fRend.init(w, h, w, h, 1);
							if (initOk) {
								fRend.setSrcFlipScale(1.0f, -1.0f);
								fRend.setRenderFlipScale(1.0f, -1.0f);
							}else {
								Log.e(LOG_TAG, "Frame Recorder init failed!");
							}

							finalPci.setmFrameRenderer(fRend);

							mLockView.unlock();

							mLockView.lock();

							// The entry is checked again against mVideoId inside the task because
							// assertPlayerByid may have changed the current item since onPrepared
							// ran.
							if (finalPci.getmVideoId() == mVideoId) {
								mFrameRenderer = fRend;

								lastGrainIndex = -1;
								lastGrainType = -1;

								Viewport vp = calcViewRect(w, h, finalPci.getmRotate(),
										pci.getmWhAdjust());

								finalPci.setmRenderViewport(vp);
							}else {
								Viewport vp = calcViewRectBackGround(w, h,
										finalPci.getmRotate(),pci.getmWhAdjust());
								finalPci.setmRenderViewport(vp);
							}

							mLockView.unlock();

							// The first video's renderer exists only now, so a seek still stored
							// is applied here.
							if (mSeekTimeWhenPrepared != 0) {
								seekPlayer(mSeekTimeWhenPrepared);
							}
						}
					});

					// A seek requested before preparation is applied here once a renderer exists,
					// else on the GL thread above. It goes through seekPlayer, so it acts on the
					// current player.
					if (mSeekTimeWhenPrepared != 0) {
						seekPlayer(mSeekTimeWhenPrepared);
					}

					// The callback gets the displayed, rotation-swapped size and is called on the
					// player's callback thread.
					if (null != mPreparedCallback)
						mPreparedCallback.playPrepared(VPGLSurfaceView.this, w, h, mp.getVideoId());
				}
			});

			p.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				// Completion of any entry's player sets the view-level status to COMPLETE, not
				// only the current player.
				public void onCompletion(IMediaPlayer mp) {
					mPlayerStatus = playerStatus.COMPLETE;
					if (null != mPlayCompletionCallback)
						mPlayCompletionCallback.playComplete(mp);
				}
			});

			p.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				// On an error the player is reset and released and the view status becomes STOPED;
				// whatever playFailed returns is handed back to the player, and false when no
				// callback is set.
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					Log.i(LOG_TAG, "mPlayer.setOnErrorListener " + what);
					mPlayerStatus = playerStatus.STOPED;
					if (mp != null) {
						mp.reset();
						mp.release();
					}
					if (null != mPlayCompletionCallback)
						return mPlayCompletionCallback.playFailed(mp, what, extra);
					else
						return false;
				}
			});
			// One shared info listener serves every player this view creates.
			p.setOnInfoListener(mInfoListener);

			p.prepareAsync();
			pci.setmMediaPlayer(p);

			// 如果再将MediaPlayer替换了，一定要同时替换texture,否则无法响应onFrameAva回调  

			if (mVideoId == pci.getmVideoId()) {
				// For the current item the view fields switch to this player and SurfaceTexture,
				// the view starts listening for its frames, and the status becomes PREPARING,
				// which keeps bePlayingState false until onPrepared sets PREPARED.
				mMediaPlayer = p;
				mSurfaceTexture = localst;
				mVideoTextureID = pci.getmVideoTextureID();
				mSurfaceTexture.setOnFrameAvailableListener(this);
				mPlayerStatus = playerStatus.PREPARING;
				mCurMediaType = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockPlayer.unlock();
		}
	}

	/**
	 * Logs some info codes and returns true for every code.
	 */
	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			switch (what) {
				case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
					Log.d(LOG_TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					break;
				case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
					Log.d(LOG_TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
					break;
				case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
					Log.d(LOG_TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
					break;
				case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
					Log.d(LOG_TAG, "MEDIA_INFO_NOT_SEEKABLE:");
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
					Log.d(LOG_TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
					break;
				case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
					Log.d(LOG_TAG, "MEDIA_INFO_METADATA_UPDATE:");
					break;
				case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
					Log.d(LOG_TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
					break;
				case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
					Log.d(LOG_TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * True only when a current player exists and the status is PREPARED, PLAYING, PAUSED or
	 * COMPLETE; startPlay, resumePlay and direct seeks require it.
	 */
	public boolean bePlayingState() {
		return (mMediaPlayer != null && mPlayerStatus != playerStatus.INITIALED
				&& mPlayerStatus != playerStatus.PREPARING && mPlayerStatus != playerStatus.STOPED);
	}

	/**
	 * For video it reads the player position under mLockPlayer and returns the duration once the
	 * status is COMPLETE, or -1 with no player or on an exception. For an image each call advances
	 * the entry's clock by 50 ms, so the caller's polling rate drives image playback.
	 */
	public long getCurrentTime() {
		if (mCurMediaType == 1) {
			long time = -1;
			try {
				mLockPlayer.lock();
				if (mMediaPlayer != null)
					if (mPlayerStatus == playerStatus.COMPLETE) {
						time = mDuration;
					} else {
						time = mMediaPlayer.getCurrentPosition();
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mLockPlayer.unlock();
			}
			return time;
		} else {
			PlayerCoreInfo fci = null;
			for (PlayerCoreInfo pci : pcInfoList) {
				if (mVideoId == pci.getmVideoId())
					fci = pci;
			}
			if (null == fci)
				return -1;

			// Clock advance for images, clamped to the entry's start and end. With start 0 and end
			// 3000, the 60th call reaches 3000 and every later call stays there.
			fci.setmCurtime(fci.getmCurtime() + 50);
			if (fci.getmCurtime() < fci.getmStart())
				fci.setmCurtime(fci.getmStart());

			if (fci.getmCurtime() > fci.getmEnd())
				fci.setmCurtime(fci.getmEnd());

			// Once the clock is at the end, each later call fires playComplete again, with a null
			// player since an image has none.
			if (null != mPlayCompletionCallback) {
				if (fci.getmCurtime() >= fci.getmEnd())
					mPlayCompletionCallback.playComplete(null);
			}

			return fci.getmCurtime();
		}
	}

	public long getDuration() {
		return mDuration;
	}

	/**
	 * Returns the first matching entry's duration, or the current item's duration when no entry
	 * has this id.
	 */
	public long getDurationById(int videoId) {
		for (PlayerCoreInfo p : pcInfoList) {
			if (p.getmVideoId() == videoId)
				return p.getmDuration();
		}
		return mDuration;
	}

	/**
	 * Updates every entry with this id and also the current duration when the id is the current
	 * one.
	 */
	public void setDuration(int videoId, long duration) {
		for (PlayerCoreInfo p : pcInfoList) {
			if (p.getmVideoId() == videoId)
				p.setmDuration(duration);
		}

		Log.i(LOG_TAG, "setDuration is " + videoId + "," + mVideoId + "," + duration);
		if (videoId == mVideoId)
			mDuration = duration;
	}

	/**
	 * Any exception from the player is logged and reported as not playing.
	 */
	public boolean isPlaying() {
		try {
			return (mMediaPlayer != null && mMediaPlayer.isPlaying());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Makes the entry with this id current and returns whether an inited entry was found. When the
	 * id is already current it returns true with no other change. Otherwise the old player is
	 * rewound to 0 and overlay state is cleared first, so a false result still leaves those side
	 * effects with mVideoId unchanged.
	 */
	public boolean assertPlayerByid(int videoId) {
		boolean found = false;
		try {
			mLockView.lock();

			if (videoId == mVideoId) {
				return true;
			}

			if (null != mMediaPlayer) {
				mMediaPlayer.seekTo(0);
				// clearUpdateList takes mLockView again; the lock is reentrant, so this nested
				// call does not block.
				clearUpdateList();
			}

			for (PlayerCoreInfo pci : pcInfoList) {
				if (pci.getmVideoId() == videoId && pci.getmInited() == 1) {
					// The matching entry's player, SurfaceTexture, Surface, texture id and
					// renderer become the view fields that onDrawFrame uses; grain state is reset
					// so setGrainFromMl adds its filter to this renderer again.
					mMediaPlayer = pci.getmMediaPlayer();
					mSurfaceTexture = pci.getmSurfaceTexture();
					mSurface = pci.getmSurface();
					mVideoTextureID = pci.getmVideoTextureID();
					mFrameRenderer = pci.getmFrameRenderer();
					lastGrainIndex = -1;
					lastGrainType = -1;

					if (pci.getMediaType() == 1 && null != mMediaPlayer) {
						mDuration = mMediaPlayer.getDuration();
						// The player is given the entry's Surface again, which ties its output
						// back to this entry's SurfaceTexture.
						mMediaPlayer.setSurface(mSurface);
					} else {
						mDuration = pci.getmDuration();
					}

					mVideoId = pci.getmVideoId();
					// Only the new current SurfaceTexture keeps this view as its frame listener;
					// every other entry that has a SurfaceTexture, including a matching entry that
					// is not yet inited, has its listener removed.
					mSurfaceTexture.setOnFrameAvailableListener(this);
					mCurMediaType = pci.getMediaType();

					// The viewport is recomputed for the new item and also stored on the entry;
					// calcViewRect returns null when the stored size is zero or negative, and then
					// the entry keeps its old viewport.
					Viewport vp = calcViewRect(pci.getmVideoWidth(),
							pci.getmVideoHeight(), pci.getmRotate(), pci.getmWhAdjust());
					if (null != vp) {
						pci.setmRenderViewport(vp);
					}

					found = true;
				} else if (pci.getmSurfaceTexture() != null) {
					pci.getmSurfaceTexture().setOnFrameAvailableListener(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockView.unlock();
		}
		return found;
	}

	/**
	 * Starts the current player only when both the player and the renderer exist and
	 * bePlayingState is true; the status is set to PLAYING before start is called.
	 */
	public void startPlay() {
		try {
			mLockPlayer.lock();

			if (null == mMediaPlayer || null == mFrameRenderer)
				return;

			if (!bePlayingState()) {
				return;
			}

			mPlayerStatus = playerStatus.PLAYING;

			mMediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockPlayer.unlock();
		}

		// Reached after a successful start or a caught exception; the early returns inside the try
		// skip this log.
		Log.i(LOG_TAG, "startPlay()");
	}

	/**
	 * Pauses every entry that has both a player and a renderer, not only the current one, and sets
	 * the view status to PAUSED even when no entry qualified.
	 */
	public void pausePlay() {
		try {
			mLockPlayer.lock();

			for (PlayerCoreInfo pci : pcInfoList) {
				if (null == pci.getmMediaPlayer() || null == pci.getmFrameRenderer())
					continue;

				pci.setmPlayerStatus(playerStatus.PAUSED);
				pci.getmMediaPlayer().pause();

				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}

			mPlayerStatus = playerStatus.PAUSED;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockPlayer.unlock();
		}
	}

	/**
	 * For video it restarts the current player only if it is not already playing, with the same
	 * player, renderer and state checks as startPlay. For an image only the static seek flag is
	 * cleared, since image time advances through getCurrentTime.
	 */
	public void resumePlay(playerStatus status) {
		if (mCurMediaType == 1) {
			try {
				mLockPlayer.lock();
				Log.i(LOG_TAG, "resumePlay() " + mMediaPlayer + "," + mFrameRenderer + "," + bePlayingState());
				if (null == mMediaPlayer || null == mFrameRenderer) {
					return;
				}

				if (!bePlayingState()) {
					return;
				}
				Log.i(LOG_TAG, "resumePlay()1");
				if (!mMediaPlayer.isPlaying()) {
					Log.i(LOG_TAG, "resumePlay()2");
					setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

					mPlayerStatus = playerStatus.PLAYING;
					// Clears the static seek flag set by earlier seeks before playback resumes.
					IjkMediaPlayer.setSeekFlag(false);
					mMediaPlayer.start();
				} else {
					mPlayerStatus = playerStatus.PLAYING;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mLockPlayer.unlock();
			}
		} else {
			IjkMediaPlayer.setSeekFlag(false);
		}
	}

	/**
	 * Applies the speed to the first entry with this id that has a player and then stops.
	 */
	public void setPlayerSpeed(int videoId, float speed) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (videoId != pci.getmVideoId() || null == pci.getmMediaPlayer())
				continue;

			pci.getmMediaPlayer().setSpeed(speed);
			break;
		}
	}

	/**
	 * The volume is clamped to 0 to 1 before use, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0, and
	 * it is stored on the entry so resumeVolume can restore it after quietVolume.
	 */
	public void setVolume(int videoId, float volume) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (videoId != pci.getmVideoId() || null == pci.getmMediaPlayer())
				continue;

			if (volume < 0)
				volume = 0.0f;

			if (volume > 1)
				volume = 1.0f;

			pci.getmMediaPlayer().setVolume(volume, volume);
			pci.setmVolume(volume);
			break;
		}
	}

	/**
	 * Returns 0 when no entry with this id has a player.
	 */
	public float getmVolume(int videoId) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (videoId != pci.getmVideoId() || null == pci.getmMediaPlayer())
				continue;

			return pci.getmVolume();
		}
		return 0.0f;
	}

	/**
	 * Mutes every player without changing the stored per-entry volumes.
	 */
	public void quietVolume() {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (null == pci.getmMediaPlayer())
				continue;

			pci.getmMediaPlayer().setVolume(0.0f, 0.0f);
		}
	}

	/**
	 * Restores each player to the volume stored by setVolume.
	 */
	public void resumeVolume() {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (null == pci.getmMediaPlayer())
				continue;

			pci.getmMediaPlayer().setVolume(pci.getmVolume(), pci.getmVolume());
		}
	}

	/**
	 * For video, a seek made before the player is ready is stored and applied in onPrepared, or once
	 * the first renderer is built. A direct seek clears the stored value. A stored 0 counts as none.
	 * For images, the time is clamped to [start, end] and becomes the clock that getCurrentTime
	 * advances.
	 */
	private void seekPlayerCore(int timeMs) {
		// The media type of the current item decides whether the seek goes to the player or to the
		// image clock.
		if (mCurMediaType == 1) {
			try {
				mLockPlayer.lock();
				// A direct seek needs a current player, a renderer and a playing-capable status;
				// otherwise the time is stored and applied from onPrepared or once the renderer is
				// built.
				if (null != mMediaPlayer && null != mFrameRenderer && bePlayingState()) {
					mSeekTimeWhenPrepared = 0;
					IjkMediaPlayer.setSeekFlag(true);
					mMediaPlayer.seekTo(timeMs);
				} else {
					mSeekTimeWhenPrepared = timeMs;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mLockPlayer.unlock();
			}
		} else {
			IjkMediaPlayer.setSeekFlag(true);
			PlayerCoreInfo fci = null;
			// Only an image entry with the current id is chosen; if none matches the seek is
			// dropped.
			for (PlayerCoreInfo pci : pcInfoList) {
				if (mVideoId == pci.getmVideoId() && pci.getMediaType() == 0)
					fci = pci;
			}
			if (fci == null)
				return;

			// The time is clamped to the entry's range, e.g. with start 1000 and end 4000 a seek
			// to 5000 sets the clock to 4000 and a seek to 200 sets it to 1000.
			if (timeMs < fci.getmStart())
				timeMs = (int) fci.getmStart();

			if (timeMs > fci.getmEnd())
				timeMs = (int) fci.getmEnd();

			fci.setmCurtime(timeMs);
		}
	}

	/**
	 * Public entry point for seeking the current item; onPrepared and the GL task also call it for
	 * a stored seek.
	 */
	public void seekPlayer(int timeMs) {
		seekPlayerCore(timeMs);
	}

	/**
	 * Seeks an entry by id whether or not it is current. Images clamp and set their clock, while
	 * videos are paused and then seeked directly, bypassing the stored-seek logic; video entries
	 * without a player or renderer are skipped.
	 */
	public void seekPlayerByVideoId(int videoId, int msec) {
		try {
			for (PlayerCoreInfo pci : pcInfoList) {
				if (videoId == pci.getmVideoId()) {
					if (pci.getMediaType() == 0) {
						int timeMs = msec;

						if (timeMs < pci.getmStart())
							timeMs = (int) pci.getmStart();

						if (timeMs > pci.getmEnd())
							timeMs = (int) pci.getmEnd();

						pci.setmCurtime(timeMs);
					} else {
						if (null == pci.getmMediaPlayer() || null == pci.getmFrameRenderer())
							continue;
						IjkMediaPlayer.setSeekFlag(true);
						pci.getmMediaPlayer().pause();
						pci.getmMediaPlayer().seekTo(msec);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a video entry the range goes to the player; for an image entry a start below 0 or an end
	 * of 0 or below leaves that bound as it was, so -1 can be passed to change only one bound.
	 */
	public void setPlayerGop(int videoId, int gopStartMs, int gopEndMs) {
		try {
			mLockPlayer.lock();
			for (PlayerCoreInfo pci : pcInfoList) {
				if (videoId == pci.getmVideoId() && pci.getMediaType() == 1) {
					IMediaPlayer player = pci.getmMediaPlayer();
					if (null != player) {
						player.setTimeGop(gopStartMs, gopEndMs);
					}
				} else if (videoId == pci.getmVideoId() && pci.getMediaType() == 0) {
					if (gopStartMs >= 0)
						pci.setmStart(gopStartMs);
					if (gopEndMs > 0)
						pci.setmEnd(gopEndMs);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockPlayer.unlock();
		}
	}

	/**
	 * Removes the entry with this id in two phases: its player is released under mLockPlayer, then
	 * its renderer, SurfaceTexture and texture are released under mLockView before the first
	 * matching entry is removed. glDeleteTextures acts on the calling thread's current GL context,
	 * so this belongs on the GL thread. It returns the number of entries left.
	 */
	public int deleteVideoByid(int videoId) {
		try {
			mLockPlayer.lock();
			// 先停止本对象的播放
			for (PlayerCoreInfo pci : pcInfoList) {
				if (videoId == pci.getmVideoId()) {
					IMediaPlayer player = pci.getmMediaPlayer();
					if (null != player) {
						// The Surface is detached before the player is released.
						player.setSurface(null);
						player.release();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockPlayer.unlock();
		}

		try {
			mLockView.lock();
			for (PlayerCoreInfo pci : pcInfoList) {
				if (videoId == pci.getmVideoId()) {
					DSFrameRender rf = pci.getmFrameRenderer();
					if (null != rf) {
						// If this renderer is the current one the view field is cleared, so
						// onDrawFrame stops drawing until another item is made current.
						if (rf == mFrameRenderer) {
							mFrameRenderer = null;
						}

						rf.release();
					}

					SurfaceTexture st = pci.getmSurfaceTexture();
					if (null != st) {
						st.release();
					}

					int videoTextureId = pci.getmVideoTextureID();
					if (videoTextureId != 0) {
						GLES20.glDeleteTextures(1, new int[] { videoTextureId }, 0);
					}
				}
			}

			int targetVideoIDIndex = -1;
			for (int i = 0, size = pcInfoList.size(); i < size; i++) {
				if (pcInfoList.get(i).getmVideoId() == videoId) {
					targetVideoIDIndex = i;
					break;
				}
			}
			if (targetVideoIDIndex >= 0) {
				pcInfoList.remove(targetVideoIDIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockView.unlock();
		}

		return pcInfoList.size();
	}

	/**
	 * Releases only the resources mirrored in the view fields: the current player, then under
	 * mLockView the current renderer, SurfaceTexture and texture. The status becomes STOPED in the
	 * finally block even if the release throws.
	 */
	public void releaseCore() {
		try {
			mLockPlayer.lock();
			if (null != mMediaPlayer) {
				mMediaPlayer.setSurface(null);
				mMediaPlayer.release();
				mMediaPlayer = null;

				AudioManager audioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
				// Gives up the audio focus requested in openMedia, and only when a player existed
				// to release.
				audioManager.abandonAudioFocus(null);
			}

			Log.i(LOG_TAG, " localrelease Video player view release OK");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mPlayerStatus = playerStatus.STOPED;
			mLockPlayer.unlock();
		}

		try {
			mLockView.lock();
			if (null != mFrameRenderer) {
				mFrameRenderer.release();
				mFrameRenderer = null;
			}
			if (null != mSurfaceTexture) {
				mSurfaceTexture.release();
				mSurfaceTexture = null;
			}
			if (mVideoTextureID != 0) {
				GLES20.glDeleteTextures(1, new int[] { mVideoTextureID }, 0);
				mVideoTextureID = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLockView.unlock();
		}
	}

	/**
	 * Hands releaseCore to the single worker thread and returns before anything has been freed.
	 */
	public void release() {
		threadCompat(new Runnable() {
			@Override
			public void run() {
				releaseCore();
			}
		});
	}

	/**
	 * Registered only on the current entry's SurfaceTexture, by openVideo and assertPlayerByid.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// a frame availble, shedule new request render
		requestRender();
	}

	/**
	 * On the GL thread, turns pending items into entries once per setMediaPath, each with a new
	 * texture id from Common.genSurfaceTextureID, and posts openMedia so it runs after this
	 * callback returns. Negative start and end times default to 0 and to the item's duration, e.g.
	 * start -1, end -1 and duration 8000 give the range 0 to 8000.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if (mVideoSetStart == 0 && null != mVideoList && mVideoList.size() > 0) {
			mVideoSetStart = 1;
			for (MediaBaseInfo info : mVideoList) {
				mVideoTextureID = Common.genSurfaceTextureID();

				PlayerCoreInfo fci = new PlayerCoreInfo();
				fci.setmVideoId(info.getVideoid());
				fci.setmVideoUri(Uri.parse(info.getPath()));
				fci.setmInited(0);
				fci.setmDuration(info.getDur());
				if (info.getmStartTime() >= 0) {
					fci.setmStart(info.getmStartTime());
				}else {
					fci.setmStart(0);
				}
				if (info.getmEndTime() >= 0) {
					fci.setmEnd(info.getmEndTime());
				}else {
					fci.setmEnd(info.getDur());
				}

				// The image clock starts at 0; getCurrentTime and seeks later clamp it into the
				// entry's range.
				fci.setmCurtime(0);

				fci.setmVideoTextureID(mVideoTextureID);
				fci.setMediaType(info.getType());
				fci.setmVideoPath(info.getPath());

				pcInfoList.add(fci);
			}

			mVideoList.clear();

			queueEvent(new Runnable() {
				@Override
				public void run() {
					openMedia();
				}
			});
		}

		Log.i(LOG_TAG, String.format("onSurfaceCreated"));

		// The create callback runs on every surface creation, whether or not entries were built in
		// this call.
		if (null != mOnCreateCallback) {
			mOnCreateCallback.createOK(mViewIndex);
		}
	}

	/**
	 * Records the surface size used by every viewport calculation and sets the clear colour. If
	 * pending items were not yet turned into entries it does so with the same steps as
	 * onSurfaceCreated, then recomputes the viewport of the current inited entry for the new size.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The background colour is applied only here, so a setBackColor call shows at the next
		// surface change; alpha is 0 so cleared areas stay transparent.
		GLES20.glClearColor(mRed, mGreen, mBlue, 0.0f);
		mViewWidth = width;
		mViewHeight = height;
		Log.i(LOG_TAG, String.format("onSurfaceChanged mViewWidth = " + mViewWidth + " " + mViewHeight));
		if (mVideoSetStart == 0 && null != mVideoList && mVideoList.size() > 0) {
			mVideoSetStart = 1;
			for (MediaBaseInfo info : mVideoList) {
				int videoTextureID = Common.genSurfaceTextureID();

				PlayerCoreInfo fci = new PlayerCoreInfo();
				fci.setmVideoId(info.getVideoid());
				fci.setmVideoUri(Uri.parse(info.getPath()));
				fci.setmInited(0);
				fci.setmDuration(info.getDur());
				if (info.getmStartTime() >= 0) {
					fci.setmStart(info.getmStartTime());
				}else {
					fci.setmStart(0);
				}
				if (info.getmEndTime() >= 0) {
					fci.setmEnd(info.getmEndTime());
				}else {
					fci.setmEnd(info.getDur());
				}

				fci.setmCurtime(0);

				fci.setmVideoTextureID(videoTextureID);
				fci.setMediaType(info.getType());
				fci.setmVideoPath(info.getPath());

				pcInfoList.add(fci);
			}

			mVideoList.clear();

			queueEvent(new Runnable() {
				@Override
				public void run() {

					openMedia();
				}
			});
		}

		mLockView.lock();

		// 调整比例  
		for (PlayerCoreInfo pci : pcInfoList) {
			// Only the current, inited entry with a known positive size has its viewport
			// recomputed; other entries keep the viewport made at open time.
			if (pci.getmVideoId() == mVideoId && pci.getmInited() == 1 && pci.getmVideoWidth() > 0 && pci.getmVideoHeight() > 0) {
				Viewport vp = calcViewRect(pci.getmVideoWidth(), pci.getmVideoHeight(), pci.getmRotate(),
						pci.getmWhAdjust());

				if (null != vp) {
					pci.setmRenderViewport(vp);
				}
			}
		}

		mLockView.unlock();
	}

	private float mRed = 0.0f;
	private float mGreen = 0.0f;
	private float mBlue = 0.0f;

	/**
	 * Any negative component rejects the whole call and keeps the previous colour; values above 1
	 * are not checked here.
	 */
	public void setBackColor(float red, float green, float blue) {
		if (red < 0 || green < 0 || blue < 0)
			return;

		mRed = red;
		mGreen = green;
		mBlue = blue;
	}

	/**
	 * Each frame, the textures of overlay entries listed in needUpdateList are updated first, then
	 * the current SurfaceTexture is updated and its frame goes through the renderer into
	 * mRenderViewport on the default framebuffer. The first null check is done without the lock,
	 * so it is repeated under mLockView before drawing.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (null == mSurfaceTexture || null == mFrameRenderer) {
			return;
		}

		mLockView.lock();

		for (PlayerCoreInfo pci : pcInfoList) {
			// Entries with no valid texture id are skipped; the scan stops at the first entry that
			// still lacks a SurfaceTexture or renderer, such as a video whose prepare task has not
			// yet run.
			if (pci.getmVideoTextureID() < 1) {
				continue;
			}
			if (null == pci.getmSurfaceTexture() || null == pci.getmFrameRenderer()) {
				break;
			}

			// Only entries whose texture is a current overlay source are updated here, so the
			// overlay effects sample their latest frame.
			for (Integer i : needUpdateList) {
				if (pci.getmVideoTextureID() == i) {
					pci.getmSurfaceTexture().updateTexImage();
				}
			}
		}
		mLockView.unlock();

		mLockView.lock();
		// Checked again under the lock because assertPlayerByid, deleteVideoByid or releaseCore
		// may have cleared or swapped these fields since the first check.
		if (null == mSurfaceTexture || null == mFrameRenderer) {
			mLockView.unlock();
			return;
		}

		mSurfaceTexture.updateTexImage();

		// The SurfaceTexture transform matrix goes to the renderer together with the texture id,
		// so the renderer can sample the external frame correctly.
		mSurfaceTexture.getTransformMatrix(mTransformMatrix);
		gotMatrix = 1;

		// 启用Alpha混合
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnable(GLES10.GL_POINT_SMOOTH);
		GLES10.glEnable(GLES10.GL_LINE_SMOOTH);
		GLES10.glHint(GLES10.GL_POINT_SMOOTH_HINT, GLES10.GL_NICEST);
		GLES10.glHint(GLES10.GL_LINE_SMOOTH_HINT, GLES10.GL_NICEST);

		mFrameRenderer.update(mVideoTextureID, mTransformMatrix);

		// The renderer processes its effect chain before the result is drawn to the screen.
		mFrameRenderer.runProc(0);

		// 渲染FBO按纹理画图
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// Clears to the colour set in onSurfaceChanged with alpha 0, so parts of the view outside
		// the viewport stay transparent.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		mFrameRenderer.render(mRenderViewport.x, mRenderViewport.y, mRenderViewport.width,
				mRenderViewport.height);

		GLES20.glDisable(GLES20.GL_BLEND);
		GLES10.glDisable(GLES10.GL_POINT_SMOOTH);
		GLES10.glDisable(GLES10.GL_LINE_SMOOTH);

		mLockView.unlock();
	}

	/**
	 * Same placement maths as calcViewRect without the cut mode: it returns a new viewport and
	 * does not touch mRenderViewport or the view callback, so it is safe for entries that are not
	 * current. It returns null for a zero or negative size. An odd rotation step uses the
	 * height-to-width ratio.
	 */
	private Viewport calcViewRectBackGround(int vWidth, int vHeight, int mrot, int whAdjustType) {
		if (vHeight <= 0 || vWidth <= 0)
			return null;
		float cha;
		if (mrot % 2 == 0)
			cha = (float) vWidth / (float) vHeight;
		else
			cha = (float) vHeight / (float) vWidth;

		int tw, th;
		float ws = (float) mViewWidth / (float) mViewHeight;
		Viewport tmpVp = new Viewport();
		// Mode 1 fills the view height and mode 2 the view width; both branches of each mode
		// compute the same result. With a 1080x1920 view and a 1920x1080 video, mode 1 gives width
		// 3413 and x -1166.
		if (whAdjustType == 1) {

			if (cha / ws > 1) {
				tw = (int) (cha * mViewHeight);
				th = mViewHeight;
				tmpVp.width = tw;
				tmpVp.height = th;
				tmpVp.x = (mViewWidth - tw) / 2;
				tmpVp.y = (mViewHeight - th) / 2;
			} else {
				th = mViewHeight;
				tw = (int) (cha * mViewHeight);
				tmpVp.width = tw;
				tmpVp.height = th;
				tmpVp.x = (mViewWidth - tw) / 2;
				tmpVp.y = (mViewHeight - th) / 2;
			}

		} else if (whAdjustType == 2) {
			if (cha / ws >= 1) {

				tw = mViewWidth;
				th = (int) (tw / cha);
				tmpVp.width = tw;
				tmpVp.height = th;
				tmpVp.x = (mViewWidth - tw) / 2;
				tmpVp.y = (mViewHeight - th) / 2;
			} else {

				tw = mViewWidth;
				th = (int) (tw / cha);
				tmpVp.width = tw;
				tmpVp.height = th;
				tmpVp.x = (mViewWidth - tw) / 2;
				tmpVp.y = (mViewHeight - th) / 2;
			}
		} else {
			// The default mode fits the whole frame inside the view and adds 1 pixel to each side
			// length. A 1920x1080 video in a 1080x1920 view gives 1081x608 at (0, 656), since 1080
			// / 1.778 truncates to 607.
			if (cha / ws > 1) {
				tw = mViewWidth;
				th = (int) (tw / cha);
			} else {
				th = mViewHeight;
				tw = (int) (th * cha);
			}

			tmpVp.width = tw + 1;
			tmpVp.height = th + 1;
			tmpVp.x = (mViewWidth - tmpVp.width) / 2;
			tmpVp.y = (mViewHeight - tmpVp.height) / 2;
		}

		return tmpVp;

	}

	/**
	 * Computes where the current item is drawn, writes the result into mRenderViewport, reports it
	 * through videoInViewWHGet and returns a copy, so entries never share the view field's object.
	 * Inputs and modes are as in calcViewRectBackGround, plus a cut mode for mode 0.
	 */
	private Viewport calcViewRect(int vWidth, int vHeight, int mrot, int whAdjustType) {
		if (vHeight <= 0 || vWidth <= 0)
			return null;
		float cha;
		if (mrot % 2 == 0)
			cha = (float) vWidth / (float) vHeight;
		else
			cha = (float) vHeight / (float) vWidth;

		int tw, th;
		float ws = (float) mViewWidth / (float) mViewHeight;
		if (whAdjustType == 1) {

			if (cha / ws > 1) {
				tw = (int) (cha * mViewHeight);
				th = mViewHeight;
				mRenderViewport.width = tw;
				mRenderViewport.height = th;
				mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
				mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
			} else {
				th = mViewHeight;
				tw = (int) (cha * mViewHeight);
				mRenderViewport.width = tw;
				mRenderViewport.height = th;
				mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
				mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
			}

		} else if (whAdjustType == 2) {
			if (cha / ws >= 1) {

				tw = mViewWidth;
				th = (int) (tw / cha);
				mRenderViewport.width = tw;
				mRenderViewport.height = th;
				mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
				mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
			} else {

				tw = mViewWidth;
				th = (int) (tw / cha);
				mRenderViewport.width = tw;
				mRenderViewport.height = th;
				mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
				mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
			}
		} else {
			// Cut mode scales the frame so the cut rectangle fills the view. With a 1000x1000
			// video view, a 500x500 cut at (250, 250) and a 1080x1080 surface, the scale is 2 and
			// the viewport is 2160x2160 at (-540, -540).
			if (cmc && wCut > 0 && hCut > 0) {
				// 裁剪框按视频控件的短边居中，去掉长边两侧的偏移
				int removeW;
				// For a non-square video view, half the difference between its sides is taken off
				// the cut offset on the long axis before scaling.
				int removeH;
				if (videoViewWidth > videoViewHeight) {
					removeH = (videoViewWidth - videoViewHeight) / 2;
					removeW = 0;
				} else {
					removeW = (videoViewHeight - videoViewWidth) / 2;
					removeH = 0;
				}

				int xc = xCut - removeW;
				int yc = yCut - removeH;

				float fw = (float) videoViewWidth / wCut;
				float fh = (float) videoViewHeight / hCut;

				tw = (int) (fw * mViewWidth);
				th = (int) (fh * mViewHeight);

				mRenderViewport.width = tw;
				mRenderViewport.height = th;

				// x moves the scaled frame left by the cut's left offset in scaled pixels.
				mRenderViewport.x = 0 - (int) (tw * ((float) xc / videoViewWidth));
				// y is counted from the bottom edge, as glViewport expects: it equals viewHeight -
				// th + yc * th / videoViewHeight, which puts the top of the cut at the top of the
				// view.
				mRenderViewport.y =
						0 - (int) (th - (float) yc / videoViewHeight * th - mViewHeight);
			} else {
				if (cha / ws > 1) {
					tw = mViewWidth;
					th = (int) (tw / cha);
				} else {
					th = mViewHeight;
					tw = (int) (th * cha);
				}

				mRenderViewport.width = tw + 1;
				mRenderViewport.height = th + 1;
				mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
				mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
			}
		}

		// The callback receives the final viewport on whichever thread called this method, which
		// may be the GL thread.
		if (null != mPlayerViewParamCallback) {
			mPlayerViewParamCallback.videoInViewWHGet(mRenderViewport.x, mRenderViewport.y, mRenderViewport.width,
					mRenderViewport.height);
		}

		Viewport returnVP = new Viewport();
		returnVP.x = mRenderViewport.x;
		returnVP.y = mRenderViewport.y;
		returnVP.width = mRenderViewport.width;
		returnVP.height = mRenderViewport.height;

		return returnVP;
	}

	//裁剪的时候需要用到一些控件参数
	private int xCut = 0;
	private int yCut = 0;
	private int wCut = 0;
	private int hCut = 0;
	private int videoViewWidth = 0;
	private int videoViewHeight = 0;
	/**
	 * Cut mode is used only when cmc is true and both wCut and hCut are positive; the cut values
	 * are in the same units as videoViewWidth and videoViewHeight.
	 */
	private boolean cmc = false;

	/**设置裁剪参数**/
	public void setCutModeInfo(int xCut2, int yCut2, int wCut2, int hCut2, int videoViewWidth2,
			int videoViewHeight2, boolean cutMo) {
		// New cut values affect only later calcViewRect calls, for example at the next surface
		// change, item switch or prepare, not the viewport already in use.
		xCut = xCut2;
		yCut = yCut2;
		wCut = wCut2;
		hCut = hCut2;
		videoViewWidth = videoViewWidth2;
		videoViewHeight = videoViewHeight2;
		cmc = cutMo;
	}

	/**
	 * Builds an IjkMediaPlayer and sets its options before openVideo gives it a data source. Type
	 * 4 forces hardware decoding with auto rotation on, while any other type reads those choices
	 * from Settings; both branches turn off start-on-prepared, so a prepared player waits for
	 * startPlay.
	 */
	public IMediaPlayer createPlayer(int videoType) {
		IjkMediaPlayer ijkMediaPlayer = null;
		if (videoType != 4) {
			ijkMediaPlayer = new IjkMediaPlayer();
			IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);

			if (mSettings.getUsingMediaCodec()) {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
				if (mSettings.getUsingMediaCodecAutoRotate()) {
					ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
				} else {
					ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
				}

				if (mSettings.getMediaCodecHandleResolutionChange()) {
					ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
				} else {
					ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
				}
			} else {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
			}

			if (mSettings.getUsingOpenSLES()) {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
			} else {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
			}

			String pixelFormat = mSettings.getPixelFormat();
			// An empty or null pixel format setting falls back to RV32 for the overlay format.
			if (TextUtils.isEmpty(pixelFormat)) {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
			} else {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", pixelFormat);
			}
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
			// 默认使用精确Seek
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render-wait-start", 1);
		} else {
			ijkMediaPlayer = new IjkMediaPlayer();
			IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);

			if (mSettings.getMediaCodecHandleResolutionChange()) {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
			} else {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
			}

			if (mSettings.getUsingOpenSLES()) {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
			} else {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
			}

			String pixelFormat = mSettings.getPixelFormat();
			if (TextUtils.isEmpty(pixelFormat)) {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
			} else {
				ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", pixelFormat);
			}
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render-wait-start", 1);
		}

		return ijkMediaPlayer;
	}

	/**
	 * Returns the duration in milliseconds read from the file's metadata, or -1 for a null path,
	 * missing metadata or any exception; the retriever is released in every case.
	 */
	public long getPlayTime(String filePath) {
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		try {
			if (filePath != null) {
				retr.setDataSource(filePath);
				String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (duration != null && duration.length() > 0) {
					return Long.parseLong(duration);
				}
			} else {
				return -1;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "MediaMetadataRetriever exception " + e);
			return -1;
		} finally {
			try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
		}
		return -1;
	}

	/**
	 * On the GL thread, sets the base alpha on every entry's renderer; values outside 0 to 1 are
	 * ignored for all entries.
	 */
	public synchronized void resetBaseAlpha(float alpha) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					for (PlayerCoreInfo pci : pcInfoList) {
						if (null == pci.getmFrameRenderer())
							continue;

						if (alpha < 0 || alpha > 1)
							continue;

						pci.getmFrameRenderer().setBaseAlpha(alpha);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * The stored flag flips between 0 and 1 on each call, whatever type is, and getlrex returns
	 * it.
	 */
	public synchronized void setlrex(final int videoId, final int type) {

		// Runs on the GL thread under mLockView and acts on every entry with this id that has a
		// renderer; entries without a renderer keep their flag unchanged.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					for (PlayerCoreInfo pci : pcInfoList) {
						if (null == pci.getmFrameRenderer())
							continue;

						if (pci.getmVideoId() != videoId)
							continue;

						pci.getmFrameRenderer().setlrex(type);

						pci.setmLrMirror(pci.getmLrMirror() == 0 ? 1 : 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * Same flow as setlrex for the vertical flip: each call flips the entry's stored flag between
	 * 0 and 1, and getudex reads it back.
	 */
	public synchronized void setudex(final int videoId) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					for (PlayerCoreInfo pci : pcInfoList) {
						if (null == pci.getmFrameRenderer())
							continue;

						if (pci.getmVideoId() != videoId)
							continue;

						pci.getmFrameRenderer().setudex();

						pci.setmUdMirror(pci.getmUdMirror() == 0 ? 1 : 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * Returns the stored flag of the first entry with this id, or 0 when none exists.
	 */
	public int getlrex(final int videoId) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId)
				return pci.getmLrMirror();
		}
		return 0;
	}

	public int getudex(final int videoId) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId)
				return pci.getmUdMirror();
		}
		return 0;
	}

	/**
	 * On the GL thread, the renderer returns its new rotation step, the viewport is recomputed for
	 * it with the entry's current fit mode, and the step is stored on the entry. Odd steps swap
	 * the aspect ratio in the viewport maths, and proMosaic treats steps 0 to 3 as quarter turns.
	 */
	public synchronized void setrotateex(final int videoId) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					for (PlayerCoreInfo pci : pcInfoList) {
						if (null == pci.getmFrameRenderer())
							continue;

						if (pci.getmVideoId() != videoId)
							continue;

						int rotate = pci.getmFrameRenderer().setrotateex();
						calcWHAdjust(pci.getmWhAdjust(), rotate, pci.getmVideoId(),
								pci.getmVideoWidth(), pci.getmVideoHeight());

						pci.setmRotate(rotate);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	public int getRotateEx(int videoId) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId)
				return pci.getmRotate();
		}
		return 0;
	}

	/**
	 * Toggles the fit mode: passing the mode already set returns to 0, and any other valid value
	 * replaces it. For example, mode 1 followed by 1 gives 0, and 1 followed by 2 gives 2. A value
	 * outside 0 to 2 ends the task without changes.
	 */
	public synchronized void setwhAdjustEx(final int videoId, final int value) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					for (PlayerCoreInfo pci : pcInfoList) {
						if (null == pci.getmFrameRenderer())
							continue;

						if (pci.getmVideoId() != videoId)
							continue;

						if (value != 0 && value != 1 && value != 2)
							return;

						int lastIndex = pci.getmWhAdjust();
						if (value == lastIndex) {
							calcWHAdjust(0, pci.getmRotate(), pci.getmVideoId(),
									pci.getmVideoWidth(), pci.getmVideoHeight());
							pci.setmWhAdjust(0);
						} else {
							calcWHAdjust(value, pci.getmRotate(), pci.getmVideoId(),
									pci.getmVideoWidth(), pci.getmVideoHeight());
							pci.setmWhAdjust(value);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	public int getwhAdjustEx(int videoId) {
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId)
				return pci.getmWhAdjust();
		}
		return 0;
	}

	/**
	 * Like calcViewRect but it writes mRenderViewport only when videoId is the current item. It
	 * adds no extra pixel in the default mode, has no cut mode, does not call the view callback
	 * and stores nothing on the entry.
	 */
	private void calcWHAdjust(int whAdjustType, int mrot, int videoId, int vWidth, int vHeight) {
		if (vHeight <= 0 || vWidth <= 0)
			return;
		float cha;
		if (mrot % 2 == 0)
			cha = (float) vWidth / (float) vHeight;
		else
			cha = (float) vHeight / (float) vWidth;

		int tw, th;
		float ws = (float) mViewWidth / (float) mViewHeight;
		if (whAdjustType == 1) {

			if (cha / ws > 1) {
				tw = (int) (cha * mViewHeight);
				th = mViewHeight;
				if (videoId == mVideoId) {
					mRenderViewport.width = tw;
					mRenderViewport.height = th;
					mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
					mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
				}
			} else {
				th = mViewHeight;
				tw = (int) (cha * mViewHeight);
				if (videoId == mVideoId) {
					mRenderViewport.width = tw;
					mRenderViewport.height = th;
					mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
					mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
				}
			}

		} else if (whAdjustType == 2) {
			if (cha / ws >= 1) {

				tw = mViewWidth;
				th = (int) (tw / cha);
				if (videoId == mVideoId) {
					mRenderViewport.width = tw;
					mRenderViewport.height = th;
					mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
					mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
				}
			} else {

				tw = mViewWidth;
				th = (int) (tw / cha);
				if (videoId == mVideoId) {
					mRenderViewport.width = tw;
					mRenderViewport.height = th;
					mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
					mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
				}
			}
		} else {
			if (cha / ws > 1) {
				tw = mViewWidth;
				th = (int) (tw / cha);

			} else {
				th = mViewHeight;
				tw = (int) (th * cha);

			}

			if (videoId == mVideoId) {
				mRenderViewport.width = tw;
				mRenderViewport.height = th;
				mRenderViewport.x = (mViewWidth - mRenderViewport.width) / 2;
				mRenderViewport.y = (mViewHeight - mRenderViewport.height) / 2;
			}
		}
	}

	/**
	 * Adds an overlay of layer videoId to the current renderer, or updates its progress. Ignored
	 * unless mediaId is the current item or -2, and ignored when videoId is itself the current
	 * item. gdIndex is kept as the current entry's gd index. If the index is the same, only the
	 * progress is updated. If it differs, the old filter is removed and a new one is added.
	 */
	public synchronized void setGuoduTex(int videoId, float x, float y,
			float w, float h,
			final int startframe, final int endframe, boolean resume, final int seekTime,
			int gdIndex, int mediaId, final int gdType) {

		// Overlays are added only while the requested media id is the current item or the wildcard
		// -2, and an entry can never be overlaid on itself.
		if (mediaId != mVideoId && mediaId != -2) {
			return;
		}

		if (videoId == mVideoId) {
			return;
		}

		int needDeleteId = -1;
		int existIndex = -1;
		int videoWidth = 0;
		int videoHeight = 0;
		// The current entry remembers which overlay index it shows: the same index means only
		// progress changes, and a new index records the old one for deletion and stores the new
		// one.
		for (PlayerCoreInfo fci : pcInfoList) {
			if (fci.getmVideoId() == mVideoId) {

				videoWidth = fci.getmVideoWidth();
				videoHeight = fci.getmVideoHeight();
				if (fci.getmGdIndex() == gdIndex) {
					existIndex = gdIndex;
				} else {
					needDeleteId = fci.getmGdIndex();
					fci.setmGdIndex(gdIndex);
				}
				break;
			}
		}

		// Copies into final locals so the GL-thread task below can capture them.
		final int fontId = needDeleteId;    //要删除的ID
		final int fontEx = existIndex;      //动画相同,仅仅进度不同
		final int fontVideoWidth = videoWidth;
		final int fontVideoHeight = videoHeight;

		int mediaType = -1;
		int tmpTexID = -1;
		for (PlayerCoreInfo fci : pcInfoList) {
			if (fci.getmVideoId() != videoId)
				continue;
			if (fci.getmInited() != 1)
				continue;

			mediaType = fci.getMediaType();

			// A video overlay source is started muted when resume is true and paused otherwise, so
			// its frames move or stay still under the transition.
			if (mediaType == 1) {
				tmpTexID = fci.getmVideoTextureID();

				if (resume) {
					fci.getmMediaPlayer().start();
					fci.getmMediaPlayer().setVolume(0, 0);
				} else
					fci.getmMediaPlayer().pause();
				// The overlay rectangle is replaced by where the source would sit if fitted into
				// the whole view, expressed as fractions of mRenderViewport. With a 1080x1920
				// view, a 1920x1080 source and a viewport of 1081x608 at (0, 656), it becomes x 0,
				// y 0, w 0.999 and h 0.998.
				if (mRenderViewport != null && mViewWidth > 0 && mViewHeight > 0) {
					float cha = (float) fci.getmVideoWidth() / (float) fci.getmVideoHeight();
					float ws = (float) mViewWidth / (float) mViewHeight;
					int currentShowX = 0;
					int currentShowY = 0;
					int currentShowW = 0;
					int currentShowH = 0;
					if (cha / ws > 1) {
						currentShowW = mViewWidth;// viewWindow's width
						currentShowH = (int) (mViewWidth / cha);// viewWindow's height
						currentShowX = (mViewWidth - currentShowW) / 2;// viewWindow's x
						currentShowY = (mViewHeight - currentShowH) / 2;// viewWindow's y
					} else {
						currentShowH = mViewHeight;// viewWindow's height
						currentShowW = (int) (cha * mViewHeight);// viewWindow's width
						currentShowX = (mViewWidth - currentShowW) / 2;// viewWindow's x
						currentShowY = (mViewHeight - currentShowH) / 2;// viewWindow's y
					}
					//计算全屏播放视频所在区域位置
					if (mRenderViewport.width > 0 && mRenderViewport.height > 0) {
						x = (float) ((currentShowX - mRenderViewport.x)) / mRenderViewport.width;
						y = (float) ((currentShowY - mRenderViewport.y)) / mRenderViewport.height;
						w = (float) currentShowW / mRenderViewport.width;
						h = (float) currentShowH / mRenderViewport.height;
					}
				}

			} else { //将进度百分比转换为seek时间
				// For an image source, seekTime is a percentage of a fixed 2000 ms span after the
				// entry's start, e.g. 50 gives start plus 1000 ms, capped at the entry's end.
				long tt = (long) (seekTime / 100.0f * 2000);
				long curSeekTime = fci.getmStart() + tt;
				if (curSeekTime > fci.getmEnd()) {
					curSeekTime = fci.getmEnd();
				}
				fci.setmCurtime(curSeekTime);

				tmpTexID = fci.getmVideoTextureID();
				if (mRenderViewport != null && mViewWidth > 0 && mViewHeight > 0) {

					float cha = (float) fci.getmVideoWidth() / (float) fci.getmVideoHeight();
					float ws = (float) mViewWidth / (float) mViewHeight;
					int currentShowX = 0;
					int currentShowY = 0;
					int currentShowW = 0;
					int currentShowH = 0;
					if (cha / ws > 1) {
						currentShowW = mViewWidth;// viewWindow's width
						currentShowH = (int) (mViewWidth / cha);// viewWindow's height
						currentShowX = (mViewWidth - currentShowW) / 2;// viewWindow's x
						currentShowY = (mViewHeight - currentShowH) / 2;// viewWindow's y
					} else {
						currentShowH = mViewHeight;// viewWindow's height
						currentShowW = (int) (cha * mViewHeight);// viewWindow's width
						currentShowX = (mViewWidth - currentShowW) / 2;// viewWindow's x
						currentShowY = (mViewHeight - currentShowH) / 2;// viewWindow's y
					}
					//计算全屏播放视频所在区域位置
					if (mRenderViewport.width > 0 && mRenderViewport.height > 0) {
						x = (float) ((currentShowX - mRenderViewport.x)) / mRenderViewport.width;
						y = (float) ((currentShowY - mRenderViewport.y)) / mRenderViewport.height;
						w = (float) currentShowW / mRenderViewport.width;
						h = (float) currentShowH / mRenderViewport.height;
					}
				}
			}
		}

		final int fTmpTexId = tmpTexID;
		final int fMediaType = mediaType;
		// Nothing is queued unless an inited source entry with a positive texture id was found.
		if (tmpTexID > 0 && mediaType >= 0) {
			final float tx = x;
			final float ty = y;
			final float tw = w;
			final float th = h;
			queueEvent(new Runnable() {
				@Override
				public void run() {

					try {
						// The source texture is added so onDrawFrame updates it every frame before
						// the current renderer samples it; this add happens before mLockView is
						// taken.
						needUpdateList.add(fTmpTexId);
						mLockView.lock();

						// The overlay the current entry showed before is removed from the current
						// renderer when its index is 1 or more.
						if (fontId >= 1 && mFrameRenderer != null) {
							mFrameRenderer.deteleFilterAtIndex(fontId);
						}

						// Same overlay index as before: only its progress changes. For type 2 the
						// base alpha also follows |seekTime - 50| / 50, e.g. seekTime 20 gives
						// 0.6, 50 gives 0 and 100 gives 1.
						if (fontEx >= 0) {
							if (mFrameRenderer != null) {
								mFrameRenderer.setGuoduProgress(fontEx, seekTime);
								if (gdType == 2) {
									float alpha = (seekTime - 50) / 50f;
									if (alpha < 0) {
										alpha = 0 - alpha;
									}
									if (alpha >= 0 && alpha <= 1) {
										mFrameRenderer.setBaseAlpha(alpha);
									}
								}
							}
						} else {
							//gdType
							//1.叠加
							//2.黑入
							//3.白入
							//4.GQIN
							//5.GQOUT
							//6.SHIFTRIGHT
							//7.SHIFTLEFT
							//8.SHIFTUP
							//9.SHIFTDOWN
							//10-13.STATIC SHIFT RIGHT/LEFT/UP/DOWN
							if (gdType == 1) {
								// Video sources use the plain effect name with a trailing 0; image
								// sources use the Pic variant without it. Types 4 to 13 also pass
								// the current entry's size.
								if (fMediaType == 1) {
									String str = "@adjust viewOverlay " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								} else {
									String str = "@adjust viewPicOverlay " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 2) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewBlackIn " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}

								}
								//图片层
								else {
									String str = "@adjust viewPicBlackIn " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 3) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewWhiteIn " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}

								}
								//图片层
								else {
									String str = "@adjust viewPicWhiteIn " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex;
									Log.i(LOG_TAG, "mFrameRenderer.glEffectAdjust heimu danru " + fTmpTexId + "," + mFrameRenderer + "," + seekTime);
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 4) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayGQIn " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
								//图片层
								else {
									String str = "@adjust viewPicOverlayGQIn " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 5) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayGQOut " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
								//图片层
								else {
									String str = "@adjust viewPicOverlayGQOut " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 6) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayShiftRight " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
								//图片层
								else {
									String str = "@adjust viewPicOverlayShiftRight " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 7) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayShiftLeft " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									Log.i(LOG_TAG, "mFrameRenderer.glEffectAdjust  " + str);
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayShiftLeft " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 8) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayShiftUp " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayShiftUp " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 9) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayShiftDown " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayShiftDown " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 10) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayStaticShiftRight " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayStaticShiftRight " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 11) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayStaticShiftLeft " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayStaticShiftLeft " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 12) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayStaticShiftUp " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayStaticShiftUp " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							} else if (gdType == 13) {
								//视频层
								if (fMediaType == 1) {
									String str = "@adjust viewOverlayStaticShiftDown " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight + " 0";
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}

								//图片层
								else {
									String str = "@adjust viewPicOverlayStaticShiftDown " + fTmpTexId + " " + tx + " " + ty + " " + tw + " " + th + " "
											+ startframe + " " + endframe + " " + seekTime + " " + gdIndex + " " + fontVideoWidth + " " + fontVideoHeight;
									if (mFrameRenderer != null) {
										mFrameRenderer.glEffectAdjust(str);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mLockView.unlock();
					}
				}
			});
		}
	}

	/**
	 * Clears the overlay index stored on the first entry with this id and removes that overlay
	 * from the current renderer when the index is above 0.
	 */
	private void clearGuoDuProgress(int videoId) {
		int gdIndex = -1;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				gdIndex = pci.getmGdIndex();
				pci.setmGdIndex(-1);
				break;
			}
		}

		if (gdIndex > 0) {
			if (mFrameRenderer != null) {
				mFrameRenderer.deteleFilterAtIndex(gdIndex);
			}
		}
	}

	/**
	 * Empties the overlay source list and, for each entry, clears its stored overlay index and
	 * removes that overlay from the entry's own renderer; assertPlayerByid calls this before
	 * switching items.
	 */
	public void clearUpdateList() {
		mLockView.lock();

		if (needUpdateList != null) {
			needUpdateList.clear();

			for (PlayerCoreInfo pci : pcInfoList) {
				int gdIndex = pci.getmGdIndex();
				pci.setmGdIndex(-1);
				if (gdIndex > 0) {
					if (pci.getmFrameRenderer() != null) {
						pci.getmFrameRenderer().deteleFilterAtIndex(gdIndex);
					}
				}
			}
		}

		mLockView.unlock();
	}

	/**
	 * Texture ids of overlay source entries that onDrawFrame updates each frame; only setGuoduTex
	 * adds to it and only clearUpdateList empties it.
	 */
	private List<Integer> needUpdateList = new ArrayList<Integer>();

	/**
	 * Runs on the GL thread. A non-negative id changes one entry; a negative id changes every
	 * entry with a renderer and records the value as brightness_all. The first call adds a
	 * brightness filter and stores 30001 as its id on the entry, and later calls update that
	 * filter through the stored id.
	 */
	public void brightnessAdjust(final int videoId, final int brightNess) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;
					if (videoId >= 0) {
						for (PlayerCoreInfo pci : pcInfoList) {
							if (pci.getmVideoId() == videoId) {
								dFilter = pci.getmFrameRenderer();
								curPci = pci;
								break;
							}
						}

						// The entry is looked up before the lock is taken; returning inside the
						// try still reaches the unlock in finally.
						mLockView.lock();
						if (null == dFilter || curPci == null)
							return;
						int brightNessCur = brightNess;
						if (brightNessCur < 0) {
							brightNessCur = 0;
						} else if (brightNessCur > 100) {
							brightNessCur = 100;
						}
						// Maps 0 to 100 onto -1 to 1, e.g. 75 gives 0.5 and 50 gives 0.
						float VP = (brightNessCur / 100.0f - 0.5f) * 2.0f;
						String str = "@adjust brightness " + VP;

						if (curPci.getmBrightNessId() > 0) {
							dFilter.brightNessAdjust(curPci.getmBrightNessId(), VP);
							curPci.setmBrightNess(brightNessCur);
							return;
						}

						if (dFilter.glEffectAdjust(str)) {
							Log.i(LOG_TAG, "setmBrightNess " + brightNessCur);
							curPci.setmBrightNess(brightNessCur);
							curPci.setmBrightNessId(30001);
						}
					} else {
						mLockView.lock();
						for (PlayerCoreInfo pci : pcInfoList) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;

							if (null == dFilter || curPci == null)
								continue;
							int brightNessCur = brightNess;
							if (brightNessCur < 0) {
								brightNessCur = 0;
							} else if (brightNessCur > 100) {
								brightNessCur = 100;
							}
							float VP = (brightNessCur / 100.0f - 0.5f) * 2.0f;
							String str = "@adjust brightness " + VP;

							if (curPci.getmBrightNessId() > 0) {
								dFilter.brightNessAdjust(curPci.getmBrightNessId(), VP);
								curPci.setmBrightNess(brightNessCur);
								brightness_all = brightNessCur;
								continue;
							}

							if (dFilter.glEffectAdjust(str)) {
								Log.i(LOG_TAG, "setmBrightNess " + brightNessCur);
								curPci.setmBrightNess(brightNessCur);
								curPci.setmBrightNessId(30001);
								brightness_all = brightNessCur;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * A negative id returns the all-entries value, and an unknown id returns the neutral 50.
	 */
	public int getBrightNessById(int videoId) {
		if (videoId < 0)
			return brightness_all;
		int ret = 50;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				ret = pci.getmBrightNess();
				break;
			}
		}
		return ret;
	}

	/**
	 * Same flow as brightnessAdjust for contrast, with filter id 30002 and contrast_all.
	 */
	public void contrastAdjust(final int videoId, final int contrast) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;
					if (videoId >= 0) {
						for (PlayerCoreInfo pci : pcInfoList) {
							if (pci.getmVideoId() == videoId) {
								dFilter = pci.getmFrameRenderer();
								curPci = pci;
								break;
							}
						}

						mLockView.lock();
						if (null == dFilter || curPci == null)
							return;
						int contrastCur = contrast;
						if (contrastCur < 0) {
							contrastCur = 0;
						} else if (contrastCur > 100) {
							contrastCur = 100;
						}
						// Maps 0 to 100 onto 0.5 to 1.5, so the neutral 50 gives 1.0.
						float VP = (contrastCur / 100.0f) + 0.5f;
						String str = "@adjust contrast " + VP;

						if (curPci.getmContrastId() > 0) {
							dFilter.contrastAdjust(curPci.getmContrastId(), VP);
							curPci.setmContrast(contrastCur);
							return;
						}

						if (dFilter.glEffectAdjust(str)) {
							curPci.setmContrast(contrastCur);
							curPci.setmContrastId(30002);
						}
					} else {
						mLockView.lock();
						for (PlayerCoreInfo pci : pcInfoList) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;

							if (null == dFilter || curPci == null)
								continue;
							int contrastCur = contrast;
							if (contrastCur < 0) {
								contrastCur = 0;
							} else if (contrastCur > 100) {
								contrastCur = 100;
							}
							float VP = (contrastCur / 100.0f) + 0.5f;
							String str = "@adjust contrast " + VP;

							if (curPci.getmContrastId() > 0) {
								dFilter.contrastAdjust(curPci.getmContrastId(), VP);
								curPci.setmContrast(contrastCur);
								contrast_all = contrastCur;
								continue;
							}

							if (dFilter.glEffectAdjust(str)) {
								curPci.setmContrast(contrastCur);
								curPci.setmContrastId(30002);
								contrast_all = contrastCur;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	public int getContrastById(int videoId) {

		if (videoId < 0)
			return contrast_all;
		int ret = 50;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				ret = pci.getmContrast();
				break;
			}
		}
		return ret;
	}

	/**
	 * Same flow as brightnessAdjust for saturation, with filter id 30003 and saturation_all.
	 */
	public void saturationAdjust(final int videoId, final int saturation) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;
					if (videoId >= 0) {
						for (PlayerCoreInfo pci : pcInfoList) {
							if (pci.getmVideoId() == videoId) {
								dFilter = pci.getmFrameRenderer();
								curPci = pci;
								break;
							}
						}

						mLockView.lock();
						if (null == dFilter || curPci == null)
							return;
						int saturationCur = saturation;
						if (saturationCur < 0) {
							saturationCur = 0;
						} else if (saturationCur > 100) {
							saturationCur = 100;
						}
						// Same mapping as contrast: 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5.
						float VP = (saturationCur / 100.0f) + 0.5f;
						String str = "@adjust saturation " + VP;

						if (curPci.getmSaturationId() > 0) {
							dFilter.saturationAdjust(curPci.getmSaturationId(), VP);
							curPci.setmSaturation(saturationCur);
							return;
						}

						if (dFilter.glEffectAdjust(str)) {
							Log.i(LOG_TAG, "saturationAdjust " + VP);
							curPci.setmSaturation(saturationCur);
							curPci.setmSaturationId(30003);
						}
					} else {
						mLockView.lock();
						for (PlayerCoreInfo pci : pcInfoList) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;

							if (null == dFilter || curPci == null)
								continue;
							int saturationCur = saturation;
							if (saturationCur < 0) {
								saturationCur = 0;
							} else if (saturationCur > 100) {
								saturationCur = 100;
							}
							float VP = (saturationCur / 100.0f) + 0.5f;
							String str = "@adjust saturation " + VP;

							if (curPci.getmSaturationId() > 0) {
								dFilter.saturationAdjust(curPci.getmSaturationId(), VP);
								curPci.setmSaturation(saturationCur);
								saturation_all = saturationCur;
								continue;
							}

							if (dFilter.glEffectAdjust(str)) {
								Log.i(LOG_TAG, "saturationAdjust " + VP);
								curPci.setmSaturation(saturationCur);
								curPci.setmSaturationId(30003);
								saturation_all = saturationCur;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	public int getSaturationById(int videoId) {
		if (videoId < 0)
			return saturation_all;
		int ret = 50;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				ret = pci.getmSaturation();
				break;
			}
		}
		return ret;
	}

	/**
	 * Same flow as brightnessAdjust for white balance, with filter id 30004 and temperature_all.
	 */
	public void temperatureAdjust(final int videoId, final int temperature) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;
					if (videoId >= 0) {
						for (PlayerCoreInfo pci : pcInfoList) {
							if (pci.getmVideoId() == videoId) {
								dFilter = pci.getmFrameRenderer();
								curPci = pci;
								break;
							}
						}

						mLockView.lock();
						if (null == dFilter || curPci == null)
							return;
						int temperatureCur = temperature;
						if (temperatureCur < 0) {
							temperatureCur = 0;
						} else if (temperatureCur > 100) {
							temperatureCur = 100;
						}
						// Maps 0 to 100 onto -0.25 to 0.25, e.g. 100 gives 0.25; the second value
						// in the filter text is fixed at 1.0.
						float VP = (temperatureCur / 100.0f - 0.5f) / 2;
						String str = "@adjust whitebalance " + VP + " " + 1.0;

						if (curPci.getmTemperatureID() > 0) {
							dFilter.temperatureAdjust(curPci.getmTemperatureID(), VP);
							curPci.setmTemperature(temperatureCur);
							return;
						}

						if (dFilter.glEffectAdjust(str)) {
							Log.i(LOG_TAG, "temperatureAdjust " + VP);
							curPci.setmTemperature(temperatureCur);
							curPci.setmTemperatureID(30004);
						}
					} else {
						mLockView.lock();
						for (PlayerCoreInfo pci : pcInfoList) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;

							if (null == dFilter || curPci == null)
								continue;
							int temperatureCur = temperature;
							if (temperatureCur < 0) {
								temperatureCur = 0;
							} else if (temperatureCur > 100) {
								temperatureCur = 100;
							}
							float VP = (temperatureCur / 100.0f - 0.5f) / 2;
							String str = "@adjust whitebalance " + VP + " " + 1.0;
							Log.i(LOG_TAG, "temperatureAdjust " + VP);
							if (curPci.getmTemperatureID() > 0) {
								dFilter.temperatureAdjust(curPci.getmTemperatureID(), VP);
								curPci.setmTemperature(temperatureCur);
								temperature_all = temperatureCur;
								continue;
							}

							if (dFilter.glEffectAdjust(str)) {
								curPci.setmTemperature(temperatureCur);
								curPci.setmTemperatureID(30004);
								temperature_all = temperatureCur;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	public int getTemperatureById(int videoId) {

		if (videoId < 0)
			return temperature_all;
		int ret = 50;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				ret = pci.getmTemperature();
				break;
			}
		}
		return ret;
	}

	/**
	 * Same flow as brightnessAdjust for hue, with filter id 30005 and hue_all.
	 */
	public void hueAdjust(final int videoId, final int hue) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;
					if (videoId >= 0) {
						for (PlayerCoreInfo pci : pcInfoList) {
							if (pci.getmVideoId() == videoId) {
								dFilter = pci.getmFrameRenderer();
								curPci = pci;
								break;
							}
						}

						mLockView.lock();
						if (null == dFilter || curPci == null)
							return;
						int hueCur = hue;
						if (hueCur < 0) {
							hueCur = 0;
						} else if (hueCur > 100) {
							hueCur = 100;
						}
						// Maps 0 to 100 onto about -pi to pi, e.g. 75 gives about 1.57.
						float VP = (hueCur / 100.0f - 0.5f) * 2f * 3.1415f;
						String str = "@adjust hue " + VP;

						if (curPci.getmHueId() > 0) {
							dFilter.hueAdjust(curPci.getmHueId(), VP);
							curPci.setmHue(hueCur);
							return;
						}

						if (dFilter.glEffectAdjust(str)) {
							Log.i(LOG_TAG, "hueAdjust " + VP);
							curPci.setmHue(hueCur);
							curPci.setmHueId(30005);
						}
					} else {
						mLockView.lock();
						for (PlayerCoreInfo pci : pcInfoList) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;

							if (null == dFilter || curPci == null)
								continue;
							int hueCur = hue;
							if (hueCur < 0) {
								hueCur = 0;
							} else if (hueCur > 100) {
								hueCur = 100;
							}
							float VP = (hueCur / 100.0f - 0.5f) * 2 * 3.1415f;
							String str = "@adjust hue " + VP;

							if (curPci.getmHueId() > 0) {
								dFilter.hueAdjust(curPci.getmHueId(), VP);
								curPci.setmHue(hueCur);
								hue_all = hueCur;
								continue;
							}

							if (dFilter.glEffectAdjust(str)) {
								Log.i(LOG_TAG, "hueAdjust " + VP);
								curPci.setmHue(hueCur);
								curPci.setmHueId(30005);
								hue_all = hueCur;
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	public int getHueById(int videoId) {
		if (videoId < 0)
			return hue_all;
		int ret = 50;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				ret = pci.getmHue();
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns -1 for a negative id or an unknown entry, otherwise the filter index stored by
	 * setFilterByIndex.
	 */
	public int getFilterType(int videoId) {
		int type = -1;
		if (videoId < 0)
			return type;
		for (PlayerCoreInfo pci : pcInfoList) {
			if (pci.getmVideoId() == videoId) {
				type = pci.getFilterType();
				break;
			}
		}

		return type;
	}

	/**
	 * On the GL thread, applies the preset filter string at effectIndex to the entry's renderer
	 * and records the index only if the renderer accepts it. Indexes 0 to 4 match the five strings
	 * in EFFECT_CONFIGS_NEW; index 3 is the lut entry that shares a source line with index 4.
	 */
	public void setFilterByIndex(final int videoId, final int effectIndex) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;

					mLockView.lock();

					if (videoId < 0 || effectIndex < 0 || effectIndex > 4)
						return;

					for (PlayerCoreInfo pci : pcInfoList) {
						if (pci.getmVideoId() == videoId) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;
							break;
						}
					}
					if (null == dFilter || curPci == null)
						return;

					if (dFilter.glEffectAdjust(EFFECT_CONFIGS_NEW[effectIndex])) {
						curPci.setFilterType(effectIndex);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * effectIndex is passed straight to the renderer as a filter position; the stored filter type
	 * is cleared only when the deletion succeeds, and a redraw is requested either way.
	 */
	public void deleteFilterByIndex(final int videoId, final int effectIndex) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					DSFrameRender dFilter = null;
					PlayerCoreInfo curPci = null;

					mLockView.lock();

					if (videoId < 0)
						return;

					for (PlayerCoreInfo pci : pcInfoList) {
						if (pci.getmVideoId() == videoId) {
							dFilter = pci.getmFrameRenderer();
							curPci = pci;
							break;
						}
					}
					if (null == dFilter || curPci == null) {
						return;
					}

					boolean ret = dFilter.deteleFilterAtIndex(effectIndex);
					requestRender();
					if (ret) {
						curPci.setFilterType(-1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * Acts on the current renderer without storing anything. An index from 0 to 4 applies that
	 * preset, and a negative index restores the current entry's stored preset or, when none is
	 * stored, deletes at index -2. An index above 4 is ignored.
	 */
	public void setFilterFromMl(final int effectIndex) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					if (effectIndex > 4)
						return;

					PlayerCoreInfo curPci = null;
					for (PlayerCoreInfo pci : pcInfoList) {
						if (pci.getmVideoId() == mVideoId) {
							pci.getmFrameRenderer();
							curPci = pci;
							break;
						}
					}

					if (null == mFrameRenderer) {
						return;
					}

					if (effectIndex >= 0) {
						mFrameRenderer.glEffectAdjust(EFFECT_CONFIGS_NEW[effectIndex]);
					} else {
						if (null == curPci) {
							return;
						} else {
							if (curPci.getFilterType() < 0) {
								mFrameRenderer.deteleFilterAtIndex(-2);
								requestRender();
								return;
							}
							if (curPci.getFilterType() > 4) {
								return;
							}
							mFrameRenderer.glEffectAdjust(EFFECT_CONFIGS_NEW[curPci.getFilterType()]);
							requestRender();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * Remembers the last grain filter added so repeated calls with the same type and index do
	 * nothing; any change of the current renderer resets these to -1 so the filter is added again.
	 */
	private int lastGrainType = -1;
	private int lastGrainIndex = -1;

	/**
	 * On the GL thread with the current renderer: types other than 0 and 1 are ignored, show false
	 * removes the filter at rIndex, and a changed type or index replaces whatever sits at rIndex
	 * with a sharpen filter for type 0 or a random blur filter for type 1.
	 */
	public void setGrainFromMl(final boolean show, final int type, final int rIndex) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					mLockView.lock();

					if (type != 0 && type != 1) {
						return;
					}

					if (mFrameRenderer == null) {
						lastGrainType = -1;
						lastGrainIndex = -1;
						return;
					}

					if (!show) {
						mFrameRenderer.deteleFilterAtIndex(rIndex);

						lastGrainType = -1;
						lastGrainIndex = -1;
						return;
					}

					if (lastGrainIndex != rIndex || lastGrainType != type) {

						if (type == 0) {

							mFrameRenderer.deteleFilterAtIndex(rIndex);

							String str = "@blur sharpen 9.0 " + rIndex;
							mFrameRenderer.glEffectAdjust(str);
						} else if (type == 1) {
							mFrameRenderer.deteleFilterAtIndex(rIndex);
							String str = "@blur random 3.5 2.0 " + rIndex;
							mFrameRenderer.glEffectAdjust(str);
						}

						lastGrainType = type;
						lastGrainIndex = rIndex;
						Log.i(LOG_TAG, "setGrainFromMl " + lastGrainType + "," + lastGrainIndex);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * Converts a rectangle in view pixels into fractions of the current viewport, turned by the
	 * current entry's rotation step, and adds a mosaic or moves one on every entry's renderer. It
	 * is called with mLockView held.
	 */
	private void proMosaic(float x, float y, float w, float h, int index, RelativeLayout.LayoutParams pLayoutParam, boolean isMosaic) {
		int rotate = getRotateEx(mVideoId);
		getwhAdjustEx(mVideoId);

		float dy = 0;
		float dx = 0;

		//长宽调整
		if (pLayoutParam.width < pLayoutParam.height) {
			dx = (pLayoutParam.height - pLayoutParam.width) / 2;
			dy = 0;
		} else {
			dx = 0;
			dy = (pLayoutParam.width - pLayoutParam.height) / 2;
		}

		float ty = y;
		float tx = x;
		//位置调整
		ty = ty - dy;
		tx = tx - dx;

		tx = tx - mRenderViewport.x;
		ty = ty - mRenderViewport.y;

		float _w = w / mRenderViewport.width;
		float _h = h / mRenderViewport.height;
		float _x = tx / mRenderViewport.width;
		float _y = ty / mRenderViewport.height;
		float px = _x;
		float py = _y;
		float pw = _w;
		float ph = _h;
		// 按旋转角度换算归一化区域
		switch (rotate) {
			// Step 1 turns the fractions a quarter turn and swaps width and height. Step 2 mirrors
			// both axes, and step 3 swaps width and height with px reducing to _y.
			case 1:
				px = 1 - _y - _h;
				py = _x;
				pw = _h;
				ph = _w;
				break;
			case 2:
				px = 1 - _x - _w;
				py = 1 - _y - _h;
				break;
			case 3:
				px = 1 - (1 - (_y + _h)) - _h;
				py = 1 - _x - _w;
				pw = _h;
				ph = _w;
				break;
			case 0:
			default:
				break;
		}

		x = px;
		y = py;
		w = pw;
		h = ph;

		// A mosaic is added only where the rectangle at least partly overlaps the frame, with x
		// and y between -1 and 1 and the far edges between 0 and 2.
		if (isMosaic) {
			for (PlayerCoreInfo pci : pcInfoList) {
				DSFrameRender fRend = pci.getmFrameRenderer();

				String str = "@adjust genMosaic " + x + " " + y + " " + w + " " + h + " " + index;

				if (fRend != null && x > -1.0f && y > -1.0f && (x + w) > 0.0f && (x + w) < 2.0f
						&& (y + h) < 2.0f && x < 1.0f && (y + h) > 0.0f
						&& y < 1.0f) {
					fRend.glEffectAdjust(str);
					requestRender();
				}
			}
		} else {
			for (PlayerCoreInfo pci : pcInfoList) {

				DSFrameRender fRend = pci.getmFrameRenderer();
				// A move accepts wider limits, from -2 to 1 for the near edge and 0 to 3 for the
				// far edge, and a redraw is requested for each entry whether or not it moved.
				if (fRend != null && x > -2.0f && y > -2.0f && (x + w) > 0.0f && (x + w) < 3f && (y + h) < 3f
						&& x < 1f && (y + h) > 0.0f && y < 1f)
					fRend.rectMove(index, x, y, w, h);
				requestRender();
			}

		}
	}

	/**
	 * Posted to the GL thread. It needs the layout params to be RelativeLayout.LayoutParams with a
	 * positive width and height and a non-empty viewport before proMosaic adds the mosaic.
	 */
	public synchronized void genMosaic(float x, float y, final float w, final float h,
			final int index) {
		queueEvent(new Runnable() {
			@Override
			public void run() {

				try {
					mLockView.lock();

					// The cast fails with an exception for any other layout type, which the catch
					// logs.
					RelativeLayout.LayoutParams pLayoutParam =
							(RelativeLayout.LayoutParams) getLayoutParams();

					if (pLayoutParam.width <= 0 || pLayoutParam.height <= 0 ) {
						Log.e(LOG_TAG,"genMosaic  LayoutParams    宽高不正常");
						return;
					}

					if (mRenderViewport.width <= 0 || mRenderViewport.height <= 0) {
						Log.e(LOG_TAG,"genMosaic  mRenderViewport 宽高不正常");
						return;
					}

					proMosaic(x, y, w, h, index, pLayoutParam, true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLockView.unlock();
				}
			}
		});
	}

	/**
	 * Like genMosaic but it moves the rectangle at index. A negative index or a missing current
	 * renderer does nothing, and every early return unlocks by hand because there is no finally
	 * block here.
	 */
	public void rectMove(final int index, float x, float y, final float w, final float h) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (index < 0)
					return;

				mLockView.lock();

				if (mFrameRenderer != null) {
					RelativeLayout.LayoutParams pLayoutParam =
							(RelativeLayout.LayoutParams) getLayoutParams();

					if (pLayoutParam.width <= 0 || pLayoutParam.height <= 0) {
						Log.e(LOG_TAG,"rectMove  LayoutParams    宽高不正常");
						mLockView.unlock();
						return;
					}

					if (mRenderViewport.width <= 0 || mRenderViewport.height <= 0) {
						Log.e(LOG_TAG,"rectMove  mRenderViewport 宽高不正常");
						mLockView.unlock();
						return;
					}

					proMosaic(x, y, w, h, index, pLayoutParam, false);
				} else {
					Log.e(LOG_TAG, "rectMove after release!!");
				}

				mLockView.unlock();
			}
		});
	}

	/**
	 * On the GL thread, sets the show state for this effect index on every entry's renderer
	 * without taking mLockView; negative indexes are ignored.
	 */
	public void setShowStatus(final int index, final boolean show) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (index < 0)
					return;
				for (PlayerCoreInfo pci : pcInfoList) {
					DSFrameRender fRend = pci.getmFrameRenderer();
					if (fRend != null) {
						fRend.setEffectShowStatus(index, show);
					}
				}

			}
		});

	}

	/**
	 * Same pattern as setShowStatus for the shape type of the effect at index.
	 */
	public void setShapeType(final int index, final int type) {
		queueEvent(new Runnable() {
			@Override
			public void run() {

				if (index < 0)
					return;
				for (PlayerCoreInfo pci : pcInfoList) {
					DSFrameRender fRend = pci.getmFrameRenderer();
					if (fRend != null) {
						fRend.setShapeType(index, type);
					}
				}

			}
		});

	}

	/**
	 * Same pattern as setShowStatus for the inner type of the effect at index.
	 */
	public void setInnerType(final int index, final int type) {
		queueEvent(new Runnable() {
			@Override
			public void run() {

				if (index < 0)
					return;
				for (PlayerCoreInfo pci : pcInfoList) {
					DSFrameRender fRend = pci.getmFrameRenderer();
					if (fRend != null) {
						fRend.setInnerType(index, type);
					}
				}
			}
		});
	}

	/**
	 * playPrepared is called by openImage on the GL thread and by onPrepared on a player thread,
	 * with the displayed width and height.
	 */
	public interface PlayPreparedCallback {
		void playPrepared(VPGLSurfaceView player, int width, int height, int videoId);

		void renderPrepareOk(VPGLSurfaceView player, int width, int height);
	}

	/**
	 * openImage calls loadImage with the entry's path; returning null leaves the image entry
	 * unopened.
	 */
	public interface LoadImageCallback {
		Bitmap loadImage(String filename);

		Bitmap loadAssertImage(String filename);
	}

	/**
	 * playComplete gets a null player when the image clock reaches its end; playFailed's result is
	 * returned from the player's error listener.
	 */
	public interface PlayCompletionCallback {
		void playComplete(IMediaPlayer player);

		boolean playFailed(IMediaPlayer mp, int what, int extra);
	}

	/**
	 * videoInViewWHGet receives the viewport computed by calcViewRect.
	 */
	public interface PlayerViewParamCallback {
		void playerViewWHGet(int viewWidth, int viewHeight);

		void videoInViewWHGet(int viewX, int viewY, int videoWidth, int viewHeight);
	}

	public int getBrightness_all() {
		return brightness_all;
	}

	/**
	 * These setters change only the stored value reported for negative ids; they do not update any
	 * renderer.
	 */
	public void setBrightness_all(int brightness_all) {
		this.brightness_all = brightness_all;
	}

	public int getContrast_all() {
		return contrast_all;
	}

	public void setContrast_all(int contrast_all) {
		this.contrast_all = contrast_all;
	}

	public int getSaturation_all() {
		return saturation_all;
	}

	public void setSaturation_all(int saturation_all) {
		this.saturation_all = saturation_all;
	}

	public int getTemperature_all() {
		return temperature_all;
	}

	public void setTemperature_all(int temperature_all) {
		this.temperature_all = temperature_all;
	}

	public int getHue_all() {
		return hue_all;
	}

	public void setHue_all(int hue_all) {
		this.hue_all = hue_all;
	}
}
