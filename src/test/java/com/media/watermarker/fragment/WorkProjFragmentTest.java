package com.media.watermarker.fragment;

import static com.media.watermarker.TestMedia.tap;
import static com.media.watermarker.TestMedia.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WorkProjFragmentTest {

    @Before
    public void setUp() {
        TestMedia.freshProcess();
    }

    private static ListView openWorksPage(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.tab_works));
        ListView list = main.findViewById(R.id.listview_work);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aSavedDownloadIsListedAndPlays() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        openWorksPage(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_text).getVisibility());
        mainController.pause().stop();

        // 321x240: the thumbnail crop of a landscape frame with an odd width-height difference
        File clip = TestMedia.videoClip("download.mp4", 321, 240, 2);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoUrl", clip.getPath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, link).setup().get();
        TextView savedText = player.findViewById(R.id.video_save_path);
        tap(player.findViewById(R.id.btn_save_video));
        assertTrue(waitUntil(() -> savedText.getText().toString().startsWith("文件保存地址:"), 10000));
        String saved = savedText.getText().toString().substring("文件保存地址:".length());
        assertTrue(new File(saved).exists());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_back_front).getVisibility());

        // back on the works page, which reloads: the save set needReloadWorkData
        mainController.restart().resume();
        ListView list = main.findViewById(R.id.listview_work);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.no_data_text).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2.0秒", ((TextView) row.findViewById(R.id.video_pro_dur)).getText().toString());
        ImageView thumb = row.findViewById(R.id.video_pro_thumb);
        assertTrue(waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, 10000));

        tap(row.findViewById(R.id.video_pro_open));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(saved, open.getStringExtra("videoUrl"));
        VideoPlayerActivity play = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup().get();
        assertEquals("文件地址:" + saved, ((TextView) play.findViewById(R.id.video_save_path)).getText().toString());
        VPGLSurfaceView view = (VPGLSurfaceView) ((ViewGroup) play.findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        assertTrue(TestMedia.waitPrepared(view, 10000));
        TextView time = play.findViewById(R.id.text_time);
        assertEquals("00:00/00:02", time.getText().toString());

        tap(play.findViewById(R.id.videoplay));
        assertTrue(view.isPlaying());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
        assertTrue(waitUntil(() -> time.getText().toString().equals("00:02/00:02") || time.getText().toString().startsWith("00:01"), 5000));
        tap(play.findViewById(R.id.videopause));
        assertFalse(view.isPlaying());

        tap(play.findViewById(R.id.btn_back_front));
        assertTrue(waitUntil(() -> shadowOf(play).peekNextStartedActivity() != null, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingAVideoRemovesRowRecordAndFile() throws Exception {
        File clip = TestMedia.videoClip("saved.mp4", 320, 240, 1);
        ProjectProc.initPP(RuntimeEnvironment.getApplication());
        ProjectProc.createVideoPB(clip.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openWorksPage(main);
        assertEquals(1, list.getAdapter().getCount());

        tap(list.getAdapter().getView(0, null, list).findViewById(R.id.video_pro_delete));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(confirm);
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(0, list.getAdapter().getCount());
        assertFalse(clip.exists());
        assertTrue(waitUntil(() -> ProjectProc.queryAllVideoPB().isEmpty(), 5000));
    }
}
