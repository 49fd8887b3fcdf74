package com.gardenor.analytics.logging;

/**
 * A logging system that receives the debug lines of the analytics library.
 */
public interface AnalyticsLogging {

    void log(String message);
}
