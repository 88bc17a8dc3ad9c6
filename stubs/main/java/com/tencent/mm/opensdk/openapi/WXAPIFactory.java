/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, which is not rebuilt. Plays
 * the WeChat app with its user signed in and agreeing: sendReq of a SendAuth.Req opens the app's
 * .wxapi.WXEntryActivity with a fresh login code, and handleIntent turns that intent into onResp.
 * The code is then exchanged at WeChat's web API (the stand-in server in tests and the start).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "wx_command";
    private static final String EXTRA_CODE = "wx_code";

    /**
     * appId and checkSignature are ignored here; the SDK uses them to address WeChat and verify
     * its signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only sign-in is played: other requests answer false, where the SDK passes them
                // to WeChat.
                if (req.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtra(EXTRA_COMMAND, req.getType())
                        .putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = intent.getStringExtra(EXTRA_CODE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
