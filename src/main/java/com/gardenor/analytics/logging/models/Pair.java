package com.gardenor.analytics.logging.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged index (or key) and its value.
 */
public class Pair {
    private static final String TAG = "Pair";
    private final String index;
    private final String value;

    public Pair(String index, String value) {
        this.index = index;
        this.value = value;
    }

    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        try {
            // putOpt skips a null value, so an unset dimension has only its index.
            out.putOpt("index", index);
            out.putOpt("value", value);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return out;
    }
}
