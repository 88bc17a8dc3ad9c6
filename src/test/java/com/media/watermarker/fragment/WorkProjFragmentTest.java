/*
 * Follows the works tab. A downloaded clip saved from VideoPlayerActivity appears as a row with a
 * duration and thumbnail and plays from there. Deleting a row after confirmation removes the row,
 * the ProjectProc record and the file. rows() reports -1 while the list or its adapter is missing,
 * so waits on a count pass only once the list is built.
 */
package com.media.watermarker.fragment;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.media.watermarker.MainActivity;
import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.activity.VideoPlayerActivity;
import com.media.watermarker.pro.ProjectProc;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WorkProjFragmentTest {

    private static String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private static int rows() {
        ListView list = top().findViewById(R.id.listview_work);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void aSavedDownloadIsListedAndPlays() throws Exception {
        launch();
        tap("tab_works");
        // An empty works page shows the no-data text.
        assertEquals(View.VISIBLE, top().findViewById(R.id.no_data_text).getVisibility());

        // as the link screen opens a downloaded video; 321x240: the thumbnail crop of a landscape
        // frame with an odd width-height difference
        File clip = TestMedia.videoClip("download.mp4", 321, 240, 2);
        top().startActivity(new Intent(top(), VideoPlayerActivity.class).putExtra("videoUrl", clip.getPath()));
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 5000));
        tap("btn_save_video");
        // The label takes the saved-path prefix once the save is done; the rest of it is the path
        // of the copy.
        assertTrue(waitFor(() -> text(R.id.video_save_path).startsWith("文件保存地址:"), 10000));
        String saved = text(R.id.video_save_path).substring("文件保存地址:".length());
        assertTrue(new File(saved).exists());

        // back on the works page, which reloads: the save set needReloadWorkData
        tap("btn_back_front");
        assertTrue(waitFor(() -> top() instanceof MainActivity && rows() == 1, 5000));
        assertEquals(View.INVISIBLE, top().findViewById(R.id.no_data_text).getVisibility());
        // Row views are created by the adapter after the count changes, so their ids are awaited.
        assertTrue(waitFor(() -> top().findViewById(R.id.video_pro_dur) != null, 5000));
        // The duration shows one decimal with its unit: the 2 s clip reads as "2.0秒".
        assertEquals("2.0秒", text(R.id.video_pro_dur));
        ImageView thumb = top().findViewById(R.id.video_pro_thumb);
        // The thumbnail is set later; a BitmapDrawable shows that it has been loaded.
        assertTrue(waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable, 10000));

        tap("video_pro_open");
        assertTrue(top() instanceof VideoPlayerActivity);
        // Opened from a row, the player shows the plain path prefix with the saved copy's path, so
        // the copy is what plays.
        assertEquals("文件地址:" + saved, text(R.id.video_save_path));
        VPGLSurfaceView player = (VPGLSurfaceView) ((ViewGroup) top().findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        assertTrue(TestMedia.waitPrepared(player, 10000));
        assertEquals("00:00/00:02", text(R.id.text_time));

        tap("videoplay");
        assertTrue(player.isPlaying());
        // The clock is moved on 1.2 s so that playback carries the time label into the first
        // second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
        assertTrue(waitFor(() -> text(R.id.text_time).startsWith("00:01"), 5000));
        tap("videopause");
        assertFalse(player.isPlaying());

        tap("btn_back_front");
        assertTrue(waitFor(() -> top() instanceof MainActivity, 5000));
    }

    @Test
    public void deletingAVideoRemovesRowRecordAndFile() throws Exception {
        launch();
        File clip = TestMedia.videoClip("saved.mp4", 320, 240, 1);
        // The record is created directly, skipping the save flow, before the works tab loads.
        ProjectProc.createVideoPB(clip.getPath());
        tap("tab_works");
        assertTrue(waitFor(() -> rows() == 1 && top().findViewById(R.id.video_pro_delete) != null, 5000));

        tap("video_pro_delete");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除该视频?", shadowOf(confirm).getMessage().toString());
        // The positive button confirms the deletion.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row and the stored record must both be gone before the file is checked.
        assertTrue(waitFor(() -> rows() == 0 && ProjectProc.queryAllVideoPB().isEmpty(), 5000));
        assertFalse(clip.exists());
    }
}
