/*
 * Reads player options from the app's default preference file. Each getter reads on every call, so
 * values saved elsewhere in the app show up on the next read.
 */
package com.zensaren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 播放器设置，读自应用的默认配置，未设置时用默认值(软解、不用 OpenSL ES、默认像素格式)
 */
public class Settings {
    private final SharedPreferences mSharedPreferences;

    public Settings(Context context) {
        // Using the application context keeps this object from holding on to an activity.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getUsingMediaCodec() {
        // Every boolean option defaults to false when its key was never written.
        return mSharedPreferences.getBoolean("using_media_codec", false);
    }

    public boolean getUsingMediaCodecAutoRotate() {
        return mSharedPreferences.getBoolean("using_media_codec_auto_rotate", false);
    }

    public boolean getMediaCodecHandleResolutionChange() {
        return mSharedPreferences.getBoolean("media_codec_handle_resolution_change", false);
    }

    public boolean getUsingOpenSLES() {
        return mSharedPreferences.getBoolean("using_opensl_es", false);
    }

    /** "" 表示默认格式 */
    public String getPixelFormat() {
        return mSharedPreferences.getString("pixel_format", "");
    }
}
