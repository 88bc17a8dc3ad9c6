/*
 * Stand-in for the phone's media side (test scope; the start and the tests use it): what a device
 * knows of its media files and Robolectric does not. A file put on the device has its real
 * duration, size, rotation and frames, read with Debian's ffprobe and ffmpeg, registered with
 * Robolectric's MediaMetadataRetriever and MediaPlayer shadows. The shadows in this folder call
 * register() on every file the app opens, so files the app writes itself are known too.
 */
package com.media.watermarker.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Device {
    /** The device's public media folders the start seeds. */
    public static final String[] MEDIA_FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MUSIC};

    /** ffprobe's answer per file, kept while the file is unchanged. */
    private static final Map<String, Probe> sProbes = new ConcurrentHashMap<>();

    private static class Probe {
        long stamp;
        long durationMs;
        int width, height, rotation;
        boolean video, audio;
        String bitrate;
    }

    /** Puts a media file on the device: registers what the device's decoders would read of it. */
    public static File putMedia(File file) {
        register(file.getPath());
        return file;
    }

    /** One of the device's media folders (under its external storage, as on a phone), made if missing. */
    public static File folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder;
    }

    /** Makes the device's media folders and copies DIR/DCIM, DIR/Movies, DIR/Pictures and DIR/Music into them. */
    public static void seed(File dir) throws IOException {
        for (String name : MEDIA_FOLDERS) {
            File target = folder(name);
            File[] files = new File(dir, name).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File f = files[i];
                if (f.isFile()) {
                    putMedia(Files.copy(f.toPath(), new File(target, f.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING).toFile());
                }
            }
        }
    }

    /** Registers a file's real metadata; files that are not audio or video stay unknown. */
    public static void register(String path) {
        Probe p = probe(path);
        if (p == null) {
            return;
        }
        meta(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + p.durationMs);
        meta(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, p.audio ? "yes" : null);
        meta(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, p.bitrate);
        if (p.video) {
            meta(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            meta(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + p.width);
            meta(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + p.height);
            meta(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + p.rotation);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) p.durationMs, 0));
    }

    /** The real duration of an audio file with no picture stream, in ms; -1 for any other file. */
    public static long audioDurationMs(String path) {
        Probe p = probe(path);
        return p != null && p.audio && !p.video ? p.durationMs : -1;
    }

    private static void meta(String path, int key, String value) {
        if (value != null) {
            ShadowMediaMetadataRetriever.addMetadata(path, key, value);
        }
    }

    /** Registers the video frame at timeUs (shown rotated, as the device shows it). */
    public static void registerFrame(String path, long timeUs) {
        Probe p = probe(path);
        if (p == null || !p.video) {
            return;
        }
        try {
            File png = File.createTempFile("frame", ".png");
            String t = String.format(java.util.Locale.ROOT, "%.3f", Math.max(0, timeUs) / 1e6);
            run("ffmpeg", "-v", "error", "-y", "-ss", t, "-i", path, "-frames:v", "1", png.getPath());
            byte[] bytes = Files.readAllBytes(png.toPath());
            Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            png.delete();
            if (frame != null) {
                ShadowMediaMetadataRetriever.addFrame(path, timeUs, frame);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Probe probe(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        long stamp = f.lastModified() * 31 + f.length();
        Probe p = sProbes.get(path);
        if (p != null && p.stamp == stamp) {
            return p;
        }
        try {
            JSONObject json = JSON.parseObject(run("ffprobe", "-v", "error", "-show_entries",
                    "format=duration,bit_rate:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=displaymatrix",
                    "-of", "json", path));
            JSONObject format = json.getJSONObject("format");
            if (format == null || format.getString("duration") == null) {
                return null;
            }
            p = new Probe();
            p.stamp = stamp;
            p.durationMs = Math.round(format.getDouble("duration") * 1000);
            p.bitrate = format.getString("bit_rate");
            JSONArray streams = json.getJSONArray("streams");
            for (int i = 0; streams != null && i < streams.size(); i++) {
                JSONObject s = streams.getJSONObject(i);
                if ("audio".equals(s.getString("codec_type"))) {
                    p.audio = true;
                } else if ("video".equals(s.getString("codec_type")) && !p.video) {
                    p.video = true;
                    p.width = s.getIntValue("width");
                    p.height = s.getIntValue("height");
                    p.rotation = rotation(s);
                }
            }
            if (!p.video && !p.audio) {
                return null;
            }
            sProbes.put(path, p);
            return p;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Clockwise rotation from the stream's rotate tag or its display matrix. */
    private static int rotation(JSONObject stream) {
        JSONObject tags = stream.getJSONObject("tags");
        if (tags != null && tags.getString("rotate") != null) {
            return (tags.getIntValue("rotate") % 360 + 360) % 360;
        }
        JSONArray sideData = stream.getJSONArray("side_data_list");
        for (int i = 0; sideData != null && i < sideData.size(); i++) {
            String matrix = sideData.getJSONObject(i).getString("displaymatrix");
            if (matrix != null) {
                // rows "index: a b c"; a = cos, b = -sin of the clockwise angle
                String[] row = matrix.trim().split("\\s+");
                double deg = Math.toDegrees(Math.atan2(-Double.parseDouble(row[2]), Double.parseDouble(row[1])));
                return ((int) Math.round(deg / 90) * 90 % 360 + 360) % 360;
            }
        }
        return 0;
    }

    /** Runs a tool and gives its output; a failed run throws. */
    public static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException(String.join(" ", command) + ": " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }
}
