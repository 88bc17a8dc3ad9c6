/*
 * Loads thumbnails into ImageViews off the main thread and keeps them in a memory cache keyed by
 * file path. displayImageByAsyncTask shows a cached bitmap at once, or starts a NewsAsyncTask that
 * decodes the file through MediaProcUtil, crops and shrinks it, caches it and sets it on the view.
 * taskMap tracks one task per view, and any earlier task is cancelled first, so a reused view
 * cannot receive an older image that arrives late.
 */
package com.media.watermarker.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.media.watermarker.utils.MediaProcUtil;

import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    private ImageView mImageView;
    private String mPath;
    private LruCache<String, Bitmap> mCache;
    /**
     * Holds the last width passed to displayImageByAsyncTask; background crops read it when they
     * run, so all pending loads use the most recent value.
     */
    private int screenW = 0;

    public final static String LOG_TAG = "xpro";

    private Map<ImageView, NewsAsyncTask> taskMap = new HashMap<>();


    public ImageLoader() {
        //获取我们应用的最大内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Cache budget in bytes is a quarter of the heap limit: with a 256 MB limit, up to 64 MB
        // of bitmaps stay cached before the least recently used are evicted.
        int cacheSize = maxMemory / 4;
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            //这个方法会在每次存入缓存的时候调用
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * 往内存中写入bitmap
     *
     * @param key
     * @param bitmap
     */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a path; a later bitmap for the same key is not put.
        if (getBitmapFromCache(key) == null) {
            mCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromCache(String key) {

        return mCache.get(key);
    }

    public void displayImageByAsyncTask(ImageView imageView, String path, int screenW,int type) {
        this.screenW = screenW;
        Bitmap bitmap = getBitmapFromCache(path);
        if (bitmap == null) {
            // A cancelled AsyncTask does not reach onPostExecute, so the stale load cannot
            // overwrite this view.
            NewsAsyncTask oldTask = taskMap.get(imageView);
            if (oldTask != null) {
                oldTask.cancel(true);
                taskMap.remove(imageView);
            }
            NewsAsyncTask task = new NewsAsyncTask(imageView, path,type);
            taskMap.put(imageView, task);
            task.execute(path);
        } else {
            // Cancelled here as well, so a pending load for an earlier path cannot replace the
            // cached image set below.
            NewsAsyncTask oldTask = taskMap.get(imageView);
            if (oldTask != null) {
                oldTask.cancel(true);
                taskMap.remove(imageView);
            }
            imageView.setImageBitmap(bitmap);
        }


    }

    public Bitmap getBitmapFromUrl(String path, int type) {
        Bitmap bitmap = null;
        bitmap = MediaProcUtil.getBitmapFromPath(path,type);

        if (bitmap == null) {
            return null;
        }

        Bitmap cutBitMap = cutBitMap(bitmap);

        if (cutBitMap == null) {
            return null;
        }

        return cutBitMap;

    }

    //裁剪边缘或按比例变
    private Bitmap cutBitMap(Bitmap inBitMap) {
        if (inBitMap == null) {
            return null;
        }
        Bitmap midmap = null;
        Bitmap backbmp = null;
        int inBitMapWidth = inBitMap.getWidth();
        int inBitMapHeight = inBitMap.getHeight();
        // Center-crops to a square on the shorter side: a 4000x3000 image gives deltax 500 and a
        // 3000x3000 square starting at x 500.
        if (inBitMapWidth > inBitMapHeight) {//切割宽度
            int deltax = (inBitMapWidth - inBitMapHeight) / 2;
            midmap = Bitmap.createBitmap(inBitMap, deltax, 0, inBitMapHeight, inBitMapHeight, null, false);

        } else {//切割高度
            int deltaH = (inBitMapHeight - inBitMapWidth) / 2;
            midmap = Bitmap.createBitmap(inBitMap, 0, deltaH, inBitMapWidth, inBitMapWidth, null, false);
        }
        // Then shrinks the square to a quarter of screenW: with screenW 1080 the 3000 square gets
        // scale 1080/12000 = 0.09 and becomes 270x270; squares already at or below that size are
        // kept as cut.
        if (midmap.getWidth() > screenW / 4) {
            float scal = ((float) screenW / (midmap.getWidth() * 4));
            Matrix matrix = new Matrix();
            matrix.preScale(scal, scal);
            backbmp = Bitmap.createBitmap(midmap, 0, 0, midmap.getWidth(), midmap.getHeight(), matrix, false);
            // createBitmap may return its source object, and recycling it would then destroy the
            // result, so only a distinct intermediate is recycled.
            if (backbmp.equals(midmap)) {
                return backbmp;
            } else {
                midmap.recycle();
            }
            return backbmp;
        }
        return midmap;
    }

    private class NewsAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView mImageView;
        private String mUrl;
        private int fileType;
        private asyImigeCallback imigeCallback = null;

        public NewsAsyncTask(ImageView imageView, String url, int type) {
            mImageView = imageView;
            mUrl = url;
            fileType = type;
        }

        public void setasyImigeCallback(asyImigeCallback imgecall) {
            imigeCallback = imgecall;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            // 在后台加载图片
            Bitmap bitmap = getBitmapFromUrl(url, fileType);
            if (bitmap != null) {
                addBitmapToCache(url, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            mImageView.setImageBitmap(bitmap);
        }

    }

    public interface asyImigeCallback {
        void deleteViewInfo(ImageView iv);
    }

}
