/*
 * Builds the Room-backed SQLite database that holds one `Line` table of text entries, each with an
 * autoincrement id and an integer timestamp. createOpenHelper wires a RoomOpenHelper delegate for
 * schema version 1 that creates, drops, validates and opens the database and passes lifecycle
 * events on to registered callbacks. The invalidation tracker observes only `Line`, and loggingDao
 * hands out one shared LineDao bound to this instance.
 */
package com.lorrolio.degrees.app.analytics;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LoggingDatabase_Impl extends LoggingDatabase {
  /**
   * Volatile so the double-checked locking in loggingDao publishes a fully constructed LineDaoImpl
   * to other threads.
   */
  private volatile LineDao _lineDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash given after the delegate must equal the one stored in
    // room_master_table, because Room compares them on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `line` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, so running table creation again
        // overwrites the stored hash instead of adding a row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c45205527d28531a95f4105f79681dcb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Callbacks hear onDestructiveMigration only after the table is dropped, so they see the
        // emptied database.
        _db.execSQL("DROP TABLE IF EXISTS `Line`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitDatabase and the callbacks run, so both can
        // already reach the opened database through this instance.
        mDatabase = _db;
        internalInitDatabase(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLine = new HashMap<String, TableInfo.Column>(3);
        // The fourth argument is the primary-key position: 1 marks `id` as the only key column,
        // and 0 marks the other two columns as outside the key.
        _columnsLine.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLine.put("line", new TableInfo.Column("line", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLine.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLine = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLine = new TableInfo("Line", _columnsLine, _foreignKeysLine, _indicesLine);
        // The expected description is compared with what TableInfo.read finds in the live file;
        // any difference in columns, foreign keys or indices fails validation with both versions
        // in the message.
        final TableInfo _existingLine = TableInfo.read(_db, "Line");
        if (! _infoLine.equals(_existingLine)) {
          return new RoomOpenHelper.ValidationResult(false, "Line(com.lorrolio.degrees.app.analytics.model.Line).\n"
                  + " Expected:\n" + _infoLine + "\n"
                  + " Found:\n" + _existingLine);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c45205527d28531a95f4105f79681dcb", "ce3301185f4d5a358ff2462b176460d8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are mapped, so writes to `Line` are the only changes this tracker
    // reports.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Line");
  }

  @Override
  public LineDao loggingDao() {
    // The fast path reads the volatile field without locking; the second null check inside the
    // lock stops two threads from each creating a LineDaoImpl.
    if (_lineDao != null) {
      return _lineDao;
    } else {
      synchronized(this) {
        if(_lineDao == null) {
          _lineDao = new LineDaoImpl(this);
        }
        return _lineDao;
      }
    }
  }
}
