/*
 * Holds the mutable state of one player: the IMediaPlayer, its source as a Uri or a path, the
 * SurfaceTexture, Surface, texture id and DSFrameRender used for drawing, the viewport and 4x4
 * transform matrix, plus size, duration, timing, mirroring and picture-adjustment values. It has
 * no logic of its own, since every method reads or writes exactly one field, so the code sharing
 * an instance must keep related fields consistent, for example width with height. No method is
 * synchronized and no field is volatile. Setters store what they are given, with no range or null
 * checks.
 */
package com.zensaren.player;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

import com.zensaren.nativeport.DSFrameRender;
import com.zensaren.texutils.TextureRender;
import com.zensaren.view.VPGLSurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerCoreInfo {
    /**
     * Public so other classes can log under one tag; nothing in this class logs.
     */
    public static final String LOG_TAG = "xpro";
    /**
     * An int rather than a boolean, starting at 0; the setter accepts any value.
     */
    private int mInited = 0;
    /**
     * mRotate and mRot are separate fields, and setting one never changes the other.
     */
    private int mRotate = 0;
    private int mLrMirror = 0;
    private int mUdMirror = 0;
    private int mWhAdjust = 0;
    private int mVideoId;
    /**
     * Starts at INITIALED, and setmPlayerStatus allows any status at any time, so callers own the
     * order of transitions.
     */
    private VPGLSurfaceView.playerStatus mPlayerStatus = VPGLSurfaceView.playerStatus.INITIALED;
    private IMediaPlayer mMediaPlayer = null;
    private Uri mVideoUri = null;
    private String mVideoPath = null;
    private SurfaceTexture mSurfaceTexture;
    private int mVideoTextureID;
    private DSFrameRender mFrameRenderer;
    private Surface mSurface = null;
    /**
     * Created eagerly so the getter returns a usable object until someone passes null to
     * setmRenderViewport.
     */
    private TextureRender.Viewport mRenderViewport = new TextureRender.Viewport();
    /**
     * Sixteen floats form one 4x4 matrix, the size SurfaceTexture.getTransformMatrix fills; the
     * getter hands out this same array, so writing into it changes this object's state.
     */
    private float[] mTransformMatrix = new float[16];
    /**
     * Width and height both default to 1000, so a ratio taken before the real size is set gives
     * 1000 / 1000 = 1.0 rather than a division by zero.
     */
    private int mVideoWidth = 1000;
    private int mVideoHeight = 1000;
    private int mRot = 0;
    /**
     * Stays 0 until setmDuration is called.
     */
    private long mDuration = 0;
    /**
     * Has no initializer, so it reads as 0 until set.
     */
    private int mediaType;
    /**
     * mStart, mEnd and mCurtime all start at 0; nothing here checks that mStart is not after mEnd.
     */
    private long mStart = 0;
    private long mEnd = 0;
    private long mCurtime = 0;
    private int mGdtype = 0;
    /**
     * Starts at -1, unlike mGdtype which starts at 0.
     */
    private int mGdIndex = -1;
    /**
     * Each adjustment pairs a value starting at 50 with an id field starting at -1, and the two
     * members of a pair are set independently.
     */
    private int mBrightNess = 50;
    private int mBrightNessId = -1;
    private int mContrast = 50;
    private int mContrastId = -1;
    private int mSaturation = 50;
    private int mSaturationId = -1;
    private int mTemperature = 50;
    private int mTemperatureID = -1;
    private int mHue = 50;
    private int mHueId = -1;

    /**
     * Starts at 1.0f and is not clamped by its setter.
     */
    private float mVolume = 1.0f;
    /**
     * Starts at -1 until setFilterType is called.
     */
    private int filterType = -1;

    public String getmVideoPath() {
        return mVideoPath;
    }

    public void setmVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    public long getmStart() {
        return mStart;
    }

    public void setmStart(long mStart) {
        this.mStart = mStart;
    }

    public long getmEnd() {
        return mEnd;
    }

    public void setmEnd(long mEnd) {
        this.mEnd = mEnd;
    }

    public int getmVideoId() {
        return mVideoId;
    }

    public VPGLSurfaceView.playerStatus getmPlayerStatus() {
        return mPlayerStatus;
    }

    public IMediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    public Uri getmVideoUri() {
        return mVideoUri;
    }

    public SurfaceTexture getmSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getmVideoTextureID() {
        return mVideoTextureID;
    }

    public DSFrameRender getmFrameRenderer() {
        return mFrameRenderer;
    }

    public Surface getmSurface() {
        return mSurface;
    }

    public TextureRender.Viewport getmRenderViewport() {
        return mRenderViewport;
    }

    /**
     * Returns the stored array itself, so the caller and this object see each other's writes.
     */
    public float[] getmTransformMatrix() {
        return mTransformMatrix;
    }

    public int getmVideoWidth() {
        return mVideoWidth;
    }

    public int getmVideoHeight() {
        return mVideoHeight;
    }

    public int getmRot() {
        return mRot;
    }

    public long getmDuration() {
        return mDuration;
    }

    public void setmVideoId(int mVideoId) {
        this.mVideoId = mVideoId;
    }

    public void setmPlayerStatus(VPGLSurfaceView.playerStatus mPlayerStatus) {
        this.mPlayerStatus = mPlayerStatus;
    }

    public void setmMediaPlayer(IMediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
    }

    public void setmVideoUri(Uri mVideoUri) {
        this.mVideoUri = mVideoUri;
    }

    public void setmSurfaceTexture(SurfaceTexture mSurfaceTexture) {
        this.mSurfaceTexture = mSurfaceTexture;
    }

    public void setmVideoTextureID(int mVideoTextureID) {
        this.mVideoTextureID = mVideoTextureID;
    }

    public void setmFrameRenderer(DSFrameRender mFrameRenderer) {
        this.mFrameRenderer = mFrameRenderer;
    }

    public void setmSurface(Surface mSurface) {
        this.mSurface = mSurface;
    }

    /**
     * Replaces the viewport object; code holding the old one from an earlier getter call keeps the
     * old instance.
     */
    public void setmRenderViewport(TextureRender.Viewport mRenderViewport) {
        this.mRenderViewport = mRenderViewport;
    }

    /**
     * Stores the caller's array by reference, and null or an array of another length is accepted.
     */
    public void setmTransformMatrix(float[] mTransformMatrix) {
        this.mTransformMatrix = mTransformMatrix;
    }

    /**
     * A zero passed here or to setmVideoHeight makes a later width/height ratio divide by zero.
     */
    public void setmVideoWidth(int mVideoWidth) {
        this.mVideoWidth = mVideoWidth;
    }

    public void setmVideoHeight(int mVideoHeight) {
        this.mVideoHeight = mVideoHeight;
    }

    public void setmRot(int mRot) {
        this.mRot = mRot;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public int getmInited() {
        return mInited;
    }

    public void setmInited(int mInited) {
        this.mInited = mInited;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getmCurtime() {
        return mCurtime;
    }

    public void setmCurtime(long mCurtime) {
        this.mCurtime = mCurtime;
    }

    public int getmGdtype() {
        return mGdtype;
    }

    public void setmGdtype(int mGdtype) {
        this.mGdtype = mGdtype;
    }

    public int getmGdIndex() {
        return mGdIndex;
    }

    public void setmGdIndex(int mGdIndex) {
        this.mGdIndex = mGdIndex;
    }

    public int getmRotate() {
        return mRotate;
    }

    public void setmRotate(int mRotate) {
        this.mRotate = mRotate;
    }

    public int getmWhAdjust() {
        return mWhAdjust;
    }

    public void setmWhAdjust(int mWhAdjust) {
        this.mWhAdjust = mWhAdjust;
    }

    public int getmBrightNess() {
        return mBrightNess;
    }

    public void setmBrightNess(int mBrightNess) {
        this.mBrightNess = mBrightNess;
    }

    public int getmBrightNessId() {
        return mBrightNessId;
    }

    public void setmBrightNessId(int mBrightNessId) {
        this.mBrightNessId = mBrightNessId;
    }

    public int getmContrast() {
        return mContrast;
    }

    public void setmContrast(int mContrast) {
        this.mContrast = mContrast;
    }

    public int getmContrastId() {
        return mContrastId;
    }

    public void setmContrastId(int mContrastId) {
        this.mContrastId = mContrastId;
    }

    public int getmSaturation() {
        return mSaturation;
    }

    public void setmSaturation(int mSaturation) {
        this.mSaturation = mSaturation;
    }

    public int getmSaturationId() {
        return mSaturationId;
    }

    public void setmSaturationId(int mSaturationId) {
        this.mSaturationId = mSaturationId;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        this.mTemperature = mTemperature;
    }

    public int getmTemperatureID() {
        return mTemperatureID;
    }

    public void setmTemperatureID(int mTemperatureID) {
        this.mTemperatureID = mTemperatureID;
    }

    public int getmHue() {
        return mHue;
    }

    public void setmHue(int mHue) {
        this.mHue = mHue;
    }

    public int getmHueId() {
        return mHueId;
    }

    public void setmHueId(int mHueId) {
        this.mHueId = mHueId;
    }

    public float getmVolume() {
        return mVolume;
    }

    public void setmVolume(float mVolume) {
        this.mVolume = mVolume;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public int getmLrMirror() {
        return mLrMirror;
    }

    public void setmLrMirror(int mLrMirror) {
        this.mLrMirror = mLrMirror;
    }

    public int getmUdMirror() {
        return mUdMirror;
    }

    public void setmUdMirror(int mUdMirror) {
        this.mUdMirror = mUdMirror;
    }
}
