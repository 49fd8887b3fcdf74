/*
 * Builds the UTM query string used as a Play Store referrer from the non-null fields only, in
 * source, medium, content, campaign order, with each value URL-encoded as UTF-8. For example,
 * source news and campaign spring sale give utm_source=news&utm_campaign=spring+sale, and all null
 * fields give an empty string.
 */
package com.gardenor.kutil.application

import java.net.URLEncoder

data class CampaignParameters(
    private val source: String? = null,
    private val medium: String? = null,
    private val content: String? = null,
    private val campaign: String? = null) {

    fun toParams(): String =
            mapOf(
                    "utm_source" to source,
                    "utm_medium" to medium,
                    "utm_content" to content,
                    "utm_campaign" to campaign)
                    .filterValues { it != null }
                    .asIterable()
                    .joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
}
