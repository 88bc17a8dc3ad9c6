/*
 * Reads and writes login status, expiry time, WeChat name and server time in the preference file
 * named by CommonData.sharedPreferXml. Each call opens a fresh helper, so nothing is cached
 * between calls.
 */
package com.media.watermarker.utils;

import android.content.Context;

import com.media.watermarker.data.CommonData;
import com.media.watermarker.data.UserLoginInfo;

/**
 * 登录状态、会员到期时间、微信昵称与服务器时间的存取
 */
public class UserLoginInfoProc {

    private static SharedPreferencesHelper helper(Context context) {
        return new SharedPreferencesHelper(context, CommonData.sharedPreferXml);
    }

    public static UserLoginInfo getUserLoginInfo(Context context) {
        SharedPreferencesHelper sp = helper(context);
        // Status defaults to 0 and expiry to an empty string when they were never stored; a
        // non-numeric status stored as text would throw NumberFormatException.
        int status = Integer.parseInt(String.valueOf(sp.getSharedPreference(CommonData.loginStatus, 0)));
        String expire = String.valueOf(sp.getSharedPreference(CommonData.expireTime, ""));
        return new UserLoginInfo(status, expire);
    }

    //status为-1时保留原登录状态,expire为null时保留原到期时间
    public static void setUserLoginInfo(Context context, int status, String expire) {
        SharedPreferencesHelper sp = helper(context);
        if (status != -1) {
            sp.put(CommonData.loginStatus, status);
        }
        if (expire != null) {
            sp.put(CommonData.expireTime, expire);
        }
    }

    public static String getWechatName(Context context) {
        return String.valueOf(helper(context).getSharedPreference(CommonData.weChatName, ""));
    }

    public static void setWechatName(Context context, String name) {
        // A null name is stored as the text null by the helper.
        helper(context).put(CommonData.weChatName, name);
    }

    public static String getNowTime(Context context) {
        // Returns an empty string when nowTime was never stored.
        return String.valueOf(helper(context).getSharedPreference(CommonData.nowTime, ""));
    }
}
