/*
 * Holds the Room database named "logging" that stores Line rows, with Instant columns converted
 * through InstantTypeConverter, and hands out one shared instance through getDatabase.
 */
package com.lorrolio.degrees.app.analytics

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lorrolio.degrees.app.analytics.model.InstantTypeConverter
import com.lorrolio.degrees.app.analytics.model.Line

@Database(entities = [Line::class], version = 1, exportSchema = false)
@TypeConverters(InstantTypeConverter::class)
abstract class LoggingDatabase : RoomDatabase() {

    abstract fun loggingDao(): LineDao

    companion object {
        /**
         * Volatile, so a write made inside the synchronized block is seen by the unlocked read at
         * the top of getDatabase.
         */
        @Volatile
        private var INSTANCE: LoggingDatabase? = null

        fun getDatabase(context: Context): LoggingDatabase {
            // On this fast path, a local copy makes the null check and the return see the same
            // value without taking the lock.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(LoggingDatabase::class.java) {
                // Another thread may have created the instance while we waited for the lock
                INSTANCE?.let { return it }
                // allowMainThreadQueries lets DAO calls run on the UI thread without Room
                // rejecting them.
                val instance = Room.databaseBuilder(
                    context,
                    LoggingDatabase::class.java,
                    "logging"
                ).allowMainThreadQueries().build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
