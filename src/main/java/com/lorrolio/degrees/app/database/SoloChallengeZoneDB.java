/*
 * Defines the link table between solo challenges and zones and writes a list of SoloChallengeZone
 * entries into it as one batch through the game content provider. The table has no primary key or
 * unique constraint, so the same pair can be stored more than once.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;

import java.util.List;

public class SoloChallengeZoneDB
{

	public static final String TAG = "SoloChallengeZoneDB";
	public static final String SOLO_CHALLENGE_ZONE_TABLE_NAME = "soloChallengeZoneTable";
	public static final String ID_SOLO_CHALLENGE_COLUMN = "idSoloChallenge";
	public static final String ID_ZONE_COLUMN = "idZone";
	public static final String POSITION_COLUMN = "position";
	
	/**
	 * The foreign keys are built from the table and id constants of SoloChallengeDB and ZoneDB, so
	 * renaming those constants changes this schema too.
	 */
	public static final String SOLO_CHALLENGE_ZONE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SOLO_CHALLENGE_ZONE_TABLE_NAME + " ("
																 + ID_SOLO_CHALLENGE_COLUMN + " INTEGER, "
																 + ID_ZONE_COLUMN + " INTEGER, "
																 + POSITION_COLUMN + " INTEGER, "
																 + "FOREIGN KEY (" + ID_SOLO_CHALLENGE_COLUMN + ") REFERENCES " + SoloChallengeDB.SOLO_CHALLENGE_TABLE_NAME + " (" + SoloChallengeDB.ID_COLUMN + "), "				    
																 + "FOREIGN KEY (" + ID_ZONE_COLUMN + ") REFERENCES " + ZoneDB.ZONE_TABLE_NAME + " (" + ZoneDB.ID_COLUMN + ")"
																 + ");";
	
	
	/**
	 * Called by SoloChallengeDB after the challenge rows are sent. Copies each entry's ids and
	 * position into ContentValues in list order, then issues one bulkInsert on
	 * soloChallengeZoneInsert.
	 */
	public static void insertSoloChallengeZoneList(Context context, List<SoloChallengeZone> list)
	{
		ContentValues[] arrayContentValues = new ContentValues[list.size()];
		int indexContentValues = 0;

		for(SoloChallengeZone s : list)
		{
			int idSoloChallenge = s.getIdSoloChallenge();
			int idZone = s.getIdZone();
			int order = s.getOrder();
			
			ContentValues values = new ContentValues(3);
			values.put(ID_SOLO_CHALLENGE_COLUMN, idSoloChallenge);
			values.put(ID_ZONE_COLUMN, idZone);
			// The entry's order field is stored under the position column.
			values.put(POSITION_COLUMN, order);
			arrayContentValues[indexContentValues++] = values;
		}
		
		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/soloChallengeZoneInsert"), arrayContentValues);
	}
	
}
