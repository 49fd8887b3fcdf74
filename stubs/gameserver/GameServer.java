package gameserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's multiplayer server (not the real one), run in the app's own process
 * behind the com.parse stand-in. It keeps the accounts, the matches, their turns and the rating
 * leaderboards in memory and in one JSON file, and answers what the app asks over Parse: sign-up,
 * log-in, user and installation saves, the Match query and the cloud functions joinMatch,
 * createMatch, listMatch, submitMatch, endMatch, deleteMatch, nudgeMatch, getRankEvolution,
 * getLeaderboardSnapshot and getUserStatistics. Requests and answers are JSON text in Parse's REST
 * encoding. The zones of a new match are drawn from the game data (datas.json) handed in.
 *
 * Rules: a match has two players and holds at most one turn per player; it is waiting (state 1)
 * while a slot is open, playing (2) when full, completed (3) once every player has a turn, and the
 * completion rates each player (Elo, start 1500, K 32) on the leaderboard named by the referenceId
 * of their turn. Cloud errors come as Parse code 141 with {"code":N}: 4201 bad parameters, 4202 no
 * such player, 4203 the player is yourself, 4204 no game data for the locale, 4205 no such match for
 * this player, 4206 turn already played, 4208 match already completed.
 */
public class GameServer {

  public static final int BAD_PARAMETERS = 4201;
  public static final int PLAYER_NOT_FOUND = 4202;
  public static final int SAME_PLAYER = 4203;
  public static final int NO_GAME_DATA = 4204;
  public static final int MATCH_NOT_FOUND = 4205;
  public static final int TURN_ALREADY_PLAYED = 4206;
  public static final int MATCH_COMPLETED = 4208;

  private static final int STATE_WAITING = 1;
  private static final int STATE_PLAYING = 2;
  private static final int STATE_COMPLETED = 3;

  private static final int PLAYERS_PER_MATCH = 2;
  private static final int MAX_ZONES_PER_MATCH = 10;
  private static final int START_RATING = 1500;
  private static final int RATING_K = 32;
  private static final int SNAPSHOT_SIZE = 100;
  private static final long DAY_MS = 24L * 60 * 60 * 1000;

  private final File file;
  private final Supplier<String> gameDataSource;
  private final SecureRandom random = new SecureRandom();
  private JSONObject state;
  private JSONObject catalogue;

