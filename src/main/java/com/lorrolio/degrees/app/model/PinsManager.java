/*
 * Holds the pin-regeneration settings and the timing that decides when a player's pins may be
 * refilled. The default pin count, pack sizes and refill delay are read from the settings
 * preferences, falling back to built-in constants until a setter stores a value. When regeneration
 * starts, the start moment is saved twice: once as wall-clock seconds and once as elapsedRealtime
 * seconds. canRestoreAllPin and the remaining-time methods then read whichever clock matches
 * NFDApp's alarmIsLaunched flag, so both values have to be saved together.
 */
package com.lorrolio.degrees.app.model;

import android.os.SystemClock;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.utils.MyLog;

public class PinsManager {

    private static final int DEFAULT_PINS = 50;
    private static final String DEFAULT_PINS_PREF = "default_pins";

    private static final int DEFAULT_PINS_PACK_INAPP = 150;
    private static final String DEFAULT_PINS_PACK_INAPP_PREF = "default_pins_pack_inapp";

    private static final int DEFAULT_PINS_PACK_PREMIUM = 100;
    private static final String DEFAULT_PINS_PACK_PREMIUM_PREF = "default_pins_pack_premium";

    /**
     * The refill delay is in seconds (1800 is thirty minutes), the same unit the saved start times
     * use.
     */
    private static final int DEFAULT_TIME_SECONDS = 1800;
    private static final String DEFAULT_TIME_RESTORE_ALL_PINS = "default_time_restore_all_pins";

    private static final String START_TIMESTAMP_PINS_PREF = "start_timestamp_pins";
    private static final String START_ELAPSED_REAL_TIME_PINS_PREF = "start_elapsed_real_time_pins";

    public static final int DEFAULT_PINS_SEND_BY_FACEBOOK = 20;

    public static int getDefaultPins() {
        return NFDApp.prefsSettings.getInt(DEFAULT_PINS_PREF, DEFAULT_PINS);
    }

    public static void setDefaultPins(int pins) {
        NFDApp.editorSettings.putInt(DEFAULT_PINS_PREF, pins).commit();
    }

    public static int getDefaultPinsPackInapp() {
        return NFDApp.prefsSettings.getInt(DEFAULT_PINS_PACK_INAPP_PREF, DEFAULT_PINS_PACK_INAPP);
    }

    public static void setDefaultPinsPackInapp(int pins) {
        NFDApp.editorSettings.putInt(DEFAULT_PINS_PACK_INAPP_PREF, pins).commit();
    }

    public static int getDefaultPinsPackPremium() {
        return NFDApp.prefsSettings.getInt(DEFAULT_PINS_PACK_PREMIUM_PREF, DEFAULT_PINS_PACK_PREMIUM);
    }

    public static void setDefaultPinsPackPremium(int pins) {
        NFDApp.editorSettings.putInt(DEFAULT_PINS_PACK_PREMIUM_PREF, pins).commit();
    }

    public static int getDefaultTimeRestoreAllPins() {
        return NFDApp.prefsSettings.getInt(DEFAULT_TIME_RESTORE_ALL_PINS, DEFAULT_TIME_SECONDS);
    }

    public static void setDefaultTimeRestoreAllPins(int timeSeconds) {
        NFDApp.editorSettings.putInt(DEFAULT_TIME_RESTORE_ALL_PINS, timeSeconds).commit();
    }

    private static void setStartTimestampPins(long timestamp) {
        NFDApp.editorSettings.putLong(START_TIMESTAMP_PINS_PREF, timestamp).commit();
    }

    public static void resetStartTimestampPins() {
        NFDApp.editorSettings.remove(START_TIMESTAMP_PINS_PREF).commit();
    }

    /**
     * Returns 0 after resetStartTimestampPins or before any save; canRestoreAllPin then compares
     * the full current clock value against the delay.
     */
    public static long getStartTimestampPins() {
        return NFDApp.prefsSettings.getLong(START_TIMESTAMP_PINS_PREF, 0);
    }

    /**
     * Seconds since the epoch; this clock follows the device's wall time, so it shifts if the
     * device clock is changed.
     */
    public static void saveStartTimestampPins() {
        long startTimestampPins = System.currentTimeMillis() / 1000;
        MyLog.d("PINS", "saveStartTimestampPins : " + startTimestampPins);
        setStartTimestampPins(startTimestampPins);
    }

    private static void setStartElapsedRealTimePins(long timestamp) {
        NFDApp.editorSettings.putLong(START_ELAPSED_REAL_TIME_PINS_PREF, timestamp).commit();
    }

    public static void resetStartElapsedRealTimePins() {
        NFDApp.editorSettings.remove(START_ELAPSED_REAL_TIME_PINS_PREF).commit();
    }

