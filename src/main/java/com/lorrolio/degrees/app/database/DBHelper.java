/*
 * Creates and resets the app's SQLite schema and checks that it is present. onCreate and onUpgrade
 * both build tables through initDatabaseTable. An upgrade first drops every table and the index
 * through removeAllDataTable, so all rows are lost on each version change. checkDataBase tests
 * only that the file opens, while checkAllTablesExist counts the expected tables. The figure and
 * game-data table names come from FigureDB and GameDataDB, so the create, drop and check
 * statements use the same names.
 */
package com.lorrolio.degrees.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.utils.MyLog;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "nfdDatabase.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which wipes and rebuilds every table.
	 */
	public static final int DB_VERSION = 8;
	public static final int DB_VERSION_MULTI = 7;
	
	/**
	 * Must equal both the number of names in checkAllTablesExist's query and the number of tables
	 * built by initDatabaseTable, currently 14 each.
	 */
	public static final int NUMBER_TABLES_TO_CHECK = 14;
		
	public DBHelper(Context context) {
		// The last parameter relates to a custom cursor factory,
		// we should never need to use ours, so we pass in null
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.initDatabaseTable(db);
	}

	@Override
	// Called if version number is higher than that of the existing database
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyLog.i("DB", "upgrade database version " + oldVersion + " to " + newVersion);
		
		// Only an upgrade to version 5 also sends three app-info reports before the wipe.
		if(newVersion == 5)
		{
			ParseManager.sendAppInfoOnResumeApp();
			ParseManager.sendAppInfoSelectedLevel();
			ParseManager.sendAppInfoPremiumUser();
		}
		
		// Deleting all data on upgrade, only do this when you know you won't
		// need any of the existing rows again
		this.removeAllDataTable(db);
		this.initDatabaseTable(db);

	}

	/**
	 * Tries to open DB_NAME in the app's database folder, read-only. It returns true only when the open
	 * succeeds; on SQLiteException it prints the trace and returns false.
	 */
	public static boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = NFDApp.getInstance().getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return checkDB != null ? true : false;
	}

	public boolean checkAllTablesExist() {
		// Opening the database may itself run onCreate or onUpgrade first.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursorTable = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND (name='localizationTable' OR name='" + FigureDB.FIGURE_TABLE_NAME + "'"
				+ " OR name='zoneTable' OR name='polygonTable' OR name='zonePolygonTable' OR name='levelTable'"
				+ " OR name='levelProgressionTable' OR name='soloChallengeTable' OR name='soloChallengeZoneTable'"
				+ " OR name='matchTable' OR name='playerTable' OR name='matchPlayerTable' OR name='" + GameDataDB.GAME_DATA_TABLE_NAME + "'"
				+ " OR name='gameDataZoneTable')", null);
		// Names in sqlite_master are unique, so a count of 14 means every listed table exists; the
		// cursor is closed on both branches.
		if (cursorTable != null && cursorTable.getCount() == NUMBER_TABLES_TO_CHECK) {
			cursorTable.close();
			return true;
		} else {
			if (cursorTable != null)
				cursorTable.close();
			return false;
		}
	}

	/**
	 * Three statements lack IF NOT EXISTS, so call this only on a database without those tables,
	 * as after onCreate or removeAllDataTable.
	 */
	public void initDatabaseTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS localizationTable (_id INTEGER PRIMARY KEY, language TEXT, region TEXT, iso TEXT, rank INTEGER, parent_base INTEGER);");
		db.execSQL(FigureDB.FIGURE_TABLE_CREATE);
		db.execSQL("CREATE TABLE IF NOT EXISTS zoneTable (_id INTEGER PRIMARY KEY, idFigure INTEGER, FOREIGN KEY (idFigure) REFERENCES figureTable (_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS polygonTable (_id INTEGER PRIMARY KEY, idInSvg STRING);");
		db.execSQL("CREATE TABLE IF NOT EXISTS zonePolygonTable (idZone INTEGER, idPolygon INTEGER, FOREIGN KEY (idZone) REFERENCES zoneTable (_id) , FOREIGN KEY (idPolygon) REFERENCES polygonTable (_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS levelTable (_id INTEGER PRIMARY KEY, position INTEGER, idLocalization INT, idZone INT, FOREIGN KEY (idLocalization) REFERENCES localizationTable (_id),FOREIGN KEY (idZone) REFERENCES zoneTable (_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS levelProgressionTable (idLocalization INTEGER PRIMARY KEY, level INTEGER, gameSave TEXT, FOREIGN KEY (idLocalization) REFERENCES localizationTable (_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS soloChallengeTable (_id INTEGER PRIMARY KEY, position INTEGER, idLocalization INT, type INT, value INT, FOREIGN KEY (idLocalization) REFERENCES localizationTable (_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS soloChallengeZoneTable (idSoloChallenge INTEGER, idZone INTEGER, position INTEGER, FOREIGN KEY (idSoloChallenge) REFERENCES soloChallengeTable (_id), FOREIGN KEY (idZone) REFERENCES zoneTable (_id));");
		db.execSQL("CREATE TABLE IF NOT EXISTS matchTable (_idMatch TEXT PRIMARY KEY, version INTEGER, slot INTEGER,localeId INTEGER, alreadySee INTEGER, state INTEGER, updatedAt TEXT, nudgeAt TEXT, gameDataId TEXT, turns TEXT, pendingTurns TEXT, FOREIGN KEY (gameDataId) REFERENCES gameDataTable (_idGameData));");
		db.execSQL("CREATE TABLE IF NOT EXISTS playerTable (_idPlayer TEXT PRIMARY KEY, username TEXT, fbId TEXT);");
		db.execSQL("CREATE TABLE matchPlayerTable (idMatch TEXT, idPlayer TEXT, FOREIGN KEY (idMatch) REFERENCES matchTable (_idMatch) , FOREIGN KEY (idPlayer) REFERENCES playerTable (_idPlayer), PRIMARY KEY (idMatch, idPlayer));");
		db.execSQL(GameDataDB.GAME_DATA_TABLE_CREATE);
		db.execSQL("CREATE TABLE gameDataZoneTable (idGameData TEXT, idZone INTEGER, position INTEGER, FOREIGN KEY (idGameData) REFERENCES gameDataTable (_idGameData) , FOREIGN KEY (idZone) REFERENCES zoneTable (_id), PRIMARY KEY (idGameData, idZone));");

		// Index for lookups of polygons by their SVG id.
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ID_IN_SVG ON polygonTable(idInSvg);");
	}
	
	public void removeAllDataTable(SQLiteDatabase db)
	{
		// IF EXISTS turns each drop into a no-op when the table is missing.
		db.execSQL("DROP TABLE IF EXISTS " + FigureDB.FIGURE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS levelTable");
		db.execSQL("DROP TABLE IF EXISTS localizationTable");
		db.execSQL("DROP TABLE IF EXISTS polygonTable");
		db.execSQL("DROP TABLE IF EXISTS zoneTable");
		db.execSQL("DROP TABLE IF EXISTS zonePolygonTable");
		db.execSQL("DROP TABLE IF EXISTS soloChallengeTable");
		db.execSQL("DROP TABLE IF EXISTS soloChallengeZoneTable");
		db.execSQL("DROP TABLE IF EXISTS matchTable");
		db.execSQL("DROP TABLE IF EXISTS playerTable");
		db.execSQL("DROP TABLE IF EXISTS matchPlayerTable");
		db.execSQL("DROP TABLE IF EXISTS " + GameDataDB.GAME_DATA_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS gameDataZoneTable");
		
		// These tables are not created by initDatabaseTable; dropping them clears tables this code
		// no longer builds.
		db.execSQL("DROP TABLE IF EXISTS localizationThemeTable");
		db.execSQL("DROP TABLE IF EXISTS themeTable");
		db.execSQL("DROP TABLE IF EXISTS zoneProgressionTable");
		
		
		// Dropping polygonTable already removed this index; IF EXISTS keeps this from failing.
		db.execSQL("DROP INDEX IF EXISTS IDX_ID_IN_SVG");
	}
}
