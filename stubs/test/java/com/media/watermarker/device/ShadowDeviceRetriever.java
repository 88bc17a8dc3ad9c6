/*
 * The device's media decoder for MediaMetadataRetriever (test scope): each file the app opens by
 * path is registered with its real metadata (Device.register), and each frame it asks for is cut
 * from the file with ffmpeg, before Robolectric's shadow answers.
 */
package com.media.watermarker.device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceRetriever extends ShadowMediaMetadataRetriever {
    private String mPath;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        mPath = path;
        Device.register(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame == null && mPath != null) {
            Device.registerFrame(mPath, timeUs);
            frame = super.getFrameAtTime(timeUs, option);
        }
        return frame;
    }
}
