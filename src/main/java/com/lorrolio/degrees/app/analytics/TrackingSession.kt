package com.lorrolio.degrees.app.analytics

import com.gameanalytics.sdk.GameAnalytics
import com.gameanalytics.sdk.state.GAState

/**
 * A tracking session around tags sent from callbacks outside the screens' lifecycle (consent
 * events): a GameAnalytics session is opened when none is, and only that one is closed by stop.
 */
object TrackingSession {

    private var opened = false

    @JvmStatic
    fun start() {
        opened = GAState.isInitialized() && !GAState.sessionIsStarted()
        if (opened) {
            GameAnalytics.startSession()
        }
    }

    @JvmStatic
    fun stop() {
        if (opened) {
            GameAnalytics.endSession()
            opened = false
        }
    }
}
