/*
 * Sets the Logging default host from a string resource and its AppInfo from the provider's context
 * when the provider is created; every data operation does nothing and returns null or zero.
 */
package com.gardenor.analytics

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.gardenor.analytics.logging.AppInfo
import com.gardenor.analytics.logging.Logging

/**
 * A [ContentProvider] to initialise [Logging] before the application on create event.
 */
class LoggingInitProvider : ContentProvider() {

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * No cursor is ever built, so any query against this provider yields null.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun onCreate(): Boolean {
        // Returns true only when a context is attached; with a null context neither Logging field
        // is set and false is returned.
        return context?.also { context ->
            Logging.DEFAULT_HOST = context.getString(R.string.analytics_logging_address_server)
            Logging.APP_INFO = AppInfo(context)
        } != null
    }
}
