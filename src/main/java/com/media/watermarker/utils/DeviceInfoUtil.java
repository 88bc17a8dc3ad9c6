/*
 * Reads device identity: the model name, and a device id that needs READ_PHONE_STATE.
 */
package com.media.watermarker.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfoUtil {
    /**
     * Request code passed to requestPermissions, so the Activity's permission result can be
     * matched to this call.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;

    public static String getDeviceModel(){
        //这里木有处理,错误的情况下的信息
        return Build.MODEL;  //手机型号
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if (null != tm){
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, and context must be an Activity for this cast. This
                // call still returns an empty string, so callers must ask again once permission is
                // granted.
                ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_READ_PHONE_STATE );
            }else {
                if(tm.getDeviceId()!=null){
                    deviceId=tm.getDeviceId();
                }else{
                    // Falls back to the Android ID when the telephony id is null.
                    deviceId=Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }

            Log.d("xpro",deviceId);

        }


        return deviceId;
    }

}
