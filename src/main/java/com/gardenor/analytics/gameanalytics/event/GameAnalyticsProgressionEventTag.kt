/*
 * Sends a progression event to the GameAnalytics SDK when tag() runs. The event carries a status
 * and up to three progression levels, with an optional score.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gameanalytics.sdk.GAProgressionStatus
import com.gameanalytics.sdk.GameAnalytics
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.logging.log

data class GameAnalyticsProgressionEventTag @JvmOverloads constructor(
        private val status: GAProgressionStatus,
        private val progression01: String,
        private val progression02: String? = null,
        private val progression03: String? = null,
        private val score: Double? = null
) : GameAnalyticsEventTag {

    override val type: String = "progression"

    override val identifiers: Array<Any?> = arrayOf(status, progression01, progression02, progression03, score)

    override fun tag() {
        if (this.score == null) {
            // Missing second and third levels are sent as empty strings rather than null.
            GameAnalytics.addProgressionEventWithProgressionStatus(this.status, this.progression01, this.progression02 ?: "", this.progression03 ?: "")
        } else {
            // The score overload is used only when a score was given, and the levels are handled
            // the same way.
            GameAnalytics.addProgressionEventWithProgressionStatus(this.status, this.progression01, this.progression02
                    ?: "", this.progression03 ?: "", this.score)
        }

        if (TagManager.DEBUG) {
            log()
        }
    }

}
