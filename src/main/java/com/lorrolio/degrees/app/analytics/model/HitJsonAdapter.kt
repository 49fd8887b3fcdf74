/*
 * Converts Hit objects to and from a JSON object with the keys type, version, appName, deviceId,
 * os and message. Reading walks the object once, matches each key against a fixed options table
 * and keeps values in locals. It builds the Hit only after endObject, and every field except
 * deviceId must be present and non-null. Writing emits all six keys in a fixed order and passes
 * message to the Message adapter taken from the same Moshi instance.
 */
package com.lorrolio.degrees.app.analytics.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class HitJsonAdapter(moshi: Moshi): JsonAdapter<Hit>() {
    /**
     * The index of each name here is what selectName returns, so the when branches 0 to 5 must
     * follow this order; for example, "os" yields 4.
     */
    private val options = JsonReader.Options.of("type", "version", "appName", "deviceId", "os", "message")
    private val messageAdapter = moshi.adapter(Message::class.java)
    private val nullableStringAdapter = moshi.adapter(String::class.java)
    /**
     * deviceId is read and written through nullableStringAdapter without a null check, while the
     * other string fields use this adapter and are checked.
     */
    private val stringAdapter = moshi.adapter(String::class.java)

    override fun toString(): String {
        return "GeneratedJsonAdapter(Hit)"
    }

    override fun fromJson(reader: JsonReader): Hit {
        reader.beginObject()
        var type: String? = null
        var version: String? = null
        var appName: String? = null
        var os: String? = null
        var message: Message? = null
        var deviceId: String? = null
        while (reader.hasNext()) {
            // selectName returns -1 for keys not in options, and a repeated key overwrites the
            // earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required key fails here, while an absent key is
                    // caught later by missingProperty.
                    type ?: throw unexpectedNull("type", "type",
                            reader)
                }
                1 -> {
                    version = stringAdapter.fromJson(reader)
                    version ?: throw unexpectedNull("version",
                            "version", reader)
                }
                2 -> {
                    appName = stringAdapter.fromJson(reader)
                    appName ?: throw unexpectedNull("appName",
                            "appName", reader)
                }
                3 -> {
                    // With no null check, both a JSON null and an absent key leave deviceId null
                    // in the result.
                    deviceId = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    os = stringAdapter.fromJson(reader)
                    os ?: throw unexpectedNull("os", "os",
                            reader)
                }
                5 -> {
                    message = messageAdapter.fromJson(reader)
                    message ?: throw unexpectedNull("message",
                            "message", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key that was never seen is reported here as missing; for {"type":"a"} the
        // checks stop at version.
        return Hit(
            type = type ?: throw missingProperty("type",
                    "type", reader),
            version = version ?: throw missingProperty("version",
                    "version", reader),
            appName = appName ?: throw missingProperty("appName",
                    "appName", reader),
            deviceId = deviceId,
            os = os ?: throw missingProperty("os", "os",
                    reader),
            message = message ?: throw missingProperty("message",
                    "message", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Hit?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("appName")
        stringAdapter.toJson(writer, value_.appName)
        writer.name("deviceId")
        nullableStringAdapter.toJson(writer, value_.deviceId)
        writer.name("os")
        stringAdapter.toJson(writer, value_.os)
        writer.name("message")
        messageAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
