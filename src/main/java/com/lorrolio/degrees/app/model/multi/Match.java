/*
 * Models one multiplayer match as a Challenge filled from a ParseObject: parse reads state, slots,
 * players, ended players, turns and game data, and the query methods then judge them against the
 * current ParseUser. canPlay, canNudge, isCompleted and currentUserResult decide what that user
 * may do and how they fared, and compareTo combines these checks to sort a list of matches. Dates
 * are kept as strings and reparsed with the pattern yyyy-MM-dd HH:mm:ss at each check. Turns can
 * also round-trip through a JSON string with getJsonStrTurns and setTurnWithJsonStr.
 */
package com.lorrolio.degrees.app.model.multi;

import android.text.TextUtils;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.game.Challenge;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Pin;
import com.lorrolio.degrees.app.model.game.Zone;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Match extends Challenge implements Comparable<Match> {

  // States
  public static final int STATE_UNKNOWN   = 0;
  public static final int STATE_WAITING   = 1;
  public static final int STATE_PLAYING   = 2;
  public static final int STATE_COMPLETED = 3;

  // Results
  public static final int RESULT_WIN      = 1;
  public static final int RESULT_DRAW     = 2;
  public static final int RESULT_LOSE     = 3;

  public static final int TYPE_SEARCH_USERNAME = 0;
  public static final int TYPE_SEARCH_USER_ID = 1;
  public static final int TYPE_SEARCH_FB_ID = 2;

  public static final int LOSE_PINS = 1;
  public static final int DRAW_PINS = 3;
  public static final int WIN_PINS = 5;

  private String objectId;
  private int version;
  private int localeId;
  private int state;
  /**
   * Kept as text; canNudge, Is30DayLater and compareTo parse it with yyyy-MM-dd HH:mm:ss, and any
   * other format makes them return false, false and 0.
   */
  private String updatedAt;

  /**
   * Set by parse when the current user appears in "endedPlayers"; compareTo puts unseen completed
   * matches ahead of seen ones.
   */
  private boolean alreadySee;
  private boolean deleteEnable;
  /**
   * Set by parse when a "players" entry compares equal to null; that entry is not added to
   * players.
   */
  private boolean haveNullPlayer;
  /**
   * A non-empty value sorts the match ahead of those without one in compareTo.
   */
  private String pendingTurn;
  /**
   * When non-empty, canNudge measures the one-day wait from it instead of from updatedAt.
   */
  private String nudgeAt;
  /**
   * Read from the "slots" key; at zero or below, once every player has a turn, isCompleted is true
   * whatever state says.
   */
  private int slot;

  private GameData gameData;
  private List<Player> players = new ArrayList<Player>();
  /**
   * parse keeps at most one turn per player object id, the first one listed.
   */
  private List<Turn> turns = new ArrayList<Turn>();

  /**
   * The current user can play if the state is playing or waiting and there is no turn
   * of the current user
   */
  public boolean canPlay() {
    if (state == Match.STATE_PLAYING || state == Match.STATE_WAITING) {
      final ParseUser currentUser = ParseUser.getCurrentUser();
      // With no logged-in user the method returns false.
      if (currentUser != null) {
        String objectIdCurrentUser = ParseUser.getCurrentUser().getObjectId();
        for (Turn t : turns) {
          // Ids are compared ignoring case; any turn by the current user means they have already
          // played.
          if (t.getPlayer().getObjectId().equalsIgnoreCase(objectIdCurrentUser))
            return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * The current user can nudge others players if he cannot play, the match is not completed
   * and more than a day has passed since the last nudge or update
   */
  public boolean canNudge(){
    // Needs at least two players, so a match holding only one player never allows a nudge.
    if(!canPlay() && !isCompleted() && players.size() > 1){
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Calendar c = Calendar.getInstance();

        //Compare with nudgeAt or updatedAt
        if(!TextUtils.isEmpty(nudgeAt))
          c.setTime(sdf.parse(nudgeAt));
        else
          c.setTime(sdf.parse(updatedAt));

        // Adds one calendar day, and after is strict, so a nudge at 14:00 allows the next one only
        // after 14:00 the following day.
        c.add(Calendar.DATE, 1);

        String updatedAtWithOneDay = sdf.format(c.getTime());
        Date updatedDateWithOneDay = sdf.parse(updatedAtWithOneDay);
        Date currentDate = new Date();
        if (currentDate.after(updatedDateWithOneDay)) {
          return true;
        }
      } catch (ParseException e) {
        // An unparsable date lands here and the method returns false.
        e.printStackTrace();
      }
    }
    return false;
  }
  /**
   * Returns true if the match is completed and was last updated more than 30 days ago
   */
  public boolean Is30DayLater() {
    if (isCompleted()) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        Calendar c = Calendar.getInstance();
        c.setTime(sdf.parse(updatedAt));
        // Thirty calendar days from updatedAt; the match qualifies only strictly after that
        // moment, and an unparsable date gives false.
        c.add(Calendar.DATE, 30);
        String updatedAtWith30Days = sdf.format(c.getTime());
        Date updatedDateWith30Days = sdf.parse(updatedAtWith30Days);
        Date currentDate = new Date();
        if (currentDate.after(updatedDateWith30Days)) {
          return true;
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * The match is completed if the state equals STATE_COMPLETED or if no slot is left
   * and every player has played a turn
   */
  public boolean isCompleted() {
    // Example: slot 0 with three players and three turns counts as completed; with two turns it
    // does not, unless state is STATE_COMPLETED.
    return state == STATE_COMPLETED || (slot <= 0 && players.size() == turns.size());
  }

  /**
   * Joins all usernames with ", ", so players alpha and beta give "alpha, beta"; an empty list
   * gives an empty string.
   */
  public String getNamesOfPlayers() {
    StringBuilder namePlayers = new StringBuilder();
    for (int i = 0; i < players.size(); i++) {
      if (i > 0)
        namePlayers.append(", ");
      namePlayers.append(players.get(i).getUsername());
    }
    return namePlayers.toString();
  }

  /**
   * Joins every username that differs from the current user's, ignoring case. It returns "" when
   * there is at least one player but no current user or no username, and the no-opponent string
   * when no name remains, which includes an empty players list.
   */
  public String getOpponentsNames() {
    StringBuilder namePlayers = new StringBuilder();
    int index = 0;
    for (Player p : players) {
      ParseUser currentUser = ParseUser.getCurrentUser();
      if (currentUser == null)
        return "";
      String currentUserUsername = currentUser.getUsername();
      if (currentUserUsername == null) {
        return "";
      }
      if (!p.getUsername().equalsIgnoreCase(currentUserUsername)) {
        if (index > 0)
          namePlayers.append(", ");
        namePlayers.append(p.getUsername());
        // Counts appended names so that only the second and later names get a separator.
        index++;
      }
    }
    if (TextUtils.isEmpty(namePlayers.toString())) {
      namePlayers.append(NFDApp.getInstance()
          .getString(R.string.multi_match_no_opponent));
    }
    return namePlayers.toString();
  }

  /**
   * Finds the highest total of degrees among the turns and how many turns reach it, then compares
   * the current user's total. Totals 40, 55, 55 give a maximum of 55 reached twice, so a user with
   * 55 draws and one with 40 loses. Throws IllegalStateException when there is no current user.
   */
  public int currentUserResult() {
    final ParseUser currentUser = ParseUser.getCurrentUser();
    if (currentUser == null)
      throw new IllegalStateException("currentUser is null");

    int maxTotalDegrees = 0;
    int result = RESULT_WIN;
    int nbWhoHaveMax = 0;
    int degrees_of_current_user = 0;
    for (Turn t : turns) {
      int degrees = t.getTotalDegrees();
      if (degrees > maxTotalDegrees) {
        maxTotalDegrees = degrees;
        // A new maximum resets the tie count to one.
        nbWhoHaveMax = 0;
        nbWhoHaveMax++;
      } else if (degrees == maxTotalDegrees) {
        nbWhoHaveMax++;
      }
      if (t.getPlayer().getObjectId().equalsIgnoreCase(currentUser.getObjectId())) {
        // A current user with no turn keeps 0, so they lose as soon as any turn scores above 0.
        degrees_of_current_user = degrees;
      }
    }
    if (degrees_of_current_user == maxTotalDegrees && nbWhoHaveMax > 1)
      result = RESULT_DRAW;
    else if (degrees_of_current_user != maxTotalDegrees) {
      result = RESULT_LOSE;
    }
    return result;
  }


  @Override
  public ChallengeResult getResult() {
    return null;
  }

  /**
   * Copies the stored match into this object; players and turns are appended to the existing
   * lists, so calling it twice on one Match duplicates both.
   */
  public void parse(ParseObject match) {
    MyLog.d("GameMultiActivity", "match to string : " + match.toString());

    objectId = match.getObjectId();
    MyLog.d("GameMultiActivity", "[parse] match.getObjectId() : " + match.getObjectId());
    version = match.getInt("version");
    localeId = match.getInt("localeId");
    state = match.getInt("state");
    slot = match.getInt("slots");
    updatedAt = Utils.dateToString(match.getUpdatedAt());

    MyLog.d("Match_LOG", "slots : " + slot);

    if (match.containsKey("players")) {
      for (int i = 0; i < match.getList("players").size(); i++)
        if (!match.getList("players").get(i).equals(null)) {
          ParseUser user = (ParseUser) match.getList("players").get(i);
          Player p = new Player();
          p.setObjectId(user.getObjectId());
          p.setUsername(user.getUsername());
          p.setFbId(user.getString("facebookId"));
          players.add(p);
        } else {
          haveNullPlayer = true;
        }
    }

    if (match.containsKey("endedPlayers")) {
      for (int i = 0; i < match.getList("endedPlayers").size(); i++)
        if (!match.getList("endedPlayers").get(i).equals(null)) {
          ParseUser user = (ParseUser) match.getList("endedPlayers").get(i);
          ParseUser currentUser = ParseUser.getCurrentUser();
          if (currentUser != null
              && user.getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
            alreadySee = true;
          }
        }
    }

    if (match.containsKey("turns")) {
      ArrayList<String> listPlayerObjId = new ArrayList<String>();
      // Each map becomes a Turn; only the first turn for each player object id is kept, in list
      // order, so a later turn by the same player is dropped.
      for (HashMap<String, String> tmap : (List<HashMap<String, String>>) match.getList("turns")) {
        Turn turn = new Turn();
        turn.parseData(tmap);
        if (!listPlayerObjId.contains(turn.getPlayer().getObjectId())) {
          listPlayerObjId.add(turn.getPlayer().getObjectId());
          turns.add(turn);
        }
      }
      listPlayerObjId.clear();
    }

    if (match.containsKey("gameData")) {
      ParseObject gameDataObj = match.getParseObject("gameData");

      // A fresh GameData replaces any earlier one; its id is set before zones are parsed because
      // parseGameZoneData tags each zone with that id.
      gameData = new GameData();
      gameData.setId(gameDataObj.getObjectId());
      gameData.parseGameZoneData(gameDataObj.getJSONObject("data"));

      MyLog.d("Match", "game data id : " + gameDataObj.getObjectId());
      MyLog.d("Match", "game data : " + match.getParseObject("gameData").getJSONObject("data").toString());
      MyLog.d("Match", "data size : " + gameData.getGameDataZones().size());
    }
  }

  /**
   * Serializes each turn with getJSONObjForSave into one JSON array string, the counterpart of
   * setTurnWithJsonStr.
   */
  public String getJsonStrTurns() {
    JSONArray jsonArray = new JSONArray();
    for (Turn t : turns) {
      jsonArray.put(t.getJSONObjForSave());
    }
    return jsonArray.toString();
  }

  /**
   * Appends one Turn per array element, read with getString and passed to parseTurnJsonStr, and
   * keeps repeated players, which parse would drop. Malformed JSON adds nothing, and a
   * JSONException partway keeps the turns added before it.
   */
  public void setTurnWithJsonStr(String jsonStr) {
    try {
      JSONArray jsonArray = new JSONArray(jsonStr);
      MyLog.d("ResultChallengeMultiActivity", "setTurnWithJsonStr : " + jsonArray.length());
      for (int i = 0; i < jsonArray.length(); i++) {
        Turn turn = new Turn();
        turn.parseTurnJsonStr(jsonArray.getString(i));
        turns.add(turn);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates gameData on first use, overwrites its id on each call and adds a new figure holding
   * one zone, so calls for figures 4 and 9 leave two figures with 4 first. These zones sit inside
   * the figures, not in getGameDataZones.
   */
  public void addGameDataZone(String gameDataId, int idFigure, int idZone) {
    if (gameData == null) {
      gameData = new GameData();
    }
    gameData.setId(gameDataId);

    Figure figure = new Figure(idFigure);
    figure.addZone(new Zone(idZone, idFigure));

    gameData.addFigure(figure);
  }

  /**
   * Falls back to 0 when there is no game data or it holds no figure.
   */
  private int getIdFirstFigure() {
    int idFirstFigure = 0;
    if (gameData != null && gameData.getFigures().size() > 0) {
      idFirstFigure = gameData.getFigures().get(0).getId();
    }
    return idFirstFigure;
  }

  /**
   * The %d takes the first figure's id, so id 12 gives a path ending in 12.png, and a match
   * without figures ends in 0.png.
   */
  public String getUrlThumb() {
    String urlThumbTemplate = "https://cdn.example/res/img/thumbnails/figures/2x/%d.png";
    int idFigure = getIdFirstFigure();
    String ret = String.format(urlThumbTemplate, idFigure);

    return ret;
  }

  public void addPlayer(Player player) {
    players.add(player);
  }

  @Override
  public void addFigure(Figure figure) {
    // Caps the figure list at ten; further figures are ignored without error.
    if (figures.size() < 10) {
      figures.add(figure);
    }
  }

  @Override
  public void addPin(Pin pin) {
    // Same cap of ten for dropped pins.
    if (pinsDropped.size() < 10) {
      pinsDropped.add(pin);
    }
  }

  /**
   * Returns the turn of the current user. Returns null if current user is not
   * a player of this match
   */
  public Turn getCurrentPlayerTurn() {
    // Expects a logged-in current user whenever turns is non-empty, since it reads that user's
    // object id for each turn.
    for (Turn turn : turns) {
      if (turn.getPlayer().getObjectId()
          .equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
        return turn;
      }
    }
    return null;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  // /// GETTER AND SETTER
  // /////////////////////////////////////////////////////////////////////////////////////////
  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getLocaleId() {
    return localeId;
  }

  public void setLocaleId(int localeId) {
    this.localeId = localeId;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  public GameData getGameData() {
    return gameData;
  }

  public void setGameData(GameData gameData) {
    this.gameData = gameData;
  }

  public List<Player> getPlayers() {
    return players;
  }

  /**
   * Replaces the list reference itself, so later addPlayer and parse calls append to the list
   * passed in.
   */
  public void setPlayers(List<Player> players) {
    this.players = players;
  }

  public List<Turn> getTurns() {
    return turns;
  }

  public void setTurns(List<Turn> turns) {
    this.turns = turns;
  }

  public boolean isDeleteEnable() {
    return deleteEnable;
  }

  public void setDeleteEnable(boolean deleteEnable) {
    this.deleteEnable = deleteEnable;
  }

  public boolean isHaveNullPlayer() {
    return haveNullPlayer;
  }

  public void setHaveNullPlayer(boolean haveNullPlayer) {
    this.haveNullPlayer = haveNullPlayer;
  }

  public String getPendingTurn() {
    return pendingTurn;
  }

  public void setPendingTurn(String pendingTurn) {
    this.pendingTurn = pendingTurn;
  }

  public int getSlot() {
    return slot;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  public boolean isAlreadySee() {
    return alreadySee;
  }

  public void setAlreadySee(boolean alreadySee) {
    this.alreadySee = alreadySee;
  }

  public String getNudgeAt() {
    return nudgeAt;
  }

  public void setNudgeAt(String nudgeAt) {
    this.nudgeAt = nudgeAt;
  }

  //Order by : pending turn, playable, completed, then update date
  @Override
  public int compareTo(Match another) {
    // A negative result puts this match first. Both updatedAt values are parsed before any rule,
    // so if either fails the method returns 0 even where a pending turn would decide.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date dateThis = sdf.parse(updatedAt);
      Date dateAnother = sdf.parse(another.getUpdatedAt());

      if(!TextUtils.isEmpty(pendingTurn) && TextUtils.isEmpty(another.getPendingTurn())){
        return -1;
      }
      if(TextUtils.isEmpty(pendingTurn) && !TextUtils.isEmpty(another.getPendingTurn())){
        return 1;
      }
      //Both have a pending turn: order by update date
      if(!TextUtils.isEmpty(pendingTurn) && !TextUtils.isEmpty(another.getPendingTurn())){
        // Within a tier the earlier updatedAt sorts first: a match updated at 09:00 comes before
        // one updated at 10:00.
        if(dateThis.compareTo(dateAnother) > 0){
          return 1;
        }else if(dateThis.compareTo(dateAnother) < 0){
          return -1;
        }else if(dateThis.compareTo(dateAnother) == 0){
          return 0;
        }
      }
      // Rules are checked in order, so a match with a pending turn beats a playable one without
      // it, whatever their dates.
      if(canPlay() && !another.canPlay()){
        return -1;
      }
      if(!canPlay() && another.canPlay()){
        return 1;
      }
      //Both games are playable: order by update date
      if(canPlay() && another.canPlay()){
        if(dateThis.compareTo(dateAnother) > 0){
          return 1;
        }else if(dateThis.compareTo(dateAnother) < 0){
          return -1;
        }else if(dateThis.compareTo(dateAnother) == 0){
          return 0;
        }
      }
      //Only this game is completed
      if(isCompleted() && !another.isCompleted()){
        //An unseen completed game goes first unless the other one is playable
        if(isAlreadySee() || another.canPlay()){
          return 1;
        }else{
          return -1;
        }
      }
      //Only the other game is completed
      if(!isCompleted() && another.isCompleted()){
        //An unseen completed game goes first unless this one is playable
        if(canPlay() || another.isAlreadySee()){
          return -1;
        }else{
          return 1;
        }
      }
      // Two completed matches that are both unseen fall through to the plain date order below.
      if(isCompleted() && another.isCompleted()){
        //Unseen completed games go first
        if(!alreadySee && another.isAlreadySee()){
          return -1;
        }
        if(alreadySee && !another.isAlreadySee()){
          return 1;
        }
        //Both seen: order by update date
        if(alreadySee && another.isAlreadySee()) {
          if (dateThis.compareTo(dateAnother) > 0) {
            return 1;
          } else if (dateThis.compareTo(dateAnother) < 0) {
            return -1;
          } else if (dateThis.compareTo(dateAnother) == 0) {
            return 0;
          }
        }
      }
      //Otherwise order by update date
      if(dateThis.compareTo(dateAnother) > 0){
        return 1;
      }else if(dateThis.compareTo(dateAnother) < 0){
        return -1;
      }else if(dateThis.compareTo(dateAnother) == 0){
        return 0;
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }
  /**
   * Matches whose object ids are equal ignoring case are equal, so a separately built Match with
   * the same id is found by list lookups such as contains.
   */
  @Override
  public boolean equals(Object obj) {
    boolean ret = false;
    if (obj == null)
    {
      ret = false;
    }
    else if (obj == this)
    {
      ret = true;
    }
    else if (obj instanceof Match)
    {
      Match mt = (Match)obj;
      if(mt.getObjectId().equalsIgnoreCase(objectId)){
        ret = true;
      }
    }
    return ret;
  }
}
