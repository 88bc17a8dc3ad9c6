/*
 * Wraps a native renderer object behind a long handle: the public constructor creates it, init
 * sets up the sizes, and later calls feed textures and matrices, set rotations, flips, masks and
 * filter settings, then run processing and render. Almost every method forwards to a native call
 * only when the handle is nonzero, and otherwise does nothing or returns false or 0. After
 * release, or after the handle-less subclass constructor, the object therefore degrades to no-ops.
 * release frees the native side and clears the handle, so repeat calls are harmless.
 */
package com.zensaren.nativeport;

import tv.danmaku.ijk.media.player.NativeLibraryLoader;

public class DSFrameRender {
	
	static {
		NativeLibraryLoader.load();
	}
	
	/**
	 * Address of the native renderer, with 0 meaning none; it is protected so subclasses can set
	 * it themselves and reuse the guarded wrappers.
	 */
	protected long mNatHandler;
	
	public DSFrameRender() {
		mNatHandler = nativeCreateRenderer();
	}

	/**
	 * The handle stays 0 here, so every guarded method is a no-op until a subclass assigns
	 * mNatHandler.
	 */
	protected DSFrameRender(int dummy){
		//不执行nativeCreateRenderer()，
	}
	
	/**
	 * Returns false without touching native code when there is no handle; otherwise returns the
	 * native result, with value passed as the native type argument.
	 */
	public boolean init(int srcWidth, int srcHeight, int width, int height, int value) {
		if (mNatHandler != 0) {
			return nativeInit(mNatHandler, srcWidth, srcHeight, width, height, value);
		}
		else{
			return false;
		}
	}
	
	/**
	 * The matrix array reference is passed through unchanged, with no length check in Java.
	 */
	public void update(int textureId, float []matrix) {
		if (mNatHandler != 0) {
			nativeUpdate(mNatHandler, textureId, matrix);
		}
	}
	
	public void runProc(int type) {
		if (mNatHandler != 0) {
			nativeRunProc(mNatHandler, type);
		}
	}
	
	/**
	 * This no-argument form reaches a separate native entry, nativeRunProc1, rather than calling
	 * nativeRunProc with a default mode.
	 */
	public void runProc() {
		if (mNatHandler != 0) {
			nativeRunProc1(mNatHandler);
		}
	}
	
	public void render(int screenX, int screenY, int viewportWidth, int viewportHeight) {
		if (mNatHandler != 0) {
			nativeRender(mNatHandler, screenX, screenY, viewportWidth, viewportHeight);
		}
	}

	public void drawCache() {
		if (mNatHandler != 0) {
			nativeDrawCache(mNatHandler);
		}
	}
	
	public void setSrcRotation(float degree) {
		if (mNatHandler != 0) {
			nativeSetSrcRotation(mNatHandler, degree);
		}
	}
	
	public void setSrcFlipScale(float x, float y) {
		if (mNatHandler != 0) {
			nativeSetSrcFlipScale(mNatHandler, x, y);
		}
	}
	
	public void setRenderRotation(float degree) {
		if (mNatHandler != 0) {
			nativeSetRenderRotation(mNatHandler, degree);
		}
	}
	
	public void setRenderFlipScale(float x, float y) {
		if (mNatHandler != 0) {
			nativeSetRenderFlipScale(mNatHandler, x, y);
		}
	}
	
	/**
	 * The config string goes unchanged to nativeSetFilterWithConfig; false comes back either from
	 * native code or because no handle exists, and the caller can't tell which.
	 */
	public boolean glEffectAdjust(String str) {
		if (mNatHandler != 0) {
			return nativeSetFilterWithConfig(mNatHandler, str);
		}
		else{
			return false;
		}
	}
	
	public void setMaskRotation(float degree) {
		if (mNatHandler != 0) {
			nativeSetMaskRotation(mNatHandler, degree);
		}
	}
	
	public void setMaskFlipScale(float x, float y) {
		if (mNatHandler != 0) {
			nativeSetMaskFlipScale(mNatHandler, x, y);
		}
	}
	
