/*
 * Holds one player's turn in a multiplayer match: the turn type, a list of answers that may
 * contain null slots, and per-turn player statistics, with scoring and JSON conversion. There are
 * two JSON shapes. getJSONObj writes the bare turn data with keys t, a and p, and
 * parseTurnDataJsonStr reads it back. getJSONObjForSave nests that same data under turnData next
 * to playerId; parseTurnJsonStr reads this strictly, and parseData reads it from a string map
 * where each key is optional. All parsers append to the current answers list, and any JSON failure
 * is printed and swallowed, leaving whatever fields were set before it.
 */
package com.lorrolio.degrees.app.model.multi;

import com.lorrolio.degrees.app.model.game.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Turn {

    /**
     * Values stored in type and written as t; a give-up turn scores 0, and in parseData it skips
     * reading answers and player info.
     */
    public static final int TYPE_RESPONSES = 0;
    public static final int TYPE_GIVE_UP = 1;

    private int id;
    private Player player;
    /**
     * Defaults to 0, which is TYPE_RESPONSES, until it is set or parsed.
     */
    private int type;
    /**
     * May hold null entries; the serializers write them as JSON null and the parsers turn JSON
     * null back into null, so indexes survive a round trip.
     */
    private List<Answer> answers;
    private PlayerInfo playerInfo;

    /**
     * Starts with an empty answer list and a fresh PlayerInfo so the parsers and addAnswer can
     * write into them; id and player stay unset.
     */
    public Turn() {
        this.answers = new ArrayList<Answer>();
        this.playerInfo = new PlayerInfo();
    }

    public Turn(int id, Player player) {
        this.id = id;
        this.player = player;
        this.answers = new ArrayList<Answer>();
        this.playerInfo = new PlayerInfo();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public void setPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    public boolean isGiveUp() {
        return type == TYPE_GIVE_UP;
    }

    /**
     * Sums answer degrees unless the turn is a give-up, skipping null answers and tolerating a
     * null list; for degrees 12, null and 30 it returns 42, or 0 when type is TYPE_GIVE_UP.
     */
    public int getTotalScore() {
        int score = 0;
        if (type == TYPE_GIVE_UP) { // give up
            score = 0;
        } else {
            if (answers != null) {
                for (Answer answer : answers) {
                    if (answer != null) {
                        score += answer.getDegrees();
                    }
                }
            }
        }
        return score;
    }

    /**
     * Gives the same sum as getTotalScore but ignores type, so a give-up turn with answers 12 and
     * 30 still gives 42; unlike getTotalScore it needs answers to be non-null.
     */
    public int getTotalDegrees() {
        int score = 0;
        for (Answer answer : answers) {
            if (answer != null) {
                score += answer.getDegrees();
            }
        }
        return score;
    }

    /**
     * Appends as given, so a null is kept and later written as JSON null.
     */
    public void addAnswer(Answer answer) {
        answers.add(answer);
    }

    /**
     * Produces the bare turn-data shape without playerId, as read by parseTurnDataJsonStr.
     */
    public String generateJSONStrCurrentUserTurn() {
        return getJSONObj().toString();
    }

    /**
     * Lenient reader for the saved shape given as a string map: playerId and turnData are each
     * optional, as is every key inside turnData.
     */
    public void parseData(HashMap<String, String> data) {
        try {
            if (data.containsKey("playerId")) {
                // A new Player carrying only the object id replaces any existing player.
                player = new Player();
                player.setObjectId(data.get("playerId"));
            }

            if (data.containsKey("turnData")) {
                JSONObject dataObj = new JSONObject(data.get("turnData"));
                // If t is missing, type keeps its current value, and that value decides whether
                // answers are read below.
                if (dataObj.has("t")) {
                    type = dataObj.getInt("t");
                }
                // Give-up turns skip both the answers and the p block, leaving playerInfo as it
                // was.
                if (type == TYPE_RESPONSES) {
                    JSONArray answersJsonArray;
                    JSONObject answerJsonObj;
                    if (dataObj.has("a")) {
                        answersJsonArray = dataObj.getJSONArray("a");

                        // Appends rather than replaces, so answers already in the list stay ahead
                        // of the parsed ones.
                        for (int i = 0; i < answersJsonArray.length(); ++i) {
                            Answer answer = null;
                            // JSON null becomes a null Answer so positions match the array; for a
                            // present object, only the fields whose keys exist are set.
                            if (!answersJsonArray.isNull(i)) {
                                answerJsonObj = answersJsonArray.getJSONObject(i);
                                answer = new Answer();
                                // The zone is rebuilt from its id alone, with 0 as the second
                                // constructor argument.
                                if (answerJsonObj.has("z"))
                                    answer.setZone(new Zone(answerJsonObj.getInt("z"), 0));

                                // x, y and s are read as doubles and narrowed to float for the
                                // Answer setters.
                                if (answerJsonObj.has("x"))
                                    answer.setX((float) answerJsonObj.getDouble("x"));

                                if (answerJsonObj.has("y"))
                                    answer.setY((float) answerJsonObj.getDouble("y"));

                                if (answerJsonObj.has("d"))
                                    answer.setDegrees(answerJsonObj.getInt("d"));

                                if (answerJsonObj.has("s"))
                                    answer.setScale((float) answerJsonObj.getDouble("s"));
                            }
                            answers.add(answer);
                        }
                    }

                    JSONObject playerInfoJsonObject;
                    // Missing player-info keys leave the matching PlayerInfo fields untouched,
                    // because the existing PlayerInfo object is updated in place.
                    if (dataObj.has("p")) {
                        playerInfoJsonObject = dataObj.getJSONObject("p");
                        if (playerInfoJsonObject.has("la")) {
                            playerInfo.setLizardAge(playerInfoJsonObject.getInt("la"));
                        }
                        if (playerInfoJsonObject.has("at")) {
                            playerInfo.setAverageDegrees(playerInfoJsonObject.getDouble("at"));
                        }
                        if (playerInfoJsonObject.has("uj")) {
                            playerInfo.setUsedJoker(playerInfoJsonObject.getInt("uj"));
                        }
                        if (playerInfoJsonObject.has("rt")) {
                            playerInfo.setResponseTime(playerInfoJsonObject.getDouble("rt"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed value stops parsing here, keeping whatever was set before the failure,
            // such as the player or earlier answers.
            e.printStackTrace();
        }
    }

    /**
     * Writes the saved shape {playerId, turnData:{t, a, p}} that parseTurnJsonStr and parseData
     * read. Player, playerInfo and each non-null answer's zone must be non-null, because only
     * JSONException is caught.
     */
    public JSONObject getJSONObjForSave() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("playerId", player.getObjectId());

            JSONObject dataObj = new JSONObject();
            dataObj.put("t", type);

            JSONArray answerJSONArray = new JSONArray();
            JSONObject answerObj;
            // Every slot is written, null answers as JSON null, so array indexes match the list.
            for (Answer answer : answers) {
                answerObj = null;
                if (answer != null) {
                    answerObj = new JSONObject();
                    answerObj.put("z", answer.getZone().getId());
                    answerObj.put("x", answer.getX());
                    answerObj.put("y", answer.getY());
                    answerObj.put("d", answer.getDegrees());
                    answerObj.put("s", answer.getScale());
                }
                answerJSONArray.put(answerObj);
            }
            dataObj.put("a", answerJSONArray);

            JSONObject infoPlayerObj = new JSONObject();
            infoPlayerObj.put("la", playerInfo.getLizardAge());
            infoPlayerObj.put("at", playerInfo.getAverageDegrees());
            infoPlayerObj.put("uj", playerInfo.getUsedJoker());
            infoPlayerObj.put("rt", playerInfo.getResponseTime());

            dataObj.put("p", infoPlayerObj);

            jsonObject.put("turnData", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Writes the same content as the turnData part of getJSONObjForSave, without playerId; player
     * may be null here, but playerInfo and each non-null answer's zone may not.
     */
    public JSONObject getJSONObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("t", type);

            JSONArray answerJSONArray = new JSONArray();
            JSONObject answerObj;
            for (Answer answer : answers) {
                answerObj = null;
                if (answer != null) {
                    answerObj = new JSONObject();
                    answerObj.put("z", answer.getZone().getId());
                    answerObj.put("x", answer.getX());
                    answerObj.put("y", answer.getY());
                    answerObj.put("d", answer.getDegrees());
                    answerObj.put("s", answer.getScale());
                }
                answerJSONArray.put(answerObj);
            }
            jsonObject.put("a", answerJSONArray);

            JSONObject infoPlayerObj = new JSONObject();
            infoPlayerObj.put("la", playerInfo.getLizardAge());
            infoPlayerObj.put("at", playerInfo.getAverageDegrees());
            infoPlayerObj.put("uj", playerInfo.getUsedJoker());
            infoPlayerObj.put("rt", playerInfo.getResponseTime());
            jsonObject.put("p", infoPlayerObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Strict reader for the saved shape: every key is required, and answers and p are read even
     * for give-up turns. The first missing or mistyped key throws JSONException, which is printed
     * and ends parsing with earlier fields already set.
     */
    public void parseTurnJsonStr(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            player = new Player();
            // Replaces player with a new one holding only the id.
            player.setObjectId(jsonObj.getString("playerId"));

            JSONObject dataObj = jsonObj.getJSONObject("turnData");
            type = dataObj.getInt("t");

            JSONArray answerJsonArray = dataObj.getJSONArray("a");
            JSONObject answerObj;
            for (int i = 0; i < answerJsonArray.length(); ++i) {
                Answer answer = null;
                if (!answerJsonArray.isNull(i)) {
                    answerObj = answerJsonArray.getJSONObject(i);
                    answer = new Answer();
                    // Unlike in parseData, each answer object here must carry z, s, d, y and x.
                    answer.setZone(new Zone(answerObj.getInt("z"), 0));
                    answer.setScale((float) answerObj.getDouble("s"));
                    answer.setDegrees(answerObj.getInt("d"));
                    answer.setY((float) answerObj.getDouble("y"));
                    answer.setX((float) answerObj.getDouble("x"));
                }

                // Appended after any answers already present.
                answers.add(answer);
            }

            // playerInfo is replaced by a new object, not updated in place as parseData does.
            playerInfo = new PlayerInfo();
            JSONObject infoPlayerObj = dataObj.getJSONObject("p");
            playerInfo.setLizardAge(infoPlayerObj.getInt("la"));
            playerInfo.setAverageDegrees(infoPlayerObj.getDouble("at"));
            playerInfo.setUsedJoker(infoPlayerObj.getInt("uj"));
            playerInfo.setResponseTime(infoPlayerObj.getDouble("rt"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strict reader for the bare shape written by getJSONObj; it leaves player untouched and
     * otherwise reads like parseTurnJsonStr.
     */
    public void parseTurnDataJsonStr(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            type = jsonObj.getInt("t");

            JSONArray answerJsonArray = jsonObj.getJSONArray("a");
            JSONObject answerObj;
            for (int i = 0; i < answerJsonArray.length(); ++i) {
                Answer answer = null;
                if (!answerJsonArray.isNull(i)) {
                    answerObj = answerJsonArray.getJSONObject(i);
                    answer = new Answer();
                    answer.setZone(new Zone(answerObj.getInt("z"), 0));
                    answer.setScale((float) answerObj.getDouble("s"));
                    answer.setDegrees(answerObj.getInt("d"));
                    answer.setY((float) answerObj.getDouble("y"));
                    answer.setX((float) answerObj.getDouble("x"));
                }

                answers.add(answer);
            }

            playerInfo = new PlayerInfo();
            JSONObject infoPlayerObj = jsonObj.getJSONObject("p");
            playerInfo.setLizardAge(infoPlayerObj.getInt("la"));
            playerInfo.setAverageDegrees(infoPlayerObj.getDouble("at"));
            playerInfo.setUsedJoker(infoPlayerObj.getInt("uj"));
            playerInfo.setResponseTime(infoPlayerObj.getDouble("rt"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
