/*
 * Tests the background-music screen: a picked track is mixed into the saved video at a chosen
 * volume, and without a track the original sound alone can be turned down. Levels are measured
 * with ffmpeg's volumedetect on the saved file and on the source, and 6.02 dB less is the level of
 * half amplitude (20·log10 2). The order is open, which puts a 4:3 clip on screen and waits until
 * it is shown, then the volume changes, then save, which taps go and returns the output once it is
 * listed.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.bean.AudioPlayerHandler;
import com.media.watermarker.device.Device;
import com.media.watermarker.pro.ProjectProc;
import com.zensaren.view.VPGLSurfaceView;
import com.zhouyou.view.seekbar.SignSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChangeBgMusicActivityTest {

    /** The mean level, in dB, of a file's sound over 0.8 s from the second given. */
    private static double meanVolume(File file, int from) throws Exception {
        // The text that Device.run returns is searched for the signed number: "mean_volume: -21.3
        // dB" gives -21.3. -ss before -i seeks the input, and the null muxer throws the output
        // away.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(Device.run("ffmpeg", "-ss", "" + from, "-t", "0.8",
                "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-"));
        // Without a match the test fails here, before group could throw.
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Drags the bar's thumb to that fraction of its length and lifts the finger, as a user would. */
    private static void drag(int id, float fraction) {
        SignSeekBar bar = top().findViewById(id);
        // The track runs between the paddings: fraction 0.5 on a 300 px bar with 20 px on each
        // side gives x = 20 + 0.5*260 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Down at 0 ms and up at 10 ms on the same point, with no move between them, so the thumb
        // goes to the touched spot.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Opens the screen on a 3 s clip (4:3) with a 440 Hz tone, as the home page does. */
    private static Activity open() throws Exception {
        File clip = TestMedia.videoClip("bgm.mp4", 320, 240, 3);
        launch().startActivity(new Intent(top(), ChangeBgMusicActivity.class).putExtra("videoUrl", clip.getPath()));
        assertTrue(waitFor(() -> top() instanceof ChangeBgMusicActivity, 5000));
        Activity screen = top();
        // The player is the first child of the preview frame.
        VPGLSurfaceView player = (VPGLSurfaceView) ((ViewGroup) screen.findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        assertTrue(TestMedia.waitShown(player, 4, 3));
        return screen;
    }

    /** Saves; the output is shown in the player and listed; gives it. */
    private static File save() throws Exception {
        tap("changebgm_go");
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 30000));
        // Taking away the label prefix leaves the bare output path.
        String out = ((TextView) top().findViewById(R.id.video_save_path)).getText().toString().replace("文件地址:", "");
        // The path must appear among the works that ProjectProc lists.
        assertTrue(ProjectProc.queryAllVideoPB().contains(out));
        return new File(out);
    }

    @Test
    public void aPickedToneIsMixedLoopedAtItsVolume() throws Exception {
        // The tone lasts 1 s, less than the 3 s clip, so the saved file has sound at second 2 only
        // if the track is looped.
        File tone = new File(Device.folder(Environment.DIRECTORY_MUSIC), "tone.mp3");
        Device.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=1000:duration=1", tone.getPath());
        Device.putMedia(tone);
        Activity screen = open();

        // the picker lists the tone; preview, select, import
        tap("rl_local_audio");
        assertTrue(waitFor(() -> top() instanceof AudioPlayerListActivity, 5000));
        ListView list = top().findViewById(R.id.list_local);
        // Exactly one row: the music folder holds only this tone.
        assertTrue(waitFor(() -> list.getChildCount() == 1, 5000));
        View row = list.getChildAt(0);
        assertEquals("tone.mp3", ((TextView) row.findViewById(R.id.audio_name)).getText().toString());
        assertEquals("00:01", ((TextView) row.findViewById(R.id.audio_dur)).getText().toString());
        row.findViewById(R.id.audio_play).performClick();
        // Playing marks the row's play button as selected; the row is fetched again on each poll.
        assertTrue(waitFor(() -> list.getChildAt(0).findViewById(R.id.audio_play).isSelected(), 5000));
        list.performItemClick(row, 0, 0);
        assertTrue(waitFor(() -> ((CheckBox) list.getChildAt(0).findViewById(R.id.audio_checked)).isChecked(), 5000));
        tap("audiolist_go_rl");
        assertTrue(waitFor(() -> top() == screen, 5000));
        // audioPath is read from the screen's field by reflection.
        assertEquals(tone.getPath(), ReflectionHelpers.getField(screen, "audioPath"));

        // it plays with the video; a volume tried and cancelled is restored; then the original
        // muted, the tone at half
        AudioPlayerHandler track = ReflectionHelpers.getField(screen, "curAudioHandler");
        assertTrue(waitFor(() -> track.getCurTime() >= 0, 5000));
        tap("videoplay");
        tap("rl_volume_adjust");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_volume_rl).getVisibility());
        drag(R.id.add_volume_seek_bar, 0.2f);
        tap("changebgm_volume_adjust_back_rl");
        tap("rl_volume_adjust");
        // Integer division by 10 accepts raw progress from 1000 to 1009, so the cancelled 0.2 drag
        // must have been undone.
        assertEquals(100, ((SignSeekBar) screen.findViewById(R.id.add_volume_seek_bar)).getProgress() / 10);
        // Original sound dragged to 0 and the track to half, so the saved sound is the tone alone
        // at half amplitude.
        drag(R.id.origin_volume_seek_bar, 0);
        drag(R.id.add_volume_seek_bar, 0.5f);
        tap("changebgm_volume_adjust_ok_rl");
        // The track's time has moved on since playback started.
        assertTrue(track.getCurTime() > 0);

        // the tone, looped past its 1 s, 6 dB down
        assertEquals(meanVolume(tone, 0) - 6.02, meanVolume(save(), 2), 1.0);
    }

    @Test
    public void withoutATrackTheOriginalSoundKeepsItsVolume() throws Exception {
        open();
        tap("rl_volume_adjust");
        drag(R.id.origin_volume_seek_bar, 0.5f);
        tap("changebgm_volume_adjust_ok_rl");
        // The source clip is found by the name that open gave it in DCIM.
        File clip = new File(Device.folder(Environment.DIRECTORY_DCIM), "bgm.mp4");
        // With no track the saved sound is the clip's 440 Hz at half amplitude, so 6.02 dB below
        // the source.
        assertEquals(meanVolume(clip, 2) - 6.02, meanVolume(save(), 2), 1.0);
    }
}
