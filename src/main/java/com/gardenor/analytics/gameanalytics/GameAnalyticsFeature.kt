package com.gardenor.analytics.gameanalytics

import com.gameanalytics.sdk.GAProgressionStatus
import com.gameanalytics.sdk.GameAnalytics
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsBusinessEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsDesignEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsProgressionEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsResourceEventTag

/**
 * The GameAnalytics feature components of the TagManager object.
 */
object GameAnalyticsFeature {

    /**
     * Defines and prepares a business event for sending.
     */
    @JvmOverloads
    fun business(
        currency: String,
        amount: Int,
        itemType: String,
        itemId: String,
        cartType: String = ""
    ): GameAnalyticsEventTag = GameAnalyticsBusinessEventTag(currency, amount, itemType, itemId, cartType, false)

    /**
     * Defines and prepares a business event with a receipt and its signature for sending.
     */
    @JvmOverloads
    fun business(
        currency: String,
        amount: Int,
        itemType: String,
        itemId: String,
        cartType: String = "",
        receipt: String?,
        signature: String?
    ): GameAnalyticsEventTag = GameAnalyticsBusinessEventTag(currency, amount, itemType, itemId, cartType, true, receipt, signature)

    /**
     * Defines and prepares a design event for sending.
     */
    @JvmOverloads
    fun design(vararg components: String, value: Double? = null): GameAnalyticsEventTag =
        GameAnalyticsDesignEventTag(components, value)

    /**
     * Defines and prepares a progression event for sending.
     */
    @JvmOverloads
    fun progression(
        status: GAProgressionStatus,
        progression01: String,
        progression02: String? = null,
        progression03: String? = null,
        score: Double? = null
    ): GameAnalyticsEventTag =
        GameAnalyticsProgressionEventTag(status, progression01, progression02, progression03, score)

    /**
     * Defines the custom dimension to be applied to all event requests.
     *
     * @param index The custom dimension position to apply too.
     * @param dimension The descriptor of the custom dimension.
     */
    fun setCustomDimension(index: Int, dimension: String?) {
        // Unlike the zero-based setup in TagManager, this index is one-based: 1 to 3 map to
        // dimensions 01 to 03. Any other value, including 0, throws.
        when(index) {
            1 -> GameAnalytics.setCustomDimension01(dimension)
            2 -> GameAnalytics.setCustomDimension02(dimension)
            3 -> GameAnalytics.setCustomDimension03(dimension)
            else -> throw IllegalArgumentException("Custom dimension index is $index but should be between 1 and 3")
        }
    }

    /**
     * Defines and prepares a resource event for sending.
     */
    fun resource(itemType: String, currency: String, id: String, amount: Int): GameAnalyticsEventTag =
        GameAnalyticsResourceEventTag(itemType, currency, id, amount)

}
