/*
 * Stand-in for PRDownloader (com.downloader), which no registry serves: the members this app calls.
 */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
