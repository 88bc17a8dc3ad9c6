/*
 * Wraps one named private preference file. put picks the typed setter from the value's runtime
 * class, and getSharedPreference picks the getter from the default's class.
 */
package com.media.watermarker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences,取值类型跟随默认值的类型
 */
public class SharedPreferencesHelper {
    private final SharedPreferences mSharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, Double and null included, is stored as its String.valueOf text, so
            // null becomes the string null.
            editor.putString(key, String.valueOf(object));
        }
        // commit writes to disk before it returns and blocks the calling thread until then.
        editor.commit();
    }

    public Object getSharedPreference(String key, Object defaultObject) {
        // The default must match the stored type; reading with an int default a key that holds a
        // string throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defaultObject);
        }
        return mSharedPreferences.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
