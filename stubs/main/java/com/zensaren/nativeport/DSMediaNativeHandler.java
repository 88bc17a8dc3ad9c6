/*
 * Stand-in for the maker's native media engine (com.zensaren.nativeport.DSMediaNativeHandler, a
 * native library that can't be had): the members this app calls. Each job is handed to Debian's
 * ffmpeg and ffprobe, run as processes, and writes the real edited file. A job blocks the thread
 * that calls it (the screens call it on a worker thread) and reports to the listener from there:
 * onProgress with the fraction done, onCompleted with the output's duration in seconds once the
 * file is whole, onFailed when ffmpeg fails. Sizes and rectangles are fractions of the displayed
 * picture (the source's rotation applied), origin top-left. Thumbnails are JPEG frames written by
 * ffmpeg on the stand-in's own worker thread and announced to the PicGetListener from there.
 */
package com.zensaren.nativeport;

import com.zensaren.info.BaseMlInfo;
import com.zensaren.info.ProjectInfo;
import com.zensaren.info.TopMlInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DSMediaNativeHandler {

    public interface Listener {
        void onProgress(double fraction);

        void onCompleted(double duration);

        void onFailed();

        void onStoped();
    }

    public interface PicGetListener {
        void picGotten(int videoId, int picIndex, int rotate, int scale);

        void picGotEnd(int videoId, int handle, int scale);

        void frameCountGot(int videoId, int frameCount);
    }

    private static final double[] SPEEDS = {0.25, 0.5, 1, 1.5, 2};

    private static volatile Listener sGenListener;
    private static volatile PicGetListener sPicGetListener;
    private static final AtomicInteger sPicHandles = new AtomicInteger();
    private static final Set<Integer> sPicJobs = ConcurrentHashMap.newKeySet();
    private static final ExecutorService sPicWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GenVideoPicSeq");
        t.setDaemon(true);
        return t;
    });

    public static void setGenListener(Listener listener) {
        sGenListener = listener;
    }

    public static void setPicGetListener(PicGetListener listener) {
        sPicGetListener = listener;
    }

    /** A new thumbnail job's handle, never 0. */
    public static int createGenPicInstance() {
        int handle = sPicHandles.incrementAndGet();
        sPicJobs.add(handle);
        return handle;
    }

    /** The job's frames not yet taken are dropped, and its handle freed. */
    public static void stopGenVideoPicSeq(int handle) {
        sPicJobs.remove(handle);
    }

    /**
     * Thumbnails of videoPath into cacheDir, taken one by one on the worker thread, each
     * announced by picGotten once its file is whole; before them frameCountGot with the clip's
     * frame count, after them picGotEnd(videoId, handle, scale). The frames are the decoded
     * pictures, the source's rotation not applied; rotate is the quarter turns (clockwise) they are
     * shown at. mode 0: the frame at i·gopMs for each i·gopMs within the clip, as
     * <rotate>_<i>.jpg, scale -1; mode 1: tiles startSeq..startSeq+genCount-1 spread evenly over
     * startRate..endRate of the clip, as <L>_<rotate>_<pos>.jpg with L = (int) (scale·10000), also
     * passed as scale.
     */
    public static void startGenVideoPicSeq(int handle, String videoPath, String cacheDir, int videoId, int mode, float startRate,
                                           float endRate, int startSeq, int genCount, int gopMs, float scale) {
        int level = mode == 0 ? -1 : (int) (scale * 10000);
        sPicWorker.execute(() -> {
            try {
                Media src = new Media(videoPath);
                new File(cacheDir).mkdirs();
                PicGetListener l = sPicGetListener;
                if (l != null) {
                    l.frameCountGot(videoId, src.frames);
                }
                int count = mode != 0 ? genCount : gopMs > 0 ? (int) Math.ceil(src.dur * 1000 / gopMs) : 1;
                for (int i = 0; i < count && sPicJobs.contains(handle); i++) {
                    double time = mode == 0 ? i * gopMs / 1000.0 : src.dur * (startRate + (endRate - startRate) * i / genCount);
                    int pos = mode == 0 ? i : startSeq + i;
                    File jpg = new File(cacheDir, (mode == 0 ? "" : level + "_") + src.turns + "_" + pos + ".jpg");
                    jpg.delete();
                    List<String> cmd = ffmpeg();
                    cmd.addAll(Arrays.asList("-noautorotate", "-ss", num(time), "-i", videoPath, "-frames:v", "1",
                            "-vf", "scale=240:240:force_original_aspect_ratio=increase", "-update", "1", jpg.getPath()));
                    if (exec(cmd, 0) == 0 && jpg.exists() && (l = sPicGetListener) != null) {
                        l.picGotten(videoId, pos, src.turns, level);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PicGetListener l = sPicGetListener;
            if (l != null && sPicJobs.contains(handle)) {
                l.picGotEnd(videoId, handle, level);
            }
        });
    }

    /** ffmpeg needs no registering. */
    public static void avRegisterAll() {
    }

    /**
     * The first clip of mlList (mlType 0 a picture, else a video) with its trim, quarter turns
     * (each 90° counter-clockwise, as the preview maps them), mirrors and volume; over it the
     * mosaic boxes (mtype 15), text PNGs (mtype 12) and looped music (mtype 11) of topList.
     * ProjectInfo.compressType 1, 2, 3 (high, middle, low quality) gives H.264 CRF 23, 28, 33 and
     * AAC at 128, 96, 64 kbit/s. A picture comes out as one picture, in outPath's format (a JPEG at
     * quality 2 of 31).
     */
    public static void generateVideo(String outPath, ProjectInfo proj, List<BaseMlInfo> mlList, List<TopMlInfo> topList) {
        try {
            BaseMlInfo ml = mlList.get(0);
            Media src = new Media(ml.getMpath());
            boolean picture = ml.getMlType() == 0;
            double start = src.dur * ml.getMleftGopRate();
            double len = src.dur * (1 - ml.getMleftGopRate() - ml.getMrightGopRate());
            List<String> cmd = ffmpeg();
            if (!picture) {
                cmd.addAll(Arrays.asList("-ss", num(start)));
            }
            cmd.addAll(Arrays.asList("-i", ml.getMpath()));

            int w = src.w, h = src.h;
            String[] turns = {"", ",transpose=2", ",hflip,vflip", ",transpose=1"};
            int turn = ((ml.getMrotateDegree() % 4) + 4) % 4;
            if (turn % 2 == 1) {
                w = src.h;
                h = src.w;
            }
            StringBuilder g = new StringBuilder("[0:V:0]null").append(turns[turn])
                    .append(ml.getBeLrMirror() == 1 ? ",hflip" : "").append(ml.getBeUdMirror() == 1 ? ",vflip" : "").append("[v0]");
            int n = 0, input = 1, music = -1;
            float musicVolume = 1;
            for (TopMlInfo top : topList) {
                if (top.getMtype() == 15) {
                    // 马赛克: the box shrunk into blocks and blown up again over itself
                    int x = clamp(top.getXmosPos() * w, w), y = clamp(top.getYmosPos() * h, h);
                    int bw = clamp((top.getXmosPos() + top.getXmosWidth()) * w, w) - x;
                    int bh = clamp((top.getYmosPos() + top.getYmosHeight()) * h, h) - y;
                    if (bw <= 0 || bh <= 0) {
                        continue;
                    }
                    int block = Math.max(2, Math.max(w, h) / 40);
                    g.append(String.format(Locale.ROOT, ";[v%d]split[b%d][m%d];[m%d]crop=%d:%d:%d:%d,scale=%d:%d,scale=%d:%d:flags=neighbor[p%d];[b%d][p%d]overlay=%d:%d[v%d]",
                            n, n, n, n, bw, bh, x, y, (bw + block - 1) / block, (bh + block - 1) / block, bw, bh, n, n, n, x, y, n + 1));
                    n++;
                } else if (top.getMtype() == 12 && top.getMtextPath() != null) {
                    // 文字: its PNG, kept in the project's cache, scaled into its box
                    File png = new File(top.getMtextPath());
                    if (!png.isAbsolute()) {
                        png = new File(proj.getMprojCache(), top.getMtextPath());
                    }
                    cmd.addAll(Arrays.asList("-i", png.getPath()));
                    g.append(String.format(Locale.ROOT, ";[%d:v]scale=%d:%d[t%d];[v%d][t%d]overlay=%d:%d[v%d]", input++,
                            Math.max(1, Math.round(top.getxWidth() * w)), Math.max(1, Math.round(top.getyHeight() * h)), n, n, n,
                            Math.round(top.getxPos() * w), Math.round(top.getyPos() * h), n + 1));
                    n++;
                } else if (top.getMtype() == 11 && top.getMaudioPath() != null) {
                    // 背景音乐: looped over the whole video
                    cmd.addAll(Arrays.asList("-stream_loop", "-1", "-i", top.getMaudioPath()));
                    music = input++;
                    musicVolume = top.getMaudioVolume();
                }
            }
            if (picture) {
                cmd.addAll(Arrays.asList("-filter_complex", g.toString(), "-map", "[v" + n + "]", "-frames:v", "1", "-q:v", "2", "-update", "1", outPath));
                run(cmd, 0, outPath);
                return;
            }
            g.append(String.format(Locale.ROOT, ";[v%d]crop=trunc(iw/2)*2:trunc(ih/2)*2[vout]", n));
            String audio = null;
            if (src.audio) {
                g.append(";[0:a:0]volume=").append(num(ml.getMvolumeNess())).append("[a0]");
                audio = "[a0]";
            }
            if (music >= 0) {
                g.append(";[").append(music).append(":a:0]volume=").append(num(musicVolume)).append("[a1]");
                if (audio != null) {
                    g.append(";[a0][a1]amix=inputs=2:duration=first:normalize=0[a2]");
                }
                audio = audio == null ? "[a1]" : "[a2]";
            }
            cmd.addAll(Arrays.asList("-filter_complex", g.toString(), "-map", "[vout]"));
            if (audio != null) {
                cmd.addAll(Arrays.asList("-map", audio));
            }
            cmd.addAll(Arrays.asList("-t", num(len)));
            int step = Math.round(proj.getCompressType());
            encode(cmd, 18 + 5 * step, 160 - 32 * step, outPath);
            run(cmd, len, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * type 0: crop to the box x, y, w, h, fractions of the displayed picture (the screens pass its
     * size as outW×outH; the file's own is used), each side rounded down to even pixels;
     * type 1: speed speedType 0..4 = 0.25×, 0.5×, 1×, 1.5×, 2× for picture and sound;
     * type 2: the frame at timeMs becomes the file's cover picture, the streams copied.
     */
    public static void generateVideo4WaterMark(String outPath, String srcPath, int type, int outW, int outH,
                                               float x, float y, float w, float h, int speedType, int timeMs) {
        try {
            Media src = new Media(srcPath);
            List<String> cmd = ffmpeg();
            cmd.addAll(Arrays.asList("-i", srcPath));
            double len = src.dur;
            if (type == 0) {
                int cx = clamp(x * src.w, src.w), cy = clamp(y * src.h, src.h);
                int cw = clamp((x + w) * src.w, src.w) - cx, ch = clamp((y + h) * src.h, src.h) - cy;
                cmd.addAll(Arrays.asList("-map", "0:V:0", "-map", "0:a:0?", "-vf",
                        String.format(Locale.ROOT, "crop=%d:%d:%d:%d", cw / 2 * 2, ch / 2 * 2, cx, cy)));
            } else if (type == 1) {
                double speed = SPEEDS[speedType];
                len = src.dur / speed;
                cmd.addAll(Arrays.asList("-map", "0:V:0", "-vf", "setpts=PTS/" + num(speed)));
                if (src.audio) {
                    String tempo = speed < 0.5 ? "atempo=0.5,atempo=" + num(speed / 0.5) : "atempo=" + num(speed);
                    cmd.addAll(Arrays.asList("-map", "0:a:0", "-af", tempo));
                }
            } else {
                // 封面: the chosen frame as a JPEG beside the output, attached, then removed
                File cover = new File(outPath + ".cover.jpg");
                List<String> grab = ffmpeg();
                grab.addAll(Arrays.asList("-ss", num(timeMs / 1000.0), "-i", srcPath, "-frames:v", "1", "-update", "1", cover.getPath()));
                if (exec(grab, 0) != 0) {
                    fail();
                    return;
                }
                cmd.addAll(Arrays.asList("-i", cover.getPath(), "-map", "0:V", "-map", "0:a?", "-map", "1",
                        "-c", "copy", "-disposition:v:1", "attached_pic", outPath));
                run(cmd, len, outPath);
                cover.delete();
                return;
            }
            encode(cmd, 23, 128, outPath);
            run(cmd, len, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            fail();
        }
    }

    /**
     * What ffprobe tells of a file: displayed size, duration in seconds, whether it has sound, the
     * video's frame count and the quarter turns (clockwise) its pictures are shown at.
     */
    private static class Media {
        int w, h, frames, turns;
        double dur;
        boolean audio;

        Media(String path) throws Exception {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,width,height,nb_frames:stream_tags=rotate:stream_side_data=rotation:format=duration",
                    "-of", "default=nw=1", path).redirectErrorStream(true).start();
            int rotation = 0;
            boolean video = false;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) {
                    String[] kv = line.split("=", 2);
                    if (kv.length < 2 || kv[1].equals("N/A")) {
                        continue;
                    }
                    if (kv[0].equals("width") && w == 0) {
                        w = Integer.parseInt(kv[1]);
                    } else if (kv[0].equals("height") && h == 0) {
                        h = Integer.parseInt(kv[1]);
                    } else if ((kv[0].endsWith("rotate") || kv[0].equals("rotation")) && rotation == 0) {
                        rotation = (int) Double.parseDouble(kv[1]);
                        // the tag turns clockwise, the display matrix counter-clockwise
                        turns = ((kv[0].equals("rotation") ? -rotation : rotation) / 90 % 4 + 4) % 4;
                    } else if (kv[0].equals("duration")) {
                        dur = Double.parseDouble(kv[1]);
                    } else if (kv[0].equals("nb_frames") && video && frames == 0) {
                        frames = Integer.parseInt(kv[1]);
                    } else if (kv[0].equals("codec_type")) {
                        video = kv[1].equals("video");
                        audio |= kv[1].equals("audio");
                    }
                }
            }
            if (p.waitFor() != 0 || w <= 0 || h <= 0) {
                throw new Exception("ffprobe can't read " + path);
            }
            if (Math.abs(rotation) % 180 == 90) {
                int t = w;
                w = h;
                h = t;
            }
        }
    }

    private static List<String> ffmpeg() {
        return new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error", "-nostats", "-stats_period", "0.2", "-progress", "pipe:1"));
    }

    /** H.264 at the given CRF (lower is better) and AAC at kbps, as MP4. */
    private static void encode(List<String> cmd, int crf, int kbps, String outPath) {
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-crf", String.valueOf(crf), "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-b:a", kbps + "k", "-movflags", "+faststart", outPath));
    }

    /** Runs ffmpeg, then reports: onCompleted with the output's duration once ffprobe reads it, else onFailed. */
    private static void run(List<String> cmd, double len, String outPath) throws Exception {
        new File(outPath).getAbsoluteFile().getParentFile().mkdirs();
        if (exec(cmd, len) != 0) {
            fail();
            return;
        }
        Media out = new Media(outPath);
        Listener l = sGenListener;
        if (l != null) {
            l.onCompleted(out.dur);
        }
    }

    /** Runs one ffmpeg, passing its -progress against len seconds on as onProgress; its exit code. */
    private static int exec(List<String> cmd, double len) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder errors = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Listener l = sGenListener;
                if (line.startsWith("out_time_us=") && len > 0 && l != null && !line.endsWith("N/A")) {
                    l.onProgress(Math.min(1, Long.parseLong(line.substring(12)) / 1e6 / len));
                } else if (!line.matches("\\w+=.*")) {
                    errors.append(line).append('\n');
                }
            }
        }
        int code = p.waitFor();
        if (code != 0) {
            System.err.println("ffmpeg failed (" + code + "): " + cmd + "\n" + errors);
        }
        return code;
    }

    private static void fail() {
        Listener l = sGenListener;
        if (l != null) {
            l.onFailed();
        }
    }

    private static int clamp(float v, int max) {
        return Math.max(0, Math.min(max, Math.round(v)));
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }
}
