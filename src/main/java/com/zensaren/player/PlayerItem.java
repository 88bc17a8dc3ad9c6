/*
 * Bundles one IMediaPlayer with a sequence number, a width and height, a millisecond value, the
 * beVid flag and a source Uri. The single constructor sets every field, and each setter replaces
 * one of them.
 */
package com.zensaren.player;

import android.net.Uri;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerItem {
    private int seq = 0;
    private IMediaPlayer mediaPlayer = null;
    private int width = 0;
    private int height = 0;
    /**
     * A boxed Long, so it can hold null; unboxing a null result of getMsec throws
     * NullPointerException.
     */
    private Long msec = 0l;
    private boolean beVid = true;
    private Uri uri = null;

    /**
     * The only constructor assigns all seven fields, so the initializers above are always
     * overwritten, for example beVid becomes whatever the caller passes.
     */
    public PlayerItem(int seq, IMediaPlayer mediaPlayer, int width, int height, Long msec, boolean beVid, Uri uri)
    {
        this.seq = seq;
        this.mediaPlayer = mediaPlayer;
        this.width = width;
        this.height = height;
        this.msec = msec;
        this.beVid = beVid;
        this.uri = uri;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Long getMsec() {
        return msec;
    }

    public void setMsec(Long msec) {
        this.msec = msec;
    }

    /**
     * Reads the beVid flag, which starts as the constructor argument.
     */
    public boolean isBeVid() {
        return beVid;
    }

    public void setBeVid(boolean beVid) {
        this.beVid = beVid;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
