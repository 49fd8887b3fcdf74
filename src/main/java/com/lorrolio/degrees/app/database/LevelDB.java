package com.lorrolio.degrees.app.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Level;
import com.lorrolio.degrees.app.model.game.Zone;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Class to manage the Level Database interface which is compose of the following elements:
 *   Level
 *     . Position(int)
 *     . IdLocalization(int)
 *     . IdZone(int)
 */
public class LevelDB {
    //** Constant
    public static final String TAG = "LevelDB";

    //** Level Table
    public static final String LEVEL_TABLE_NAME = "levelTable";
    public static final String ID_COLUMN = BaseColumns._ID;
    public static final String POSITION_COLUMN = "position";
    public static final String ID_LOCALIZATION_COLUMN = "idLocalization";
    public static final String ID_ZONE_COLUMN = "idZone";

    /**
     * _id is an INTEGER PRIMARY KEY that the insert methods never set, so SQLite assigns it.
     */
    public static final String LEVEL_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + LEVEL_TABLE_NAME + " (" +
                    ID_COLUMN + " INTEGER PRIMARY KEY, " +
                    POSITION_COLUMN + " INTEGER, " +
                    ID_LOCALIZATION_COLUMN + " INT, " +
                    ID_ZONE_COLUMN + " INT, " +
                    "FOREIGN KEY (" + ID_LOCALIZATION_COLUMN + ") REFERENCES " + LocalizationDB.LOCALIZATION_TABLE_NAME +
                    " (" + LocalizationDB.ID_COLUMN + ")," +
                    "FOREIGN KEY (" + ID_ZONE_COLUMN + ") REFERENCES zoneTable" +
                    " (_id)" +
                    ");";

    /**
     * Method to insert a level list into the database
     * @param context the context
     * @param levelList the level list to insert
     */
    public static void insertThemeFigureList(Context context, List<Level> levelList) {
        // Every level is checked while the array is built. The first level lacking a localization,
        // figure or zone throws before bulkInsert runs, so nothing from the list is written. An
        // empty list sends an empty array.
        ContentValues[] contentValuesArray = new ContentValues[levelList.size()];
        // Level iteration
        int index = 0;
        for (Level level : levelList) {
            int position = level.getOrder();
            int idLocalization;
            int idZone;

            // Localization retrieving of the database
            if (level.getLocalization() != null) {
                idLocalization = level.getLocalization().getId();
            } else {
                throw new IllegalStateException("Level hasn't Localization");
            }

            // Zone retrieving of the database (inside the Figure of the Level)
            if (level.getFigure() != null) {
                // Only the first zone of the figure is stored and later zones are ignored.
                // Elements are cast to Zone, so any other element type throws ClassCastException
                // here.
                if (level.getFigure().getZones() != null && level.getFigure().getZones().size() != 0) {
                    idZone = ((Zone) level.getFigure().getZones().get(0)).getId();
                } else {
                    throw new IllegalStateException("Figure of Level hasn't Zone");
                }
            } else {
                throw new IllegalStateException("Level hasn't Figure");
            }

            // Insertion or replacement value
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(POSITION_COLUMN, position);
            contentValues.put(ID_LOCALIZATION_COLUMN, idLocalization);
            contentValues.put(ID_ZONE_COLUMN, idZone);
            contentValuesArray[index] = contentValues;
            index++;
        }

        //** Launch the insertion
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/levelInsert");
        // All levels go in one bulk call on the levelInsert path.
        context.getContentResolver().bulkInsert(uri, contentValuesArray);
    }

    /**
     * Method that return a list of all insert batch operation to apply to the local database
     * @param context the context
     * @param levelList the list of level
     * @return the array list of all insert batch operation
     */
    public static ArrayList<ContentProviderOperation> getInsertOperationsLevel(Context context, List<Level> levelList) {
        //** Building batch of contentProviderOperation
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // Level iteration
        for (Level level : levelList) {
            //** used to fill the database
            int position = level.getOrder();
            int idLocalization;
            int idZone;

            //** Localization retrieving of the database
            if (level.getLocalization() != null) {
                idLocalization = level.getLocalization().getId();
            } else {
                throw new IllegalStateException("Level hasn't Localization");
            }

            //** Zone retrieving of the database (inside the Figure of the Level)
            if (level.getFigure() != null) {
                // Same checks and first-zone rule as insertThemeFigureList; any failure throws
                // before the batch is returned.
                if (level.getFigure().getZones() != null && level.getFigure().getZones().size() != 0) {
                    idZone = ((Zone) level.getFigure().getZones().get(0)).getId();
                } else {
                    throw new IllegalStateException("Figure of Level hasn't Zone");
                }
            } else {
                throw new IllegalStateException("Level hasn't Figure");
            }

            //*Insertion part with the contentProviderInterface
            MyLog.d(TAG, position + " - " + idLocalization+ " - " + idZone);
            // These operations are only built here. Nothing reaches the database until the
            // returned list is applied.
            batch.add(ContentProviderOperation.newInsert(Uri.parse(GameProvider.CONTENT_URI + "/levelInsert"))
                    .withValue(POSITION_COLUMN, position)
                    .withValue(ID_LOCALIZATION_COLUMN, idLocalization)
                    .withValue(ID_ZONE_COLUMN, idZone)
                    .build());
        }

        return batch;
    }

    /**
     * Method to check the satisfaction of projection columns with available columns
     * @param projection columns to request
     */
    public static void checkColumns(String[] projection) {

        //** All available Column in the Level table
        String[] availableColumns = {ID_COLUMN,
                POSITION_COLUMN,
                ID_LOCALIZATION_COLUMN,
                ID_ZONE_COLUMN};

        // A null projection passes and means every column. Names collapse into a set, so
        // duplicates and order don't matter; only an unknown name throws.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumnSet = new HashSet<String>(Arrays.asList(availableColumns));

            // Check if all columns which are requested are available
            if (!availableColumnSet.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
