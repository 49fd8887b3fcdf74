/*
 * Defines the player table and writes player rows through the content provider, sending the whole
 * list in one bulkInsert call to the playerInsertOrUpdate path. MatchDB feeds it the players
 * collected from one or many matches, and with several matches the same player can appear more
 * than once.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.multi.Player;

import java.util.List;

public class PlayerDB {
    //Constant
    public static final String TAG = "PlayerDB";

    /**
     * Player
     *   . IdObject(String)
     *   . Username(String)
     *   . FbId(String)
     */

    //** Player Table
    public static final String PLAYER_TABLE_NAME = "playerTable";
    /**
     * The primary key is the player's object id string, so it is TEXT rather than an auto-assigned
     * row id, and MatchPlayerDB references this column.
     */
    public static final String ID_COLUMN = "_idPlayer";
    public static final String USERNAME_COLUMN = "username";
    public static final String FB_ID_COLUMN = "fbId";

    public static  final String PLAYER_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + PLAYER_TABLE_NAME + " (" +
                    ID_COLUMN + " TEXT PRIMARY KEY, " +
                    USERNAME_COLUMN + " TEXT, " +
                    FB_ID_COLUMN + " TEXT" +
                    ");";

    /**
     * Method to insert a player list into the database
     * @param context the context
     * @param playerList list of player to insert
     */
    public static void insertPlayerList(Context context, List<Player> playerList){

        // Insertion
        ContentValues[] contentValuesArray = new ContentValues[playerList.size()];
        // count indexes the array with one row per player and ends equal to the list size. An
        // empty list gives a zero-length array, and a null list fails at size() above.
        int count = 0;
        for(Player player : playerList){
            String id = player.getObjectId();
            String username = player.getUsername();
            String fbId = player.getFbId();

            // Insertion or replacement value
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(ID_COLUMN, id);
            contentValues.put(USERNAME_COLUMN, username);
            contentValues.put(FB_ID_COLUMN, fbId);
            contentValuesArray[count] = contentValues;
            count ++;
        }

        //** Launch the insertion
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/playerInsertOrUpdate");
        context.getContentResolver().bulkInsert(uri, contentValuesArray);
    }
}
