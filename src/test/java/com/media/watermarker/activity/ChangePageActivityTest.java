/*
 * Tests the cover picker on a clip whose colours change with time and whose pictures carry a 90°
 * rotate tag. The screen is opened with TimeCutActivityTest.open; each of the six strip tiles is
 * compared with an ffmpeg frame at its time, a touch at the screen's middle must move the progress
 * line and seek the preview, and the saved file's second video stream must hold that frame. The
 * qualifiers give a 360 dp wide phone screen.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.media.watermarker.R;
import com.media.watermarker.device.Device;
import com.media.watermarker.view.MoveLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePageActivityTest {

    @Test
    public void touchPicksTheCover() throws Exception {
        // a 4 s clip whose hue turns with time, so each moment has its own colours; stored turned
        // (display matrix), as phones record upright video
        File raw = new File(Device.folder(Environment.DIRECTORY_DCIM), "raw.mp4"), clip = new File(raw.getParent(), "cover.mp4");
        // hue=h=90*t turns the hue 90° per second, so frames at 0, 1, 2 and 3 s differ in colour.
        Device.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4,hue=h=90*t",
                "-c:v", "libx264", "-preset", "ultrafast", raw.getPath());
        // Remux without re-encoding, adding only the rotate tag.
        Device.run("ffmpeg", "-v", "error", "-y", "-i", raw.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", clip.getPath());
        Device.putMedia(clip);
        MoveLayout strip = TimeCutActivityTest.open(ChangePageActivity.class, clip, 6);

        // the strip: six tiles, tile i the frame at i sixths of the clip, shown upright
        for (int i = 0; i < 6; i++) {
            ImageView tile = (ImageView) strip.getLinearLayout().getChildAt(i);
            // Tile i is expected at i*4000/6 ms (i = 3 gives 2000 ms); the frame is scaled up to
            // cover 240x240 and centre-cropped so it matches a square tile.
            assertTrue("tile " + i, difference(((BitmapDrawable) tile.getDrawable()).getBitmap(),
                    frame(clip, i * 4000 / 6, "scale=240:240:force_original_aspect_ratio=increase,crop=240:240")) < 24);
        }

        // a touch at the screen's middle: the progress line goes there, the preview seeks there
        int[] at = new int[2];
        strip.getLocationOnScreen(at);
        // dx 0 makes it a tap; subtracting the strip's left edge puts it at screen x 180, the
        // middle of 360.
        TimeCutActivityTest.drag(strip, 180 - at[0], strip.getHeight() / 2f, 0);
        assertEquals(180, ((ViewGroup.MarginLayoutParams) top().findViewById(R.id.progressline).getLayoutParams()).leftMargin);
        // Screen x 36..324 maps linearly to 0..4000 ms: 180 gives 4000*144/288 = 2000 ms.
        long ms = 4000L * (180 - 36) / (324 - 36);
        assertTrue(waitFor(() -> Math.abs(TimeCutActivityTest.player().getCurrentTime() - ms) < 50, 2000));

        tap("changepage_go");
        String out = TimeCutActivityTest.saved();
        File cover = new File(out + ".png");
        // -map 0:v:1 takes the output's second video stream, where the cover is checked; one frame
        // is written as PNG.
        Device.run("ffmpeg", "-v", "error", "-y", "-i", out, "-map", "0:v:1", "-frames:v", "1", cover.getPath());
        // The null filter passes the frame unchanged; ffmpeg applies the rotate tag when decoding,
        // so both pictures are upright, and the bound is tighter than for the tiles.
        assertTrue(difference(BitmapFactory.decodeStream(new FileInputStream(cover)), frame(clip, ms, "null")) < 12);
    }

    /** The clip's picture at ms, upright, through the video filter vf. */
    private static Bitmap frame(File clip, long ms, String vf) throws Exception {
        File png = new File(clip.getParent(), "frame" + ms + ".png");
        // -ss before -i seeks the input to ms/1000.0 seconds.
        Device.run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(ms / 1000.0), "-i", clip.getPath(), "-frames:v", "1", "-vf", vf, png.getPath());
        return BitmapFactory.decodeStream(new FileInputStream(png));
    }

    /** Mean difference of the red, green and blue of two pictures, sampled on a grid over each. */
    private static double difference(Bitmap a, Bitmap b) {
        double sum = 0;
        // Odd x and y from 1 to 31 hit the centres of a 16x16 grid of cells, 256 samples scaled to
        // each picture's size, so pictures of different sizes are compared; the sum is divided by
        // 256 samples and 3 channels.
        for (int y = 1; y < 32; y += 2) {
            for (int x = 1; x < 32; x += 2) {
                int p = a.getPixel(x * a.getWidth() / 32, y * a.getHeight() / 32), q = b.getPixel(x * b.getWidth() / 32, y * b.getHeight() / 32);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum / 256 / 3;
    }
}
