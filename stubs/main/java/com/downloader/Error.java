/*
 * Stand-in for PRDownloader (com.downloader), which no registry serves: the members this app calls.
 */
package com.downloader;

/**
 * Holds a message only, lacking the library's server and connection error flags.
 */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
