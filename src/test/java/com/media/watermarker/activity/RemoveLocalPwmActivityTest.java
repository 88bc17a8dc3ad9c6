/*
 * Tests the mosaic on a picture: a grainy 640x480 PNG gets a mosaic box and is saved, and the
 * decoded output is compared with the source outside and inside the box. Three saves use up the
 * trials, so a fourth brings a dialog that leads to VipActivity; after the membership end date is
 * set one day past the server time, saving works again. StandInServer is started before the class,
 * so the app can fetch that time.
 */
package com.media.watermarker.activity;

import static com.media.watermarker.StartApp.tap;
import static com.media.watermarker.StartApp.top;
import static com.media.watermarker.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.media.watermarker.TestMedia;
import com.media.watermarker.bean.MosaicContentAttri;
import com.media.watermarker.server.StandInServer;
import com.media.watermarker.utils.DateUtil;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.media.watermarker.view.VideoDragView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveLocalPwmActivityTest {

    /** Before the application starts, so that it fetches the server time. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static File save() throws Exception {
        // Clearing the toasts makes sure the toast waited for comes from this save.
        ShadowToast.reset();
        tap("video_go");
        assertTrue(waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()), 20000));
        return TestMedia.lastSaved();
    }

    @Test
    public void mosaicsTheBoxOnAPictureThreeTimesThenAsksForVip() throws Exception {
        File picture = TestMedia.grainy("photo.png", 640, 480, 0);
        VideoDragView drag = TestMedia.open(RemoveLocalPwmActivity.class, picture);
        ViewGroup.LayoutParams lp = drag.getChildAt(0).getLayoutParams();
        // Waits for the 4:3 shape of the 640x480 picture by cross-multiplying.
        assertTrue(waitFor(() -> lp.width * 3 == lp.height * 4, 10000));
        tap("btn_add_mosaic");
        // 如用户一般, 等框显示出来再保存
        assertTrue(waitFor(() -> drag.getMosaicAttri(10000, lp.width, lp.height) != null
                && drag.getMosaicAttri(10000, lp.width, lp.height).getxWidth() > 0, 5000));

        File out = save();
        MosaicContentAttri box = drag.getMosaicAttri(10000, lp.width, lp.height);
        // The box's fractions are scaled by the picture's 640x480.
        int x0 = Math.round(box.getxPos() * 640), y0 = Math.round(box.getyPos() * 480);
        int x1 = x0 + Math.round(box.getxWidth() * 640), y1 = y0 + Math.round(box.getyHeight() * 480);
        BufferedImage src = TestMedia.frame(picture, 0), img = TestMedia.frame(out, 0);
        assertEquals(640, img.getWidth());
        // 框外不变, 框内成了马赛克块: 细节没了, 和原图不同
        assertTrue(TestMedia.meanDiff(img, src, 0, 0, 0, 640, y0 - 2) < 5);
        assertTrue(TestMedia.meanDiff(img, src, 0, x1 + 2, 0, 640, 480) < 5);
        // A picture compared with itself shifted 1 px measures fine detail; inside the box the
        // output's must be under a quarter of the source's. x1 - 4 keeps the pixels at x + 1
        // inside the box.
        assertTrue(TestMedia.meanDiff(img, img, 1, x0 + 2, y0 + 2, x1 - 4, y1 - 2) < TestMedia.meanDiff(src, src, 1, x0 + 2, y0 + 2, x1 - 4, y1 - 2) / 4);
        // The box must also differ from the source by more than 10, so it was not left unchanged.
        assertTrue(TestMedia.meanDiff(img, src, 0, x0 + 2, y0 + 2, x1 - 2, y1 - 2) > 10);
        // The first insert into the content resolver went to the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(top().getContentResolver()).getInsertStatements().get(0).getUri());

        save();
        save();
        // After three saves this fourth tap is refused and brings the dialog.
        tap("video_go");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的试用次数已用完,需要开通会员才能进行此操作", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> top() instanceof VipActivity, 5000));
        // Closing the VIP screen returns to the mosaic screen.
        top().finish();
        assertTrue(waitFor(() -> top() instanceof RemoveLocalPwmActivity, 5000));

        // 会员到期时间晚于服务器时间: 可以保存
        assertTrue(waitFor(() -> !UserLoginInfoProc.getNowTime(top()).isEmpty(), 10000));
        // An end date one day after the server time; save() then waits for the saved toast again.
        UserLoginInfoProc.setUserLoginInfo(top(), 1, DateUtil.addDays(UserLoginInfoProc.getNowTime(top()), 1));
        save();
    }
}
