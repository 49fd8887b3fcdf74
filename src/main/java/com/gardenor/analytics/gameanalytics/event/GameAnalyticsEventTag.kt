/*
 * A common contract for tags: a type label, identifying values, and sending through tag().
 */
package com.gardenor.analytics.gameanalytics.event

interface GameAnalyticsEventTag {
    val type: String
    val identifiers: Array<Any?>
    fun tag()
}
