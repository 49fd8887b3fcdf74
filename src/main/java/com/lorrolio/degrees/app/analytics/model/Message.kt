/*
 * Message payload whose dimens list is read and written under the JSON key customDim.
 */
package com.lorrolio.degrees.app.analytics.model

import com.squareup.moshi.Json

data class Message
(
    val type: String,
    val label: String,
    @Json(name = "customDim")
    val dimens: List<StringPair>
)
