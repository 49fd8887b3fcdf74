/*
 * Defines the figure table's name, columns and create statement, and turns Figure objects into
 * rows for the game content provider. Rows are sent either as one bulk insert or as a list of
 * insert operations, both to the provider's figureInsert path. checkColumns rejects query
 * projections that name columns outside its allowed set.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Figure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FigureDB {

	public static final String TAG = "FigureDB";

	// Table & column names
	public static final String FIGURE_TABLE_NAME = "figureTable";
	public static final String ID_COLUMN = "_id";
	public static final String FILENAME_COLUMN = "filename";
	public static final String ID_THEME_COLUMN = "idTheme";
	public static final String COEFFICIENT_COLUMN = "coefficient";

	// Statement to create the table
	public static final String FIGURE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + FIGURE_TABLE_NAME + " ("
			+ ID_COLUMN + " INTEGER PRIMARY KEY, " + FILENAME_COLUMN + " INTEGER, " + ID_THEME_COLUMN + " INTEGER, "
			+ COEFFICIENT_COLUMN + " INTEGER, FOREIGN KEY (" + ID_THEME_COLUMN + ") REFERENCES themeTable (" + ID_COLUMN + ")"
			+ ");";

	public static void checkColumns(String[] projection) {
		// Only these three names are accepted in a projection; any other name throws.
		String[] available = { ID_COLUMN,
				FILENAME_COLUMN,
				ID_THEME_COLUMN };

		// A null projection passes with no check.
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}

	}

	public static void insertFigureList(Context context, List<Figure> figureList) {

		// Filled in list order through index i; an empty list sends an empty array.
		ContentValues[] contentValuesList = new ContentValues[figureList.size()];

		int i = 0;
		for (Figure figure : figureList) {
			int idFigure = figure.getId();
			int fileName = figure.getFilename();
			int idTheme = figure.getIdTheme();
			int coefficient = figure.getCoefficient();


			// Initial capacity matches the four columns put below.
			ContentValues cv = new ContentValues(4);

			cv.put(FigureDB.ID_COLUMN, idFigure);
			cv.put(FigureDB.FILENAME_COLUMN, fileName);
			cv.put(FigureDB.ID_THEME_COLUMN, idTheme);
			cv.put(FigureDB.COEFFICIENT_COLUMN, coefficient);

			contentValuesList[i] = cv;

			i++;
		}
		// Sends every row in one provider call.
		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/figureInsert"), contentValuesList);

	}

	/**
	 * Builds the operations without applying them; the caller must run them.
	 */
	public static ArrayList<ContentProviderOperation> getInsertOperationsFigure(Context context, List<Figure> figureList) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		for (Figure figure : figureList) {
			int idFigure = figure.getId();
			int fileName = figure.getFilename();
			int idTheme = figure.getIdTheme();
			int coefficient = figure.getCoefficient();

			operationList.add(ContentProviderOperation.newInsert(Uri.parse(GameProvider.CONTENT_URI + "/figureInsert")).withValue(FigureDB.ID_COLUMN, idFigure)
					.withValue(FigureDB.FILENAME_COLUMN, fileName).withValue(FigureDB.ID_THEME_COLUMN, idTheme).withValue(FigureDB.COEFFICIENT_COLUMN, coefficient).build());
		}
		return operationList;
	}
}
