/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), a download-only SDK
 * that no registry serves. There is no analytics back end here: hits are accepted and dropped.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> hit) {
    }
}
