package com.lorrolio.degrees.app.database;

/**
 * One matchPlayerTable row in memory, linking a match id to a player id.
 */
class MatchPlayer
{
	private String idMatch;
	private String idPlayer;

	public MatchPlayer(String idMatch, String idPlayer) {
		this.idMatch = idMatch;
		this.idPlayer = idPlayer;
	}

	public String getIdMatch() {
		return idMatch;
	}

	public String getIdPlayer() {
		return idPlayer;
	}

}
