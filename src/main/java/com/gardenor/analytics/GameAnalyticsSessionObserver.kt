package com.gardenor.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.gameanalytics.sdk.GameAnalytics
import com.gameanalytics.sdk.state.GAState

/**
 * An observer of the application to perform the GameAnalytics calls to begin and end sessions.
 */
object GameAnalyticsSessionObserver : LifecycleObserver {

    /**
     * An observed session start callback that is expected to be called shortly or directly after
     * the application starts.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onSessionStart() {
        // Check a session is not already started
        if (GAState.isInitialized() && !GAState.sessionIsStarted()) {
            // Skips the start if the SDK is not yet initialised, which happens on the first
            // Activity creation, or if a session is already open.
            GameAnalytics.startSession()
        }
    }

    /**
     * An observed session end callback that is expected to be called shortly or directly before
     * the application is stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onSessionEnd() {
        // Not guarded like the start. Because the observer is on the process lifecycle, this runs
        // when the whole app goes to the background.
        GameAnalytics.endSession()
    }
}