    public static long getStartElapsedRealTimePins() {
        return NFDApp.prefsSettings.getLong(START_ELAPSED_REAL_TIME_PINS_PREF, 0);
    }

    /**
     * Seconds since boot, counting sleep; this clock restarts at zero on reboot, so a stored value
     * is only meaningful within the same boot.
     */
    public static void saveStartElapsedRealTimePins() {
        long startElapsedRealTimePins = SystemClock.elapsedRealtime() / 1000;
        MyLog.d("PINS", "saveStartElapsedRealTimePins : " + startElapsedRealTimePins);
        setStartElapsedRealTimePins(startElapsedRealTimePins);
    }

    /**
     * True only when the player holds fewer pins than the default and at least the refill delay
     * has passed on the chosen clock; a player at or above the default never qualifies. Example:
     * with start 1000 and delay 1800, now 2800 gives 1800 >= 1800, so true, while now 2799 gives
     * false.
     */
    public static boolean canRestoreAllPin() {
        MyLog.d("PINS", "PlayerManager.getPins() : " + PlayerManager.getPins() + " - " + getDefaultPins());
        if (PlayerManager.getPins() < getDefaultPins()) {
            // The clock is picked on every call, which is why removePin saves both start values at
            // once, so either branch finds a matching start.
            if (NFDApp.getInstance().alarmIsLaunched()) {
                long currentElapsedRealTime = SystemClock.elapsedRealtime() / 1000;
                long startElapsedRealTime = getStartElapsedRealTimePins();
                MyLog.d("PINS", "currentElapsedRealTime : " + currentElapsedRealTime + " - startElapsedRealTime : " + startElapsedRealTime + " - getDefaultTimeRestoreAllPins() : " + getDefaultTimeRestoreAllPins());
                if ((currentElapsedRealTime - startElapsedRealTime) >= getDefaultTimeRestoreAllPins()) {
                    MyLog.d("PINS", "it's ok");
                    return true;
                }
            } else {
                long currentTimestamp = System.currentTimeMillis() / 1000;
                long startTimestamp = getStartTimestampPins();
                MyLog.d("PINS", "currentTimestamp : " + currentTimestamp + " - startTimestamp : " + startTimestamp + " - getDefaultTimeRestoreAllPins() : " + getDefaultTimeRestoreAllPins());
                if ((currentTimestamp - startTimestamp) >= getDefaultTimeRestoreAllPins()) {
                    MyLog.d("PINS", "it's ok");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the deadline in the units of the chosen clock, start plus delay; with start 1000 and
     * delay 1800 it is 2800.
     */
    public static long getNextEndTimestampBeforeRestoreAllPin() {
        long nextEndTimestamp;
        if (NFDApp.getInstance().alarmIsLaunched()) {
            nextEndTimestamp = getStartElapsedRealTimePins() + getDefaultTimeRestoreAllPins();
        } else {
            nextEndTimestamp = getStartTimestampPins() + getDefaultTimeRestoreAllPins();
        }
        return nextEndTimestamp;
    }

    /**
     * Uses the same clock choice as the deadline and clamps past deadlines to 0. Example: with a
     * deadline of 2800, now 2500 returns 300, and now 3000 gives -200, which is returned as 0.
     */
    public static int getRemainingTimeBeforeRestoreAllPin() {
        long currentTimestamp;
        if (NFDApp.getInstance().alarmIsLaunched()) {
            currentTimestamp = SystemClock.elapsedRealtime() / 1000;
        } else {
            currentTimestamp = System.currentTimeMillis() / 1000;
        }
        long nextEndTimestamp = getNextEndTimestampBeforeRestoreAllPin();

        int remainingTimeRestoreAllPin = (int)(nextEndTimestamp - currentTimestamp);
        if (remainingTimeRestoreAllPin < 0) remainingTimeRestoreAllPin = 0;

        return remainingTimeRestoreAllPin;
    }

    /**
     * Splits seconds into [hours, minutes, seconds] by removing whole hours, then whole minutes.
     * For example, 3725 gives 1 hour with 125 left, then 2 minutes with 5 left, so [1, 2, 5].
     */
    public static int[] splitToComponentTimes(int remainingTimeRestoreAllPins) {
        int hours = remainingTimeRestoreAllPins / 3600;
        remainingTimeRestoreAllPins = remainingTimeRestoreAllPins - (hours * 3600);

        int minutes = remainingTimeRestoreAllPins / 60;
        remainingTimeRestoreAllPins = remainingTimeRestoreAllPins - (minutes * 60);

        int seconds = remainingTimeRestoreAllPins;

        int[] tabTimes = new int[3];
        tabTimes[0] = hours;
        tabTimes[1] = minutes;
        tabTimes[2] = seconds;

        return tabTimes;
    }
}
