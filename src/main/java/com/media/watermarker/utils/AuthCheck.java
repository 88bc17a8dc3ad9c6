/*
 * Decides whether the user may save a result and charges for the save afterwards. SaveIsAllowed
 * passes when the stored expiry time lies after the current time. Otherwise it passes only for the
 * LINKRM type, when a link-use credit or at least five points remain. proSuccess then deducts from
 * those same counters in shared preferences.
 */
package com.media.watermarker.utils;

import android.content.Context;
import android.util.Log;

import com.media.watermarker.data.CommonData;
import com.media.watermarker.data.UserLoginInfo;

import java.util.Date;

public class AuthCheck {
    public final static String LOG_TAG = "xpro";


    //判定是否可以保存：有效期内，或剩余次数足够
    public static boolean SaveIsAllowed(Context context,int loadType){

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context,
                CommonData.sharedPreferXml);
        boolean valide=false;
        UserLoginInfo loginInfo= UserLoginInfoProc.getUserLoginInfo(context);
        if(loginInfo.getExpireTime()!=null&&!loginInfo.getExpireTime().equals(""))//第一个判定是否有有效时间
        {
            String timeNow =UserLoginInfoProc.getNowTime(context);
            if(timeNow!=null&&!timeNow.equals("")){
                // Both times go through DateUtil.parseServerTime; if the current time cannot be
                // parsed, the device clock is used instead.
                Date date1= DateUtil.parseServerTime(loginInfo.getExpireTime());
                Date date2 = DateUtil.parseServerTime(timeNow) ;
                if(date2==null||date2.equals("")){
                    date2=new Date();
                }
                if (date1 != null&&date2!=null) {
                    // The comparison is strict, so an expiry equal to the current time does not
                    // count as valid.
                    if(date1.getTime() > date2.getTime()){
                        valide=true;
                    }
                }
            }
        }

        if(valide){
            return valide;
        }

        String watermarkernum=String.valueOf(sharedPreferencesHelper.getSharedPreference(CommonData.watermarkernum,-1));
        String watermarkerlinkuse=String.valueOf(sharedPreferencesHelper.getSharedPreference(CommonData.watermarkerlinkuse,-1));
        // parseInt throws if a stored value's text is not a plain integer.
        Integer lastnum=Integer.parseInt(watermarkernum);
        Integer linkuse=Integer.parseInt(watermarkerlinkuse);
        Log.d(LOG_TAG,"SaveIsAllowed is "+lastnum+","+linkuse);
        if(loadType==CommonData.LINKRM){
            if(lastnum>=5){
                return true;
            }else
            if(linkuse>0){
                return true;
            }
        }
        return false;
    }

    public static void proSuccess(Context context,int loadType){

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context,
                CommonData.sharedPreferXml);

        String watermarkernum=String.valueOf(sharedPreferencesHelper.getSharedPreference(CommonData.watermarkernum,-1));
        String watermarkerlinkuse=String.valueOf(sharedPreferencesHelper.getSharedPreference(CommonData.watermarkerlinkuse,-1));
        Integer lastnum=Integer.parseInt(watermarkernum);
        Integer linkuse=Integer.parseInt(watermarkerlinkuse);
        // Spends one link-use credit first and falls back to five points only when no credit is
        // left; for example, 12 points with no credits become 7. The expiry time is not consulted,
        // and both counters are written back even when neither changed.
        if(loadType==CommonData.LINKRM){
            if(linkuse>0){
                linkuse=linkuse-1;
            }else
            if(lastnum>=5){
                lastnum=lastnum-5;
            }
            sharedPreferencesHelper.put(CommonData.watermarkernum,lastnum);
            sharedPreferencesHelper.put(CommonData.watermarkerlinkuse,linkuse);
        }
    }

}
