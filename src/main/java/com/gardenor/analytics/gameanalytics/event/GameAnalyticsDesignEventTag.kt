/*
 * Builds a design event, with an optional numeric value, and sends it through the GameAnalytics
 * SDK when tag() runs. The event id is made by joining the components with colons. Equality and
 * hashing are written out by hand over both fields.
 */
package com.gardenor.analytics.gameanalytics.event

import com.gameanalytics.sdk.GameAnalytics
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.logging.log
import java.util.Arrays

data class GameAnalyticsDesignEventTag(
        private val components: Array<out String>,
        private val value: Double? = null
) : GameAnalyticsEventTag {

    override val type: String = "design"

    override val identifiers: Array<Any?> = arrayOf(*components, value)

    override fun tag() {
        // An empty components array sends nothing, though the debug log still runs; for example,
        // ["level", "boss"] becomes the id "level:boss".
        components.takeIf { it.isNotEmpty() }?.joinToString(separator = ":")?.let { event ->
            if (this.value == null) {
                GameAnalytics.addDesignEventWithEventId(event)
            } else {
                GameAnalytics.addDesignEventWithEventId(event, this.value)
            }
        }

        if (TagManager.DEBUG) {
            log()
        }
    }

    // Components are compared by content, not by array reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GameAnalyticsDesignEventTag

        if (!Arrays.equals(components, other.components)) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the array by content so that tags which are equal by content also hash alike.
        var result = Arrays.hashCode(components)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
