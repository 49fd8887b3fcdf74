/*
 * Lets Room store Instant columns as epoch milliseconds in a Long and read them back, dropping
 * sub-millisecond precision.
 */
package com.lorrolio.degrees.app.analytics.model

import androidx.room.TypeConverter
import org.threeten.bp.Instant

object InstantTypeConverter {

    @TypeConverter
    @JvmStatic
    fun Long.toInstant() : Instant {
        return Instant.ofEpochMilli(this)
    }

    @TypeConverter
    @JvmStatic
    fun Instant.toLong() : Long {
        return this.toEpochMilli()
    }

}