	public void setFilterIntensity(float intensity) {
		if (mNatHandler != 0) {
			nativeSetFilterIntensity(mNatHandler, intensity);
		}
	}
	
	public void srcResize(int width, int height) {
		if (mNatHandler != 0) {
			nativeSrcResize(mNatHandler, width, height);
		}
	}
	
	/**
	 * Zeroing the handle after freeing it is what makes a second release, and every later guarded
	 * call, do nothing.
	 */
	public void release() {
		if (mNatHandler != 0) {
			nativeRelease(mNatHandler);
			mNatHandler = 0;
		}
	}
	
	public void setMaskTexture(int id, float rate) {
		if (mNatHandler != 0) {
			nativeSetMaskTexture(mNatHandler, id, rate);
		}
	}
	
	public void setMaskTextureRatio(float rate) {
		if (mNatHandler != 0) {
			nativeSetMaskTextureRatio(mNatHandler, rate);
		}
	}

	/**
	 * Returns 0 when no handle exists, so callers can't tell that case apart from a native result
	 * of 0.
	 */
	public int queryBufferTexture() {
		if (mNatHandler != 0) {
			return nativeQueryBufferTexture(mNatHandler);
		}
		else {
			return 0;
		}
	}
	
	public void clearFilter() {
		if (mNatHandler != 0) {
			nativeClearFilter(mNatHandler);
		}
	}
	
	public boolean rectMove(int id, float x, float y, float scaleX, float scaleY) {
		if (mNatHandler != 0) {
			return nativeRectMove(mNatHandler, id, x, y, scaleX, scaleY);
		}else {
			return false;
		}
	}
	
	/**
	 * Forwards the index to nativeDeleteFilterAtIndex and returns false when no handle exists.
	 */
	public boolean deteleFilterAtIndex(int id){
		if(mNatHandler != 0){
			return nativeDeleteFilterAtIndex(mNatHandler, id);
		}else{
			return false;
		}
	}

	/**
	 * From here through setNativeFilter there is no zero check: the current handle value,
	 * including 0 after release, goes straight to native code, so these must only be called while
	 * the renderer is live.
	 */
	public long getImageHandler() {
		return nativeGetImageHandler(mNatHandler);
	}

	public void bindImageFBO() {
		nativeBindImageFBO(mNatHandler);
	}

	public void swapImageFBO() { nativeSwapBufferFBO(mNatHandler);};

	public void processWithFilter(long filterHandler) {
		nativeProcessWithFilter(mNatHandler, filterHandler);
	}

	/**
	 * Takes a filter as a native address instead of the config string used by glEffectAdjust.
	 */
	public void setNativeFilter(long filterHandler) { nativeSetFilterWithAddr(mNatHandler, filterHandler);};

	/**
	 * type is passed as the native id argument.
	 */
	public void setGuoduProgress(int type ,int progress){
		if(mNatHandler != 0){
			nativeSetGuoDuProgress(mNatHandler, type, progress);
		}
	}

	public void setBaseAlpha(float alpha){
		if(mNatHandler != 0){
			nativeSetBaseAlpha(mNatHandler, alpha);
		}
	}

	public void setlrex(int type){
		if(mNatHandler != 0){
			nativeSetleftrightexchange(mNatHandler, type);
		}
	}

	public void setudex(){
		if(mNatHandler != 0){
			nativeSetupdownexchange(mNatHandler);
		}
	}

	/**
	 * Returns the native result, or 0 when no handle exists.
	 */
	public int setrotateex(){
		if(mNatHandler != 0){
			return nativeSetExchangeRotate(mNatHandler);
		}

		return 0;
	}
	
	/**
	 * These five adjusters forward type and value to their native setters with no range check in
	 * Java.
	 */
	public void brightNessAdjust(int type,float mFB){
		if(mNatHandler != 0){
			nativeSetBrightness(mNatHandler, type, mFB);
		}
	}
	
	public void contrastAdjust(int type,float mFB){
		if(mNatHandler != 0){
			nativeSetContrast(mNatHandler, type, mFB);
		}
	}
	
