/*
 * Opens VideoPlayerActivity with "directShow" on a 640x360 clip carrying a quarter-turn rotation.
 * The test checks that the player view is laid out in the turned shape, that it reports the clip's
 * duration, and that the time label matches.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playerViewReportsTheClipsRealSizeAndDuration() throws Exception {
        // recorded 640x360, shown turned a quarter: the player reports 360x640
        File clip = TestMedia.videoClip("size.mp4", 640, 360, 3, 90);
        launch().startActivity(new Intent(top(), VideoPlayerActivity.class)
                .putExtra("videoUrl", clip.getPath()).putExtra("directShow", true));
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 5000));
        VPGLSurfaceView player = (VPGLSurfaceView) ((ViewGroup) top().findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        ViewGroup.LayoutParams lp = player.getLayoutParams();

        // lp is fetched before preparing and polled afterwards, so these checks rely on the player
        // changing this same params object rather than replacing it.
        assertTrue(TestMedia.waitPrepared(player, 10000));
        assertTrue(waitFor(() -> lp.width < lp.height, 5000));
        // The width must be the height scaled by 360/640; a height of 640 gives 360, the turned
        // frame's width.
        assertEquals(lp.height * 360 / 640, lp.width);
        // The duration is in milliseconds and must fall within 100 of the 3 s clip.
        assertEquals(3000, player.getDuration(), 100);
        assertEquals("00:00/00:03", ((TextView) top().findViewById(R.id.text_time)).getText().toString());
    }
}
