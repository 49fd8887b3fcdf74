/*
 * Records one zone id of a game data entry and that zone's place in the entry's zone list;
 * GameData.parseGameZoneData creates one for each element of its "z" array.
 */
package com.lorrolio.degrees.app.model.multi;

/** Save all id zone in this game and position */
public class GameDataZone {

  public GameDataZone() {

  }

  public GameDataZone(String idGameData, int idZone, int position) {
    this.idGameData = idGameData;
    this.idZone = idZone;
    this.position = position;
  }

  private String idGameData;
  private int    idZone;
  /**
   * Zero-based index in the "z" array.
   */
  private int    position;

  public String getIdGameData() {
    return idGameData;
  }

  public void setIdGameData(String idGameData) {
    this.idGameData = idGameData;
  }

  public int getIdZone() {
    return idZone;
  }

  public void setIdZone(int idZone) {
    this.idZone = idZone;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

}
