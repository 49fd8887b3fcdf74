package com.lorrolio.degrees.app.model

/**
 * Time left until the pins are full again, read from PinsManager's countdown.
 */
object TimeUtils {

    /**
     * Seconds until all pins are restored; 0 once the delay has passed.
     */
    @JvmStatic
    fun remainingSeconds(): Int = PinsManager.getRemainingTimeBeforeRestoreAllPin()

    /**
     * Hours, minutes and seconds of a number of seconds: 3725 gives (1, 2, 5).
     */
    @JvmStatic
    fun splitSeconds(seconds: Int): Triple<Int, Int, Int> {
        val parts = PinsManager.splitToComponentTimes(seconds)
        return Triple(parts[0], parts[1], parts[2])
    }
}
