/*
 * Produces a preview Bitmap from a media file path. Photos are decoded straight from the file, and
 * videos yield a frame near the start through MediaMetadataRetriever. Any failure returns null
 * after printing the stack trace.
 */
package com.media.watermarker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaProcUtil {
    private static final String TAG = "xpro";

    /**
     * Other mediaType values, a null path, or a missing photo file all return null. The finally
     * blocks close the stream or release the retriever on every path.
     */
    public static Bitmap getBitmapFromPath(String strPath, int mediaType) {
        if (strPath == null) {
            return null;
        }

        // 0: photo, 1: video
        if(mediaType == 0) {
            FileInputStream is = null;
            try {
                File f = new File(strPath);
                if (!f.exists()) {
                    return null;
                }
                is = new FileInputStream(strPath);
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        } else if(mediaType == 1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try{
                retriever.setDataSource(strPath);
                // The time is in microseconds, so 100000 is 0.1 s. OPTION_CLOSEST_SYNC returns the
                // nearest sync frame, which may fall at a different time.
                return retriever.getFrameAtTime(100000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }

        }

        return null;
    }


}
