/*
 * The device's media store for audio (test scope): a phone's media scanner indexes the audio files
 * in its Music folder, so a query of MediaStore.Audio.Media.EXTERNAL_CONTENT_URI answers one row
 * per audio file there (no picture stream), with its real duration (ffprobe,
 * Device.audioDurationMs), in the order of their names. Robolectric's media provider can't hold
 * them: it gives each inserted row a new file name of its own. Every other call goes to
 * Robolectric's shadow and its provider.
 */
package com.media.watermarker.device;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;

@Implements(ContentResolver.class)
public class ShadowDeviceContentResolver extends ShadowContentResolver {
    private static final String[] AUDIO_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                           CancellationSignal cancellationSignal) {
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        }
        // For this URI the projection, selection, its arguments, sort order and cancellation
        // signal are all ignored, so every row carries all eight columns in name order, where the
        // real resolver filters, projects and sorts as asked.
        MatrixCursor rows = new MatrixCursor(AUDIO_COLUMNS);
        File[] files = Device.folder(Environment.DIRECTORY_MUSIC).listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            long dur = Device.audioDurationMs(f.getPath());
            if (dur >= 0) {
                String title = f.getName().replaceFirst("\\.[^.]*$", "");
                rows.addRow(new Object[]{rows.getCount() + 1, f.getPath(), f.getName(), title, "<unknown>", "<unknown>", f.length(), dur});
            }
        }
        return rows;
    }
}
