/*
 * Key-value entry in Message.dimens, serialized with the JSON keys index and value.
 */
package com.lorrolio.degrees.app.analytics.model

import com.squareup.moshi.Json

data class StringPair
(
    val index: String,
    @Json(name = "value")
    val value: String
)
