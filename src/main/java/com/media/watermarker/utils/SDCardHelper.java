/*
 * Reports the usable space on external storage in whole megabytes, rounded down.
 */
package com.media.watermarker.utils;

import android.os.Environment;

public class SDCardHelper {

    //外部存储剩余空间,单位MB
    public static long getSDCardFreeSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024;
    }
}
