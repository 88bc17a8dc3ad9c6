package com.media.watermarker.utils;

import android.os.SystemClock;

public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int MIN_CLICK_DELAY_TIME_300 = 300;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;
    private static long lastClickTime300 = -MIN_CLICK_DELAY_TIME_300;

    //距上次点击超过1秒返回true,可以响应
    public static synchronized boolean isFastClick() {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }

    //距上次点击超过300毫秒返回true,可以响应
    public static synchronized boolean isFastClickFor300() {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTime300 >= MIN_CLICK_DELAY_TIME_300) {
            lastClickTime300 = curClickTime;
            return true;
        }
        return false;
    }
}
