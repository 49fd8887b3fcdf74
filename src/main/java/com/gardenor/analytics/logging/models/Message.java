/*
 * Holds one logged analytics message as public fields and converts it to a JSONObject with fixed
 * keys. Each list field is serialised as an array built from every Pair's own toJsonObject.
 */
package com.gardenor.analytics.logging.models;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    private static final String TAG = "Message";
    public String type;
    public String category;
    public String action;
    public String label;
    public String screen;
    public List<Pair> dimens;
    public List<Pair> metrics;
    public List<Pair> attributes;

    public JSONObject toJsonObject() {
        JSONObject out = new JSONObject();
        try {
            // putOpt skips null values, so string fields left unset are simply absent from the
            // output.
            out.putOpt("type", type);
            out.putOpt("screen", screen);
            out.putOpt("category", category);
            out.putOpt("action", action);
            out.putOpt("label", label);

            // A list's key is written only when the list is non-null, and a non-null empty list
            // produces an empty array. tmp is replaced before each list, so no array is shared
            // between keys.
            JSONArray tmp = new JSONArray();
            if (dimens != null) {
                for (Pair obj : dimens) {
                    tmp.put(obj.toJsonObject());
                }
                out.putOpt("customDim", tmp);
            }

            tmp = new JSONArray();
            if (metrics != null) {
                for (Pair obj : metrics) {
                    tmp.put(obj.toJsonObject());
                }
                out.putOpt("customMetric", tmp);
            }

            tmp = new JSONArray();
            if (attributes != null) {
                for (Pair obj : attributes) {
                    tmp.put(obj.toJsonObject());
                }
                out.putOpt("attributes", tmp);
            }

        } catch (JSONException e) {
            // On a JSON error the warning is logged and the partly filled object is still
            // returned, so callers never receive null.
            Log.w(TAG, e);
        }
        return out;
    }
}