	public void saturationAdjust(int type,float mFB){
		if(mNatHandler != 0){
			nativeSetSaturation(mNatHandler, type, mFB);
		}
	}
	
	public void temperatureAdjust(int type,float mFB){
		if(mNatHandler != 0){
			nativeSetTemperature(mNatHandler, type, mFB);
		}
	}
	
	public void hueAdjust(int type,float mFB){
		if(mNatHandler != 0){
			nativeSetHue(mNatHandler, type, mFB);
		}
	}
	
	public void setEffectShowStatus(int index,boolean show){
		if(mNatHandler != 0){
			nativeSetBeShow(mNatHandler, index, show);
		}
	}
	
	public void setShapeType(int index ,int type){
		if(mNatHandler != 0){
			nativeSetShapeType(mNatHandler, index, type);
		}
	}
	
	public void setInnerType(int index , int type){
		if(mNatHandler != 0){
			nativeSetInnerType(mNatHandler, index, type);
		}
	}
	
    /**
     * Every native method except nativeCreateRenderer takes the renderer handle first; they are
     * protected so subclasses can call them with their own handle.
     */
    protected native long nativeCreateRenderer();
    
    protected native boolean nativeInit(long handler, int fWidth, int fHeight, int width, int height, int type);
    
    protected native void nativeUpdate(long handler, int id, float[] matrix);
    
    protected native void nativeRunProc(long handler, int mode);
    
    protected native void nativeRunProc1(long handler);

    protected native void nativeRender(long handler, int x, int y, int width, int height);

    protected native void nativeDrawCache(long handler);
    
    protected native void nativeSetSrcRotation(long handler, float degree);

    protected native void nativeSetSrcFlipScale(long handler, float x, float y);
    
    protected native void nativeSetRenderRotation(long handler, float degree);
    
    protected native void nativeSetRenderFlipScale(long handler, float x, float y);
    
    protected native boolean nativeSetFilterWithConfig(long handler, String filterConfig);
    
    protected native void nativeSetMaskRotation(long handler, float degree);
    
    protected native void nativeSetMaskFlipScale(long handler, float x, float y);
    
    protected native void nativeSetFilterIntensity(long handler, float intensity);

	protected native void nativeSrcResize(long handler, int width, int height);
	
	protected native void nativeRelease(long handler);
	
	protected native void nativeSetMaskTexture(long handler, int textureID, float rate);
	
	protected native void nativeSetMaskTextureRatio(long handler, float rate);
	
	protected native int nativeQueryBufferTexture(long handler);
	
	protected native void nativeClearFilter(long handler);
	
	protected native boolean nativeRectMove(long handler, int id, float x, float y, float scaleX, float scaleY);
	
	protected native boolean nativeDeleteFilterAtIndex(long handler, int index);

	protected native long nativeGetImageHandler(long handler);

	protected native void nativeBindImageFBO(long handler);

	protected native void nativeProcessWithFilter(long handler, long filter);
	
	protected native void nativeSwapBufferFBO(long handler);

	protected native void nativeSetFilterWithAddr(long handler, long filter);

	protected native void nativeSetGuoDuProgress(long handler,int id, int progress);

	protected native void nativeSetBaseAlpha(long handler,float alpha);

	protected native void nativeSetleftrightexchange(long handler, int type);

	protected native void nativeSetupdownexchange(long handler);

	protected native int nativeSetExchangeRotate(long handler);
	
	protected native void nativeSetBrightness(long handler,int type,float value);
	
	protected native void nativeSetContrast(long handler,int type,float value);
	
	protected native void nativeSetSaturation(long handler,int type,float value);
	
	protected native void nativeSetTemperature(long handler,int type,float value);
	
	protected native void nativeSetHue(long handler,int type,float value);
	
	protected native void nativeSetBeShow(long handler, int index,boolean value);
	
	protected native void nativeSetShapeType(long handler,int index,int type);
	
	protected native void nativeSetInnerType(long handler,int index,int type);
}
