package com.lorrolio.degrees.app.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.lorrolio.degrees.app.database.DBHelper;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.ParseUser;

import java.util.ArrayList;

public class GameProvider extends ContentProvider {
	public static final String TAG = "GameProvider";
	public static final String AUTHORITY = "com.lorrolio.degrees.app.database.provider.GameProvider";
	private static final String BASE_PATH = "game";
	/**
	 * Base URI only: callers append an operation path such as "/matchGet", because the bare base
	 * path is never registered and would fall to the default branch.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	/**
	 * Paths never added return UriMatcher.NO_MATCH, which no case handles, so they reach each
	 * method's default and throw.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static final int LOCALIZATION_INSERT = 10;
	/**
	 * Shares code 10 with LOCALIZATION_INSERT, so the matcher returns 10 for either path, and
	 * query, insert and bulkInsert each treat the two paths alike.
	 */
	public static final int LOCALIZATION_GET = 10;
    public static final int ZONE_INSERT = 20;
    public static final int ZONE_UPDATE = 21;
    public static final int FIGURE_INSERT = 30;
    public static final int THEME_INSERT = 40;
    public static final int LOCALIZATION_THEME_INSERT = 60;
	public static final int LEVEL_INSERT = 70;
	public static final int LEVEL_GET_SOLO = 71;
	public static final int ZONE_SVG_INSERT = 80;
	public static final int ZONE_POLYGON_INSERT = 90;
	/**
	 * Handled by both insert and update; update falls back to insert when no row matched.
	 */
	public static final int LEVEL_PROGRESSION_SAVED_INSERT_OR_UPDATE_SOLO = 100;
	public static final int LEVEL_PROGRESSION_SAVED_GET_SOLO = 101;
	public static final int LEVEL_PROGRESSION_REMOVE_SOLO = 102;
	public static final int LEVEL_PROGRESSION_SAVED_GET_ALL = 103;

	public static final int SOLO_CHALLENGE_INSERT = 110;
	public static final int SOLO_CHALLENGE_GET = 111;
	public static final int SOLO_CHALLENGE_GET_WITHOUT_FIGURE = 112;
	public static final int SOLO_CHALLENGE_ZONE_INSERT = 120;

	public static final int MATCH_INSERT_OR_UPDATE = 130;
	public static final int MATCHES_GET = 131;
	public static final int MATCH_GET = 132;
	public static final int MATCH_REMOVE = 133;
	public static final int MATCH_UPDATE = 134;

	public static final int PLAYER_INSERT_OR_UPDATE = 140;
	public static final int PLAYERS_GET = 141;
	public static final int PLAYERS_OPPONENT_GET = 142;
	public static final int PLAYER_REMOVE = 143;

	public static final int MATCH_PLAYER_INSERT_OR_UPDATE = 150;

	public static final int GAME_DATA_INSERT_OR_UPDATE = 160;
	public static final int GAME_DATA_REMOVE = 161;
	public static final int GAME_DATA_ZONE_INSERT_OR_UPDATE = 170;

	/**
	 * Created in onCreate and reused by every data method, so getReadableDatabase and
	 * getWritableDatabase hand the same helper's connection to nested calls such as those made
	 * during applyBatch.
	 */
	private DBHelper dbHelper;

