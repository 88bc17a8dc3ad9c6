/*
 * Covers the me tab: WeChat login and logout, and refreshing an expired access token passed in
 * MainActivity's intent. It also covers a login that finishes after the activity is destroyed, the
 * VIP purchase with PayTask switched between failing and paid, and the three text pages. State is
 * read back both from the views and from UserLoginInfoProc, where a login status above 0 follows a
 * login and 0 follows a logout.
 */
package com.media.watermarker.fragment;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.media.watermarker.MainActivity;
import com.media.watermarker.R;
import com.media.watermarker.activity.ComQuestionActivity;
import com.media.watermarker.activity.PrivateRuleActivity;
import com.media.watermarker.activity.UserRuleActivity;
import com.media.watermarker.activity.VipActivity;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.UserLoginInfoProc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

    private static String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    @Test
    public void logsInWithWeChatThenOut() throws Exception {
        launch();
        tap("tab_me");
        tap("bt_login");
        // Login completes asynchronously, so the name label and the stored status must both hold
        // within 10 s.
        assertTrue(waitFor(() -> text(R.id.user_id).equals("会员:微信用户")
                && UserLoginInfoProc.getUserLoginInfo(top()).getLoginStatus() > 0, 10000));
        // A fresh login has no paid expiry, so the label shows the ordinary-member text.
        assertEquals("到期时间:普通会员", text(R.id.expire_time));
        assertEquals(View.VISIBLE, top().findViewById(R.id.bt_logout).getVisibility());

        tap("bt_logout");
        // Logout takes effect at once: the status is 0 right after the tap, the login button
        // returns, and the id label is hidden but kept in the layout.
        assertEquals(0, UserLoginInfoProc.getUserLoginInfo(top()).getLoginStatus());
        assertEquals(View.VISIBLE, top().findViewById(R.id.bt_login).getVisibility());
        assertEquals(View.INVISIBLE, top().findViewById(R.id.user_id).getVisibility());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() throws Exception {
        MainActivity main = launch();
        // the tokens WeChat gave at sign-in; the access token has expired since
        JSONObject grant = new JSONObject(new String(new URL(System.getProperty("watermarker.wxapi")
                + "/sns/oauth2/access_token?code=c").openStream().readAllBytes(), "UTF-8"));
        // These extras carry the sign-in result; an access token of "expired" sends the me tab
        // down the refresh path with the real refresh token.
        main.getIntent().putExtra("openId", grant.getString("openid")).putExtra("accessToken", "expired")
                .putExtra("refreshToken", grant.getString("refresh_token"));
        tap("tab_me");
        assertTrue(waitFor(() -> text(R.id.user_id).equals("会员:微信用户")
                && UserLoginInfoProc.getUserLoginInfo(top()).getLoginStatus() > 0, 10000));
    }

    @Test
    public void aLoginPendingWhenTheUserLeavesIsKept() throws Exception {
        MainActivity main = launch();
        tap("tab_me");
        tap("bt_login");
        // the name is stored as the app's server is asked; the user leaves before it answers
        assertTrue(waitFor(() -> !UserLoginInfoProc.getWechatName(main).isEmpty(), 10000));
        // finish() runs after the name is stored but before the login status is set.
        main.finish();
        // The status is read through the application context because the activity is gone; the
        // pending login must still complete.
        assertTrue(waitFor(() -> main.isDestroyed()
                && UserLoginInfoProc.getUserLoginInfo(RuntimeEnvironment.getApplication()).getLoginStatus() > 0, 10000));
    }

    @Test
    public void vipIsRefusedUnpaidAndStoredWhenPaid() throws Exception {
        launch();
        tap("tab_me");
        tap("user_vip");
        // Without a login, the VIP entry shows this prompt and MainActivity stays in front.
        assertEquals("请先微信登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(top() instanceof MainActivity);

        UserLoginInfoProc.setUserLoginInfo(top(), 1, "");
        tap("user_vip");
        assertTrue(top() instanceof VipActivity);
        // The prices come from the server, so the three-month amount is awaited.
        assertTrue(waitFor(() -> text(R.id.threemonth_amount).equals("¥28"), 10000));
        tap("threemonth_rl");
        tap("alipay_bt");
        // PayTask fails by default here: the failure toast shows and no expire time is stored.
        assertTrue(waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("", UserLoginInfoProc.getUserLoginInfo(top()).getExpireTime());

        PayTask.setPaid(true);
        try {
            tap("alipay_bt");
            assertTrue(waitFor(() -> top() instanceof MainActivity, 10000));
        } finally {
            // Resetting in finally keeps a failed wait from leaving later tests paying.
            PayTask.setPaid(false);
        }
        String expire = UserLoginInfoProc.getUserLoginInfo(top()).getExpireTime();
        // The stored expiry minus now, rounded to whole days, must be 99; the seconds the test
        // itself takes still round to 99.
        assertEquals(99, Math.round((DateUtil.parseServerTime(expire).getTime() - System.currentTimeMillis()) / 86400000.0));
        assertEquals("到期时间:" + expire, text(R.id.expire_time));
    }

    @Test
    public void textPagesShowTheirTexts() throws Exception {
        launch();
        tap("tab_me");
        // Each row holds the item to tap, the screen it opens, the heading its text starts with,
        // and its back control.
        Object[][] pages = {{"question_item", ComQuestionActivity.class, "常见问题", "comq_back_rl"},
                {"user_item", UserRuleActivity.class, "用户协议", "user_back_rl"},
                {"private_item", PrivateRuleActivity.class, "隐私政策", "private_back_rl"}};
        for (Object[] page : pages) {
            tap((String) page[0]);
            Activity shown = top();
            assertEquals(page[1], shown.getClass());
            // The text must begin with the heading followed by a blank line.
            assertTrue(text(R.id.tv_content).startsWith(page[2] + "\n\n"));
            tap((String) page[3]);
            // The back control finishes the page, leaving MainActivity in front.
            assertTrue(shown.isFinishing());
            assertTrue(top() instanceof MainActivity);
        }
    }
}
