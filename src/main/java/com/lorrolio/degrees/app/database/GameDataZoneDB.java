/*
 * Maps game data records to zones, each with a position, by defining the table schema and writing
 * rows through the content provider. insertGameDataZoneList turns each GameDataZone into one
 * ContentValues row. It then sends the whole array in a single bulkInsert call to the
 * gameDataZoneInsertOrUpdate path. MatchDB calls it last, after the match, its players, the
 * match-player links and the game data have been written.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.multi.GameDataZone;

import java.util.List;

public class GameDataZoneDB {
    //Constant
    public static final String TAG = "GameDataZoneDB";

    /**
     * GameDataZone
     *   . GameDataId(String)
     *   . IdZone(int)
     *   . Position(int)
     */

    //** GameDataZone Table
    public static final String GAME_DATA_ZONE_TABLE_NAME = "gameDataZoneTable";
    public static final String ID_GAME_DATA_COLUMN = "idGameData";
    public static final String ID_ZONE_COLUMN = "idZone";
    public static final String POSITION_COLUMN = "position";

    /**
     * The composite primary key lets a game data record reference a given zone only once, while
     * position orders its zones. The foreign keys point at gameDataTable._idGameData and
     * zoneTable._id by literal names, not by constants.
     */
    public static  final String GAME_DATA_ZONE_TABLE_CREATE =
            "CREATE TABLE " + GAME_DATA_ZONE_TABLE_NAME + " (" +
                    ID_GAME_DATA_COLUMN + " TEXT, " +
                    ID_ZONE_COLUMN + " INTEGER, " +
                    POSITION_COLUMN  + " INTEGER, " +
                    "FOREIGN KEY (" + ID_GAME_DATA_COLUMN + ") REFERENCES gameDataTable" +
                    " (_idGameData) , " +
                    "FOREIGN KEY (" + ID_ZONE_COLUMN + ") REFERENCES zoneTable" +
                    " (_id), " +
                    "PRIMARY KEY ("+ID_GAME_DATA_COLUMN+", "+ID_ZONE_COLUMN+")"+
                    ");";

    /**
     * Method to insert a game data zone list into the database
     * @param context the context
     * @param gameDataZoneList list of game data zone to insert
     */
    public static void insertGameDataZoneList(Context context, List<GameDataZone> gameDataZoneList) {

        // Insertion
        ContentValues[] contentValuesArray = new ContentValues[gameDataZoneList.size()];
        // count fills the array slot by slot and ends equal to the list size, so no slot stays
        // null. An empty list gives a zero-length array, and a null list fails at size() above.
        int count = 0;
        for (GameDataZone gameDataZone : gameDataZoneList) {
            String idGameData = gameDataZone.getIdGameData();
            int idZone = gameDataZone.getIdZone();
            int position = gameDataZone.getPosition();

            // Insertion or replacement value
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(ID_GAME_DATA_COLUMN, idGameData);
            contentValues.put(ID_ZONE_COLUMN, idZone);
            contentValues.put(POSITION_COLUMN, position);
            contentValuesArray[count] = contentValues;
            count ++;

        }

        //** Launch the insertion
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/gameDataZoneInsertOrUpdate");
        context.getContentResolver().bulkInsert(uri, contentValuesArray);
    }
}
