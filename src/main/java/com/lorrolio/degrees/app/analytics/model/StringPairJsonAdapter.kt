/*
 * Converts StringPair to and from a two-key JSON object, index and value, both required non-null
 * strings. fromJson reads the keys in any order, skips unknown ones and builds the pair after
 * endObject; toJson writes index, then value.
 */
package com.lorrolio.degrees.app.analytics.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class StringPairJsonAdapter(moshi: Moshi): JsonAdapter<StringPair>() {
    private val stringAdapter = moshi.adapter(String::class.java)
    /**
     * selectName yields 0 for "index" and 1 for "value", matching the branches below.
     */
    private val options = JsonReader.Options.of("index", "value")

    override fun toString(): String {
        return "GeneratedJsonAdapter(StringPair)"
    }

    override fun fromJson(reader: JsonReader): StringPair {
        reader.beginObject()
        var index: String? = null
        var value: String? = null
        // Loops until the object's closing brace, handling one key-value pair per pass.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    index = stringAdapter.fromJson(reader)
                    index ?: throw unexpectedNull("index", "index",
                            reader)
                }
                1 -> {
                    value = stringAdapter.fromJson(reader)
                    // The error reports the property as value__ together with the JSON key value.
                    value ?: throw unexpectedNull("value__", "value",
                            reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"value":"x","index":"1","extra":2} gives StringPair("1","x") with extra
        // skipped, while {"index":"1"} fails on value.
        return StringPair(
            index = index ?: throw missingProperty("index",
                    "index", reader),
            value = value ?: throw missingProperty("value__",
                    "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StringPair?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("index")
        stringAdapter.toJson(writer, value_.index)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
