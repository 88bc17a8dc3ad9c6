/*
 * Wraps one MediaPlayer that is built off the caller's thread. Each play() queues initAudio on
 * this object's single-thread executor, which releases any earlier player and prepares a new one
 * asynchronously from an asset or a path. Player callbacks mark the status PREPARED, start
 * playback when asked, and set beComplete on completion or error, which getCurTime reads. Control
 * methods are synchronized on the instance and do nothing while no player exists. getPlayTime
 * reads a file's duration on its own, without touching the player.
 */
package com.media.watermarker.bean;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps one MediaPlayer. Creation runs on a single-thread executor, so play() requests run one
 * after another in the order they arrive; the player calls share its lock, so none meets a player
 * being released or replaced.
 */
public class AudioPlayerHandler {

    /**
     * Null until a queued initPlayer creates it, and null again after release().
     */
    private MediaPlayer mMediaPlayer;
    private Uri mUri;
    private Context mContext;
    private final ExecutorService mExeHanlder;
    private int audioId;
    /**
     * Read by onPrepared, so the value from the latest play() call when preparation ends decides
     * whether playback starts.
     */
    private boolean preparedStart;
    /**
     * Last level passed to setVolume, restored by resumeVolume after quietVolume, and reset to 1
     * on every prepare.
     */
    private float mVolume;
    /**
     * Set on completion or error; pause, pauseForce, seekTo and onPrepared clear it.
     */
    private boolean beComplete;
    private Lock mLockPlayer;
    private long mDur;
    private long mStart;
    private long mEnd;
    private String path;
    /**
     * In this class it only moves through INITIALED, PREPARING and PREPARED.
     */
    private playerStatus mPlayerStatus;
    /**
     * Used to open assets; initPlayer returns early while this is still null, before the first
     * play().
     */
    private Context mAppContext;

    public static enum playerStatus{
        INITIALED,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        COMPLETE,
        STOPED;
    }

    /**
     * Defaults for both construction paths: no player, volume 1, status INITIALED, and an executor
     * owned by this instance.
     */
    private AudioPlayerHandler() {
        this.mPlayerStatus=playerStatus.INITIALED;
        audioId = -1;
        preparedStart = false;
        mMediaPlayer = null;
        mUri = null;
        this.mContext = null;
        this.mExeHanlder = Executors.newSingleThreadExecutor();
        this.mVolume = 1f;

        this.beComplete = false;
        mLockPlayer = new ReentrantLock();

        this.mDur = 0;
        mStart = 0;
        mEnd = 0;

    }
    public AudioPlayerHandler(int id,String path){
        this();
        this.audioId=id;
        this.path=path;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }


    public void setDur(Long dur){
        this.mDur=dur;
    }

    public long getDur(){
        return this.mDur;
    }

    /**
     * Stores the contexts and the start flag on the caller's thread, then returns before the
     * player exists. Calls run in submit order, and each one replaces the previous player.
     */
    public void play(final String url, Context context, final boolean beAssets, boolean preparedStart) {
        this.mContext = context;
        mAppContext = context.getApplicationContext();
        this.preparedStart = preparedStart;
        this.threadStart(new Runnable() {
            @Override
            public void run() {
                initAudio(url, beAssets);
            }
        });
    }

