/*
 * Queues game logs as a JSON array in the default preferences and, on a random sample, posts the
 * whole queue to a stats endpoint and clears it. addLogGame reads, appends to and rewrites the
 * stored array. sendLogGame reads the same key, posts it with the localization, data version, app
 * version and pin settings, then removes the key. The send percentage also lives in preferences
 * and defaults to 100, so every call sends until another value is saved.
 */
package com.lorrolio.degrees.app.model;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.model.app.LogGame;
import com.lorrolio.degrees.app.utils.Utils;
import com.lorrolio.degrees.app.web.RequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class LogManager {

    public static final String LOG_GAMES_PERCENTAGE_PREF = "log_games_percentage_pref";
    public static final String LOG_GAMES_JSON_ARRAY_PREF = "log_games_json_array_pref";

    private static final boolean IS_BETA = false;

    public static void savePercentageLogGame(int percentage) {
        NFDApp.editorDefault.putInt(LOG_GAMES_PERCENTAGE_PREF, percentage).commit();
    }

    public static int getPercentageLogGame() {
        return NFDApp.prefsDefault.getInt(LOG_GAMES_PERCENTAGE_PREF, 100);
    }

    /**
     * Returns null when the key is missing or its text does not parse as a JSON array, so callers
     * must check for null, as addLogGame and sendLogGame do.
     */
    public static JSONArray getLogGameJSONArray() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(NFDApp.prefsDefault.getString(LOG_GAMES_JSON_ARRAY_PREF,""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static void saveLogGameJSONArray(JSONArray logGameJSONArray) {
        NFDApp.editorDefault.putString(LOG_GAMES_JSON_ARRAY_PREF, logGameJSONArray.toString()).commit();
    }

    public static void removeLogGameJSONArray() {
        NFDApp.editorDefault.remove(LOG_GAMES_JSON_ARRAY_PREF).commit();
    }

    /**
     * Each call does a full read, append and rewrite of the stored string, so the queue keeps
     * growing until sendLogGame clears it.
     */
    public static void addLogGame(LogGame logGame) {
        JSONArray logGamesJsonArray = getLogGameJSONArray();
        if (logGamesJsonArray == null) {
            logGamesJsonArray = new JSONArray();
        }
        logGamesJsonArray.put(logGame.getJsonObj());
        saveLogGameJSONArray(logGamesJsonArray);
    }

    public static void sendLogGame() {
        // nextInt(100) draws 0 to 99 inclusive. A percentage of 100 therefore always sends, and 0
        // never sends.
        int random = new Random().nextInt(100);
        if (random < getPercentageLogGame()) {
            JSONArray logGamesJSONArray = getLogGameJSONArray();
            // An empty or unreadable queue sends nothing and leaves the preference untouched.
            if (logGamesJSONArray != null && logGamesJSONArray.length() > 0) {
                String versionName = Utils.getVersionNameApp();

                Map<String, String> params = new HashMap<String, String>();
                params.put("dt", logGamesJSONArray.toString());
                params.put("lg", String.valueOf(SettingsManager.getIdLocalizationSelected()));
                params.put("p", "a");
                params.put("vd", String.valueOf(SettingsManager.getVersionDataInDB()));
                // The app version parameter is added only when the version name is non-empty.
                if (versionName.length() > 0) params.put("va", versionName);
                params.put("L", String.valueOf(PinsManager.getDefaultPins()));
                params.put("M", String.valueOf(PinsManager.getDefaultTimeRestoreAllPins()));

                RequestManager.postRequest("http://log.games-stats.example/games.php", params, null);

                // The queue is removed as soon as postRequest returns, and this method does not
                // look at any outcome of the request; games added afterwards start a new array.
                removeLogGameJSONArray();
            }
        }
    }
}
