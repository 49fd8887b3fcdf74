package com.lorrolio.degrees.app.utils;

import android.os.SystemClock;

/**
 * Stopwatch for the logs: measures the time from start() to stop().
 */
public class Chrono {

    private long startTime;
    private long stopTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    /**
     * The time between the last start() and stop(), e.g. "125 ms".
     */
    public String printMilliSec() {
        return (stopTime - startTime) + " ms";
    }
}
