/*
 * Sends a resource event to the GameAnalytics SDK. It picks source or sink from the sign of the
 * amount and sends only the amount's magnitude.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gameanalytics.sdk.GAResourceFlowType
import com.gameanalytics.sdk.GameAnalytics
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.logging.log

data class GameAnalyticsResourceEventTag(
        private val itemType: String,
        private val currency: String,
        private val id: String,
        private val amount: Int
) : GameAnalyticsEventTag {
    /**
     * Zero counts as a sink; for example, an amount of -5 gives Sink and tag() sends 5, while an
     * amount of 5 gives Source.
     */
    private val flowType = if (amount > 0) GAResourceFlowType.Source else GAResourceFlowType.Sink

    override val type: String = "resource"

    override val identifiers: Array<Any?> = arrayOf(flowType, itemType, id, currency, amount)

    override fun tag() {
        GameAnalytics.addResourceEventWithFlowType(this.flowType, this.currency, Math.abs(this.amount), this.itemType, this.id)

        if (TagManager.DEBUG) {
            log()
        }
    }
}
