/*
 * Defines the join table between matches and players and writes its rows through the content
 * provider. insertMatchPlayerList turns each MatchPlayer into a two-column row and sends the whole
 * array in one bulkInsert call to the matchPlayerInsertOrUpdate path. MatchDB builds these links
 * from each match's player list, pairing the match object id with each player object id.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;

import java.util.List;

public class MatchPlayerDB {
    //Constant
    public static final String TAG = "MatchPlayerDB";

    /**
     * Match Player
     *   . IdMatch(String)
     *   . IdPlayer(String)
     */

    //** Match Player Table
    public static final String MATCH_PLAYER_TABLE_NAME = "matchPlayerTable";
    public static final String ID_MATCH_COLUMN = "idMatch";
    public static final String ID_PLAYER_COLUMN = "idPlayer";

    /**
     * The composite primary key allows each player at most once per match. The foreign keys take
     * their table and column names from MatchDB and PlayerDB constants, so renaming those
     * constants changes this schema too.
     */
    public static  final String MATCH_PLAYER_TABLE_CREATE =
            "CREATE TABLE " + MATCH_PLAYER_TABLE_NAME + " (" +
                    ID_MATCH_COLUMN + " TEXT, " +
                    ID_PLAYER_COLUMN + " TEXT, " +
                    "FOREIGN KEY ("+ ID_MATCH_COLUMN +") REFERENCES " + MatchDB.MATCH_TABLE_NAME +
                    " ("+ MatchDB.ID_COLUMN + ") , " +
                    "FOREIGN KEY ("+ ID_PLAYER_COLUMN +") REFERENCES " + PlayerDB.PLAYER_TABLE_NAME +
                    " ("+ PlayerDB.ID_COLUMN + "), " +
                    "PRIMARY KEY ("+ID_MATCH_COLUMN+", "+ID_PLAYER_COLUMN+")"+
                    ");";

    /**
     * Method to insert a match player list into the database
     * @param context the context
     * @param matchPlayerList list of match player to insert
     */
    public static void insertMatchPlayerList(Context context, List<MatchPlayer> matchPlayerList){

        // Insertion
        ContentValues[] contentValuesArray = new ContentValues[matchPlayerList.size()];
        // count indexes the array and ends equal to the list size, so every slot is filled. An
        // empty list yields a zero-length array, and a null list fails at size() above.
        int count = 0;
        for(MatchPlayer matchPlayer : matchPlayerList){
            String idMatch = matchPlayer.getIdMatch();
            String idPlayer = matchPlayer.getIdPlayer();

            // Insertion or replacement value
            ContentValues contentValues = new ContentValues(2);
            contentValues.put(ID_MATCH_COLUMN, idMatch);
            contentValues.put(ID_PLAYER_COLUMN, idPlayer);
            contentValuesArray[count] = contentValues;
            count ++;
        }

        //** Launch the insertion
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/matchPlayerInsertOrUpdate");
        context.getContentResolver().bulkInsert(uri, contentValuesArray);
    }
}
