/*
 * Resolves and creates storage folders for generated media, copies files, and builds media-store
 * column values for a saved video. The three path methods share one gate: external storage must be
 * mounted or built-in, and SDCardHelper must report enough free space; otherwise they return null,
 * some after showing a toast. getCachePath and getAudioFilePath put folders under the app's
 * external cache directory, while makeMediaGenDir uses the external storage root. getAudioFilePath
 * also adds a timestamped .mp4 name. getVideoContentValues needs the file to sit below the
 * external storage root, because it derives relative_path by cutting off that prefix.
 */
package com.media.watermarker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProcessUtil {
    public static final String LOG_TAG = "xpro";

    /**
     * Only the exact MEDIA_MOUNTED state counts as writable, so a read-only mount gives false.
     */
    public static boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Accepts both the read-write and the read-only mounted states, so it can be true where
     * isExternalStorageWritable is false.
     */
    public static boolean isExternalStorageReadable() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }


    /**
     * Returns a named folder inside the app's external cache directory, creating it if needed. It
     * returns null for a null or empty name, for low free space, or for unavailable storage; only
     * the last case shows a toast.
     */
    public static String getCachePath(Context context, String uniqueName) {
        if (uniqueName == null || uniqueName.length() <= 0) {
            return null;
        }

        String cachePath = null;

        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise give up
        final String cachePrefix;
        // Because of the OR, built-in storage passes even when its state string is not
        // MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            long freeSdSize = SDCardHelper.getSDCardFreeSize();
            // The cutoff here is 80, stricter than the 50 in getAudioFilePath, so a reported 60
            // gives null here but a path there.
            if (freeSdSize < 80L) {
                // 开启视频缓存功能之后，检查SD卡可用容量，不足的话不要提供给用户
                return cachePath;
            }
            cachePrefix = context.getExternalCacheDir().getPath();
        } else {
            Toast.makeText(context, "存储空间不够或不可用", Toast.LENGTH_SHORT).show();
            return cachePath;
        }
        // With the name "clips", the result is the cache directory path plus "/clips", with no
        // trailing slash.
        cachePath = cachePrefix + "/" + uniqueName;
        boolean retval = FileUtil.createDir(cachePath);
        if(!retval){
            return null;
        }
        return cachePath;
    }

    /**
     * Same gate as getCachePath, but with a fixed folder name under the external storage root
     * instead of the app-specific cache, and no name argument.
     */
    public static String makeMediaGenDir(Context context){
        String mediaGenFolderPath = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            long freeSdSize = SDCardHelper.getSDCardFreeSize();
            if (freeSdSize < 80L) {
                // 开启视频缓存功能之后，检查SD卡可用容量，不足的话不要提供给用户
                return mediaGenFolderPath;
            }
        } else {
            Toast.makeText(context, "存储空间不够或不可用", Toast.LENGTH_SHORT).show();
            return mediaGenFolderPath;
        }
        mediaGenFolderPath = Environment.getExternalStorageDirectory().getPath() + "/zensaren";
        boolean retval = FileUtil.createDir(mediaGenFolderPath);
        if(!retval){
            return null;
        }
        return mediaGenFolderPath;
    }


    /**
     * Builds a path, not a file: it creates the cache subfolder and appends a timestamp name, but
     * the .mp4 file itself is left for the caller to write.
     */
    public static String getAudioFilePath(Context context, String uniqueName) {
        if (uniqueName == null || uniqueName.length() <= 0) {
            return null;
        }
        String cachePath = null;

        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise give up
        final String cachePrefix;
        final long freeSdSize;
        // Unlike getCachePath, every failure after the name check shows a toast before returning
        // null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            freeSdSize = SDCardHelper.getSDCardFreeSize();
            if (freeSdSize < 50L) {
                // 开启视频缓存功能之后，检查SD卡可用容量，不足的话不要提供给用户
                Toast.makeText(context, "存储空间不够或不可用", Toast.LENGTH_SHORT).show();
                return cachePath;
            }
            cachePrefix = context.getExternalCacheDir().getPath();
        } else {
            Toast.makeText(context, "存储空间不够或不可用", Toast.LENGTH_SHORT).show();
            return cachePath;
        }
        cachePath = cachePrefix + "/" + uniqueName;

        boolean retval = FileUtil.createDir(cachePath);
        if(!retval){
            Toast.makeText(context, "存储空间不够或不可用", Toast.LENGTH_SHORT).show();
            return null;
        }
        Date now = new Date();
        // The pattern gives 14 digits with one-second resolution, so two calls within the same
        // second return the same path.
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateformat1.format(now);

        String audioFilePath = cachePath + "/" + timestamp + ".mp4";
        Log.i(LOG_TAG, String.format("freeSdSize  is " + freeSdSize + " cachePath is " + audioFilePath));
        return audioFilePath;
    }


    /**
     * Copies fromFile into toFile. It returns 0 on success and -1 for a null or empty argument, a
     * missing source, or any exception. An existing toFile is truncated and replaced, since the
     * output stream is opened without append.
     */
    public static int copy(String fromFile, String toFile) {
        if( fromFile == null || fromFile.equals("") || toFile == null || toFile.equals("")) {
            return -1;
        }

        File f = new File(fromFile);
        if (!f.exists()) {
            return -1;
        }

        try {
            InputStream fosfrom = new FileInputStream(fromFile);
            OutputStream fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // read gives -1 at end of stream, which ends the loop; only c bytes are written, so a
            // short last chunk is not padded to 1024.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return 0;

         } catch (Exception ex) {
            return -1;
        }
    }


    /**
     * Builds column values for an MP4 media-store entry, using the same time value for taken,
     * modified and added. relative_path is the parent path minus the storage root and its slash,
     * so root R and parent R/zensaren give "zensaren/".
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", Long.valueOf(time));
        values.put("date_modified", Long.valueOf(time));
        values.put("date_added", Long.valueOf(time));
        // 目标 SDK 29 起媒体库不许写 _data，改由 relative_path 与 _display_name 定位该文件
        values.put("relative_path", file.getParentFile().getAbsolutePath().substring(
                Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1) + "/");
        // The size is read at call time, so the file should be fully written before this is
        // called.
        values.put("_size", Long.valueOf(file.length()));
        return values;
    }
}
