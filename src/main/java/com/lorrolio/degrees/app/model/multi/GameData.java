/*
 * Collects figures and zone ids under one game data id; Match fills it while parsing a stored
 * match or through addGameDataZone.
 */
package com.lorrolio.degrees.app.model.multi;

import com.lorrolio.degrees.app.model.game.Figure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameData {
  private String          id;

  private List<Figure>    figures;

  private List<GameDataZone> gameDataZones;

  public GameData() {
    figures = new ArrayList<Figure>();
    gameDataZones = new ArrayList<GameDataZone>();
  }

  public GameData(String id) {
    this.id = id;
    figures = new ArrayList<Figure>();
    gameDataZones = new ArrayList<GameDataZone>();
  }

  /**
   * Null figures are dropped without error.
   */
  public void addFigure(Figure figure) {
    if (figure != null) {
      if (figures != null) {
        figures.add(figure);
      }
    }
  }

  /**
   * Each integer in the "z" array becomes a zone tagged with the current id and its index, so
   * {"z":[7,3]} yields zone 7 at position 0 and zone 3 at position 1. The id must be set first, as
   * Match.parse does, and results are appended, so a second call duplicates them.
   */
  public void parseGameZoneData(JSONObject data) {
    try {
      if (data.has("z")) {
        JSONArray gameZones = data.getJSONArray("z");
        for (int i = 0; i < gameZones.length(); i++) {
          GameDataZone gameDataZone = new GameDataZone(id, gameZones.getInt(i), i);
          gameDataZones.add(gameDataZone);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public List<Figure> getFigures() {
    return figures;
  }

  public List<GameDataZone> getGameDataZones() {
    return gameDataZones;
  }

}
