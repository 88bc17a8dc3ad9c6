/*
 * Sets up process-wide state when the application starts. It configures the file downloader with
 * 30-second timeouts, seeds the watermark counters in shared preferences on first use, and marks
 * saved work for reload. It then starts a background request for a server time. On a short JSON
 * reply it stores the time_now value under CommonData.nowTime, and any failure leaves the stored
 * value unchanged.
 */
package com.media.watermarker.application;

import android.app.Application;
import android.util.Log;

import cn.hutool.json.JSON;
import cn.hutool.json.JSONUtil;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.utils.SharedPreferencesHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WaterMarkerApp extends Application {
    /**
     * Tag for both Log calls in this class.
     */
    public static final String LOG_TAG="xpro";
    @Override
    public void onCreate() {
        super.onCreate();
        //init downloader
        initDownLoader();
        initWaterMarkerNum();

        //force to reload works
        new SharedPreferencesHelper(getApplicationContext(),CommonData.needReloadWorkData).put(CommonData.needReloadWorkData,1);

        //init thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                //get now time
                getProPriceList(CommonData.getPriceUrl);
            }
        }).start();

    }



    /**
     * The second initialize call carries the config, which sets read and connect timeouts to 30000
     * ms.
     */
    private void initDownLoader(){
        PRDownloader.initialize(getApplicationContext());
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
    }

    /**
     * A missing key reads as the default -1, and String.valueOf turns the stored value into text
     * for Integer.parseInt. A value of 0 or less reseeds the counter to 6 and watermarkerlinkuse
     * to 2, so a first launch (-1) is seeded and a stored 3 is kept.
     */
    private void initWaterMarkerNum(){
        SharedPreferencesHelper sharedHelper=new SharedPreferencesHelper(this, CommonData.sharedPreferXml);

        Integer preWaterMarkerNum = Integer.parseInt(String.valueOf(sharedHelper.getSharedPreference(CommonData.watermarkernum, -1)));
        Log.d(LOG_TAG, "watermarkernum is  "+preWaterMarkerNum);

        if(preWaterMarkerNum<=0){
            sharedHelper.put(CommonData.watermarkernum, 6);
            sharedHelper.put(CommonData.watermarkerlinkuse, 2);
        }
    }

    /**
     * Posts an empty form body and returns at once, because enqueue runs the call on OkHttp's own
     * threads; network failures are dropped.
     */
    private void getProPriceList(String requestUrlStr){
        OkHttpClient client=new OkHttpClient();
        FormBody.Builder formIdBody=new FormBody.Builder();
        Request request=new Request.Builder().url(requestUrlStr).post(formIdBody.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response!=null) {
                    try {
                        String res = response.body().string();
                        Log.d(LOG_TAG, "res is "+res + "," + res.length());
                        // Only replies shorter than 100 characters are parsed; a missing time_now
                        // key makes toString throw, and the catch only prints it.
                        if(res!=null && res.length()<100) {
                            JSON r=JSONUtil.parse(res);
                            String nowtime = JSONUtil.getByPath(r, "time_now").toString();
                            if (nowtime != null && !nowtime.equals("")) {
                                new SharedPreferencesHelper(WaterMarkerApp.this, CommonData.sharedPreferXml).put(CommonData.nowTime, nowtime);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

}
