/*
 * Holds one pending link row: a challenge id, a zone id and a 1-based position. SoloChallengeDB
 * builds these rows and SoloChallengeZoneDB reads them back when it fills ContentValues for the
 * insert.
 */
package com.lorrolio.degrees.app.database;

class SoloChallengeZone
{
	private int idSoloChallenge;
	private int idZone;
	private int order;
	
	public SoloChallengeZone(int idSoloChallenge, int idZone, int order) {
		this.idSoloChallenge = idSoloChallenge;
		this.idZone = idZone;
		this.order = order;
	}

	public int getIdSoloChallenge() {
		return idSoloChallenge;
	}

	public void setIdSoloChallenge(int idSoloChallenge) {
		this.idSoloChallenge = idSoloChallenge;
	}

	public int getIdZone() {
		return idZone;
	}

	public void setIdZone(int idZone) {
		this.idZone = idZone;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
}