  /**
   * @param file where the state is kept between runs (read now if it exists)
   * @param gameDataSource gives the game data JSON (figures, zones, levels) when a match is made
   */
  public GameServer(File file, Supplier<String> gameDataSource) {
    this.file = file;
    this.gameDataSource = gameDataSource;
    state = new JSONObject();
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        state = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      } catch (IOException | JSONException e) {
        state = new JSONObject();
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Users, sessions, installations, analytics
  // ---------------------------------------------------------------------------------------------

  /** Creates an account; answers the user with its new session token. */
  public synchronized String signUp(String userJson) throws ServerException {
    JSONObject in = parse(userJson);
    String username = in.optString("username", "");
    String password = in.optString("password", "");
    if (username.isEmpty()) throw new ServerException(200, "username is required.");
    if (password.isEmpty()) throw new ServerException(201, "password is required.");
    if (findUser("username", username) != null) {
      throw new ServerException(202, "Account already exists for this username.");
    }
    String email = in.optString("email", "");
    if (!email.isEmpty() && findUser("email", email) != null) {
      throw new ServerException(203, "Account already exists for this email address.");
    }
    long now = System.currentTimeMillis();
    JSONObject user = new JSONObject();
    put(user, "objectId", newId());
    put(user, "createdAt", now);
    put(user, "updatedAt", now);
    setPassword(user, password);
    copyFields(in, user);
    put(table("users"), user.optString("objectId"), user);
    String token = newSession(user);
    save();
    return put(userView(user, true), "sessionToken", token).toString();
  }

  /** Opens a session for a username and password; answers the user with its session token. */
  public synchronized String logIn(String username, String password) throws ServerException {
    if (username == null || username.isEmpty()) {
      throw new ServerException(200, "username is required.");
    }
    if (password == null || password.isEmpty()) {
      throw new ServerException(201, "password is required.");
    }
    JSONObject user = findUser("username", username);
    if (user == null || !hash(user.optString("salt"), password).equals(user.optString("password"))) {
      throw new ServerException(101, "Invalid username/password.");
    }
    String token = newSession(user);
    save();
    return put(userView(user, true), "sessionToken", token).toString();
  }

  public synchronized void logOut(String sessionToken) {
    JSONObject user = userForSession(sessionToken);
    if (user != null) {
      JSONArray sessions = user.optJSONArray("sessions");
      sessions.remove(indexOf(sessions, sessionToken));
      save();
    }
  }

  /** Saves changed fields of the session's own user; answers {"updatedAt"}. */
  public synchronized String saveUser(String sessionToken, String objectId, String changesJson)
      throws ServerException {
    JSONObject user = userForSession(sessionToken);
    if (user == null) throw new ServerException(209, "invalid session token");
    if (!user.optString("objectId").equals(objectId)) {
      throw new ServerException(206, "cannot modify user " + objectId);
    }
    JSONObject changes = parse(changesJson);
    if (changes.has("username")) {
      String username = changes.optString("username", "");
      if (username.isEmpty()) throw new ServerException(200, "username is required.");
      JSONObject other = findUser("username", username);
      if (other != null && other != user) {
        throw new ServerException(202, "Account already exists for this username.");
      }
    }
    String email = changes.optString("email", "");
    if (!email.isEmpty()) {
      JSONObject other = findUser("email", email);
      if (other != null && other != user) {
        throw new ServerException(203, "Account already exists for this email address.");
      }
    }
    if (changes.has("password")) {
      String password = changes.optString("password", "");
      if (password.isEmpty()) throw new ServerException(201, "password is required.");
      setPassword(user, password);
    }
    copyFields(changes, user);
    put(user, "updatedAt", System.currentTimeMillis());
    save();
    return put(new JSONObject(), "updatedAt", iso(user.optLong("updatedAt"))).toString();
  }

  /** Saves changed fields of a device installation; answers its objectId and updatedAt. */
  public synchronized String saveInstallation(String installationId, String changesJson)
      throws ServerException {
    JSONObject installations = table("installations");
    JSONObject installation = installations.optJSONObject(installationId);
    long now = System.currentTimeMillis();
    if (installation == null) {
      installation = new JSONObject();
      put(installation, "objectId", newId());
      put(installation, "installationId", installationId);
      put(installation, "createdAt", now);
      put(installations, installationId, installation);
    }
    copyFields(parse(changesJson), installation);
    put(installation, "updatedAt", now);
    save();
    JSONObject answer = put(new JSONObject(), "objectId", installation.optString("objectId"));
    return put(answer, "updatedAt", iso(now)).toString();
  }

  /** Counts an analytics event by name. */
  public synchronized void trackEvent(String name) {
    JSONObject events = table("events");
    put(events, name, events.optInt(name) + 1);
    save();
  }

  /** Answers one stored object; only matches are readable. */
  public synchronized String getObject(String sessionToken, String className, String objectId,
      List<String> include) throws ServerException {
    if (userForSession(sessionToken) == null) {
      throw new ServerException(209, "invalid session token");
    }
    JSONObject match = "Match".equals(className) ? table("matches").optJSONObject(objectId) : null;
    if (match == null) throw new ServerException(101, "Object not found.");
    return encodeMatch(match, include.contains("players"), include.contains("gameData")).toString();
  }

  // ---------------------------------------------------------------------------------------------
  // Cloud functions
  // ---------------------------------------------------------------------------------------------

  /** Runs a cloud function for the session's user; answers {"result": ...}. */
  public synchronized String callFunction(String sessionToken, String name, String paramsJson)
      throws ServerException {
    JSONObject user = userForSession(sessionToken);
    if (user == null) throw new ServerException(209, "invalid session token");
    String me = user.optString("objectId");
    JSONObject params = parse(paramsJson);
    Object result;
    switch (name) {
      case "joinMatch": result = joinMatch(me, params); break;
      case "createMatch": result = createMatch(me, params); break;
      case "listMatch": result = listMatch(me, params); break;
      case "submitMatch": result = submitMatch(me, params); break;
      case "endMatch": result = endMatch(me, params); break;
      case "deleteMatch": result = deleteMatch(me, params); break;
      case "nudgeMatch": result = nudgeMatch(me, params); break;
      case "getRankEvolution": result = getRankEvolution(params); break;
      case "getLeaderboardSnapshot": result = getLeaderboardSnapshot(params); break;
      case "getUserStatistics": result = getUserStatistics(params); break;
      default: throw new ServerException(141, "Invalid function: \"" + name + "\"");
    }
    save();
    return put(new JSONObject(), "result", result).toString();
  }

  /**
   * Joins the open match of the same version and locale whose creator asked with the nearest
   * threshold (segmentOptions.threshold latitude, the player's rating scaled to -90..90), or
   * opens a new one that waits for an opponent.
   */
  private JSONObject joinMatch(String me, JSONObject params) throws ServerException {
    int version = params.optInt("version");
    int localeId = params.optInt("localeId");
    double threshold = -90;
    JSONObject options = params.optJSONObject("segmentOptions");
    if (options != null && options.optJSONObject("threshold") != null) {
      threshold = options.optJSONObject("threshold").optDouble("latitude", -90);
    }
    JSONObject best = null;
    for (JSONObject match : matches()) {
      if (match.optInt("state") == STATE_WAITING && match.optInt("slots") > 0
          && match.optInt("version") == version && match.optInt("localeId") == localeId
          && indexOf(match.optJSONArray("players"), me) < 0) {
        double distance = Math.abs(match.optDouble("threshold") - threshold);
        if (best == null || distance < Math.abs(best.optDouble("threshold") - threshold)
            || (distance == Math.abs(best.optDouble("threshold") - threshold)
                && match.optLong("createdAt") < best.optLong("createdAt"))) {
          best = match;
        }
      }
    }
    if (best == null) {
      best = newMatch(me, version, localeId);
      put(best, "threshold", threshold);
      put(best, "slots", PLAYERS_PER_MATCH - 1);
      put(best, "state", STATE_WAITING);
    } else {
      best.optJSONArray("players").put(me);
      put(best, "slots", best.optInt("slots") - 1);
      if (best.optInt("slots") <= 0) put(best, "state", STATE_PLAYING);
      put(best, "updatedAt", System.currentTimeMillis());
    }
    return encodeMatch(best, true, true);
  }

  /** Starts a match against one player found by username (type 0), objectId (1) or Facebook id (2). */
  private JSONObject createMatch(String me, JSONObject params) throws ServerException {
    String playerId = params.optString("playerId", "");
    if (playerId.isEmpty()) throw gameError(BAD_PARAMETERS, "playerId is required");
    int type = params.optInt("type");
    String field = type == 1 ? "objectId" : type == 2 ? "facebookId" : "username";
    JSONObject opponent = findUser(field, playerId);
    if (opponent == null) throw gameError(PLAYER_NOT_FOUND, "no player " + playerId);
    if (opponent.optString("objectId").equals(me)) throw gameError(SAME_PLAYER, "that is you");
    JSONObject match = newMatch(me, params.optInt("version"), params.optInt("localeId"));
    match.optJSONArray("players").put(opponent.optString("objectId"));
    put(match, "slots", 0);
    put(match, "state", STATE_PLAYING);
    return encodeMatch(match, true, true);
  }

  /** The player's matches of this version and locale, newest first, less those they deleted. */
  private JSONArray listMatch(String me, JSONObject params) {
    List<JSONObject> mine = new ArrayList<>();
    for (JSONObject match : matches()) {
      if (match.optInt("version") == params.optInt("version")
          && match.optInt("localeId") == params.optInt("localeId")
          && indexOf(match.optJSONArray("players"), me) >= 0
          && indexOf(match.optJSONArray("deletedBy"), me) < 0) {
        mine.add(match);
      }
    }
    Collections.sort(mine, (a, b) -> Long.compare(b.optLong("updatedAt"), a.optLong("updatedAt")));
    JSONArray list = new JSONArray();
    for (JSONObject match : mine) list.put(encodeMatch(match, true, true));
    return list;
  }

  /** Adds the player's turn (its JSON body and score); the last turn completes and rates the match. */
  private JSONObject submitMatch(String me, JSONObject params) throws ServerException {
    JSONObject match = playerMatch(me, params.opt("matchId"));
    if (match.optInt("state") == STATE_COMPLETED) throw gameError(MATCH_COMPLETED, "match is over");
    JSONArray turns = match.optJSONArray("turns");
    for (int i = 0; i < turns.length(); i++) {
      if (turns.optJSONObject(i).optString("playerId").equals(me)) {
        throw gameError(TURN_ALREADY_PLAYED, "turn already played");
      }
    }
    String body = params.optString("turn", "");
    try {
      new JSONObject(body).getInt("t");
    } catch (JSONException e) {
      throw gameError(BAD_PARAMETERS, "turn is not valid");
    }
    JSONObject turn = put(new JSONObject(), "playerId", me);
    put(turn, "turnData", body);
    put(turn, "score", params.optInt("score"));
    put(turn, "referenceId", params.optString("referenceId", ""));
    turns.put(turn);
    put(match, "updatedAt", System.currentTimeMillis());
    if (match.optInt("slots") <= 0 && turns.length() >= match.optJSONArray("players").length()) {
      put(match, "state", STATE_COMPLETED);
      rate(match);
    }
    return encodeMatch(match, true, true);
  }

  /** Marks that the player has seen the end of the match. */
  private JSONObject endMatch(String me, JSONObject params) throws ServerException {
    JSONObject match = playerMatch(me, params.opt("matchId"));
    JSONArray ended = match.optJSONArray("endedPlayers");
    if (indexOf(ended, me) < 0) ended.put(me);
    return encodeMatch(match, true, true);
  }

  /**
   * Hides the matches (one id or an array) from the player; a match every player has deleted is
   * gone. Answers true, or 4205 when one of them was not the player's (the others are deleted).
   */
  private Boolean deleteMatch(String me, JSONObject params) throws ServerException {
    Object ids = params.opt("matchId");
    JSONArray list = ids instanceof JSONArray ? (JSONArray) ids : new JSONArray().put(ids);
    boolean missing = false;
    for (int i = 0; i < list.length(); i++) {
      JSONObject match = table("matches").optJSONObject(list.optString(i));
      if (match == null || indexOf(match.optJSONArray("players"), me) < 0
          || indexOf(match.optJSONArray("deletedBy"), me) >= 0) {
        missing = true;
        continue;
      }
      match.optJSONArray("deletedBy").put(me);
      if (match.optJSONArray("deletedBy").length() >= match.optJSONArray("players").length()) {
        table("matches").remove(list.optString(i));
        table("gameData").remove(match.optString("gameData"));
      }
    }
    if (missing) {
      save();
      throw gameError(MATCH_NOT_FOUND, "match not found");
    }
    return true;
  }

  /** Records a nudge to the other players; false when nobody waits or the last nudge is under a day old. */
  private Boolean nudgeMatch(String me, JSONObject params) throws ServerException {
    JSONObject match = playerMatch(me, params.opt("matchId"));
    long now = System.currentTimeMillis();
    if (match.optInt("state") == STATE_COMPLETED || match.optJSONArray("players").length() < 2
        || (match.has("nudgeAt") && now - match.optLong("nudgeAt") < DAY_MS)) {
      return false;
    }
    put(match, "nudgeAt", now);
    return true;
  }

  /** Places the user gained (positive) or lost on this leaderboard with their last rated match. */
  private Integer getRankEvolution(JSONObject params) {
    JSONObject entry = board(params.optString("referenceId", "")).optJSONObject(
        params.optString("userId", ""));
    return entry == null ? 0 : entry.optInt("e");
  }

  /** The leaderboard, best rating first: n name, r rating, e 1 up / 2 down / 0, u user id. */
  private JSONObject getLeaderboardSnapshot(JSONObject params) {
    JSONObject board = board(params.optString("referenceId", ""));
    List<String> ids = new ArrayList<>();
    for (Iterator<String> it = board.keys(); it.hasNext(); ) ids.add(it.next());
    Collections.sort(ids, (a, b) -> Integer.compare(
        board.optJSONObject(b).optInt("s"), board.optJSONObject(a).optInt("s")));
    JSONArray data = new JSONArray();
    for (String id : ids.subList(0, Math.min(SNAPSHOT_SIZE, ids.size()))) {
      JSONObject user = table("users").optJSONObject(id);
      int evolution = board.optJSONObject(id).optInt("e");
      JSONObject row = put(new JSONObject(), "n", user == null ? "" : user.optString("username"));
      put(row, "r", board.optJSONObject(id).optInt("s"));
      put(row, "e", evolution > 0 ? 1 : evolution < 0 ? 2 : 0);
      data.put(put(row, "u", id));
    }
    JSONObject snapshot = put(new JSONObject(), "__type", "Object");
    put(snapshot, "className", "LeaderboardSnapshot");
    return put(snapshot, "data", data);
  }

  /** r rank (only once rated), t players rated on this leaderboard, s the user's rating. */
  private JSONObject getUserStatistics(JSONObject params) {
    JSONObject board = board(params.optString("referenceId", ""));
    String userId = params.optString("userId", "");
    JSONObject stats = put(new JSONObject(), "t", board.length());
    put(stats, "s", rating(board, userId));
    if (board.has(userId)) put(stats, "r", rank(board, userId));
    return stats;
  }

  // ---------------------------------------------------------------------------------------------
  // Matches and ratings
  // ---------------------------------------------------------------------------------------------

  private JSONObject newMatch(String me, int version, int localeId) throws ServerException {
    String gameDataId = newId();
    put(table("gameData"), gameDataId, put(new JSONObject(), "z", pickZones(localeId)));
    long now = System.currentTimeMillis();
    JSONObject match = put(new JSONObject(), "objectId", newId());
    put(match, "version", version);
    put(match, "localeId", localeId);
    put(match, "players", new JSONArray().put(me));
    put(match, "endedPlayers", new JSONArray());
    put(match, "deletedBy", new JSONArray());
    put(match, "turns", new JSONArray());
    put(match, "gameData", gameDataId);
    put(match, "createdAt", now);
    put(match, "updatedAt", now);
    put(table("matches"), match.optString("objectId"), match);
    return match;
  }

  /** The match of this id if the player is in it and has not deleted it, else 4205. */
  private JSONObject playerMatch(String me, Object matchId) throws ServerException {
    JSONObject match = matchId instanceof String ? table("matches").optJSONObject((String) matchId) : null;
    if (match == null || indexOf(match.optJSONArray("players"), me) < 0
        || indexOf(match.optJSONArray("deletedBy"), me) >= 0) {
      throw gameError(MATCH_NOT_FOUND, "match not found");
    }
    return match;
  }

  /**
   * Elo over every pair of turns (higher score wins, equal draws), each player on the leaderboard
   * of their own turn; e keeps the places gained by it.
   */
  private void rate(JSONObject match) {
    JSONArray turns = match.optJSONArray("turns");
    int n = turns.length();
    String[] players = new String[n];
    JSONObject[] boards = new JSONObject[n];
    long[] ratings = new long[n];
    int[] ranksBefore = new int[n];
    for (int i = 0; i < n; i++) {
      JSONObject turn = turns.optJSONObject(i);
      players[i] = turn.optString("playerId");
      boards[i] = board(turn.optString("referenceId", ""));
      double rating = rating(boards[i], players[i]);
      double change = 0;
      for (int j = 0; j < n; j++) {
        if (j == i) continue;
        JSONObject other = turns.optJSONObject(j);
        double expected = 1 / (1 + Math.pow(10,
            (rating(boards[i], other.optString("playerId")) - rating) / 400.0));
        int a = turn.optInt("score");
        int b = other.optInt("score");
        change += RATING_K * ((a > b ? 1 : a == b ? 0.5 : 0) - expected);
      }
      ratings[i] = Math.round(rating + change);
      ranksBefore[i] = boards[i].has(players[i]) ? rank(boards[i], players[i]) : boards[i].length() + 1;
    }
    for (int i = 0; i < n; i++) {
      JSONObject entry = boards[i].optJSONObject(players[i]);
      if (entry == null) put(boards[i], players[i], entry = new JSONObject());
      put(entry, "s", ratings[i]);
    }
    for (int i = 0; i < n; i++) {
      put(boards[i].optJSONObject(players[i]), "e", ranksBefore[i] - rank(boards[i], players[i]));
    }
  }

  private JSONObject board(String referenceId) {
    JSONObject boards = table("boards");
    if (boards.optJSONObject(referenceId) == null) put(boards, referenceId, new JSONObject());
    return boards.optJSONObject(referenceId);
  }

  private static int rating(JSONObject board, String userId) {
    JSONObject entry = board.optJSONObject(userId);
    return entry == null ? START_RATING : entry.optInt("s");
  }

  private static int rank(JSONObject board, String userId) {
    int rating = rating(board, userId);
    int rank = 1;
    for (Iterator<String> it = board.keys(); it.hasNext(); ) {
      if (board.optJSONObject(it.next()).optInt("s") > rating) rank++;
    }
    return rank;
  }

  /**
   * Up to ten zones, one per figure, from the levels of the locale (or of its parent locale, or
   * any zone), leaving out zones without polygons.
   */
  private JSONArray pickZones(int localeId) throws ServerException {
    if (catalogue == null) {
      try {
        String text = gameDataSource.get();
        if (text != null) catalogue = new JSONObject(text);
      } catch (JSONException e) {
        catalogue = null;
      }
    }
    if (catalogue == null) throw gameError(NO_GAME_DATA, "no game data");
    Map<Integer, Integer> figureOfZone = new HashMap<>();
    JSONArray zones = catalogue.optJSONArray("z");
    for (int i = 0; zones != null && i < zones.length(); i++) {
      JSONObject zone = zones.optJSONObject(i);
      if (zone != null && zone.optJSONArray("p") != null && zone.optJSONArray("p").length() > 0) {
        figureOfZone.put(zone.optInt("i"), zone.optInt("f"));
      }
    }
    Set<Integer> candidates = levelZones(localeId);
    if (candidates.isEmpty()) candidates = levelZones(parentLocale(localeId));
    if (candidates.isEmpty()) candidates = figureOfZone.keySet();
    Map<Integer, List<Integer>> zonesOfFigure = new LinkedHashMap<>();
    for (Integer zone : candidates) {
      Integer figure = figureOfZone.get(zone);
      if (figure != null) {
        if (!zonesOfFigure.containsKey(figure)) zonesOfFigure.put(figure, new ArrayList<Integer>());
        zonesOfFigure.get(figure).add(zone);
      }
    }
    List<Integer> figures = new ArrayList<>(zonesOfFigure.keySet());
    Collections.shuffle(figures, random);
    JSONArray picked = new JSONArray();
    for (Integer figure : figures.subList(0, Math.min(MAX_ZONES_PER_MATCH, figures.size()))) {
      List<Integer> choice = zonesOfFigure.get(figure);
      picked.put(choice.get(random.nextInt(choice.size())));
    }
    if (picked.length() == 0) throw gameError(NO_GAME_DATA, "no zones for locale " + localeId);
    return picked;
  }

  /** The zones of the "lvl" entries of a locale; an entry without "l" keeps the one before. */
  private Set<Integer> levelZones(int localeId) {
    Set<Integer> zones = new LinkedHashSet<>();
    JSONArray levels = catalogue.optJSONArray("lvl");
    int current = 0;
    for (int i = 0; levels != null && i < levels.length(); i++) {
      JSONObject level = levels.optJSONObject(i);
      if (level == null) continue;
      current = level.optInt("l", current);
      JSONArray z = level.optJSONArray("z");
      for (int k = 0; current == localeId && z != null && k < z.length(); k++) zones.add(z.optInt(k));
    }
    return zones;
  }

  private int parentLocale(int localeId) {
    JSONArray locales = catalogue.optJSONArray("l");
    for (int i = 0; locales != null && i < locales.length(); i++) {
      JSONObject locale = locales.optJSONObject(i);
      if (locale != null && locale.optInt("i") == localeId) return locale.optInt("p");
    }
    return 0;
  }

  // ---------------------------------------------------------------------------------------------
  // Encoding (Parse REST form)
  // ---------------------------------------------------------------------------------------------

  private JSONObject encodeMatch(JSONObject match, boolean withPlayers, boolean withGameData) {
    JSONObject o = put(new JSONObject(), "__type", "Object");
    put(o, "className", "Match");
    put(o, "objectId", match.optString("objectId"));
    put(o, "createdAt", iso(match.optLong("createdAt")));
    put(o, "updatedAt", iso(match.optLong("updatedAt")));
    put(o, "version", match.optInt("version"));
    put(o, "localeId", match.optInt("localeId"));
    put(o, "state", match.optInt("state"));
    put(o, "slots", match.optInt("slots"));
    put(o, "players", users(match.optJSONArray("players"), withPlayers));
    put(o, "endedPlayers", users(match.optJSONArray("endedPlayers"), false));
    JSONArray turns = new JSONArray();
    JSONArray stored = match.optJSONArray("turns");
    for (int i = 0; i < stored.length(); i++) {
      JSONObject turn = put(new JSONObject(), "playerId", stored.optJSONObject(i).optString("playerId"));
      turns.put(put(turn, "turnData", stored.optJSONObject(i).optString("turnData")));
    }
    put(o, "turns", turns);
    String gameDataId = match.optString("gameData");
    JSONObject gameData = table("gameData").optJSONObject(gameDataId);
    JSONObject g = put(new JSONObject(), "__type", withGameData && gameData != null ? "Object" : "Pointer");
    put(g, "className", "GameData");
    put(g, "objectId", gameDataId);
    if (withGameData && gameData != null) put(g, "data", gameData);
    put(o, "gameData", g);
    if (match.has("nudgeAt")) {
      put(o, "nudgeAt", put(put(new JSONObject(), "__type", "Date"), "iso", iso(match.optLong("nudgeAt"))));
    }
    return o;
  }

  /** Users by id: whole (public fields) or as pointers; an account that is gone is null. */
  private JSONArray users(JSONArray ids, boolean whole) {
    JSONArray list = new JSONArray();
    for (int i = 0; i < ids.length(); i++) {
      JSONObject user = table("users").optJSONObject(ids.optString(i));
      if (user == null) {
        list.put(JSONObject.NULL);
      } else if (whole) {
        list.put(userView(user, false));
      } else {
        JSONObject pointer = put(new JSONObject(), "__type", "Pointer");
        put(pointer, "className", "_User");
        list.put(put(pointer, "objectId", ids.optString(i)));
      }
    }
    return list;
  }

  /** A user as the app sees it: no password or sessions; the email only to the user. */
  private JSONObject userView(JSONObject user, boolean self) {
    JSONObject view = put(new JSONObject(), "__type", "Object");
    put(view, "className", "_User");
    for (Iterator<String> it = user.keys(); it.hasNext(); ) {
      String key = it.next();
      if (key.equals("password") || key.equals("salt") || key.equals("sessions")
          || (key.equals("email") && !self)) {
        continue;
      }
      put(view, key, key.equals("createdAt") || key.equals("updatedAt") ? iso(user.optLong(key)) : user.opt(key));
    }
    return view;
  }

  // ---------------------------------------------------------------------------------------------
  // Storage and small helpers
  // ---------------------------------------------------------------------------------------------

  private void save() {
    File tmp = new File(file.getPath() + ".tmp");
    try (OutputStream out = new FileOutputStream(tmp)) {
      out.write(state.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      return;
    }
    tmp.renameTo(file);
  }

  private JSONObject table(String name) {
    if (state.optJSONObject(name) == null) put(state, name, new JSONObject());
    return state.optJSONObject(name);
  }

  private List<JSONObject> matches() {
    List<JSONObject> list = new ArrayList<>();
    JSONObject matches = table("matches");
    for (Iterator<String> it = matches.keys(); it.hasNext(); ) list.add(matches.optJSONObject(it.next()));
    return list;
  }

  /** The user whose field equals the value, ignoring case. */
  private JSONObject findUser(String field, String value) {
    JSONObject users = table("users");
    for (Iterator<String> it = users.keys(); it.hasNext(); ) {
      JSONObject user = users.optJSONObject(it.next());
      if (user.has(field) && user.optString(field).equalsIgnoreCase(value)) return user;
    }
    return null;
  }

  private JSONObject userForSession(String token) {
    if (token == null) return null;
    JSONObject users = table("users");
    for (Iterator<String> it = users.keys(); it.hasNext(); ) {
      JSONObject user = users.optJSONObject(it.next());
      if (indexOf(user.optJSONArray("sessions"), token) >= 0) return user;
    }
    return null;
  }

  private String newSession(JSONObject user) {
    String token = "r:" + hex(bytes(16));
    if (user.optJSONArray("sessions") == null) put(user, "sessions", new JSONArray());
    user.optJSONArray("sessions").put(token);
    return token;
  }

  private void setPassword(JSONObject user, String password) {
    String salt = hex(bytes(16));
    put(user, "salt", salt);
    put(user, "password", hash(salt, password));
  }

  /** Copies the fields a client may set (username, email, facebookId, ...), not the server's own. */
  private static void copyFields(JSONObject from, JSONObject to) {
    for (Iterator<String> it = from.keys(); it.hasNext(); ) {
      String key = it.next();
      if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")
          || key.equals("password") || key.equals("salt") || key.equals("sessions")
          || key.equals("sessionToken") || key.equals("installationId")) {
        continue;
      }
      if (from.isNull(key)) {
        to.remove(key);
      } else {
        put(to, key, from.opt(key));
      }
    }
  }

  private static int indexOf(JSONArray array, String value) {
    for (int i = 0; array != null && i < array.length(); i++) {
      if (value.equals(array.optString(i))) return i;
    }
    return -1;
  }

  private static ServerException gameError(int code, String message) {
    JSONObject error = put(new JSONObject(), "code", code);
    return new ServerException(141, put(error, "message", message).toString());
  }

  private static JSONObject parse(String json) throws ServerException {
    try {
      return json == null ? new JSONObject() : new JSONObject(json);
    } catch (JSONException e) {
      throw new ServerException(107, "invalid JSON");
    }
  }

  private static JSONObject put(JSONObject o, String key, Object value) {
    try {
      return o.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static String iso(long time) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(time));
  }

  private String newId() {
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < 10; i++) id.append(alphabet.charAt(random.nextInt(alphabet.length())));
    return id.toString();
  }

  private byte[] bytes(int n) {
    byte[] b = new byte[n];
    random.nextBytes(b);
    return b;
  }

  private static String hash(String salt, String password) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      return hex(digest.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] bytes) {
    StringBuilder s = new StringBuilder();
    for (byte b : bytes) s.append(String.format("%02x", b));
    return s.toString();
  }
}
