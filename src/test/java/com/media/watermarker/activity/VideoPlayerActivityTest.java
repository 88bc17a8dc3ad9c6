package com.media.watermarker.activity;

import static com.media.watermarker.TestMedia.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playerViewReportsTheClipsRealSizeAndDuration() throws Exception {
        // recorded 640x360, shown turned a quarter: the player reports 360x640
        File clip = TestMedia.videoClip("size.mp4", 640, 360, 3, 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoUrl", clip.getPath()).putExtra("directShow", true);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VPGLSurfaceView player = (VPGLSurfaceView) ((VideoDragView) activity.findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        ViewGroup.LayoutParams lp = player.getLayoutParams();

        assertTrue(waitUntil(() -> lp.width < lp.height && player.bePlayingState(), 10000));
        assertEquals(lp.height * 360 / 640, lp.width);
        assertEquals(3000, player.getDuration(), 100);
        assertEquals("00:00/00:03", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());
    }
}
