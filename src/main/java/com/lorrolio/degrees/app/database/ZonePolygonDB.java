/*
 * Defines the table that joins zones to polygons and writes ZonePolygon links into it in one batch
 * through the game content provider. checkColumns guards projections against its two columns. The
 * table has no primary key or unique constraint, so the same zone–polygon pair can be stored
 * twice.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ZonePolygonDB
{

	public static final String TAG = "ZonePolygonDB";
	public static final String ZONE_POLYGON_TABLE_NAME = "zonePolygonTable";
	
	public static final String ID_ZONE_COLUMN = "idZone";
	public static final String ID_POLYGON_COLUMN = "idPolygon";
	
	
	/**
	 * Both foreign keys are built from the ZoneDB and PolygonDB table and id constants, so they
	 * follow any change to those names.
	 */
	public static final String ZONE_POLYGON_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ZONE_POLYGON_TABLE_NAME + " ("
																 + ID_ZONE_COLUMN + " INTEGER, "
																 + ID_POLYGON_COLUMN + " INTEGER, "
																 + "FOREIGN KEY (" + ID_ZONE_COLUMN + ") REFERENCES " + ZoneDB.ZONE_TABLE_NAME + " (" + ZoneDB.ID_COLUMN + ") , "				    
																 + "FOREIGN KEY (" + ID_POLYGON_COLUMN + ") REFERENCES " + PolygonDB.POLYGON_TABLE_NAME + " (" + PolygonDB.ID_COLUMN + ")"
																 + ");";
	
	
	/**
	 * Called from ZoneDB.insertZoneList after the zone rows are sent. Maps each link to a
	 * two-column ContentValues in list order and issues one bulkInsert on zonePolygonInsert. An
	 * empty list sends an empty array.
	 */
	public static void insertZonePolygonList(Context context, List<ZonePolygon> listZP)
	{
		ContentValues[] arrayContentValues = new ContentValues[listZP.size()];
		int indexContentValues = 0;
		
		for (ZonePolygon zP : listZP)
		{
			int idZone = zP.getIdZone();
			int idPolygon = zP.getIdPolygon();
			
			ContentValues values = new ContentValues(2);
			values.put(ID_ZONE_COLUMN, idZone);
			values.put(ID_POLYGON_COLUMN, idPolygon);
			arrayContentValues[indexContentValues++] = values;
		}
		
		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/zonePolygonInsert"), arrayContentValues);
	}
	
	
	
	
	
	/**
	 * A null projection passes. {"idZone"} passes, while {"_id"} throws IllegalArgumentException
	 * because no _id column is listed for this table.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = { ID_ZONE_COLUMN, ID_POLYGON_COLUMN };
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