	static {
		// A path only works with the methods whose switch lists its code; for example
		// "/zoneUpdate" is accepted by update alone, and query, insert, delete and bulkInsert
		// throw for it.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/localizationInsert", LOCALIZATION_INSERT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/localizationGet", LOCALIZATION_GET);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/zoneInsert", ZONE_INSERT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/zoneUpdate", ZONE_UPDATE);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/figureInsert", FIGURE_INSERT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/themeInsert", THEME_INSERT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/localizationThemeInsert", LOCALIZATION_THEME_INSERT);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/levelInsert", LEVEL_INSERT);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/levelGetSolo", LEVEL_GET_SOLO);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/zoneSvgInsert", ZONE_SVG_INSERT);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/zonePolygonInsert", ZONE_POLYGON_INSERT);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/levelProgressionSaveInsertOrUpdate", LEVEL_PROGRESSION_SAVED_INSERT_OR_UPDATE_SOLO);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/levelProgressionSaveGet", LEVEL_PROGRESSION_SAVED_GET_SOLO);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/levelProgressionRemoveSolo", LEVEL_PROGRESSION_REMOVE_SOLO);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/levelProgressionSavedGetAll", LEVEL_PROGRESSION_SAVED_GET_ALL);

	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/soloChallengeInsert", SOLO_CHALLENGE_INSERT);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/soloChallengeGet", SOLO_CHALLENGE_GET);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/soloChallengeGetWithoutFigure", SOLO_CHALLENGE_GET_WITHOUT_FIGURE);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/soloChallengeZoneInsert", SOLO_CHALLENGE_ZONE_INSERT);

	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/matchInsertOrUpdate", MATCH_INSERT_OR_UPDATE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/matchesGet", MATCHES_GET);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/matchGet", MATCH_GET);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/matchRemove", MATCH_REMOVE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/matchUpdate", MATCH_UPDATE);

	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/playerInsertOrUpdate", PLAYER_INSERT_OR_UPDATE);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/playersGet", PLAYERS_GET);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/playersOpponentGet", PLAYERS_OPPONENT_GET);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/playerRemove", PLAYER_REMOVE);

	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/matchPlayerInsertOrUpdate", MATCH_PLAYER_INSERT_OR_UPDATE);

		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/gameDataInsertOrUpdate", GAME_DATA_INSERT_OR_UPDATE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/gameDataZoneInsertOrUpdate", GAME_DATA_ZONE_INSERT_OR_UPDATE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/gameDataRemove", GAME_DATA_REMOVE);
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; the database itself is opened lazily on the
		// first get…Database call.
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The code picks the table or join below; the caller's projection, selection and sort are
		// used only where a case passes them through.
		int uriType = sURIMatcher.match(uri);
		Cursor returnValue;
		
		switch(uriType){
			case LOCALIZATION_GET :
				queryBuilder.setTables("localizationTable");
				// The only case that forwards the caller's projection, selection, selectionArgs
				// and sortOrder unchanged.
				returnValue =  queryBuilder.query(db, projection, selection, selectionArgs,
						null, null, sortOrder);
				break;

			case LEVEL_GET_SOLO :
				// Comma-joined tables behave as an inner join, so a level whose zone has no figure
				// or no polygon produces no row.
				queryBuilder.setTables("levelTable l, zoneTable z, figureTable f, zonePolygonTable zp, polygonTable p");
				// selectionArgs must hold two values: the localization id and the position levels
				// must exceed. Grouping by l.position folds each level's polygons into one row, so
				// polygons "a" and "b" give idInSvg "a, b"; the limit "20" returns at most twenty
				// levels in position order.
				returnValue =  queryBuilder.query(db,
					new String []{"l.position, l.idZone, z.idFigure, f.filename, f.coefficient, zp.idPolygon, group_concat(p.idInSvg, \", \") AS idInSvg"},
					"l.idLocalization = ?"+
					" AND l.position > ?"+
					" AND z._id = l.idZone"+
					" AND z.idFigure = f._id"+
					" AND zp.idZone = l.idZone"+
					" AND p._id = zp.idPolygon",
					selectionArgs,
					"l.position", null, "l.position", "20");
				break;

			case LEVEL_PROGRESSION_SAVED_GET_SOLO :
				queryBuilder.setTables("levelProgressionTable");
				// Ignores the caller's selection and arguments and filters on the localization
				// currently selected in SettingsManager.
				returnValue =  queryBuilder.query(db, new String[]{"level", "gameSave"},
						"idLocalization = ?",
						new String []{String.valueOf(SettingsManager.getIdLocalizationSelected())},
						null, null, null);
				break;

			case LEVEL_PROGRESSION_SAVED_GET_ALL :
				queryBuilder.setTables("levelProgressionTable");
				// Returns every saved progression for all localizations, one row per stored row.
				returnValue =  queryBuilder.query(db, new String[]{"level", "idLocalization"},
						null,
						null,
						null, null, null);
				break;

			case SOLO_CHALLENGE_GET :
				queryBuilder.setTables("soloChallengeTable sc, soloChallengeZoneTable scz, zoneTable z, figureTable f, zonePolygonTable zp, polygonTable p");
				// selectionArgs must hold the localization id and the challenge position. Rows are
				// grouped per figure, so each figure yields one row with its polygon ids joined by
				// ", ", ordered by the zone position within the challenge.
				returnValue =  queryBuilder.query(db,
						new String []{"sc._id"
								+", sc.type"
								+", sc.value"
								+", sc.position"
								+", scz.idZone"
								+", z.idFigure"
								+", f.filename"
								+", f.coefficient"
								+", group_concat(p.idInSvg, \", \") AS idInSvg"},
						"sc.idLocalization = ?"+
								" AND sc.position = ?"+
								" AND scz.idSoloChallenge = sc._id"+
								" AND z._id = scz.idZone"+
								" AND f._id = z.idFigure"+
								" AND zp.idZone = scz.idZone"+
								" AND p._id = zp.idPolygon",
						selectionArgs,
						"z.idFigure", null, "scz.position");
				break;

			case SOLO_CHALLENGE_GET_WITHOUT_FIGURE :
				queryBuilder.setTables("soloChallengeTable");
				// Same two selectionArgs as SOLO_CHALLENGE_GET but reads only the challenge table,
				// so a challenge without zones still returns its row.
				returnValue =  queryBuilder.query(db,
						new String []{"_id"
								+", type"
								+", value"},
						"idLocalization = ?"+
								" AND position = ?",
						selectionArgs,
						null, null, null);
				break;

			case MATCHES_GET :
				queryBuilder.setTables("matchTable m,"
						+"gameDataZoneTable gdz, "
                        +"playerTable p, "
						+"zoneTable z, "
						+"matchPlayerTable mp");
				// Caller arguments are ignored: the fixed arguments bind the selected
				// localization, zone position 0 and version 7. Because match rows are joined with
				// matchPlayerTable, a match returns one row per linked player, and a match with no
				// linked player returns none.
				returnValue =  queryBuilder.query(db,
						new String[]{"m._idMatch",
							"m.version",
							"m.slot",
							"m.localeId",
							"m.state",
							"m.updatedAt",
							"m.nudgeAt",
							"m.turns",
							"m.pendingTurns",
							"m.alreadySee",
							"gdz.idGameData",
							"z.idFigure",
							"gdz.idZone",
                            "p._idPlayer",
                            "p.username",
                            "p.fbId"},
						"m.localeId = ?"+
								" AND gdz.position = ?"+
								" AND m.version = ?"+
								" AND gdz.idGameData = m.gameDataId"+
								" AND z._id = gdz.idZone"
                                // each match row is joined with its players
                                + " AND p._idPlayer = mp.idPlayer"
                                + " AND mp.idMatch = m._idMatch",
						new String[]{""+SettingsManager.getIdLocalizationSelected(), String.valueOf(0), String.valueOf(7)},
						null, null, null);
				break;

			case MATCH_GET :
				queryBuilder.setTables("matchTable m,"
						+"gameDataZoneTable gdz, "
						+"zoneTable z, "
						+"figureTable f, "
						+"zonePolygonTable zp, "
						+"polygonTable p");
				// Logging only; the query below still receives selectionArgs as given.
				if (selectionArgs == null) {
					MyLog.d("GameMultiActivity", "selectionArgs is null");
				} else {
					MyLog.d("GameMultiActivity", "selectionArgs is not null : "+selectionArgs[0]);
				}
				// selectionArgs must hold the match id alone. Rows are grouped per figure with
				// polygon ids joined by ", " and ordered by the zone position within the game
				// data.
				returnValue =  queryBuilder.query(db,
						new String[]{"m._idMatch, m.turns, m.state, m.slot, m.alreadySee, gdz.idZone, z.idFigure, f.filename, f.coefficient, group_concat(p.idInSvg, \", \") AS idInSvg"},
						"m._idMatch = ?"+
								" AND gdz.idGameData = m.gameDataId"+
								" AND z._id = gdz.idZone"+
								" AND f._id = z.idFigure"
								+" AND zp.idZone = gdz.idZone"
								+" AND p._id = zp.idPolygon",
						selectionArgs,
						"z.idFigure", null, "gdz.position");
				MyLog.d("GameMultiActivity", "cursor count : "+returnValue.getCount());
				break;

			// Multi player
			case PLAYERS_GET:
				queryBuilder.setTables("playerTable");
				// Lists every stored player except the current Parse user, so a logged-in user
				// must exist before this path is queried.
				returnValue = queryBuilder.query(db, new String[] {"_idPlayer", "username"},
						"_idPlayer != ?",
						new String[] {ParseUser.getCurrentUser().getObjectId()},
						null, null, null);
				break;
			case PLAYERS_OPPONENT_GET:
				queryBuilder.setTables("matchPlayerTable mp, playerTable p");
				// selectionArgs must hold a match id; returns each player linked to that match,
				// including the current user.
				returnValue = queryBuilder.query(db, new String[] {"p.username",
								"p._idPlayer"},
						"mp.idMatch = ?"
								+" AND p._idPlayer"
								+" = mp.idPlayer",
						selectionArgs,
						null, null, null);
				break;

			default:
				// Thrown before setNotificationUri, so no cursor is left open for an unknown path.
				throw new UnsupportedOperationException("Unknown URI: " + uri);
		}

		// make sure that potential listeners are getting notified
		returnValue.setNotificationUri(getContext().getContentResolver(), uri);

		return returnValue;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any path, so callers cannot resolve a type through this
		// provider.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Unlike bulkInsert, this writes a single row from the given values and binds only the
		// columns they contain.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		long lastId;
		switch(uriType) {
			case LOCALIZATION_INSERT:
				// SQLiteDatabase.insert returns -1 when the row fails, and that value flows into
				// the returned URI.
				lastId = sqlDB.insert("localizationTable", null, values);
				break;
            case ZONE_INSERT :
                lastId = sqlDB.insert("zoneTable", null, values);
                break;
            case FIGURE_INSERT :
                lastId = sqlDB.insert("figureTable", null, values);
                break;
            case THEME_INSERT :
                lastId = sqlDB.insert("themeTable", null, values);
                break;
            case LOCALIZATION_THEME_INSERT :
                lastId = sqlDB.insert("localizationThemeTable", null, values);
                break;
			case LEVEL_INSERT :
				lastId = sqlDB.insert("levelTable", null, values);
				break;
			case ZONE_SVG_INSERT :
				lastId = sqlDB.insert("polygonTable", null, values);
				break;
			case ZONE_POLYGON_INSERT :
				lastId = sqlDB.insert("zonePolygonTable", null, values);
				break;
			case LEVEL_PROGRESSION_SAVED_INSERT_OR_UPDATE_SOLO:
				// Plain insert; update calls this path only after its own update touched no row.
				lastId = sqlDB.insert("levelProgressionTable", null, values);
				break;

			case MATCH_INSERT_OR_UPDATE:
				// CONFLICT_REPLACE deletes any row clashing on a key and writes the new one, so
				// columns absent from values revert to their defaults.
				lastId = sqlDB.insertWithOnConflict("matchTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				break;

			default:
				throw new UnsupportedOperationException("Unknown URI: " + uri);
		}
		// Notifies only the request URI, so observers registered on a query path such as
		// "/matchesGet" hear it only if they observe this same URI.
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns a relative URI without scheme or authority, such as "game/5", or "game/-1" when
		// the insert failed.
		return Uri.parse(BASE_PATH + "/" + lastId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// selection and selectionArgs are forwarded to each table as given; a null selection
		// deletes every row of the tables in that case.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsDeleted;
		switch(uriType) {
			case LEVEL_PROGRESSION_REMOVE_SOLO:
				rowsDeleted = sqlDB.delete("levelProgressionTable", selection, selectionArgs);
				break;

			case MATCH_REMOVE :
				rowsDeleted = sqlDB.delete("matchTable", selection, selectionArgs);
				// The same selectionArgs are bound to idMatch=?, so they must hold only the match
				// id; no selection clears every link. The count adds the deletions of both tables.
				rowsDeleted += sqlDB.delete("matchPlayerTable", selection == null ? null : "idMatch=?", selectionArgs);
				break;

			case PLAYER_REMOVE :
				rowsDeleted = sqlDB.delete("playerTable", selection, selectionArgs);
				break;

			case GAME_DATA_REMOVE :
				// The same selection runs on both tables, so it may name only columns both tables
				// have; the returned count is the sum of both deletions.
				rowsDeleted = sqlDB.delete("gameDataTable", selection, selectionArgs);
				rowsDeleted += sqlDB.delete("gameDataZoneTable", selection, selectionArgs);
				break;

			default:
				throw new UnsupportedOperationException("Unknown URI: " + uri);
		}

		// Sent even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Each case updates one table; the two insert-or-update paths add a fallback insert when
		// nothing matched.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsUpdated;
		switch(uriType) {
            case ZONE_UPDATE:
                rowsUpdated = sqlDB.update("zoneTable", values, selection, selectionArgs);
                break;
			case LEVEL_PROGRESSION_SAVED_INSERT_OR_UPDATE_SOLO:
				rowsUpdated = sqlDB.update("levelProgressionTable", values,
						selection, selectionArgs);
				// When no row matched, insert writes the values as a new row, but rowsUpdated
				// stays 0 and is returned as such, and observers are notified twice, once by
				// insert and once below.
				if (rowsUpdated == 0) {
					insert(uri, values);
				}
				break;

			case MATCH_INSERT_OR_UPDATE:
					rowsUpdated = sqlDB.update("matchTable", values,
							selection, selectionArgs);
					// Same fallback as above, but insert uses CONFLICT_REPLACE, so a key clash
					// replaces the existing match row.
					if (rowsUpdated == 0) {
						insert(uri, values);
					}
                break;
			case MATCH_UPDATE:
				// Update only, with no fallback; zero matching rows leaves the table unchanged and
				// returns 0.
				rowsUpdated = sqlDB.update("matchTable", values,
						selection, selectionArgs);
				break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);

		// Counts only rows changed by update, never rows added by the fallback insert.
		return rowsUpdated;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// The helper's single writable connection is shared with the insert, update and delete
		// calls made by each operation, so their writes all join this transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// apply calls back into this provider's insert, update or delete and may read
				// earlier entries of results for back-references, so operations run strictly in
				// list order.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Reached only if no operation threw; an exception skips this, so endTransaction rolls
			// back every operation, though change notifications already sent by those operations
			// are not withdrawn.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Stays 0 unless a case commits, so an empty array or a failed transaction reports nothing
		// inserted.
		int numInserted = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int uriType = sURIMatcher.match(uri);

		// Declared outside the switch so the outer finally can close whichever statement a case
		// compiled.
		SQLiteStatement stmt = null;
		try {
		switch (uriType) {
			case LOCALIZATION_INSERT:
				// Each case compiles one statement and executes it once per row inside a single
				// transaction, which writes far faster than calling insert for each row.
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into localizationTable"
							+ "("
							+ "_id, "
							+ "language, "
							+ "region, "
							+ "iso, "
							+ "rank, "
							+ "parent_base"
							+ ") values (?,?,?,?,?,?);");


					for (int i = 0; i < values.length; i++) {
						MyLog.d("AddLoc", "language : "
								+ values[i].getAsString("language") + " - region : "
								+ values[i].getAsString("region") + " - order : "
								+ values[i].getAsString("rank"));
						// bindString rejects a null value with IllegalArgumentException, so every
						// row must carry each listed key; one missing key aborts the loop and
						// rolls back the rows already written.
						stmt.bindString(1, values[i].getAsString("_id"));
						stmt.bindString(2, values[i].getAsString("language"));
						stmt.bindString(3, values[i].getAsString("region"));
						stmt.bindString(4, values[i].getAsString("iso"));
						stmt.bindString(5, values[i].getAsString("rank"));
						stmt.bindString(6, values[i].getAsString("parent_base"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					// Counts the array length only after the transaction is marked successful; a
					// throwing row leaves this at 0 and the exception propagates to the caller.
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case ZONE_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into zoneTable"
							+ "("
							+ "_id, "
							+ "idFigure"
							+ ") values (?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_id"));
						stmt.bindString(2, values[i].getAsString("idFigure"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case FIGURE_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into figureTable"
							+ "("
							+ "_id, "
							+ "filename, "
							+ "idTheme, "
							+ "coefficient"
							+ ") values (?,?,?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_id"));
						stmt.bindString(2, values[i].getAsString("filename"));
						stmt.bindString(3, values[i].getAsString("idTheme"));
						stmt.bindString(4, values[i].getAsString("coefficient"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case THEME_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into themeTable"
							+ "("
							+ "_id, "
							+ "title, "
							+ "is_free"
							+ ") values (?,?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_id"));
						stmt.bindString(2, values[i].getAsString("title"));
						stmt.bindString(3, values[i].getAsString("is_free"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case LOCALIZATION_THEME_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into localizationThemeTable"
							+ "("
							+ "idLocalization, "
							+ "idTheme"
							+ ") values (?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("idLocalization"));
						stmt.bindString(2, values[i].getAsString("idTheme"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case LEVEL_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into levelTable"
							+ "("
							+ "position, "
							+ "idLocalization, "
							+ "idZone"
							+ ") values (?,?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("position"));
						stmt.bindString(2, values[i].getAsString("idLocalization"));
						stmt.bindString(3, values[i].getAsString("idZone"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case ZONE_SVG_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into polygonTable"
							+ "("
							+ "_id, "
							+ "idInSvg"
							+ ") values (?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_id"));
						stmt.bindString(2, values[i].getAsString("idInSvg"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case ZONE_POLYGON_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into zonePolygonTable"
							+ "("
							+ "idZone, "
							+ "idPolygon"
							+ ") values (?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("idZone"));
						stmt.bindString(2, values[i].getAsString("idPolygon"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case SOLO_CHALLENGE_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into soloChallengeTable"
							+ "("
							+ "_id, "
							+ "position, "
							+ "idLocalization, "
							+ "type, "
							+ "value"
							+ ") values (?,?,?,?,?);");


					for (int i = 0; i < values.length; i++) {
						MyLog.d(TAG, "[SOLO_CHALLENGE_INSERT] id : " + values[i].getAsString("_id") + " - idLoc : " + values[i].getAsString("idLocalization"));
						stmt.bindString(1, values[i].getAsString("_id"));
						stmt.bindString(2, values[i].getAsString("position"));
						stmt.bindString(3, values[i].getAsString("idLocalization"));
						stmt.bindString(4, values[i].getAsString("type"));
						stmt.bindString(5, values[i].getAsString("value"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case SOLO_CHALLENGE_ZONE_INSERT :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert into soloChallengeZoneTable"
							+ "("
							+ "idSoloChallenge, "
							+ "idZone, "
							+ "position"
							+ ") values (?,?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("idSoloChallenge"));
						stmt.bindString(2, values[i].getAsString("idZone"));
						stmt.bindString(3, values[i].getAsString("position"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case MATCH_INSERT_OR_UPDATE :
				db.beginTransaction();
				try {
					// "insert or replace" deletes a clashing row before inserting, so slot,
					// nudgeAt, pendingTurns and alreadySee, which this statement does not set,
					// revert to their defaults on each replaced match.
					stmt = db.compileStatement("insert or replace into matchTable"
							+ "("
							+ "_idMatch, "
							+ "version, "
							+ "localeId, "
							+ "state, "
							+ "updatedAt, "
							+ "gameDataId, "
							+ "turns"
							+ ") values (?,?,?,?,?,?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_idMatch"));
						stmt.bindString(2, values[i].getAsString("version"));
						stmt.bindString(3, values[i].getAsString("localeId"));
						stmt.bindString(4, values[i].getAsString("state"));
						stmt.bindString(5, values[i].getAsString("updatedAt"));
						stmt.bindString(6, values[i].getAsString("gameDataId"));
						stmt.bindString(7, values[i].getAsString("turns"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case PLAYER_INSERT_OR_UPDATE :
				db.beginTransaction();
				try {
					stmt = db.compileStatement("insert or replace into playerTable"
							+ "("
							+ "_idPlayer, "
							+ "username, "
							+ "fbId"
							+ ") values (?,?,?);");

					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_idPlayer"));
						stmt.bindString(2, values[i].getAsString("username"));
						// fbId is the one optional key: a missing value is stored as an empty
						// string because bindString cannot take null.
						if (values[i].getAsString("fbId") != null) {
							stmt.bindString(3, values[i].getAsString("fbId"));
						} else {
							stmt.bindString(3, "");
						}
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case MATCH_PLAYER_INSERT_OR_UPDATE :
				db.beginTransaction();
				try {
					// Replacing on a clash lets the same match-player pair be sent again without
					// failing the batch.
					stmt = db.compileStatement("insert or replace into matchPlayerTable"
							+ "("
							+ "idMatch, "
							+ "idPlayer"
							+ ") values (?,?);");

					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("idMatch"));
						stmt.bindString(2, values[i].getAsString("idPlayer"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case GAME_DATA_INSERT_OR_UPDATE :
				db.beginTransaction();
				try {
					// Writes only the id column; other columns of gameDataTable, if any, take
					// their defaults for each new or replaced row.
					stmt = db.compileStatement("insert or replace into gameDataTable"
							+ "("
							+ "_idGameData"
							+ ") values (?);");

					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("_idGameData"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case GAME_DATA_ZONE_INSERT_OR_UPDATE :
				db.beginTransaction();
				try {
					// Rows here are read back by the match queries, which select on position 0 in
					// MATCHES_GET and order by position in MATCH_GET.
					stmt = db.compileStatement("insert or replace into gameDataZoneTable"
							+ "("
							+ "idGameData, "
							+ "idZone, "
							+ "position"
							+ ") values (?,?,?);");


					for (int i = 0; i < values.length; i++) {
						stmt.bindString(1, values[i].getAsString("idGameData"));
						stmt.bindString(2, values[i].getAsString("idZone"));
						stmt.bindString(3, values[i].getAsString("position"));
						stmt.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			default:
				// Thrown before any transaction begins, so stmt is still null and nothing needs
				// rolling back.
				throw new UnsupportedOperationException("Unknown URI: " + uri);

		}
		} finally {
			// Runs on success and on failure, after the inner finally has ended the transaction,
			// so the compiled statement is released in every case that compiled one.
			if (stmt != null) {
				stmt.close();
			}
		}

		// Equals values.length for a committed batch; a failing batch throws instead of returning.
		return numInserted;
	}
}
