package com.media.watermarker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.media.watermarker.device.Device;
import com.media.watermarker.pro.ProjectProc;
import com.media.watermarker.utils.Utils;
import com.zensaren.view.VPGLSurfaceView;

import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helpers: clips made with ffmpeg and put on the device, taps, and a bounded wait. */
public class TestMedia {

    /**
     * Robolectric gives each test a fresh app but keeps the app's own statics: this clears those
     * the jobs rest on (the tap throttle, the store bound to the first test's app).
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -1000L);
        ReflectionHelpers.setStaticField(ProjectProc.class, "dbInited", false);
    }

    /** A user's tap: a second after the last one (Utils.isFastClick), then the click. */
    public static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A clip (ffmpeg testsrc picture and sine tone) in the device's DCIM folder, put on the device. */
    public static File videoClip(String name, int width, int height, int seconds) throws IOException {
        return videoClip(name, width, height, seconds, 0);
    }

    /** The same, tagged to be shown turned clockwise by rotation degrees, as phones record upright video. */
    public static File videoClip(String name, int width, int height, int seconds, int rotation) throws IOException {
        File file = new File(Device.folder(Environment.DIRECTORY_DCIM), name);
        File made = rotation == 0 ? file : File.createTempFile("clip", ".mp4");
        Device.run("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv444p", "-c:a", "aac", "-shortest",
                made.getPath());
        if (rotation != 0) {
            Device.run("ffmpeg", "-v", "error", "-y", "-i", made.getPath(), "-c", "copy",
                    "-metadata:s:v:0", "rotate=" + rotation, file.getPath());
            made.delete();
        }
        return Device.putMedia(file);
    }

    /** Runs the main looper until the condition holds; false after timeoutMs of real time. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the player view has prepared its media and built its renderer on the GL thread. */
    public static boolean waitPrepared(VPGLSurfaceView player, long timeoutMs) throws InterruptedException {
        if (!waitUntil(player::bePlayingState, timeoutMs)) {
            return false;
        }
        CountDownLatch done = new CountDownLatch(1);
        player.queueEvent(done::countDown);
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
