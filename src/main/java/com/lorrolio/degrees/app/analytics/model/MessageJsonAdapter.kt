/*
 * Converts Message to and from a JSON object with the keys type, label and customDim. fromJson
 * scans keys in any order, keeps the last value seen for each key and skips unknown keys. It
 * rejects explicit nulls on the spot and absent keys after endObject. toJson writes all three keys
 * in a fixed order, and each customDim element goes through the StringPair adapter that Moshi
 * resolves for the list type.
 */
package com.lorrolio.degrees.app.analytics.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class MessageJsonAdapter(moshi: Moshi): JsonAdapter<Message>() {
    /**
     * Positions here match the when branches, so "customDim" is index 2 and is stored into dimens.
     */
    private val options = JsonReader.Options.of("type", "label", "customDim")
    /**
     * Built from a parameterized List<StringPair> type so Moshi resolves the element adapter; a
     * plain List class would lose the element type.
     */
    private val listOfStringPairAdapter = moshi.adapter<List<StringPair>>(Types.newParameterizedType(List::class.java, StringPair::class.java))
    private val stringAdapter = moshi.adapter(String::class.java)

    override fun toString(): String {
        return "GeneratedJsonAdapter(Message)"
    }

    override fun fromJson(reader: JsonReader): Message {
        reader.beginObject()
        var type: String? = null
        var label: String? = null
        var dimens: List<StringPair>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    type ?: throw unexpectedNull("type", "type",
                            reader)
                }
                1 -> {
                    label = stringAdapter.fromJson(reader)
                    label ?: throw unexpectedNull("label", "label",
                            reader)
                }
                2 -> {
                    dimens = listOfStringPairAdapter.fromJson(reader)
                    // The error names the Kotlin property dimens together with the JSON key
                    // customDim.
                    dimens ?: throw unexpectedNull("dimens",
                            "customDim", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"type":"t","label":"l"} the dimens check throws missingProperty, while an empty
        // customDim array is accepted and gives an empty list.
        return Message(
            type = type ?: throw missingProperty("type",
                    "type", reader),
            label = label ?: throw missingProperty("label",
                    "label", reader),
            dimens = dimens ?: throw missingProperty("dimens",
                    "customDim", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Message?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("customDim")
        listOfStringPairAdapter.toJson(writer, value_.dimens)
        writer.endObject()
    }
}
