/*
 * Tests the link screen: a share text put in the clipboard is offered in a dialog when the screen
 * opens, and accepting it downloads the clip from StandInServer, plays it, saves it and lists it
 * under works. A link to a file no test made shows an error toast, and the remove button empties
 * the field. openScreen logs in through the me tab first, and both tests depend on that.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.media.watermarker.MainActivity;
import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.data.CommonData;
import com.media.watermarker.server.StandInServer;
import com.media.watermarker.utils.FileProcessUtil;
import com.media.watermarker.utils.SharedPreferencesHelper;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.zensaren.view.VPGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoveLinkwmActivityTest {

    /** A logged-in user opens the link screen, as the home page's tile does. */
    private static void openScreen() throws Exception {
        launch();
        tap("tab_me");
        tap("bt_login");
        // The login's status has to rise above 0 within 10 s.
        assertTrue(waitFor(() -> UserLoginInfoProc.getUserLoginInfo(top()).getLoginStatus() > 0, 10000));
        top().startActivity(new Intent(top(), RemoveLinkwmActivity.class));
        assertTrue(waitFor(() -> top() instanceof RemoveLinkwmActivity, 5000));
    }

    private static String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    @Test
    public void aCopiedShareLinkEndsInTheClipPlayingThenSavedAndListed() throws Exception {
        File clip = TestMedia.videoClip("site.mp4", 320, 240, 2);
        // The link sits inside other words, so the screen has to pick it out of the share text.
        String share = "看看这个视频 " + StandInServer.shareLink(clip) + " 复制此链接,打开App直接观看";
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("share", share));
        openScreen();

        // The dialog shows a prefix followed by the whole clipboard text.
        assertEquals("粘贴信息:" + share, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // android:button1 is the dialog's positive button.
        tap("android:button1");
        assertTrue(waitFor(() -> top() instanceof VideoPlayerActivity, 15000));

        // the site's clip, downloaded into the app's folder, plays; one trial use spent
        File[] downloaded = new File(FileProcessUtil.makeMediaGenDir(top())).listFiles();
        assertEquals(1, downloaded.length);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(downloaded[0].toPath()));
        // One link use is recorded; the default -1 means no value was stored.
        assertEquals(1, new SharedPreferencesHelper(top(), CommonData.sharedPreferXml).getSharedPreference(CommonData.watermarkerlinkuse, -1));
        VPGLSurfaceView player = (VPGLSurfaceView) ((ViewGroup) top().findViewById(R.id.glviewFrameLayout)).getChildAt(0);
        assertTrue(TestMedia.waitPrepared(player, 10000));
        // Current/total time for the 2 s clip before playback moves.
        assertEquals("00:00/00:02", text(R.id.text_time));

        tap("btn_save_video");
        // The path label gets its saved-path prefix once saving ends.
        assertTrue(waitFor(() -> text(R.id.video_save_path).startsWith("文件保存地址:"), 10000));
        tap("btn_back_front");
        assertTrue(waitFor(() -> top() instanceof MainActivity, 5000));
        tap("tab_works");
        // The works list must then hold exactly the one saved video.
        assertTrue(waitFor(() -> ((ListView) top().findViewById(R.id.listview_work)).getAdapter().getCount() == 1, 5000));
    }

    @Test
    public void aLinkToNoVideoCannotBeAnalysedAndTheFieldClears() throws Exception {
        openScreen();
        EditText field = top().findViewById(R.id.edit_name);
        // The link uses the server address from the system property and a file name, gone.mp4,
        // that no clip in this test was made under.
        field.setText("看看 " + System.getProperty("watermarker.server") + "/s/gone.mp4 复制此链接");
        tap("btn_analyse_videolink");
        assertTrue(waitFor(() -> "无法解析该链接地址".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(top() instanceof RemoveLinkwmActivity);

        tap("btn_remove_videolink");
        // The remove button leaves the field empty.
        assertEquals("", field.getText().toString());
    }
}
