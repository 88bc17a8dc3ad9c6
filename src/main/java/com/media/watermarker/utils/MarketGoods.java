/*
 * Opens this app's page in whatever store app handles the market scheme, using the activity's own
 * package name.
 */
package com.media.watermarker.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * 打开应用市场中本应用的详情页(好评);在工作线程中调用,不弹 Toast
 */
public class MarketGoods {
    public static final String LOG_TAG = "xpro";

    public static void startMarket(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app handles the link, startActivity throws and the error is only logged.
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "startMarket " + e);
        }
    }
}
