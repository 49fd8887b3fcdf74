/*
 * Writes solo challenges and their figure links. Each challenge becomes a row in the challenge
 * table, and each of its figures becomes a SoloChallengeZone entry. Those entries are written
 * afterwards through SoloChallengeZoneDB. Both batches go through the game content provider, with
 * challenges first so that link rows follow the rows they reference.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.SoloChallenge;
import com.lorrolio.degrees.app.model.game.Zone;

import java.util.ArrayList;
import java.util.List;

public class SoloChallengeDB {


	public static final String TAG = "SoloChallengeDB";
	public static final String SOLO_CHALLENGE_TABLE_NAME = "soloChallengeTable";
	public static final String ID_COLUMN = BaseColumns._ID;
	public static final String POSITION_COLUMN = "position";
	public static final String ID_LOCALIZATION_COLUMN = "idLocalization";
	public static final String TYPE_COLUMN = "type";
	public static final String VALUE_COLUMN = "value";
	
	
	/**
	 * position holds the challenge's order and idLocalization points to localizationTable; type
	 * and value hold the challenge type and its number.
	 */
	public static final String SOLO_CHALLENGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SOLO_CHALLENGE_TABLE_NAME + " ("
															+ ID_COLUMN + " INTEGER PRIMARY KEY, "
														    + POSITION_COLUMN + " INTEGER, "
															+ ID_LOCALIZATION_COLUMN + " INT, "		
															+ TYPE_COLUMN + " INT, "	
															+ VALUE_COLUMN + " INT, "	
														    + "FOREIGN KEY (" + ID_LOCALIZATION_COLUMN + ") REFERENCES localizationTable (_id));";
	

	
	/**
	 * Checks run inside the loop, before any resolver call. A challenge with no localization or no
	 * figures throws IllegalStateException, and then nothing from the list is inserted.
	 */
	public static void insertChallengeSoloList(Context context, List<SoloChallenge> list) {
		ContentValues[] arrayContentValues = new ContentValues[list.size()];
		int indexContentValues = 0;

		ArrayList<SoloChallengeZone> soloChallengeZoneList = new ArrayList<SoloChallengeZone>();
		
		for (SoloChallenge s : list) {
			int id = s.getId();
			int position = s.getOrder();
			
			if (s.getLocalization() == null) {
				throw new IllegalStateException("Challenge solo hasn't Localization");
			}
			
			int idLocalization = s.getLocalization().getId();
			int type = s.getChallengeType();
			int value = s.getValue();
			
			ContentValues values = new ContentValues(5);
			values.put(ID_COLUMN, id);
			values.put(POSITION_COLUMN, position) ;
			values.put(ID_LOCALIZATION_COLUMN, idLocalization) ;
			values.put(TYPE_COLUMN, type);
			values.put(VALUE_COLUMN, value);
			arrayContentValues[indexContentValues++] = values;

			if (s.getFigures() == null || s.getFigures().size() == 0) {
				throw new IllegalStateException("Challenge solo hasn't Figures");
			}
			
			// one row per figure, linked through the figure's first zone
			int order = 0;
			for (Figure f : s.getFigures())
			{
				order++;
				soloChallengeZoneList.add(new SoloChallengeZone(id, f.getZones().get(0).getId(), order));
			}
		}

		// Challenge rows are sent before the link rows that point to them by id.
		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/soloChallengeInsert"), arrayContentValues);
		SoloChallengeZoneDB.insertSoloChallengeZoneList(context, soloChallengeZoneList);
		
	}
	
	
}
