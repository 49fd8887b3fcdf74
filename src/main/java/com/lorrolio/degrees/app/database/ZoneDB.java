/*
 * Defines the zone table, whose rows point to a figure, and writes zones in one of two ways.
 * insertZoneList sends a single bulkInsert followed by the zone–polygon links through
 * ZonePolygonDB. getInsertOperationsZone returns a list of ContentProviderOperation inserts to the
 * caller. checkColumns limits projections to the id and figure columns.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Polygon;
import com.lorrolio.degrees.app.model.game.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ZoneDB
{

	public static final String TAG = "ZoneDB";

	
	
	public static final String ZONE_TABLE_NAME = "zoneTable";
	public static final String ID_COLUMN = BaseColumns._ID;
	public static final String ID_FIGURE_COLUMN = "idFigure";
	
	/**
	 * Zone ids come from the model rather than being generated, and idFigure refers to figureTable
	 * by its literal name.
	 */
	public static final String ZONE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ZONE_TABLE_NAME + " ("
													+ ID_COLUMN + " INTEGER PRIMARY KEY, "
												    + ID_FIGURE_COLUMN + " INTEGER, "
													+ "FOREIGN KEY (" + ID_FIGURE_COLUMN + ") REFERENCES figureTable (_id));";
	
	
	
	/**
	 * Returns one insert operation per zone, in list order, carrying only the zone id and figure
	 * id. It builds no zone–polygon link operations.
	 */
	public static ArrayList<ContentProviderOperation> getInsertOperationsZone(Context context, List<Zone> listZ)
	{

		ArrayList<ContentProviderOperation> arrayOperations = new ArrayList<ContentProviderOperation>();
		
		ArrayList<Polygon> listP = new ArrayList<Polygon>();
		
		for(Zone z : listZ)
		{
			int id = z.getId();
			int idFigure = z.getIdFigure();
			
			listP.addAll(z.getPolygons());
			
			arrayOperations.add(ContentProviderOperation.newInsert(Uri.parse(GameProvider.CONTENT_URI + "/zoneInsert"))
					.withValue(ID_COLUMN, id)
					.withValue(ID_FIGURE_COLUMN, idFigure)
					.build());
		}
		return arrayOperations;
	}
	
	/**
	 * Each polygon of each zone gives one ZonePolygon link, so a zone with four polygons yields
	 * four links, all carrying that zone's id. Zone rows go out first in one bulkInsert, then the
	 * links through ZonePolygonDB, so link rows follow the zones they reference.
	 */
	public static void insertZoneList(Context context, List<Zone> listZ)
	{
		ContentValues[] arrayContentValues = new ContentValues[listZ.size()];
		int indexContentValues = 0;

		ArrayList<Polygon> listP = new ArrayList<Polygon>();
		ArrayList<ZonePolygon> listZP = new ArrayList<ZonePolygon>();		
		for(Zone z : listZ)
		{
			int id = z.getId();
			int idFigure = z.getIdFigure();
			
			listP.addAll(z.getPolygons());
			
			ContentValues values = new ContentValues(2);
			values.put(ID_COLUMN, id);
			values.put(ID_FIGURE_COLUMN, idFigure);
			arrayContentValues[indexContentValues++] = values;

			for (Polygon pol : z.getPolygons())
			{
				ZonePolygon zP = new ZonePolygon(id, pol.getId());
				listZP.add(zP);
			}
		}

		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/zoneInsert"), arrayContentValues);
		ZonePolygonDB.insertZonePolygonList(context, listZP);
	}
	
	

	/**
	 * A null projection passes. {"_id","idFigure"} passes, while any other column name throws
	 * IllegalArgumentException.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = { ID_COLUMN, ID_FIGURE_COLUMN };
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
