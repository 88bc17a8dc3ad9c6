/*
 * Drives each video editor screen end to end. open() starts the editor with the clip path in the
 * "videoUrl" extra and waits until its player is shown at 4:3. The test then sets controls with
 * tap() or slide(), and save() taps the editor's go button and waits for VideoPlayerActivity,
 * reading the output path from its label and checking the works list. probe() runs ffprobe on the
 * output so width, height and duration are checked on the real file. Two further tests check that
 * each screen's "MyHandlerThread" ends when it closes, and that a save whose input has gone shows
 * an error dialog without leaving the editor.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.device.Device;
import com.media.watermarker.pro.ProjectProc;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The speed, rotate or mirror, compress and crop editors, each opened on a clip as the picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorsTest {

    /** Opens the editor on the clip (4:3); its player once prepared and shown in the clip's shape. */
    private static VPGLSurfaceView open(Class<? extends Activity> editor, File clip) throws Exception {
        // The Intent is built from top(), so the editor stacks on whatever screen is in front.
        launch().startActivity(new Intent(top(), editor).putExtra("videoUrl", clip.getPath()));
        // waitFor polls the condition for up to the given milliseconds; asserting its result makes
        // a screen that never appears fail here rather than at a later null view.
        assertTrue(waitFor(() -> editor.isInstance(top()), 5000));
        // The player is child 0 of the frame layout; the crop test relies on the crop box being
        // added after it as child 1.
        VPGLSurfaceView player = (VPGLSurfaceView) ((ViewGroup) top().findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        // Every clip passed to open() is 4:3 (320x240 or 640x480), matching the shape this wait
        // expects.
        assertTrue(TestMedia.waitShown(player, 4, 3));
        return player;
    }

    /** Taps save; the saved file, once the player screen plays it, registered among the works. */
    private static File save(String go) throws Exception {
        tap(go);
        // Encoding can be slow, so this wait is 180000 ms, far longer than the screen waits
        // elsewhere.
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 180000));
        // Stripping the label's prefix by its length leaves the path as the player screen shows
        // it, and that same path must appear in ProjectProc's saved list.
        String path = text(R.id.video_save_path).substring("文件地址:".length());
        assertTrue(ProjectProc.queryAllVideoPB().contains(path));
        return new File(path);
    }

    /** ffprobe's width, height and duration (s) of a file's video. */
    private static String[] probe(File file) throws Exception {
        // With csv=p=0:s=x the stream line prints as WIDTHxHEIGHT and the format line as the
        // duration, e.g. "320x240\n2.000000"; splitting on whitespace or x gives
        // {"320","240","2.000000"}, which is why callers read indexes 0, 1 and 2.
        return Device.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration",
                "-of", "csv=p=0:s=x", file.getPath()).trim().split("\\s+|x");
    }

    private static String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** A finger put down on the bar at that fraction of its track and lifted. */
    private static void slide(int id, float fraction) throws Exception {
        SeekBar bar = top().findViewById(id);
        // x is the left padding plus the fraction of the track between the paddings; e.g. width
        // 200 with paddings of 16 at fraction 0.5 gives 16 + 0.5*168 = 100. Fraction 1 lands at
        // the right end of the track.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and position, so the bar receives a tap at x rather than
        // a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // A condition that is never true makes waitFor simply let 100 ms pass, giving the bar's
        // listener time to update the screen; the false result is ignored.
        waitFor(() -> false, 100);
    }

    @Test
    public void speedTwiceHalvesTheDuration() throws Exception {
        open(SpeedChangeActivity.class, TestMedia.videoClip("speed.mp4", 320, 240, 4));
        assertEquals("00:00/00:04", text(R.id.text_time));
        // The right end of the track is the bar's top speed, which the next check shows to be 2x,
        // since the 4 s clip then reads as 2 s.
        slide(R.id.speed_seek_bar, 1f);
        // the time shown at a speed is divided by it
        assertEquals("00:00/00:02", text(R.id.text_time));

        String[] out = probe(save("speed_go"));
        assertEquals("320", out[0]);
        assertEquals("240", out[1]);
        // The re-encoded length may differ from the expected 2 s by up to 0.15 s.
        assertEquals(2.0, Double.parseDouble(out[2]), 0.15);
    }

    @Test
    public void rotateAQuarterSwapsWidthAndHeight() throws Exception {
        open(VideoRotateActivity.class, TestMedia.videoClip("rotate.mp4", 320, 240, 2));
        tap("rl_video_rotate");
        tap("rl_screen_horizonal");
        // The horizontal-screen label taking this text colour is the only sign checked that the
        // choice is selected.
        assertEquals(0xFF008577, ((TextView) top().findViewById(R.id.txt_screen_horizonal)).getCurrentTextColor());

        String[] out = probe(save("rotate_go"));
        // A quarter turn of 320x240 gives 240x320: width and height swap while the duration stays
        // 2 s.
        assertEquals("240", out[0]);
        assertEquals("320", out[1]);
        assertEquals(2.0, Double.parseDouble(out[2]), 0.15);
    }

    @Test
    public void lowerQualityGivesASmallerFile() throws Exception {
        File clip = TestMedia.videoClip("compress.mp4", 640, 480, 2);
        open(VideoCompressActivity.class, clip);
        tap("btm_low_quality");
        File low = save("compress_go");
        String[] lowProbe = probe(low);
        long lowSize = low.length();
        // save() left the player screen in front, so the editor is reopened on the same clip for
        // the second quality.
        open(VideoCompressActivity.class, clip);
        tap("btm_high_quality");
        // saves named in the same second share a name: the low file's figures are taken first
        File high = save("compress_go");

        // Only the file sizes are compared across the two saves; width and duration are checked on
        // the low file alone, so lower quality must keep the frame size and the length.
        assertTrue(lowSize < high.length());
        assertEquals("640", lowProbe[0]);
        assertEquals(2.0, Double.parseDouble(lowProbe[2]), 0.15);
    }

    @Test
    public void cropSavesTheBoxsPixels() throws Exception {
        open(AreaCutActivity.class, TestMedia.videoClip("crop.mp4", 320, 240, 2));
        ViewGroup area = top().findViewById(R.id.glviewFrameLayout);
        // the crop box beside the player, once prepared
        assertTrue(waitFor(() -> area.getChildCount() == 2, 5000));
        // The 16:9 preset on a 320-wide frame gives a box 320*9/16 = 180 high, the same height the
        // saved file must have.
        tap("sixteen_nine");
        assertTrue(waitFor(() -> area.getChildAt(1).getHeight() == 180, 5000));
        tap("text_preview");
        // While preview is on, the go button is hidden; the second tap is needed before save() can
        // press areacut_go.
        assertEquals(View.INVISIBLE, top().findViewById(R.id.areacut_go).getVisibility());
        tap("text_preview");

        String[] out = probe(save("areacut_go"));
        assertEquals("320", out[0]);
        assertEquals("180", out[1]);
    }

    @Test
    public void aClosedScreenEndsItsHandlerThread() throws Exception {
        File clip = TestMedia.videoClip("close.mp4", 320, 240, 1);
        launch();
        // Each screen is opened on the same 1 s clip and closed in turn. While it is open, the
        // count of "MyHandlerThread" threads must be exactly one above the count taken before.
        for (Class<? extends Activity> screen : Arrays.asList(TimeCutActivity.class, AreaCutActivity.class, SpeedChangeActivity.class,
                VideoRotateActivity.class, VideoCompressActivity.class, ChangePageActivity.class, ChangeBgMusicActivity.class,
                AddVwmActivity.class, RemoveLocalVwmActivity.class, VideoPlayerActivity.class)) {
            // The count is taken again for each screen, so a thread an earlier screen leaves
            // behind fails that screen's check instead of carrying over.
            long before = handlerThreads();
            top().startActivity(new Intent(top(), screen).putExtra("videoUrl", clip.getPath()));
            assertTrue(waitFor(() -> screen.isInstance(top()) && handlerThreads() == before + 1, 5000));
            top().finish();
            // The simple class name is the failure message, naming the screen whose thread
            // outlived it.
            assertTrue(screen.getSimpleName(), waitFor(() -> handlerThreads() == before, 5000));
        }
    }

    /** The screens' handler threads alive. */
    private static long handlerThreads() {
        // Counts threads by name across the whole JVM, because the screens' threads are not
        // reachable from the test; getAllStackTraces lists only live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "MyHandlerThread".equals(t.getName())).count();
    }

    @Test
    public void aFailedSaveShowsTheErrorDialog() throws Exception {
        File clip = TestMedia.videoClip("gone.mp4", 320, 240, 2);
        open(SpeedChangeActivity.class, clip);
        // the clip leaves the device while its editor is open
        assertTrue(clip.delete());
        tap("speed_go");
        // The wait succeeds only once the latest AlertDialog is showing and has the failure title;
        // 20 s leaves time for the save to run and fail.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "保存失败".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 20000));
        // After the error the editor stays in front; it does not move on to the player screen.
        assertTrue(top() instanceof SpeedChangeActivity);
    }
}
