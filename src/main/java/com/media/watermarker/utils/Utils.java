/*
 * Limits clicks with two independent time windows, 1000 ms and 300 ms, measured on the uptime
 * clock.
 */
package com.media.watermarker.utils;

import android.os.SystemClock;

public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final int MIN_CLICK_DELAY_TIME_300 = 300;
    //两种间隔各自上次放行点击的时间
    private static final long[] lastClickTimes = {-MIN_CLICK_DELAY_TIME, -MIN_CLICK_DELAY_TIME_300};

    //距上次点击超过1秒返回true,可以响应
    public static boolean isFastClick() {
        return clickPasses(0, MIN_CLICK_DELAY_TIME);
    }

    //距上次点击超过300毫秒返回true,可以响应
    public static boolean isFastClickFor300() {
        return clickPasses(1, MIN_CLICK_DELAY_TIME_300);
    }

    /**
     * Synchronized, so a check and its timestamp update happen together when calls come from
     * several threads.
     */
    private static synchronized boolean clickPasses(int which, int delay) {
        long curClickTime = SystemClock.elapsedRealtime();
        if (curClickTime - lastClickTimes[which] >= delay) {
            lastClickTimes[which] = curClickTime;
            return true;
        }
        return false;
    }
}
