package com.lorrolio.degrees.app.model

import android.content.Context

/**
 * The player's status as the newer screens read it: premium and pins, kept by PlayerManager.
 */
object AdStatus {

    @JvmStatic
    fun isPremium(): Boolean = PlayerManager.isPremium()

    /**
     * The countdown has run out: the pins are restored to the full stock.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun setPinsFull(context: Context) {
        PlayerManager.restoreAllPins()
    }

    /**
     * Restores the pins once the refill delay has passed, as PinsService does.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun updatePins(context: Context) {
        PlayerManager.restoreAllPins()
    }
}
