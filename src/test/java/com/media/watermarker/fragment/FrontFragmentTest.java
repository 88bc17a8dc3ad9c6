/*
 * Exercises the home page's tiles as a user would. launch() brings up MainActivity, tap() presses
 * views by id name, and pick() walks through the Matisse picker to the screen a tile opens. Tiles
 * tapped while logged out show a login prompt, so tests that need tiles first set a login status
 * with UserLoginInfoProc.setUserLoginInfo. back() finishes the front screen and waits for
 * MainActivity, so each step starts from the home page. Other tests cover the privacy notice on
 * first start, a quick double tap starting only one screen, the help page and the rating intent
 * captured in OUTSIDE.
 */
package com.media.watermarker.fragment;

import static com.media.watermarker.StartApp.OUTSIDE;
import static com.media.watermarker.StartApp.launch;
import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.media.watermarker.MainActivity;
import com.media.watermarker.R;
import com.media.watermarker.TestMedia;
import com.media.watermarker.activity.AreaCutActivity;
import com.media.watermarker.activity.ChangeBgMusicActivity;
import com.media.watermarker.activity.ChangePageActivity;
import com.media.watermarker.activity.HelpActivity;
import com.media.watermarker.activity.PrivateRuleActivity;
import com.media.watermarker.activity.RemoveLinkwmActivity;
import com.media.watermarker.activity.RemoveLocalPwmActivity;
import com.media.watermarker.activity.RemoveLocalVwmActivity;
import com.media.watermarker.activity.SpeedChangeActivity;
import com.media.watermarker.activity.TimeCutActivity;
import com.media.watermarker.activity.VideoCompressActivity;
import com.media.watermarker.activity.VideoRotateActivity;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The home page's tiles, each from the start as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class FrontFragmentTest {

    /** Taps the tile, picks the file in the picker: the screen opened on it. */
    private static Activity pick(String tile, File file) throws Exception {
        tap(tile);
        // The tile id is the failure message, naming the tile whose picker did not appear.
        assertTrue(tile, waitFor(() -> top() instanceof MatisseActivity, 5000));
        ListView list = top().findViewById(R.id.matisse_list);
        int pos = 0;
        // Items are compared with the file's name, so the first item with that name is picked.
        while (!file.getName().equals(list.getAdapter().getItem(pos))) {
            pos++;
        }
        // Clicking by position with no view still goes through the list's item-click listener,
        // with position and id both pos.
        list.performItemClick(null, pos, pos);
        // peekNextStartedActivity leaves the intent queued rather than consuming it; the picked
        // file's path must travel in "videoUrl".
        assertEquals(file.getPath(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("videoUrl"));
        // The opened screen is any activity other than the picker or the home page; callers check
        // its class.
        assertTrue(tile, waitFor(() -> !(top() instanceof MatisseActivity) && !(top() instanceof MainActivity), 5000));
        return top();
    }

    /** Back to the home page. */
    private static void back() throws Exception {
        top().finish();
        assertTrue(waitFor(() -> top() instanceof MainActivity, 5000));
    }

    @Test
    public void privacyNoticeOnceItsViewOpensTheRules() throws Exception {
        launch();
        // On a first start the latest AlertDialog is the notice.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议及隐私政策", shadowOf(notice).getTitle().toString());
        // button2 is the dialog's negative button; here it opens the privacy rules.
        tap("android:button2");
        assertTrue(waitFor(() -> top() instanceof PrivateRuleActivity, 5000));

        launch();
        // A second launch shows no new notice: the latest dialog is still the first one.
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loggedOutTileAsksForLoginAndGoesToTheMePage() throws Exception {
        launch();
        // The positive button accepts the notice, so the home page can be used.
        tap("android:button1");
        tap("btm_online_without_watermarker");
        // With no login the tile shows this prompt instead of opening a screen.
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap("android:button1");
        // Confirming the prompt switches to the me page: its login button is shown and the home
        // tile no longer is.
        assertTrue(top().findViewById(R.id.bt_login).isShown());
        assertTrue(!top().findViewById(R.id.btm_cut_time).isShown());
    }

    @Test
    public void tilesOpenTheirScreensOnThePickedFile() throws Exception {
        File clip = TestMedia.videoClip("home.mp4", 160, 120, 1);
        File picture = TestMedia.grainy("home.jpg", 160, 120, 0);
        launch();
        // A login status of 1 lets the tiles open their screens.
        UserLoginInfoProc.setUserLoginInfo(top(), 1, "");

        // The online tile opens its screen directly, with no picker.
        tap("btm_online_without_watermarker");
        assertTrue(waitFor(() -> top() instanceof RemoveLinkwmActivity, 5000));
        back();
        assertTrue(pick("btm_video_without_watermarker", clip) instanceof RemoveLocalVwmActivity);
        back();
        // The picture tile uses the same picker, so pick() finds the jpg by name as well.
        assertTrue(pick("btm_pic_without_watermarker", picture) instanceof RemoveLocalPwmActivity);
        back();
        // Each row pairs a tile id with the screen class the picked clip must open.
        Object[][] tiles = {{"btm_cut_time", TimeCutActivity.class}, {"btm_cut_area", AreaCutActivity.class},
                {"btm_video_speed_change", SpeedChangeActivity.class}, {"btm_video_rotate", VideoRotateActivity.class},
                {"btm_video_compress", VideoCompressActivity.class}, {"btm_video_changePageOne", ChangePageActivity.class},
                {"btm_change_bgmusic", ChangeBgMusicActivity.class}};
        for (Object[] tile : tiles) {
            assertEquals(tile[1], pick((String) tile[0], clip).getClass());
            back();
        }
    }

    @Test
    public void oneTapOpensOneScreenHelpAndRate() throws Exception {
        MainActivity main = launch();
        View tile = main.findViewById(R.id.btm_add_future);
        UserLoginInfoProc.setUserLoginInfo(main, 1, "");
        tile.performClick();
        tile.performClick();
        // getNextStartedActivity consumes the queued intent, so exactly one start is found after
        // two clicks and none after it.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        launch();
        tap("img_intro");
        assertTrue(waitFor(() -> top() instanceof HelpActivity, 5000));
        assertTrue(((TextView) top().findViewById(R.id.tv_content)).getText().toString().startsWith("使用帮助"));
        back();
        tap("btm_give_good");
        // OUTSIDE collects intents sent out of the app; the rate tile must send a view intent for
        // this package's market page.
        assertTrue(waitFor(() -> !OUTSIDE.isEmpty(), 5000));
        assertEquals(Intent.ACTION_VIEW, OUTSIDE.get(0).getAction());
        assertEquals("market://details?id=com.media.watermarker", OUTSIDE.get(0).getDataString());
    }
}
