/*
 * Checks that UserLoginInfoProc merges what it stores instead of overwriting it. A fresh app reads
 * status 0 and an empty expiry. A status of -1 leaves the stored status alone while the new expiry
 * is still written. A null expiry keeps the stored one while the status is still written.
 */
package com.media.watermarker.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.media.watermarker.data.UserLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLoginInfoProcTest {

    @Test
    public void keepsWhatTheCallerLeavesOut() {
        Context context = RuntimeEnvironment.getApplication();
        UserLoginInfo fresh = UserLoginInfoProc.getUserLoginInfo(context);
        assertEquals(0, fresh.getLoginStatus());
        assertEquals("", fresh.getExpireTime());

        UserLoginInfoProc.setUserLoginInfo(context, 7, "2027-01-01 00:00:00");
        // -1 is not stored, so the status stays 7, but the expiry still moves to the February
        // value.
        UserLoginInfoProc.setUserLoginInfo(context, -1, "2027-02-01 00:00:00");
        UserLoginInfo info = UserLoginInfoProc.getUserLoginInfo(context);
        assertEquals(7, info.getLoginStatus());
        assertEquals("2027-02-01 00:00:00", info.getExpireTime());

        // Status 0 does replace 7, so zero counts as a real value; only the null expiry is skipped
        // here.
        UserLoginInfoProc.setUserLoginInfo(context, 0, null);
        info = UserLoginInfoProc.getUserLoginInfo(context);
        assertEquals(0, info.getLoginStatus());
        assertEquals("2027-02-01 00:00:00", info.getExpireTime());
    }
}
