/*
 * An example of the media layer's sound recorder, not a test: the device's microphone hears the
 * sound file -Dmic; AudioRecordSession records it for -Dseconds seconds (default 2) into the file
 * -Dout, whose extension picks the encoding; the example prints the session's answers, the
 * listener's calls and the written file's duration (ffprobe). Run by the README's record command.
 */
package com.media.watermarker;

import com.media.watermarker.device.Device;
import com.media.watermarker.device.Microphone;
import com.zensaren.audiorecord.AudioRecordSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordExample {
    @Test
    public void record() throws Exception {
        Microphone.hear(new File(System.getProperty("mic")));
        String out = System.getProperty("out");
        double seconds = Double.parseDouble(System.getProperty("seconds", "2"));

        AudioRecordSession session = AudioRecordSession.getInstance();
        session.setCallBListen(new AudioRecordSession.RecordLis() {
            @Override
            public void onGenFailed(int arg1) {
                System.out.println("onGenFailed(" + arg1 + ")");
            }

            @Override
            public void onGenFinished(int arg1) {
                System.out.println("onGenFinished(" + arg1 + ")");
            }

            @Override
            public void onGenDb(int arg1, int arg2) {
                System.out.println("onGenDb(" + arg1 + ", " + arg2 + ")");
            }
        });
        System.out.println("startRecord(" + out + ") = " + session.startRecord(out));
        Thread.sleep((long) (seconds * 1000));
        System.out.println("stopRecord() = " + session.stopRecord());
        System.out.println(out + ": " + Device.audioDurationMs(out) / 1000.0 + " s");
    }
}
