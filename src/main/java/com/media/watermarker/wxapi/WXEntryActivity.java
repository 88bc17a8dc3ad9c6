/*
 * Receives callbacks from the WeChat SDK and turns a login authorization into a MainActivity
 * launch. onCreate and onNewIntent pass the launching intent to the IWXAPI, which calls back onReq
 * for requests from WeChat or onResp for responses to this app. For an auth response, onResp sends
 * the code to the OAuth token endpoint through NetworkUtil, with the handler and message id 1.
 * MyHandler later parses the JSON result and starts MainActivity with the ids and tokens as
 * extras. Both callbacks finish the activity right away, so the handler must not depend on it.
 */
package com.media.watermarker.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.media.watermarker.MainActivity;
import com.media.watermarker.utils.NetworkUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理微信各种操作回调的activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Used only when the token JSON cannot be parsed; every other log line uses LOG_TAG.
     */
    private static String TAG = "MicroMsg.WXEntryActivity";
    public final static String LOG_TAG = "xpro";

    private IWXAPI api;
    private MyHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // Created before handleIntent runs, so a response dispatched from that call already has a
        // handler to pass to NetworkUtil.
        handler = new MyHandler(this);

        // A failure while parsing the launching intent is only printed; no callback runs and
        // nothing calls finish.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this one, not the intent that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.i(LOG_TAG, String.format("onReq " + req.getType()));
        // Only get-message and show-message requests get handling; every type, handled or not,
        // ends in finish.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                // The cast relies on COMMAND_SHOWMESSAGE_FROM_WX always arriving as a
                // ShowMessageFromWX.Req.
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(LOG_TAG, String.format("onResp " + baseResp.errCode + "," + baseResp.getType()));
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                // The cast relies on COMMAND_SENDAUTH always arriving as a SendAuth.Resp.
                String code = ((SendAuth.Resp) baseResp).code;
                // The trailing 1 is the message id; it must match case 1 in
                // MyHandler.handleMessage, or the token result is dropped.
                NetworkUtil.sendWxAPI(handler,
                        String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code),
                        1);
                break;
            default:
                break;
        }
        finish();
    }

    private void goToGetMsg() {
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        // Assumes the shown message carries a WXAppExtendObject; any other media object throws
        // ClassCastException here.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

        finish();
    }

    /**
     * Static and holding only the application's context, so pending messages do not keep the
     * finished activity alive; MainActivity is opened from that context, which outlives it.
     */
    private static class MyHandler extends Handler {
        private final Context appContext;
        public MyHandler(WXEntryActivity wxEntryActivity){
            appContext = wxEntryActivity.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Log.i(LOG_TAG, String.format("handleMessage " + what));
            switch (what) {
                case 1:
                    Bundle bundle = msg.getData();
                    try{
                        // If the data has no "result" string, the constructor gets null and the
                        // generic catch below handles it.
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        Log.i(LOG_TAG, "handleMessage1");
                        // All four keys are required; if any is missing, getString throws
                        // JSONException and MainActivity is not started.
                        String openId = jsonObject.getString("openid");
                        String accessToken = jsonObject.getString("access_token");
                        String refreshToken = jsonObject.getString("refresh_token");
                        String scope = jsonObject.getString("scope");

                        Intent intent = new Intent(appContext, MainActivity.class);
                        // Needed because the start comes from the application context, not from an
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("openId", openId);
                        intent.putExtra("accessToken", accessToken);
                        intent.putExtra("refreshToken", refreshToken);
                        intent.putExtra("scope", scope);

                        appContext.startActivity(intent);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    }
}
