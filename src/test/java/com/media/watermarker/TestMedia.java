package com.media.watermarker;

import android.os.Environment;

import com.media.watermarker.device.Device;
import com.zensaren.view.VPGLSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helpers: clips made with ffmpeg and put on the device; the player view's readiness. */
public class TestMedia {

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

    /**
     * Waits (StartApp.waitFor) until the player view has prepared its media (playPrepared has
     * reached its screen) and built its renderer on the GL thread.
     */
    public static boolean waitPrepared(VPGLSurfaceView player, long timeoutMs) throws Exception {
        if (!StartApp.waitFor(player::bePlayingState, timeoutMs)) {
            return false;
        }
        CountDownLatch done = new CountDownLatch(1);
        player.queueEvent(done::countDown);
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
