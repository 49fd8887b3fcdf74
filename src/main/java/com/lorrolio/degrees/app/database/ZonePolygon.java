/*
 * Holds one pending zone–polygon pair that ZoneDB.insertZoneList builds and that ZonePolygonDB
 * reads when it fills ContentValues.
 */
package com.lorrolio.degrees.app.database;

class ZonePolygon
{
	private int idZone;
	private int idPolygon;
	
	public ZonePolygon(int idZone, int idPolygon) {
		this.idZone = idZone;
		this.idPolygon = idPolygon;
	}


	public int getIdZone() {
		return idZone;
	}

	public void setIdZone(int idZone) {
		this.idZone = idZone;
	}

	public int getIdPolygon() {
		return idPolygon;
	}

	public void setIdPolygon(int idPolygon) {
		this.idPolygon = idPolygon;
	}
	
}
