/*
 * Records a purchase with the GameAnalytics SDK as a business event. The constructor captures the
 * currency, amount, item and cart fields, and tag() sends them. When viaStore is set, it also
 * sends the receipt and signature.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gameanalytics.sdk.GameAnalytics
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.logging.log

data class GameAnalyticsBusinessEventTag @JvmOverloads constructor(
        private val currency: String,
        private val amount: Int,
        private val itemType: String,
        private val itemId: String,
        private val cartType: String = "",
        private val viaStore: Boolean = false,
        private val receipt: String? = null,
        private val signature: String? = null
) : GameAnalyticsEventTag {
    override val type: String = "business"

    override val identifiers: Array<Any?> = arrayOf(itemType, itemId, cartType, currency, amount)

    override fun tag() {
        if (this.viaStore) {
            // Store purchases add the receipt, the fixed store name "google_play" and the
            // signature, and either of the two may still be null here.
            GameAnalytics.addBusinessEventWithCurrency(this.currency, this.amount, this.itemType, this.itemId, this.cartType, this.receipt, "google_play", this.signature)
        } else {
            GameAnalytics.addBusinessEventWithCurrency(this.currency, this.amount, this.itemType, this.itemId, this.cartType)
        }

        if (TagManager.DEBUG) {
            log()
        }
    }
}
