/*
 * Checks under Robolectric when AuthCheck.SaveIsAllowed lets a CommonData.LINKRM save go ahead.
 * The first test starts from the preferences a fresh app has and uses them up through proSuccess.
 * The second test zeroes the counters so that the answer rests only on the stored login status and
 * expiry, read against the time stored under CommonData.nowTime.
 */
package com.media.watermarker.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.media.watermarker.data.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthCheckTest {

    @Test
    public void seededCountersAllowThreeSavesThenRefuse() {
        Context context = RuntimeEnvironment.getApplication();
        // Each allowed save is followed by proSuccess, which counts as one use. A fresh app's
        // preferences must allow exactly three such saves, so the fourth check has to fail.
        for (int i = 0; i < 3; i++) {
            assertTrue("save " + (i + 1), AuthCheck.SaveIsAllowed(context, CommonData.LINKRM));
            AuthCheck.proSuccess(context, CommonData.LINKRM);
        }
        assertFalse(AuthCheck.SaveIsAllowed(context, CommonData.LINKRM));
    }

    @Test
    public void anExpiryLaterThanTheServerTimeAllows() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper sp = new SharedPreferencesHelper(context, CommonData.sharedPreferXml);
        // Both counters are zeroed, so the seeded saves from a fresh app cannot explain the
        // result; only the login expiry can.
        sp.put(CommonData.watermarkernum, 0);
        sp.put(CommonData.watermarkerlinkuse, 0);
        sp.put(CommonData.nowTime, "2026-12-15 10:00:00");
        // With status 3, an expiry one day before the stored server time is refused. The same
        // status with an expiry one day after that time is allowed.
        UserLoginInfoProc.setUserLoginInfo(context, 3, "2026-12-14 10:00:00");
        assertFalse(AuthCheck.SaveIsAllowed(context, CommonData.LINKRM));
        UserLoginInfoProc.setUserLoginInfo(context, 3, "2026-12-16 10:00:00");
        assertTrue(AuthCheck.SaveIsAllowed(context, CommonData.LINKRM));
    }
}
