package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Row helper for localizationThemeTable, the link between localizations and themes.
 */
public class LocalizationThemeDB {
    //* Constant
    public static final String TAG = "LocalizationThemeDB";
    /**
     * Localization Theme
     *   . IdLocalization(int)
     *   . IdTheme(int)
     */
    //** Localization Theme Table
    public static final String LOCALIZATION_THEME_TABLE_NAME = "localizationThemeTable";
    public static final String ID_LOCALIZATION_COLUMN = "idLocalization";
    public static final String ID_THEME_COLUMN = "idTheme";

    /**
     * No primary key or unique constraint is declared, so the same localization and theme pair can
     * be stored more than once. Plain CREATE TABLE without IF NOT EXISTS fails when the table
     * already exists.
     */
    public static final String LOCALIZATION_THEME_TABLE_CREATE =
            "CREATE TABLE " + LOCALIZATION_THEME_TABLE_NAME + " (" +
                    ID_LOCALIZATION_COLUMN + " INTEGER, " +
                    ID_THEME_COLUMN + " INTEGER, " +
                    "FOREIGN KEY (" + ID_LOCALIZATION_COLUMN + ") REFERENCES " + LocalizationDB.LOCALIZATION_TABLE_NAME +
                    " (" + LocalizationDB.ID_COLUMN + ") , " +
                    "FOREIGN KEY (" + ID_THEME_COLUMN + ") REFERENCES themeTable" +
                    " (_id)" +
                    ");";


    /**
     * Method to insert a localization theme list into the database
     * @param context the context
     * @param localizationThemeList list of localization theme to insert
     */
    public static void insertLocalizationThemeList(Context context, List<LocalizationTheme> localizationThemeList) {

        // Insertion
        ContentValues[] contentValuesArray = new ContentValues[localizationThemeList.size()];
        // The array is sized from the list, so count fills every slot exactly once.
        int count = 0;
        for (LocalizationTheme localizationTheme : localizationThemeList) {
            int idLocalization = localizationTheme.getIdLocalization();
            int idTheme = localizationTheme.getIdTheme();

            // Insertion or replacement value
            ContentValues contentValues = new ContentValues(2);
            contentValues.put(ID_LOCALIZATION_COLUMN, idLocalization);
            contentValues.put(ID_THEME_COLUMN, idTheme);
            contentValuesArray[count] = contentValues;
            count ++;

        }

        //** Launch the insertion
        Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/localizationThemeInsert");
        // All pairs go in one bulk call; an empty list sends an empty array.
        context.getContentResolver().bulkInsert(uri, contentValuesArray);
    }

    /**
     * Method to check the satisfaction of projection columns with available columns
     * @param projection columns to request
     */
    public static void checkColumns(String[] projection) {

        //** All available Column in the Localization Theme table
        String[] availableColumns = {ID_LOCALIZATION_COLUMN,
                ID_THEME_COLUMN};

        // A null projection passes and means both columns. Names compare as a set, so only an
        // unknown name throws.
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
