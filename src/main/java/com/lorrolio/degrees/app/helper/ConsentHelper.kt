package com.lorrolio.degrees.app.helper

import android.app.Activity
import com.lorrolio.degrees.app.utils.DebugLog
import io.didomi.sdk.Didomi

/**
 * Launches the ads consent flow (Didomi's consent notice) over a screen.
 */
class ConsentHelper {

    /**
     * A screen that launches the consent flow; the choices come back through Didomi's events.
     */
    interface ConsentListener

    /**
     * Shows the consent notice over the activity. [from] names the place that asked, for the logs.
     * Throws IllegalStateException when the notice cannot be shown.
     */
    fun launch(activity: Activity, listener: ConsentListener, from: String) {
        DebugLog.log(TAG, "consent flow launched from $from by ${listener.javaClass.simpleName}")
        Didomi.getInstance().k(activity)
    }

    companion object {
        private const val TAG = "ConsentHelper"
    }
}
