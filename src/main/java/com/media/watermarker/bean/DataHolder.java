/*
 * Bundles an audio entry's name, path, asset flag and checked state in public mutable fields, with
 * its duration both as display text and as a long.
 */
package com.media.watermarker.bean;

public class DataHolder {
    public boolean checked;
    public int image;
    public String audioName;
    public String audioPath;
    public String dur;
    public boolean beAsset;
    public boolean forceShowPlay;
    public long durLong;
    /**
     * The path comes fifth among the parameters, unlike the field order, and forceShowPlay always
     * starts false.
     */
    public DataHolder(int image, String audioName, String dur, boolean checked, String path, boolean beAsset,long durLong){
        this.checked=checked;
        this.image=image;
        this.audioPath=path;
        this.audioName=audioName;
        this.dur=dur;
        this.beAsset=beAsset;
        this.forceShowPlay=false;
        this.durLong=durLong;
    }
}
