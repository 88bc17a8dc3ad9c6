/*
 * Turns shared text into a direct video address. analyseFunc takes the first http or https link in
 * the text and fetches it with the shared OkHttpClient, which follows redirects. If the response
 * already serves video it returns the final address; otherwise it searches the page for a video
 * source. Every failure, network errors included, ends in null.
 */
package com.media.watermarker.analyse;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分享链接解析:从分享文字中取出第一个链接,跟随跳转,得到视频本身的地址
 */
public class LinkAnalyseBoard {
    public static final String LOG_TAG = "xpro";

    private static final Pattern LINK = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
    //<video src=...>、<source src=...> 或 og:video 的 meta
    private static final Pattern VIDEO_SRC = Pattern.compile(
            "<(?:video|source)\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']"
                    + "|<meta\\b[^>]*?property\\s*=\\s*[\"']og:video(?::url)?[\"'][^>]*?content\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    private static final OkHttpClient sClient = new OkHttpClient();

    //返回视频地址,解析不到时返回null
    public static String analyseFunc(String shareText) {
        try {
            Matcher m = LINK.matcher(shareText);
            if (!m.find()) {
                return null;
            }
            Request request = new Request.Builder().url(m.group()).build();
            // execute blocks, so this must run off the main thread; on Android's main thread the
            // call throws, and the method returns null.
            try (Response response = sClient.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                // The address after all redirects; a relative source found in the page is resolved
                // against it.
                HttpUrl finalUrl = response.request().url();
                String type = response.header("Content-Type", "");
                if (type.startsWith("video/")) {
                    return finalUrl.toString();
                }
                Matcher v = VIDEO_SRC.matcher(response.body().string());
                if (!v.find()) {
                    return null;
                }
                // Takes whichever alternative matched and turns escaped ampersands back into plain
                // ones, so query strings stay intact.
                String src = (v.group(1) != null ? v.group(1) : v.group(2)).replace("&amp;", "&");
                HttpUrl videoUrl = finalUrl.resolve(src);
                return videoUrl == null ? null : videoUrl.toString();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "analyseFunc " + e);
            return null;
        }
    }
}
