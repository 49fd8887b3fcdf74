/*
 * Defines the game-data table, which holds only a text id, and writes GameData ids to it through
 * the game content provider in one bulk insert to its gameDataInsertOrUpdate path.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.multi.GameData;

import java.util.List;

public class GameDataDB {
	
	public static final String TAG = "GameDataDB";
	
	// Table & column names
	public static final String GAME_DATA_TABLE_NAME = "gameDataTable";
	public static final String ID_GAME_DATA_COLUMN = "_idGameData";
	
	// Statement to create the table
	public static final String GAME_DATA_TABLE_CREATE = "CREATE TABLE " + GAME_DATA_TABLE_NAME + " ("
			+ ID_GAME_DATA_COLUMN + " TEXT PRIMARY KEY);";
	
	
	public static void insertGameDataList(Context context, List<GameData> gameDataList) {
		// One single-column row per GameData in list order; an empty list sends an empty array.
		ContentValues[] contentValuesList = new ContentValues[gameDataList.size()];

		int i = 0;
		for (GameData gmData : gameDataList) {
			String id = gmData.getId();

			ContentValues cv = new ContentValues(1);
			cv.put(ID_GAME_DATA_COLUMN, id);

			contentValuesList[i] = cv;
			i++;
		}

		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/gameDataInsertOrUpdate"), contentValuesList);

	}
}
