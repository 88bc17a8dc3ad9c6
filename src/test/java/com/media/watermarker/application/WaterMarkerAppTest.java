/*
 * Checks that starting the app fetches the time from the server and stores it, where
 * UserLoginInfoProc.getNowTime can read it.
 */
package com.media.watermarker.application;

import static org.junit.Assert.assertTrue;

import com.media.watermarker.StartApp;
import com.media.watermarker.server.StandInServer;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.UserLoginInfoProc;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkerAppTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void storesTheServerTimeAtStart() throws Exception {
        // The stored value is empty until the fetch completes, so the test polls up to 10 s for a
        // non-empty string before parsing it.
        assertTrue(StartApp.waitFor(() -> !UserLoginInfoProc.getNowTime(RuntimeEnvironment.getApplication()).isEmpty(), 10000));
        Date now = DateUtil.parseServerTime(UserLoginInfoProc.getNowTime(RuntimeEnvironment.getApplication()));
        // The parsed server time and the local clock, both as epoch milliseconds, must be less
        // than a minute apart.
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 60000);
    }
}
