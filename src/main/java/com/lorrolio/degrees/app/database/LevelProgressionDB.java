package com.lorrolio.degrees.app.database;

/**
 * Class to manage the Level Progression Database interface which is compose of the following elements:
 *   Level Progression
 *     . IdLocalization(int)
 *     . Level(int)
 *     . GameSave(String)
 */
public class LevelProgressionDB {
    //* Constant
    public static final String TAG = "LevelProgressionDB";

    //** Level Progression Table
    public static final String LEVEL_PROGRESSION_TABLE_NAME = "levelProgressionTable";
    public static final String ID_LOCALIZATION_COLUMN = "idLocalization";
    public static final String LEVEL_COLUMN = "level";
    public static final String GAME_SAVE_COLUMN = "gameSave";
    /**
     * idLocalization is the primary key, so the table holds at most one saved level and one game
     * save per localization.
     */
    public static final String LEVEL_PROGRESSION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + LEVEL_PROGRESSION_TABLE_NAME + " (" +
                    ID_LOCALIZATION_COLUMN + " INTEGER PRIMARY KEY, " +
                    LEVEL_COLUMN + " INTEGER, " +
                    GAME_SAVE_COLUMN + " TEXT, " +
                    "FOREIGN KEY (" + ID_LOCALIZATION_COLUMN + ") REFERENCES " + LocalizationDB.LOCALIZATION_TABLE_NAME +
                    " (" + LocalizationDB.ID_COLUMN + ")" +
                    ");";
}
