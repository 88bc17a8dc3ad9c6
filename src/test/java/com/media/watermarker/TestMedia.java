/*
 * Builds media fixtures for the UI tests by running ffmpeg through Device.run, writing into the
 * DCIM folder and handing each result to Device.putMedia, then reads results back as decoded
 * frames that are compared pixel by pixel. The waits are chained: waitShown calls waitPrepared,
 * which polls bePlayingState and then sends a latch through the GL thread's queue, so a test that
 * passes them knows the renderer exists and the layout has the clip's proportions. open starts a
 * screen on a file, and lastSaved later finds the newest "zensaren_" file the app wrote.
 */
package com.media.watermarker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.media.watermarker.device.Device;
import com.media.watermarker.utils.UserLoginInfoProc;
import com.media.watermarker.view.VideoDragView;
import com.zensaren.view.VPGLSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Test helpers: clips made with ffmpeg and put on the device; the player view's readiness. */
public class TestMedia {

    /** A clip (ffmpeg testsrc picture and sine tone) in the device's DCIM folder, put on the device. */
    public static File videoClip(String name, int width, int height, int seconds) throws IOException {
        // Rotation 0 encodes straight to the final path, with no remux step.
        return videoClip(name, width, height, seconds, 0);
    }

    /** The same, tagged to be shown turned clockwise by rotation degrees, as phones record upright video. */
    public static File videoClip(String name, int width, int height, int seconds, int rotation) throws IOException {
        File file = new File(Device.folder(Environment.DIRECTORY_DCIM), name);
        // With a rotation the encode goes to a temp file first, so that the remux below reads from
        // a file other than the one it writes.
        File made = rotation == 0 ? file : File.createTempFile("clip", ".mp4");
        // yuv444p keeps full colour resolution in the encoded pictures; -shortest ends the output
        // with the shorter input, and both inputs last the given seconds.
        Device.run("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv444p", "-c:a", "aac", "-shortest",
                made.getPath());
        if (rotation != 0) {
            // Stream copy leaves the pictures as encoded and only adds a rotate tag to the first
            // video stream, so a player has to turn them itself.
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
        // A failed first wait returns false without touching the GL queue; each wait has its own
        // timeout, so the total can reach twice timeoutMs.
        if (!StartApp.waitFor(player::bePlayingState, timeoutMs)) {
            return false;
        }
        CountDownLatch done = new CountDownLatch(1);
        // The runnable runs on the GL thread after whatever was queued there before it, so the
        // count-down shows that this earlier work has been processed.
        player.queueEvent(done::countDown);
        return done.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * waitPrepared, then until the screen shows the player in the clip's shape, width:height (its
     * size reaches the screen through the handler's thread), as a user waits before acting.
     */
    public static boolean waitShown(VPGLSurfaceView player, int width, int height) throws Exception {
        // The same LayoutParams object is read on every poll, so the wait sees sizes that the view
        // sets on it in place.
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        // Cross-multiplying compares the ratios without division: a 1280x720 layout for 16:9 gives
        // 1280*9 = 720*16 = 11520; the shape wait is skipped if preparing fails.
        return waitPrepared(player, 10000) && StartApp.waitFor(() -> lp.width * height == lp.height * width, 5000);
    }

    /**
     * A picture, or with seconds > 0 a silent clip, of ffmpeg's testsrc grained with noise (fine
     * detail in every spot), in the device's DCIM folder, put on the device.
     */
    public static File grainy(String name, int width, int height, int seconds) throws IOException {
        File file = new File(Device.folder(Environment.DIRECTORY_DCIM), name);
        // A picture still gets a 1 s source (Math.max), and -frames:v 1 keeps a single frame;
        // seconds 2 keeps 25*2 = 50 frames. The noise filter adds uniform grain of strength 60 to
        // the first plane, and -crf 10 keeps the encoder's loss low so the grain survives into a
        // clip.
        Device.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height
                        + ":rate=25:duration=" + Math.max(1, seconds) + ",format=yuv420p,noise=c0s=60:c0f=u", "-frames:v", seconds > 0 ? "" + 25 * seconds : "1",
                "-pix_fmt", name.endsWith(".mp4") ? "yuv420p" : "rgb24", "-crf", "10", file.getPath());
        return Device.putMedia(file);
    }

    /** The picture of a video (or a picture file) at the second, as ffmpeg decodes it. */
    public static BufferedImage frame(File media, double second) throws IOException {
        File png = File.createTempFile("frame", ".png");
        // -ss after -i decodes from the start and drops frames until that second, so the frame is
        // exact and not the nearest keyframe; -update 1 lets one image be written to a plain path.
        Device.run("ffmpeg", "-v", "error", "-y", "-i", media.getPath(), "-ss", "" + second, "-frames:v", "1", "-update", "1", png.getPath());
        BufferedImage image = ImageIO.read(png);
        png.delete();
        return image;
    }

    /**
     * The mean difference (0..255 per channel) between a's pixels in x0..x1, y0..y1 and b's pixels
     * dx to the right of them: dx 0 compares two pictures, b = a with dx 1 tells the detail of a.
     */
    public static double meanDiff(BufferedImage a, BufferedImage b, int dx, int x0, int y0, int x1, int y1) {
        long sum = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // getRGB packs ARGB; shifts 0, 8 and 16 take blue, green and red, and alpha is
                // ignored.
                int p = a.getRGB(x, y), q = b.getRGB(x + dx, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs((p >> shift & 255) - (q >> shift & 255));
                }
            }
        }
        // Sum divided by 3 channels times the pixel count: a 640x100 band with every channel off
        // by 3 gives 3*3*64000 / 192000 = 3.0. An empty box gives 0/0, NaN, which fails both < and
        // > checks; x + dx must stay inside b's width or getRGB throws.
        return sum / (3.0 * (x1 - x0) * (y1 - y0));
    }

    /** The file the app saved last in the device's DCIM folder. */
    public static File lastSaved() {
        File last = null;
        for (File f : Device.folder(Environment.DIRECTORY_DCIM).listFiles()) {
            // With >=, a file with the same modification time as the current pick replaces it, in
            // listing order; null when no file has the prefix.
            if (f.getName().startsWith("zensaren_") && (last == null || f.lastModified() >= last.lastModified())) {
                last = f;
            }
        }
        return last;
    }

    /**
     * Launches the app with a user logged in (no membership) and opens the screen on the media
     * file as the picker does (extra videoUrl); the screen's preview, glviewFrameLayout.
     */
    public static VideoDragView open(Class<? extends Activity> screen, File media) throws Exception {
        StartApp.launch();
        // Login is stored on the top activity before the screen starts, so the screen can read it
        // when it is created.
        UserLoginInfoProc.setUserLoginInfo(StartApp.top(), 1, "");
        StartApp.top().startActivity(new Intent(StartApp.top(), screen).putExtra("videoUrl", media.getPath()));
        // isInstance also accepts subclasses of the screen; after 5 s the test fails with the
        // screen's simple name.
        if (!StartApp.waitFor(() -> screen.isInstance(StartApp.top()), 5000)) {
            throw new AssertionError(screen.getSimpleName() + " not opened");
        }
        return StartApp.top().findViewById(R.id.glviewFrameLayout);
    }
}
