package com.lorrolio.degrees.app.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Class to manage the Localization Database interface which is compose of the following elements:
 *   Localization
 *     . IdLocalization(int)
 *     . Language(String)
 *     . Region(String)
 *     . Iso(String)
 *     . Rank(int)
 *     . ParentBase(int)
 */
public class LocalizationDB {
    //* Constant
    public static final String TAG = "LocalizationDB";

    //** Localization Table
    public static final String LOCALIZATION_TABLE_NAME = "localizationTable";
    public static final String ID_COLUMN = BaseColumns._ID;
    public static final String LANGUAGE_COLUMN = "language";
    public static final String REGION_COLUMN = "region";
    public static final String ISO_COLUMN = "iso";
    public static final String ORDER_COLUMN = "rank";
    public static final String PARENT_BASE_COLUMN = "parent_base";

    /**
     * The id is written from the model rather than generated. Rows in levelTable and
     * localizationThemeTable can therefore refer to localization ids known before insertion.
     */
    public static final String LOCALIZATION_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + LOCALIZATION_TABLE_NAME + " (" +
                    ID_COLUMN + " INTEGER PRIMARY KEY, " +
                    LANGUAGE_COLUMN + " TEXT, " +
                    REGION_COLUMN + " TEXT, " +
                    ISO_COLUMN + " TEXT, " +
                    ORDER_COLUMN + " INTEGER, " +
                    PARENT_BASE_COLUMN + " INTEGER" +
                    ");";

    /**
     * Method to insert a localization list into the database
     * @param context the context
     * @param localizationList the localization list to insert
     */
    public static void insertLocalizationList(Context context, List<Localization> localizationList){
        // All localizations go in one bulk call; an empty list sends an empty array.
        ContentValues[] contentValuesArray = new ContentValues[localizationList.size()];
        int index = 0;

        //** Data Iteration
        for (Localization loc : localizationList) {
            int id = loc.getId();
            String language = loc.getLanguage();
            String region = loc.getRegion();
            String iso = loc.getIso();
            int order = loc.getOrder();
            int parentBase = loc.getIdParentBase();

            //*Insertion part with the contentProviderInterface
            ContentValues contentValues = new ContentValues(6);
            // The explicit id is the primary key, so the same id can be stored only once.
            contentValues.put(ID_COLUMN, id);
            contentValues.put(LANGUAGE_COLUMN, language);
            contentValues.put(REGION_COLUMN, region);
            contentValues.put(ISO_COLUMN, iso);
            contentValues.put(ORDER_COLUMN, order);
            contentValues.put(PARENT_BASE_COLUMN, parentBase);
            contentValuesArray[index] = contentValues;
            index++;
        }

        //** Launch the insertion
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/localizationInsert");
        context.getContentResolver().bulkInsert(uri, contentValuesArray);
    }

    /**
     * Method that return a list of all insert batch operation to apply to the local database
     * @param context the context
     * @param localizationList the list of localization
     */
    public static ArrayList<ContentProviderOperation> getInsertOperationsLocalization(Context context, List<Localization> localizationList) {
        //** Building batch of contentProviderOperation
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        //** Data Iteration
        for (Localization loc : localizationList) {
            //** used to fill the database
            int id = loc.getId();
            String language = loc.getLanguage();
            String region = loc.getRegion();
            String iso = loc.getIso();
            int parentBase = loc.getIdParentBase();

            //*Insertion part with the contentProviderInterface
            MyLog.d(TAG, id + " - " + language+ " - " + region);
            // These operations are only built here. Nothing reaches the database until the
            // returned list is applied.
            batch.add(ContentProviderOperation.newInsert(Uri.parse(GameProvider.CONTENT_URI + "/localizationInsert"))
                    .withValue(ID_COLUMN, id)
                    .withValue(LANGUAGE_COLUMN, language)
                    .withValue(REGION_COLUMN, region)
                    .withValue(ISO_COLUMN, iso)
                    .withValue(ORDER_COLUMN, loc.getOrder())
                    .withValue(PARENT_BASE_COLUMN, parentBase)
                    .build());
        }

        return batch;
    }


    /**
     * Method to check the satisfaction of projection columns with available columns
     * @param projection columns to request
     */
    public static void checkColumns(String[] projection) {

        //** All available Column in the Localization table
        String[] availableColumns = {ID_COLUMN,
                LANGUAGE_COLUMN,
                REGION_COLUMN,
                ISO_COLUMN,
                ORDER_COLUMN,
                PARENT_BASE_COLUMN};

        // A null projection passes and means every listed column. Names compare as a set, so only
        // an unknown name throws.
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
