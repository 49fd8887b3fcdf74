/*
 * Turns a GameAnalytics event tag into a JSON hit and sends it through Logging.log. JvmName
 * exposes these functions to Java under the class name GameAnalyticsLogging.
 */
@file:JvmName("GameAnalyticsLogging")

package com.gardenor.analytics.logging

import com.gameanalytics.sdk.state.GAState
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsEventTag
import com.gardenor.analytics.logging.models.Hit
import com.gardenor.analytics.logging.models.Message
import com.gardenor.analytics.logging.models.Pair

private const val LOG_TYPE = "GameAnalytics"

fun GameAnalyticsEventTag.log() {

    val hit = Hit(logType = LOG_TYPE).apply {
        message = Message().apply {
            type = this@log.type
            // Null identifiers are dropped before joining, so the identifiers level, null, 3 give
            // the label "level:3".
            label = this@log.identifiers.asSequence().filterNotNull().joinToString(":")
            // The dimensions are read from GAState at send time, not from the tag.
            dimens = listOf(
                Pair("01", GAState.getDimension01()),
                Pair("02", GAState.getDimension02()),
                Pair("03", GAState.getDimension03())
            )
        }
    }.toJson()
    Logging.log(hit)
}
