/*
 * Stores a match and everything it links to in the local database through the content provider.
 * Each match becomes one row, written with an update call on the matchInsertOrUpdate path and
 * filtered by its id. Its players, the match-to-player links, its game data and that game data's
 * zones are collected into lists. These lists then go, in that order, to PlayerDB, MatchPlayerDB,
 * GameDataDB and GameDataZoneDB. insertMatch handles one match, while insertMatchList loops over
 * many but still makes one batch call per child table for all matches together.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.multi.GameData;
import com.lorrolio.degrees.app.model.multi.GameDataZone;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.multi.Player;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage the MatchTable to save the match informations in different database local.
 */
public class MatchDB {

    public static final String TAG = "MatchDB";

    //** Match Table
    public static final String MATCH_TABLE_NAME = "matchTable";
    /**
     * The id column is TEXT and holds the match's object id string, not an integer row id.
     */
    public static final String ID_COLUMN = "_idMatch";
    public static final String VERSION_COLUMN = "version";
    public static final String SLOT_COLUMN = "slot";
    public static final String LOCALE_ID_COLUMN = "localeId";
    public static final String ALREADY_SEE_COLUMN = "alreadySee";
    public static final String STATE_COLUMN = "state";
    public static final String UPDATED_AT_COLUMN = "updatedAt";
    public static final String NUDGE_AT_COLUMN = "nudgeAt";
    public static final String PENDING_TURN_COLUMN = "pendingTurns";
    /**
     * Holds the id of the linked game data record, which gameDataTable keys by _idGameData.
     */
    public static final String GAME_DATA_ID_COLUMN = "gameDataId";
    public static final String TURNS_COLUMN = "turns";

    /**
     * Turns are stored as one JSON string from getJsonStrTurns, not in a separate table, and
     * updatedAt and nudgeAt are kept as TEXT.
     */
    public static final String MATCH_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + MATCH_TABLE_NAME + " (" +
                    ID_COLUMN + " TEXT PRIMARY KEY, " +
                    VERSION_COLUMN + " INTEGER, " +
                    SLOT_COLUMN + " INTEGER," +
                    LOCALE_ID_COLUMN + " INTEGER, " +
                    ALREADY_SEE_COLUMN + " INTEGER, " +
                    STATE_COLUMN + " INTEGER, " +
                    UPDATED_AT_COLUMN + " TEXT, " +
                    NUDGE_AT_COLUMN + " TEXT, " +
                    GAME_DATA_ID_COLUMN + " TEXT, " +
                    TURNS_COLUMN + " TEXT, " +
                    PENDING_TURN_COLUMN + " TEXT, " +
                    "FOREIGN KEY (" + GAME_DATA_ID_COLUMN + ") REFERENCES gameDataTable" +
                    " (_idGameData)" +
                    ");";

    /**
     * static method to insert a match table
     * @param context context activity
     * @param match object match
     */
    public static void insertMatch(Context context, Match match){

        // These four lists gather the child records, so that each child table gets a single batch
        // call after the match row is written.
        ArrayList<Player> playerArrayList = new ArrayList<>();
        ArrayList<MatchPlayer> matchPlayerArrayList = new ArrayList<>();
        ArrayList<GameData> gameDataArrayList = new ArrayList<>();
        ArrayList<GameDataZone> gameDataZoneArrayList = new ArrayList<>();
        String matchId = match.getObjectId();
        int versionMatch = match.getVersion();
        int localeId = match.getLocaleId();
        int state = match.getState();
        String updateAt = match.getUpdatedAt();
        // getGameData() must not be null here, because it is read again below for the game data
        // list and its zones.
        String gameDataId = match.getGameData().getId();
        String turns = match.getJsonStrTurns();
        int slot = match.getSlot();
        //Stub used to get the information if the current user is already seen the match
        boolean alreadySee = match.isAlreadySee();

        playerArrayList.addAll(match.getPlayers());
        // Each player gets one MatchPlayer link that pairs this match's object id with the
        // player's object id, matching the composite key of matchPlayerTable.
        for(Player players : match.getPlayers() ){
            MatchPlayer matchPlayer = new MatchPlayer(match.getObjectId(), players.getObjectId());
            matchPlayerArrayList.add(matchPlayer);
        }
        gameDataArrayList.add(match.getGameData());
        gameDataZoneArrayList.addAll(match.getGameData().getGameDataZones());

        //Create the new table value
        ContentValues contentValues = new ContentValues(7);
        contentValues.put(ID_COLUMN, matchId);
        contentValues.put(VERSION_COLUMN, versionMatch);
        contentValues.put(LOCALE_ID_COLUMN, localeId);
        contentValues.put(STATE_COLUMN, state);
        contentValues.put(UPDATED_AT_COLUMN, updateAt);
        contentValues.put(GAME_DATA_ID_COLUMN, gameDataId);
        contentValues.put(TURNS_COLUMN, turns);
        contentValues.put(SLOT_COLUMN, slot);
        // SQLite has no boolean type, so alreadySee is stored as 1 or 0 in an INTEGER column.
        contentValues.put(ALREADY_SEE_COLUMN, alreadySee? 1 : 0 );

        //Insert or update the new table into Match Table
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/matchInsertOrUpdate");
        // The where clause binds matchId as an argument, so the selection targets only this
        // match's row, and the uri path names the call as an insert-or-update.
        context.getContentResolver().update(uri, contentValues, ID_COLUMN + " = ?", new String[]{matchId});

        //Insert all other value into different table
        PlayerDB.insertPlayerList(context, playerArrayList);
        // Links are written after the match row and the players they reference, and game data
        // zones come after their game data.
        MatchPlayerDB.insertMatchPlayerList(context, matchPlayerArrayList);
        GameDataDB.insertGameDataList(context, gameDataArrayList);
        GameDataZoneDB.insertGameDataZoneList(context, gameDataZoneArrayList);
    }

