package com.media.watermarker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensaren.nativeport.DSMediaNativeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragViewTest {

    /**
     * A 4 s clip whose hue turns with time, stored turned (display matrix), its strip built as
     * TimeCutActivity builds it: each tile is the frame at its time, shown upright.
     */
    @Test
    public void thumbnailsOfAClipFillItsStripUpright() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getCacheDir();
        String clip = new File(dir, "clip.mp4").getPath(), cache = new File(dir, "pics").getPath();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x180:rate=25:duration=4,hue=h=90*t", "-c:v", "libx264", dir + "/raw.mp4");
        ffmpeg("-i", dir + "/raw.mp4", "-c", "copy", "-metadata:s:v:0", "rotate=90", clip);
        DragView drag = new DragView(activity);
        activity.setContentView(drag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        shadowOf(Looper.getMainLooper()).idle();

        // TimeCutActivity.initVideoEditArea
        int w = drag.getMeasuredWidth(), h = drag.getMeasuredHeight();
        int rect = h / 3, top = h / 2 - rect / 2, count = w * 19 / 20 / rect + 1;
        drag.addAddInterface(w / 2 - rect / 2, top, top + rect);
        drag.addDragView(w / 20, top, w * 19 / 20, top + rect, false, 7, count, 1, true, 4000, 0);
        int handle = DSMediaNativeHandler.createGenPicInstance();
        DSMediaNativeHandler.startGenVideoPicSeq(handle, clip, cache, 7, 0, 0, 0, 0, 0, 4000 / count, -1);
        drag.setHandlerAndCacheById(7, handle, cache, 1, clip);

        MoveLayout strip = null;
        for (int i = 0; i < drag.getChildCount(); i++) {
            if (((MoveLayout) drag.getChildAt(i)).getmFileType() == 1) {
                strip = (MoveLayout) drag.getChildAt(i);
            }
        }
        LinearLayout row = strip.getLinearLayout();
        long end = System.currentTimeMillis() + 60000;
        while (row.getChildCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, row.getChildCount());
        for (int i = 0; i < count; i++) {
            // kept as decoded with the quarter turns to show it in the name; MoveLayout turns the tile
            assertTrue(new File(cache, "3_" + i + ".jpg").exists());
            File shown = new File(dir, "shown" + i + ".png");
            ffmpeg("-ss", String.valueOf(i * (4000 / count) / 1000.0), "-i", clip, "-frames:v", "1",
                    "-vf", "scale=240:240:force_original_aspect_ratio=increase,crop=240:240", shown.getPath());
            Bitmap tile = ((BitmapDrawable) ((ImageView) row.getChildAt(i)).getDrawable()).getBitmap();
            assertTrue("tile " + i, difference(tile, BitmapFactory.decodeStream(new FileInputStream(shown))) < 24);
        }
    }

    /** Mean difference of the red, green and blue of two pictures, sampled on a grid. */
    private static double difference(Bitmap a, Bitmap b) {
        double sum = 0;
        int n = 0;
        for (int y = 8; y < 232; y += 16) {
            for (int x = 8; x < 232; x += 16, n++) {
                int p = a.getPixel(x * a.getWidth() / 240, y * a.getHeight() / 240), q = b.getPixel(x * b.getWidth() / 240, y * b.getHeight() / 240);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / n / 3;
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        System.arraycopy(new String[]{"ffmpeg", "-v", "error", "-y"}, 0, cmd, 0, 4);
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
