/*
 * Runs the same mosaic checks on a 2 s grainy 640x360 video: the box is added once shown, the
 * video is saved, and the frames at 1 s of source and output are compared outside the box, for
 * detail inside it, and for a change inside it.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.media.watermarker.TestMedia;
import com.media.watermarker.bean.MosaicContentAttri;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RemoveLocalVwmActivityTest {

    @Test
    public void mosaicsTheVideoInsideTheBoxOnly() throws Exception {
        File clip = TestMedia.grainy("clip.mp4", 640, 360, 2);
        VideoDragView drag = TestMedia.open(RemoveLocalVwmActivity.class, clip);
        VPGLSurfaceView player = (VPGLSurfaceView) drag.getChildAt(0);
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        // The clip is 16:9, so the player's layout must reach that shape before the box is added.
        assertTrue(TestMedia.waitShown(player, 16, 9));
        tap("btn_add_mosaic");
        // 如用户一般, 等框显示出来再保存
        assertTrue(waitFor(() -> drag.getMosaicAttri(10000, lp.width, lp.height) != null
                && drag.getMosaicAttri(10000, lp.width, lp.height).getxWidth() > 0, 5000));
        tap("video_go");
        // The player screen opening marks that saving has finished.
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 30000));

        // The newest "zensaren_" file in DCIM is the video just saved.
        File out = TestMedia.lastSaved();
        // The drag view still holds the box after saving; its fractions are scaled by 640x360.
        MosaicContentAttri box = drag.getMosaicAttri(10000, lp.width, lp.height);
        int x0 = Math.round(box.getxPos() * 640), y0 = Math.round(box.getyPos() * 360);
        int x1 = x0 + Math.round(box.getxWidth() * 640), y1 = y0 + Math.round(box.getyHeight() * 360);
        BufferedImage src = TestMedia.frame(clip, 1), img = TestMedia.frame(out, 1);
        // 框外不变, 框内成了马赛克块: 细节没了, 和原视频不同
        assertTrue(TestMedia.meanDiff(img, src, 0, 0, 0, 640, y0 - 2) < 5);
        assertTrue(TestMedia.meanDiff(img, src, 0, x1 + 2, 0, 640, 360) < 5);
        // Fine detail inside the box, measured with a 1 px shift, must fall under a quarter of the
        // source's.
        assertTrue(TestMedia.meanDiff(img, img, 1, x0 + 2, y0 + 2, x1 - 4, y1 - 2) < TestMedia.meanDiff(src, src, 1, x0 + 2, y0 + 2, x1 - 4, y1 - 2) / 4);
        assertTrue(TestMedia.meanDiff(img, src, 0, x0 + 2, y0 + 2, x1 - 2, y1 - 2) > 10);
    }
}
