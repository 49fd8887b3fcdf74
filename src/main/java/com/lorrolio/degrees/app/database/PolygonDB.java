/*
 * Defines the polygon table and its index on the SVG identifier, and turns model polygons into
 * rows sent in one batch through the game content provider. It also checks query projections
 * against the table's two columns.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Polygon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class PolygonDB {
	public static final String TAG = "PolygonDB";

	
	
	public static final String POLYGON_TABLE_NAME = "polygonTable";
	public static final String ID_COLUMN = "_id";
	public static final String ID_IN_SVG_COLUMN = "idInSvg";
	
	/**
	 * Rows are keyed by the polygon's own id, so the model's id is written as the primary key
	 * rather than generated by the database.
	 */
	public static final String POLYGON_TABLE_CREATE = 	"CREATE TABLE IF NOT EXISTS " + POLYGON_TABLE_NAME + " ("
														+ ID_COLUMN + " INTEGER PRIMARY KEY, "
													    + ID_IN_SVG_COLUMN + " STRING);"; 
	public static final String INDEX_ID_IN_SVG_NAME = "IDX_ID_IN_SVG";
	/**
	 * IF NOT EXISTS lets this statement run again without error when the index is already there;
	 * the index serves lookups by idInSvg.
	 */
	public static final String POLYGON_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS " + INDEX_ID_IN_SVG_NAME + " ON " + POLYGON_TABLE_NAME + "(" + ID_IN_SVG_COLUMN + ");";
	
	
	/**
	 * Builds one ContentValues per polygon, in list order, and hands the whole array to a single
	 * bulkInsert on the zoneSvgInsert path. An empty list sends an empty array.
	 */
	public static void insertPolygonList(Context context, List<Polygon> listP)
	{
		ContentValues[] arrayContentValues = new ContentValues[listP.size()];
		int indexContentValues = 0;

		for(Polygon p : listP)
		{
			int id = p.getId();
			String idInSvg = p.getIdSvg();
						
			ContentValues values = new ContentValues(2);
			values.put(ID_COLUMN, id);
			values.put(ID_IN_SVG_COLUMN, idInSvg);

			arrayContentValues[indexContentValues++] = values;
		}
		
		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/zoneSvgInsert"), arrayContentValues);
	}

	/**
	 * A null projection passes; otherwise every requested name must be _id or idInSvg. Duplicates
	 * collapse in the set, so {"_id","_id"} passes while {"_id","name"} throws
	 * IllegalArgumentException.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = { ID_COLUMN, ID_IN_SVG_COLUMN };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}
}
