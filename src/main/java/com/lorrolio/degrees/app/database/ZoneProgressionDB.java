/*
 * Holds only the schema of the zone progress table, kept per localization; no method in this class
 * reads or writes it.
 */
package com.lorrolio.degrees.app.database;

public class ZoneProgressionDB {

	public static final String TAG = "ZoneProgressionDB";
	public static final String ZONE_PROGRESSION_TABLE_NAME = "zoneProgressionTable";
	public static final String ID_ZONE_COLUMN = "idZone";
	public static final String ID_LOCALIZATION_COLUMN = "idLocalization";
	public static final String PLAYED_IN_TRAINING_COLUMN = "playedInTraining";
	public static final String DONE_IN_TRAINING_COLUMN = "doneInTraining";

	
	/**
	 * The composite primary key allows at most one row for each zone and localization pair. The
	 * playedInTraining and doneInTraining columns are stored as plain INTEGERs.
	 */
	public static final String ZONE_PROGRESSION_TABLE_CREATE = "CREATE TABLE " + ZONE_PROGRESSION_TABLE_NAME + " ("
			+ ID_ZONE_COLUMN + " INTEGER, "
			+ ID_LOCALIZATION_COLUMN + " INTEGER, " 
			+ PLAYED_IN_TRAINING_COLUMN + " INTEGER, "
			+ DONE_IN_TRAINING_COLUMN + " INTEGER, " 
			+ "PRIMARY KEY (" + ID_ZONE_COLUMN + ", " + ID_LOCALIZATION_COLUMN + "), "
			+ "FOREIGN KEY (" + ID_ZONE_COLUMN + ") REFERENCES " + ZoneDB.ZONE_TABLE_NAME + " (" + ZoneDB.ID_COLUMN + "), "
			+ "FOREIGN KEY (" + ID_LOCALIZATION_COLUMN + ") REFERENCES localizationTable (_id));";
	
}
