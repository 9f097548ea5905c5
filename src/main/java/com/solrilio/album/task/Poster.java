/*
 * Lazily creates one main-looper Handler under the class lock, so code on any thread can post work
 * to the main thread.
 */
package com.solrilio.album.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work back to the main thread.
 */
public class Poster extends Handler {
    private static Poster instance;

    private Poster() {
        super(Looper.getMainLooper());
    }

    public static synchronized Poster getInstance() {
        if (instance == null) instance = new Poster();
        return instance;
    }
}
