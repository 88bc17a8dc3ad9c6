/*
 * Records through AudioRecordSession from start to finish. ffmpeg makes a 3-second 1 kHz tone,
 * which is handed to Microphone.hear, and about one second is then recorded into an .aac file. The
 * file's length and the tone's level in it are measured with ffmpeg through Device. A second test
 * checks that the singleton answers an empty output name with -1.
 */
package com.zensaren.audiorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.media.watermarker.device.Device;
import com.media.watermarker.device.Microphone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordSessionTest {
    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    @Test
    public void recordsTheMicrophoneIntoTheFile() throws Exception {
        // The tone lasts 3 s, longer than the 1 s recording, so the sound never runs out while the
        // recording is being taken.
        File tone = mDir.newFile("tone.wav");
        Device.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=1000:duration=3", tone.getPath());
        Microphone.hear(tone);
        final List<String> calls = new ArrayList<>();
        AudioRecordSession session = AudioRecordSession.getInstance();
        session.setCallBListen(new AudioRecordSession.RecordLis() {
            @Override
            public void onGenFailed(int arg1) {
                calls.add("onGenFailed");
            }

            @Override
            public void onGenFinished(int arg1) {
                calls.add("onGenFinished");
            }

            @Override
            public void onGenDb(int arg1, int arg2) {
                calls.add("onGenDb");
            }
        });
        String out = new File(mDir.getRoot(), "rec.aac").getPath();
        // 0 means recording started; the other test shows -1 as the refusal.
        assertEquals(0, session.startRecord(out));
        // The one-second wait sets the expected length: 1000 ms, within ±200 ms for start and stop
        // latency.
        Thread.sleep(1000);
        session.stopRecord();

        // By the time stopRecord returns, the listener must have seen exactly one onGenFinished
        // and no onGenDb or onGenFailed.
        assertEquals(Collections.singletonList("onGenFinished"), calls);
        assertEquals(1000, Device.audioDurationMs(out), 200);
        // the tone keeps its level (-21 dB) in a 100 Hz band around 1 kHz; silence or another sound would not
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(Device.run("ffmpeg", "-i", out,
                "-af", "bandpass=f=1000:w=100:t=h,volumedetect", "-f", "null", "-"));
        assertTrue(m.find());
        // The ±3 dB margin around -21 dB lets encoding loss pass, but silence or the full-band
        // level would fail.
        assertEquals(-21, Double.parseDouble(m.group(1)), 3);
    }

    @Test
    public void anEmptyNameIsRefused() {
        // An empty path gives -1, with no listener set for this call.
        assertEquals(-1, AudioRecordSession.getInstance().startRecord(""));
    }
}
