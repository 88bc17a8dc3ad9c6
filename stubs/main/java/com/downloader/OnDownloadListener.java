/*
 * Stand-in for PRDownloader (com.downloader), which no registry serves: the members this app calls.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
