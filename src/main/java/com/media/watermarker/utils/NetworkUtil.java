/*
 * Sends GET requests asynchronously and returns the results through a Handler, which carries them
 * from OkHttp's own callback threads to the handler's thread. get rewrites the fixed API prefix
 * from a system property before enqueueing, and send wraps each Bundle in a Message with the
 * caller's what code.
 */
package com.media.watermarker.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 微信接口请求:后台线程 GET,结果以 Message(what) 发给 handler
 */
public class NetworkUtil {
    public static final String LOG_TAG = "xpro";
    //微信接口地址,系统属性 watermarker.wxapi 可指向别处
    private static final String WX_API = "https://api.weixin.qq.com";

    private static void get(String url, Callback callback) {
        // Without the property, the replacement leaves the URL unchanged; only the prefix text is
        // swapped, and the rest of the URL is kept.
        url = url.replace(WX_API, System.getProperty("watermarker.wxapi", WX_API));
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    //结果 Bundle "result":按 ISO-8859-1 取出的正文,昵称由调用方再按原编码解出
    public static void sendWxAPI(final Handler handler, String url, final int what) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, and the handler gets no message at all.
                Log.e(LOG_TAG, "sendWxAPI " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bundle bundle = new Bundle();
                // ISO-8859-1 maps each byte to one char and back without loss, so the caller can
                // recover the raw bytes; bodies of non-success responses are delivered too.
                bundle.putString("result", new String(response.body().bytes(), "ISO-8859-1"));
                send(handler, what, bundle);
            }
        });
    }

    //结果 Bundle "imgdata":图片字节,失败为 null
    public static void getImage(final Handler handler, String url, final int what) {
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Sends an empty Bundle, so getByteArray returns null, just as it does for a
                // non-success response.
                send(handler, what, new Bundle());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bundle bundle = new Bundle();
                bundle.putByteArray("imgdata", response.isSuccessful() ? response.body().bytes() : null);
                send(handler, what, bundle);
            }
        });
    }

    private static void send(Handler handler, int what, Bundle bundle) {
        Message msg = handler.obtainMessage(what);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
