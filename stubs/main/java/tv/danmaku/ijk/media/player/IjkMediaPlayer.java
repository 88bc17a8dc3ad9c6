/*
 * Stand-in for the maker's fork of ijkplayer (tv.danmaku.ijk.media.player), standing in for the
 * device's decoder: it prepares from the file's real size, duration and rotation as the platform's
 * MediaMetadataRetriever reports them, keeps a clock (SystemClock.uptimeMillis) for start, pause,
 * seek and speed within the time window set by setTimeGop, and reports prepared, completion and
 * errors on the looper of the creating thread (the main looper when it has none), as the real one
 * does. No frames are decoded.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static int sLogLevel = 0;
    private static volatile boolean sSeekFlag = false;

    private final Handler mEventHandler;
    private final Map<String, Object> mOptions = new HashMap<>();
    private int mVideoId = -1;
    private String mPath;
    private Surface mSurface;
    private boolean mPrepared = false;
    private boolean mPlaying = false;
    private long mDuration = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mRot = 0;
    private long mGopStart = 0;
    private long mGopEnd = -1;
    private float mSpeed = 1.0f;
    private float mVolume = 1.0f;
    /** 播放位置: mPosition 加上自 mStartUptime 起按速度走过的时间 */
    private long mPosition = 0;
    private long mStartUptime = 0;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            synchronized (IjkMediaPlayer.this) {
                mPosition = endMs();
                mPlaying = false;
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mEventHandler = new Handler(looper);
    }

    /**
     * Only stores the level, which nothing here reads, unlike ijkplayer, where this call sets the
     * native library's log level.
     */
    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    /** The fork's seek flag: set before a user seek, cleared before playing on. */
    public static void setSeekFlag(boolean seeking) {
        sSeekFlag = seeking;
    }

    /**
     * Options are only kept in a map and never change playback, unlike ijkplayer, where options
     * set before preparing configure the native player.
     */
    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    @Override
    public void setVideoId(int videoId) {
        mVideoId = videoId;
    }

    @Override
    public int getVideoId() {
        return mVideoId;
    }

    @Override
    public synchronized void setTimeGop(int startMs, int endMs) {
        long pos = getCurrentPosition();
        if (startMs >= 0) {
            mGopStart = startMs;
        }
        if (endMs >= 0) {
            mGopEnd = endMs;
        }
        moveTo(pos);
    }

    @Override
    public int getRot() {
        return mRot;
    }

    @Override
    public synchronized void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        long pos = getCurrentPosition();
        mSpeed = speed;
        moveTo(pos);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        String scheme = uri.getScheme();
        mPath = (scheme == null || "file".equals(scheme)) ? uri.getPath() : uri.toString();
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void prepareAsync() {
        // The file is read on the event looper's own thread, which this call blocks, unlike
        // ijkplayer, which prepares on its native threads and only reports on that looper.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!readMedia()) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                synchronized (IjkMediaPlayer.this) {
                    mPrepared = true;
                    mPosition = mGopStart;
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (mOnInfoListener != null && mRot != 0) {
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_ROTATION_CHANGED, mRot);
                }
            }
        });
    }

    /** 读取文件的真实时长、尺寸与旋转角度 */
    private boolean readMedia() {
        if (mPath == null) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mPath);
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (dur == null) {
                return false;
            }
            mDuration = Long.parseLong(dur);
            mWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mRot = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private long endMs() {
        return mGopEnd > 0 ? Math.min(mGopEnd, mDuration) : mDuration;
    }

    /** Sets the position, clamped to the window, and reschedules the completion if playing. */
    private synchronized void moveTo(long pos) {
        mPosition = Math.max(mGopStart, Math.min(pos, endMs()));
        mStartUptime = SystemClock.uptimeMillis();
        mEventHandler.removeCallbacks(mCompletion);
        if (mPlaying) {
            mEventHandler.postAtTime(mCompletion, mStartUptime + (long) ((endMs() - mPosition) / mSpeed));
        }
    }

    @Override
    public synchronized void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        long pos = mPosition >= endMs() ? mGopStart : mPosition;
        mPlaying = true;
        moveTo(pos);
    }

    @Override
    public synchronized void pause() {
        if (!mPlaying) {
            return;
        }
        long pos = getCurrentPosition();
        mPlaying = false;
        moveTo(pos);
    }

    @Override
    public synchronized void seekTo(long msec) {
        if (mPrepared) {
            moveTo(msec);
        }
    }

    @Override
    public synchronized void reset() {
        mEventHandler.removeCallbacksAndMessages(null);
        mPrepared = false;
        mPlaying = false;
        mPath = null;
        mPosition = 0;
        mGopStart = 0;
        mGopEnd = -1;
    }

    @Override
    public synchronized void release() {
        reset();
        mSurface = null;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        long pos = mPosition + (long) ((SystemClock.uptimeMillis() - mStartUptime) * mSpeed);
        return Math.min(pos, endMs());
    }

    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Keeps only the louder channel and plays no sound, unlike ijkplayer, which passes both
        // channels' volumes to the native player.
        mVolume = Math.max(leftVolume, rightVolume);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