    public synchronized void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()==true) {
            mMediaPlayer.pause();
            beComplete = false;
            Log.i("d7", String.format("pause audio is "+this.audioId));
        }
    }

    /**
     * Unlike pause(), this does not ask isPlaying; it acts once the status has left INITIALED.
     */
    public synchronized void pauseForce() {
        if (mMediaPlayer != null && this.mPlayerStatus!=playerStatus.INITIALED) {
            mMediaPlayer.pause();
            beComplete = false;
            Log.i("d7", String.format("pause audio is "+this.audioId));
        }
    }

    public synchronized void resume() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public synchronized void quietVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0f, 0f);
        }
    }

    public synchronized void resumeVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mVolume, mVolume);
        }
    }

    /**
     * A call made while no player exists is dropped, and onPrepared later overwrites mVolume with
     * 1.
     */
    public synchronized void setVolume(float v) {
        if (mMediaPlayer != null) {
            this.mVolume = v;
            mMediaPlayer.setVolume(v, v);
        }
    }

    public float getmVolume() {
        return mVolume;
    }

    /**
     * Returns -1 with no player; after completion or error it reports mDur instead of the
     * position. For example, setDur(5000) followed by completion gives 5000. This method guards
     * with mLockPlayer rather than the instance monitor.
     */
    public long getCurTime() {
        long curTime = -1;
        try {
            mLockPlayer.lock();
            if (mMediaPlayer != null) {
                curTime = beComplete ? mDur : mMediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLockPlayer.unlock();
        }
        return curTime;
    }

    /**
     * A non-positive argument keeps the previous bound, so (0, 8000) leaves mStart as it was and
     * sets mEnd to 8000.
     */
    public void setPlayerGop(long start, long end) {
        if (start > 0) {
            mStart = start;
        }
        if (end > 0) {
            mEnd = end;
        }
    }

    /**
     * Values of 0 or less seek to 1 ms. Clearing beComplete makes getCurTime report the live
     * position again.
     */
    public synchronized void seekTo(int startTimeMs) {
        if (mMediaPlayer != null) {
            if (startTimeMs <= 0) {
                mMediaPlayer.seekTo(1);
            } else {
                mMediaPlayer.seekTo(startTimeMs);
            }
            beComplete = false;
        }
    }

    /**
     * Runs on the executor. An empty or null url keeps the current player; otherwise the old
     * player is released first, so only one exists at a time.
     */
    private synchronized void initAudio(final String url, final boolean beAssets) {
        if (!TextUtils.isEmpty(url)) {
            release();
            mUri = Uri.parse(url);
            if (mUri == null) return;
            initPlayer(url, beAssets);
        }
    }

    /**
     * Listeners are attached before prepareAsync so that they are in place when preparation
     * finishes.
     */
    private void initPlayer(final String url, final boolean beAssets) {
        try {
            if (mAppContext == null||url==null) {
                return;
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer == null) {
                return;
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    Log.d("d7", "initPlayer onPrepared = ");
                    if (preparedStart && !player.isPlaying()) {
                        player.start();
                    }
                    mVolume = 1f;
                    player.setVolume(mVolume, mVolume);
                    beComplete = false;
                    mPlayerStatus=playerStatus.PREPARED;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("d7", "initPlayer onCompletion = ");
                    beComplete = true;
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("d7", "initPlayer onError = " + what + "," + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    beComplete = true;
                    return true;
                }
            });
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Asset sources open the url as an asset path, leave status INITIALED until prepared,
            // and do not loop. Other sources are marked PREPARING and set to loop. The descriptor
            // may be closed once setDataSource returns.
            if (beAssets) {
                AssetManager assetManager = mAppContext.getResources().getAssets();
                try {
                    AssetFileDescriptor fd = assetManager.openFd(url);
                    mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    fd.close();
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mMediaPlayer.setDataSource(url);
                    mMediaPlayer.prepareAsync();
                    this.mPlayerStatus=playerStatus.PREPARING;
                    mMediaPlayer.setLooping(true);  //设置音频文件播放时是否循环
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset() comes before release(). Nulling the field makes the control methods no-ops until the
     * next play(); beComplete and the status keep their values.
     */
    public synchronized void release() {
        try {
            if (mMediaPlayer != null) {
                Log.d("d7", "release audio = ");
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void threadStart(Runnable threadrunnable) {
        mExeHanlder.submit(threadrunnable);
    }


    /**
     * The holder class is initialized once on first use, so concurrent first calls get the same
     * instance, which has id -1 and a null path.
     */
    public static AudioPlayerHandler getInstance() {
        return PlayerInstanceHolder.instance;
    }

    static class PlayerInstanceHolder {
        public static final AudioPlayerHandler instance = new AudioPlayerHandler();
    }


    /**
     * Returns the duration in ms from metadata. It returns -1 for a null path, missing metadata or
     * any exception, and the retriever is released on every path.
     */
    public long getPlayTime(String path) {
        android.media.MediaMetadataRetriever retr = new android.media.MediaMetadataRetriever();
        if (path != null) {
            try {
                retr.setDataSource(path);
                String duration = retr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null && duration.length() > 0) {
                    return Long.parseLong(duration);
                }
            } catch (Exception e) {
                Log.e("d7", "MediaMetadataRetriever exception " + e);
                return -1;
            } finally {
                try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }else{
            try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return -1;
    }
}
