package com.lorrolio.degrees.app.splash

import android.app.Application
import android.database.sqlite.SQLiteException
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorrolio.degrees.app.database.DBHelper
import com.lorrolio.degrees.app.utils.DebugLog

/**
 * Prepares the game database while the splash shows: the tables are created again when any is
 * missing, as the home screen does before its data init. The state is null while loading, true
 * once ready, false when the database cannot be opened.
 */
class SplashViewModel(application: Application) : AndroidViewModel(application) {

    private val loadState = MutableLiveData<Boolean?>()

    fun loadState(): LiveData<Boolean?> = loadState

    fun startLoading() {
        Thread {
            loadState.postValue(prepareDatabase())
        }.start()
    }

    private fun prepareDatabase(): Boolean {
        var dbHelper: DBHelper? = null
        return try {
            dbHelper = DBHelper(getApplication())
            if (!dbHelper.checkAllTablesExist()) {
                val db = dbHelper.writableDatabase
                dbHelper.removeAllDataTable(db)
                dbHelper.initDatabaseTable(db)
                db.close()
            }
            dbHelper.close()
            true
        } catch (e: SQLiteException) {
            DebugLog.log(TAG, "database: " + e.message)
            dbHelper?.close()
            false
        }
    }

    companion object {
        private const val TAG = "SplashViewModel"
    }
}
