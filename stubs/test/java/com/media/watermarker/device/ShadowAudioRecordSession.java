/*
 * Stand-in for the maker's native recorder (AudioRecordSession's natives, a native library that
 * can't be had; test scope, beside the device): nativeCreateHandler gives a handle, nativeBeginRec
 * opens a recording into the named file, nativeSetData takes the 44100 Hz mono 16-bit PCM the
 * session reads from the microphone, and nativeEndRec hands it to Debian's ffmpeg, which encodes it
 * by the file's extension; once the file is written it calls AudioRecordSession.StatFromNative with
 * stat 2 (the listener's onGenFinished(0)). Data with no recording open is dropped; a failed
 * encoding is printed, with no call back.
 */
package com.media.watermarker.device;

import com.zensaren.audiorecord.AudioRecordSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(AudioRecordSession.class)
public class ShadowAudioRecordSession {
    private static final AtomicInteger sHandles = new AtomicInteger();
    // each handle's open recording
    private static final Map<Integer, Recording> sRecordings = new ConcurrentHashMap<>();

    /** The PCM so far, and the file it goes to. */
    private static class Recording extends ByteArrayOutputStream {
        final String mFile;

        Recording(String file) {
            mFile = file;
        }
    }

    @Implementation
    protected static int nativeCreateHandler() {
        return sHandles.incrementAndGet();
    }

    @Implementation
    protected static int nativeBeginRec(int handle, String fileName) {
        sRecordings.put(handle, new Recording(fileName));
        return 0;
    }

    @Implementation
    protected static int nativeSetData(int handle, byte[] pData, int iLen) {
        Recording recording = sRecordings.get(handle);
        if (recording != null) {
            recording.write(pData, 0, iLen);
        }
        return 0;
    }

    @Implementation
    protected static int nativeEndRec(int handle) {
        Recording recording = sRecordings.remove(handle);
        if (recording == null) {
            return 0;
        }
        try {
            File raw = File.createTempFile("rec", ".pcm");
            try {
                Files.write(raw.toPath(), recording.toByteArray());
                Device.run("ffmpeg", "-v", "error", "-y", "-f", "s16le", "-ar", "44100", "-ac", "1", "-i", raw.getPath(), recording.mFile);
            } finally {
                raw.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        AudioRecordSession.StatFromNative(2, 0, 0);
        return 0;
    }
}
