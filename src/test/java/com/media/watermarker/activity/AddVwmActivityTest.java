/*
 * Drives the text-watermark screen end to end: a 16:9 clip is opened, typed text is added through
 * the UI and saved, and a decoded frame of the saved file is compared with the source frame inside
 * and outside the text box. NATIVE graphics mode makes views draw real pixels.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.media.watermarker.TestMedia;
import com.media.watermarker.bean.TextContentAttri;
import com.media.watermarker.view.VideoDragView;
import com.xw.repo.XEditText;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddVwmActivityTest {

    /**
     * Depth-first search in child order: returns the first XEditText found, or null; the loop
     * condition ends at once for a view that is not a ViewGroup.
     */
    private static XEditText editText(View view) {
        if (view instanceof XEditText) {
            return (XEditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            XEditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void addsTypedText() throws Exception {
        File clip = TestMedia.videoClip("clip.mp4", 640, 360, 2);
        VideoDragView drag = TestMedia.open(AddVwmActivity.class, clip);
        VPGLSurfaceView player = (VPGLSurfaceView) drag.getChildAt(0);
        // Read before waitShown; it is the same object whose width and height the wait then
        // checks.
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        assertTrue(TestMedia.waitShown(player, 16, 9));
        tap("btn_gen_text");
        assertTrue(waitFor(() -> editText(drag) != null, 5000));
        editText(drag).setText("WATERMARK 100%");
        tap("layout_ok");
        tap("video_go");
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 30000));

        // The box comes as fractions of the frame and is scaled by the clip's 640x360: xPos 0.25
        // gives x0 = 160.
        TextContentAttri text = drag.getTextContent(10000, lp.width, lp.height);
        int x0 = Math.round(text.getxPos() * 640), y0 = Math.round(text.getyPos() * 360);
        int x1 = x0 + Math.round(text.getxWidth() * 640), y1 = y0 + Math.round(text.getyHeight() * 360);
        BufferedImage src = TestMedia.frame(clip, 1), img = TestMedia.frame(TestMedia.lastSaved(), 1);
        // 文字框内有了文字, 框外不变
        assertTrue(TestMedia.meanDiff(img, src, 0, 0, 0, 640, y0 - 2) < 3);
        assertTrue(TestMedia.meanDiff(img, src, 0, 0, y1 + 2, 640, 360) < 3);
        assertTrue(TestMedia.meanDiff(img, src, 0, x0, y0, x1, y1) > 8);
    }
}
