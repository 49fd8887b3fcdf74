// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk), which no registry serves: the SDK state that
// GameAnalytics writes and the analytics library reads.
package com.gameanalytics.sdk.state;

public final class GAState {

    static boolean initialized;
    static boolean sessionStarted;
    static final String[] dimensions = new String[3];

    private GAState() {}

    public static boolean isInitialized() { return initialized; }

    public static boolean sessionIsStarted() { return sessionStarted; }

    public static String getDimension01() { return dimensions[0]; }

    public static String getDimension02() { return dimensions[1]; }

    public static String getDimension03() { return dimensions[2]; }

    /** Written by the stand-in GameAnalytics only. */
    public static void set(boolean initialized, boolean sessionStarted) {
        GAState.initialized = initialized;
        GAState.sessionStarted = sessionStarted;
    }

    /** Written by the stand-in GameAnalytics only; index 0 to 2. */
    public static void setDimension(int index, String value) { dimensions[index] = value; }
}
