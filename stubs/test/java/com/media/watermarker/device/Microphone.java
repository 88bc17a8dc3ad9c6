/*
 * The device's microphone (test scope): Robolectric's AudioRecord shadow reads nothing, so hear()
 * feeds it a sound file, decoded by Debian's ffmpeg to 44100 Hz mono 16-bit PCM. Each AudioRecord
 * hears the sound from its start, at the pace a microphone gives it: a read returns once
 * the time since its first read covers the bytes asked for. After the sound it hears silence.
 */
package com.media.watermarker.device;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private static final int BYTES_PER_SECOND = 44100 * 2;

    private final byte[] mPcm;
    private long mStart = -1;
    private long mRead = 0;

    private Microphone(byte[] pcm) {
        mPcm = pcm;
    }

    /** From now on each new AudioRecord hears the sound file. */
    public static void hear(File sound) throws IOException {
        File raw = File.createTempFile("mic", ".pcm");
        Device.run("ffmpeg", "-v", "error", "-y", "-i", sound.getPath(), "-f", "s16le", "-ar", "44100", "-ac", "1", raw.getPath());
        byte[] pcm = Files.readAllBytes(raw.toPath());
        raw.delete();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            private AudioRecord mRecord;
            private Microphone mMicrophone;

            @Override
            public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                if (record != mRecord) {
                    mRecord = record;
                    mMicrophone = new Microphone(pcm);
                }
                return mMicrophone;
            }
        });
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        if (mStart < 0) {
            mStart = System.nanoTime();
        }
        long wait = mStart + (mRead + size) * 1000000000L / BYTES_PER_SECOND - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                return 0;
            }
        }
        for (int i = 0; i < size; i++, mRead++) {
            data[offset + i] = mRead < mPcm.length ? mPcm[(int) mRead] : 0;
        }
        return size;
    }
}
