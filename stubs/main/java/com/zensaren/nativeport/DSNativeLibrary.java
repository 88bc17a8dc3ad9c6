/*
 * Stand-in for the maker's native GPU library (com.zensaren.nativeport.DSNativeLibrary), which is
 * not rebuilt here: a plain stand-in with no GPU. loadTextureByBitmap hands out a new texture name
 * with the bitmap's size; the image-loading callback the native side calls is kept for it.
 */
package com.zensaren.nativeport;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class DSNativeLibrary {
    private static final AtomicInteger sTextureNames = new AtomicInteger(0);
    private static LoadImageCallback sLoadImageCallback;
    private static Object sLoadImageArg;

    public static class TextureResult {
        public int texID;
        public int width;
        public int height;
    }

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    public static TextureResult loadTextureByBitmap(Bitmap bitmap) {
        TextureResult result = new TextureResult();
        result.texID = sTextureNames.incrementAndGet();
        result.width = bitmap.getWidth();
        result.height = bitmap.getHeight();
        return result;
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        sLoadImageCallback = callback;
        sLoadImageArg = arg;
    }
}
