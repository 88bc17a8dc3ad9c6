/*
 * Tests the time-cut screen and lends helpers (open, player, drag, saved) to other screens' tests.
 * open waits for the preview and the strip's thumbnails, then draws the whole window once; drag
 * sends touches through the activity in screen coordinates; saved waits for the player screen and
 * a works entry. The tests trim both ends with the handles and check the saved length, and cut the
 * clip at the timeline's centre line only when the line crosses it.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.device.Device;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.view.DragView;
import com.media.watermarker.view.MoveLayout;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

// a phone's screen: on Robolectric's default 320x470 the timeline under the square preview is 45 px high
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TimeCutActivityTest {

    /**
     * Opens the screen with videoUrl = clip, waits for the preview and for the strip's thumbnails
     * (count of them), then draws the screen once, as a phone does before its user touches it
     * (Robolectric draws nothing by itself; the timeline learns its width when drawn). The strip.
     */
    static MoveLayout open(Class<?> screen, File clip, int count) throws Exception {
        // launch() brings the app up and returns an activity to start the screen from.
        launch().startActivity(new Intent(top(), screen).putExtra("videoUrl", clip.getPath()));
        assertTrue(waitFor(() -> screen.isInstance(top()), 5000));
        assertTrue(TestMedia.waitPrepared(player(), 10000));
        DragView drag = top().findViewById(R.id.dragview);
        int i = 0;
        // The strip is the first child whose getmFileType is 1; every child before it is cast to
        // MoveLayout too.
        while (((MoveLayout) drag.getChildAt(i)).getmFileType() != 1) {
            i++;
        }
        MoveLayout strip = (MoveLayout) drag.getChildAt(i);
        // The strip has finished when it holds count thumbnails.
        assertTrue(waitFor(() -> strip.getLinearLayout().getChildCount() == count, 20000));
        View screenView = top().getWindow().getDecorView();
        // Drawing into a throwaway bitmap of the window's size runs every view's drawing once.
        screenView.draw(new Canvas(Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888)));
        return strip;
    }

    static VPGLSurfaceView player() {
        return (VPGLSurfaceView) ((ViewGroup) top().findViewById(R.id.glviewFrameLayout)).getChildAt(0);
    }

    /** A finger put down at x, y of the view, moved dx in steps and lifted, as real touches on the screen. */
    static void drag(View view, float x, float y, float dx) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The activity's dispatch takes window coordinates, so the view's offset on screen is
        // added.
        x += at[0];
        y += at[1];
        long down = SystemClock.uptimeMillis();
        top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves, 20 ms apart, each dx/5 further: dx 60 goes to 12, 24, 36, 48 and 60.
            top().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        top().dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The condition never holds and the result is ignored, so this only lets 300 ms pass.
        waitFor(() -> false, 300);
    }

    /** The saved file that the player shows, once it is listed under my works. */
    static String saved() throws Exception {
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity && !ProjectProc.queryAllVideoPB().isEmpty(), 20000));
        assertTrue(TestMedia.waitPrepared(player(), 10000));
        // The first entry of the works list is returned.
        return ProjectProc.queryAllVideoPB().get(0);
    }

    // short names: the clip's path names the test, and the thumbnail cache's folder name grows with it
    @Test
    public void handlesSaveTheCut() throws Exception {
        File clip = TestMedia.videoClip("cut.mp4", 320, 240, 6);
        MoveLayout strip = open(TimeCutActivity.class, clip, 4);
        // Full strip width before any trim, the base for turning pixels into time.
        int all = strip.getWidth();
        assertEquals("视频时长:00:06", ((TextView) top().findViewById(R.id.timedur_text)).getText().toString());

        // The left handle grabbed 5 px in and moved 60 px: the preview seeks to 6000*60/all ms,
        // 1200 ms when all is 300.
        drag(strip, 5, strip.getHeight() / 2f, 60);
        assertEquals(60, strip.getRealLeftGop());
        assertTrue(waitFor(() -> Math.abs(player().getCurrentTime() - 6000 * 60 / all) < 50, 2000));
        drag(strip, strip.getWidth() - 5, strip.getHeight() / 2f, -70);
        assertEquals(70, strip.getRealRightGop());
        // Length kept in ms is the strip's width now over its width before: all 300 and width 170
        // give 6000*170/300 = 3400 ms, shown as 00:03; the "00:0" prefix fits any cut under 10 s.
        long cut = 6000L * strip.getWidth() / all;
        assertEquals("裁剪时长:00:0" + cut / 1000, ((TextView) top().findViewById(R.id.timegop_text)).getText().toString());

        tap("timecut_go");
        String out = saved();
        // ffprobe prints the video stream's duration as a bare number.
        double seconds = Double.parseDouble(Device.run("ffprobe", "-v", "error", "-select_streams", "v",
                "-show_entries", "stream=duration", "-of", "csv=p=0", out).trim());
        assertEquals(cut / 1000.0, seconds, 0.1);
    }

    /** The clip's two halves after a cut at the timeline's centre line. */
    static MoveLayout[] halves(DragView drag) {
        // Sized for two type-1 strips, kept in child order.
        MoveLayout[] found = new MoveLayout[2];
        for (int i = 0, n = 0; i < drag.getChildCount(); i++) {
            if (drag.getChildAt(i) instanceof MoveLayout && ((MoveLayout) drag.getChildAt(i)).getmFileType() == 1) {
                found[n++] = (MoveLayout) drag.getChildAt(i);
            }
        }
        return found;
    }

    // 左端剪到中线上: 不剪, 片段还在; 左端拉回来再剪, 剪成两半, 各用自己的缩略图目录
    @Test
    public void cutsOnlyWhereTheLineCrossesTheClip() throws Exception {
        File clip = TestMedia.videoClip("cut2.mp4", 320, 240, 6);
        MoveLayout strip = open(TimeCutActivity.class, clip, 4);
        DragView drag = top().findViewById(R.id.dragview);
        // dx is half the drag view's width minus the strip's left, so the left end lands on the
        // centre line.
        drag(strip, 5, strip.getHeight() / 2f, drag.getWidth() / 2 - strip.getLeftX());
        assertEquals(drag.getWidth() / 2, strip.getLeftX());
        // With the line on the clip's left end the cut is refused, and there is still one clip.
        assertFalse(drag.cutVideo(strip.getVideoId()));
        assertEquals(1, drag.getBaseMlNum());

        // Pulling the left end 60 px back makes the line cross the clip.
        drag(strip, 5, strip.getHeight() / 2f, -60);
        assertTrue(drag.cutVideo(strip.getVideoId()));
        assertEquals(2, drag.getBaseMlNum());
        MoveLayout[] halves = halves(drag);
        // Each half keeps its own thumbnail cache folder.
        assertNotEquals(halves[0].getPicCache(), halves[1].getPicCache());
    }
}
