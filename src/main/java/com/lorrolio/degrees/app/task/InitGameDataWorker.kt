/*
 * Background job that prepares game data, enqueued under the unique name "init". When asked to, it
 * rebuilds the database tables and reimports data. It then initializes ContentSync and loads
 * GameState. If no localization is stored, it reads the localization rows through GameProvider and
 * matches them against the device locale, preferring the exact language and region, then the bare
 * language, then English. Failures while reading localization are recorded to Crashlytics, and the
 * work is reported as failed.
 */
package com.lorrolio.degrees.app.task

import android.content.Context
import android.database.sqlite.SQLiteException
import android.net.Uri
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorrolio.degrees.app.database.GameDatabaseHelper
import com.lorrolio.degrees.app.database.provider.GameProvider
import com.lorrolio.degrees.app.model.ContentSync
import com.lorrolio.degrees.app.model.GameState
import com.lorrolio.degrees.app.model.game.LocalizationEntry
import java.util.Locale

class InitGameDataWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {
    companion object {
        fun enqueueInit(context: Context, table: Boolean) {
            val workManager = WorkManager.getInstance(context)
            val initWork =
                OneTimeWorkRequest.Builder(InitGameDataWorker::class.java)
                    .setInputData(Data.Builder()
                        .putBoolean("needsTableUpdate", table)
                        .build()
                    )
                    .build()
            // KEEP means that while an "init" request is still pending or running, a new request
            // is dropped, together with its table flag.
            workManager.enqueueUniqueWork("init", ExistingWorkPolicy.KEEP, initWork)
        }
    }

    private fun initDatabase() {
        GameDatabaseHelper(applicationContext).use { helper ->
            helper.writableDatabase.use {
                // The tables are cleared and recreated on an open writable database, and data is
                // imported only after that handle is closed.
                helper.clearTables(it)
                helper.createTables(it)
            }
            helper.importData()
        }
    }

    override fun doWork(): Result {
        val needsTableUpdate = inputData.getBoolean("needsTableUpdate", false)
        if (needsTableUpdate) {
            initDatabase()
        }
        ContentSync.initialize(applicationContext)
        GameState.load()
        if (!GameState.isLocalizationSet()) {
            try {
                val cr = applicationContext.contentResolver
                val localizationGetUri: Uri = GameProvider.CONTENT_URI.buildUpon().appendPath("localizationGet").build()

                // Restore localized data in game state
                val localizationCursor = cr.query(localizationGetUri, null, null, null, null)
                // A null cursor skips matching entirely, and the result is still success.
                localizationCursor?.use {
                    val localizationList = ArrayList<LocalizationEntry>()
                    val idIdx = it.getColumnIndex("_id")
                    val languageIdx = it.getColumnIndex("language")
                    val regionIdx = it.getColumnIndex("region")
                    val isoIdx = it.getColumnIndex("iso")
                    val rankIdx = it.getColumnIndex("rank")
                    val parentBaseIdx = it.getColumnIndex("parent_base")
                    while (it.moveToNext()) {
                        val newEntry = LocalizationEntry(it.getInt(idIdx),
                            it.getString(languageIdx),
                            it.getString(regionIdx),
                            it.getString(isoIdx))
                        newEntry.setRank(it.getInt(rankIdx))
                        newEntry.setParentBase(it.getInt(parentBaseIdx))
                        localizationList.add(newEntry)
                    }
                    val loc = Locale.getDefault()
                    val country = loc.country
                    val language = loc.language
                    var baseLangId = 0
                    var baseLangIso = ""
                    var regionalLangIso = ""
                    var englishLangId = 0
                    var regionalLangId = 0
                    var englishLangIso = ""
                    for (entry in localizationList) {
                        // An iso such as "pt_BR" splits into two tokens, giving a regional entry,
                        // while "pt" gives one token, a base language.
                        val isoTokens = entry.iso.split('_')
                        if (isoTokens.size == 1 && isoTokens[0].equals(language, ignoreCase = true)) {
                            baseLangId = entry.id
                            baseLangIso = entry.iso
                        } else if (isoTokens.size == 1 && isoTokens[0].equals("en", ignoreCase = true)) {
                            englishLangId = entry.id
                            englishLangIso = entry.iso
                        } else if (isoTokens.size == 2 && isoTokens[0].equals(language, ignoreCase = true)
                            && isoTokens[1].equals(country, ignoreCase = true)) {
                            regionalLangId = entry.id
                            regionalLangIso = entry.iso
                        }

                        // These calls run after every entry, using the best match found so far.
                        // For locale pt_BR with rows "en", "pt_BR", "pt", the "pt_BR" step stores
                        // base id 0. The final step then stores the regional id with the "pt" id
                        // as its base, and the last call is the one that stands.
                        if (regionalLangId != 0) {
                            GameState.setLocalization(regionalLangId, baseLangId, regionalLangIso)
                        } else if (baseLangId != 0) {
                            GameState.setLocalization(baseLangId, baseLangId, baseLangIso)
                        } else if (englishLangId != 0) {
                            GameState.setLocalization(englishLangId, englishLangId, englishLangIso)
                        }
                    }
                }
            } catch (e: Exception) {
                // A SQLite error rebuilds the database before the failure is returned, and the
                // next run reads from fresh tables.
                if (e is SQLiteException) {
                    initDatabase()
                }
                FirebaseCrashlytics.getInstance().recordException(e)
                android.util.Log.e("InitGameData", "Error while init", e)
                return Result.failure()
            }
        }
        // This point is also reached when the localization was already set, in which case the
        // provider query is skipped.
        return Result.success()
    }
}
