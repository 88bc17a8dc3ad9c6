/*
 * The device's media decoder for MediaPlayer (test scope): each file the app plays by path is
 * registered with its real duration (Device.register) before Robolectric's shadow prepares it.
 */
package com.media.watermarker.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        Device.register(path);
        super.setDataSource(path);
    }
}