    /**
     * static method to insert a list of match table
     * @param context context activity
     * @param matchList the match list
     */
    public static void insertMatchList(Context context, List<Match> matchList ){
        ArrayList<Player> playerArrayList = new ArrayList<>();
        ArrayList<MatchPlayer> matchPlayerArrayList = new ArrayList<>();
        ArrayList<GameData> gameDataArrayList = new ArrayList<>();
        ArrayList<GameDataZone> gameDataZoneArrayList = new ArrayList<>();

        //Insertion into Match Table
        for(Match match : matchList) {
            String id = match.getObjectId();
            // The id is logged before the other getters run, so if one of them throws, the log
            // shows which match was being read.
            MyLog.d("Match", "avant crash id match : " + id);
            int version = match.getVersion();
            int localeId = match.getLocaleId();
            int state = match.getState();
            String updateAt = match.getUpdatedAt();
            String gameDataId = match.getGameData().getId();
            String turns = match.getJsonStrTurns();
            int slot = match.getSlot();
            //Stub used to get the information if the current user is already seen the match
            boolean alreadySee = match.isAlreadySee();

            // Players are appended per match without removing duplicates, so a player who is in
            // two matches appears twice in playerArrayList.
            playerArrayList.addAll(match.getPlayers());
            for (Player players : match.getPlayers()) {
                MatchPlayer matchPlayer = new MatchPlayer(match.getObjectId(), players.getObjectId());
                matchPlayerArrayList.add(matchPlayer);
            }
            gameDataArrayList.add(match.getGameData());
            gameDataZoneArrayList.addAll(match.getGameData().getGameDataZones());

            //Create the new table value
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID_COLUMN, id);
            contentValues.put(VERSION_COLUMN, version);
            contentValues.put(LOCALE_ID_COLUMN, localeId);
            contentValues.put(STATE_COLUMN, state);
            contentValues.put(UPDATED_AT_COLUMN, updateAt);
            contentValues.put(GAME_DATA_ID_COLUMN, gameDataId);
            contentValues.put(TURNS_COLUMN, turns);
            contentValues.put(SLOT_COLUMN, slot);
            contentValues.put(ALREADY_SEE_COLUMN, alreadySee ? 1 : 0);

            Uri insertOrUpdateMatch = Uri.parse(GameProvider.CONTENT_URI + "/matchInsertOrUpdate");
            // Each match gets its own update call inside the loop while the child lists keep
            // growing. For two matches of two players each, this makes two update calls, then one
            // batch of four players, one of four links, one of two game data records and one of
            // their zones.
            context.getContentResolver().update(insertOrUpdateMatch, contentValues, ID_COLUMN + " = ?", new String[]{id});
        }


        //Insert all other value into different table
        PlayerDB.insertPlayerList(context, playerArrayList);
        // An empty matchList skips the loop but still makes these batch calls, each with a
        // zero-length array.
        MatchPlayerDB.insertMatchPlayerList(context, matchPlayerArrayList);
        GameDataDB.insertGameDataList(context, gameDataArrayList);
        GameDataZoneDB.insertGameDataZoneList(context, gameDataZoneArrayList);
    }
}
