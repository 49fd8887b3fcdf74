/*
 * Holds the highest level reached per localization, keyed by an int, and converts it to and from a
 * versioned JSON text. The no-argument constructor reads the text stored under KEY_SAVE in the
 * game state preferences, and save writes toString back there. toBytes and the byte[] constructor
 * carry the same text as bytes. unionWith merges two saves by keeping the larger level for each
 * localization.
 */
package com.lorrolio.degrees.app.model;

import android.util.SparseIntArray;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSaveManager {
        public static final String KEY_SAVE = "appstate_saved";
        private static final String SERIAL_VERSION = "1.0";
        /**
         * Maps localization to level; setLocLevel never stores 0 or less, while loadFromJson
         * copies values as read.
         */
        SparseIntArray mLocLevel = new SparseIntArray();

        public CloudSaveManager() {
            // A missing entry yields "", which loadFromJson treats as the zero state.
            loadFromJson(NFDApp.prefsGameState.getString(KEY_SAVE, ""));
        }

        /**
         * Null skips loading and leaves the empty map; clone relies on this.
         */
        public CloudSaveManager(String json) {
            if (json != null) {
                loadFromJson(json);
            }
        }

        public CloudSaveManager(byte[] data) {
            if (data != null) {
                // Decodes with the platform default charset, the same one toBytes encodes with.
                loadFromJson(new String(data));
            }
        }

        /**
         * Loads the save data from JSON. If unexpected things are found in the JSON, this method throws
         * a RuntimeException.
         */
        public void loadFromJson(String json) {
            // Cleared first, so blank input ends in the zero state; entries read before a later
            // error stay in place when the exception propagates.
            zero();
            if (json == null || json.trim().equals("")) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(json);
                String format = obj.getString("version");
                // Any other version is rejected with a RuntimeException rather than a
                // JSONException.
                if (!format.equals(SERIAL_VERSION)) {
                    throw new RuntimeException("Unexpected loot format " + format);
                }

                JSONObject localizations = obj.getJSONObject("localizations");

                Iterator<String> iter = localizations.keys();
                while (iter.hasNext()) {
                    // Keys are localization numbers as decimal text; a non-numeric key raises
                    // NumberFormatException, which is wrapped below.
                    int loc = Integer.parseInt(String.valueOf(iter.next()));
                    mLocLevel.put(loc, localizations.getInt(String.valueOf(loc)));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                throw new RuntimeException("Save data has a syntax error: " + json, ex);
            }
            catch (NumberFormatException ex) {
                ex.printStackTrace();
                throw new RuntimeException("Save data has an invalid number in it: " + json, ex);
            }
        }

        public byte[] toBytes() {
            return toString().getBytes();
        }

        /**
         * Serializes this save data to a JSON string.
         */
        @Override
        public String toString() {
            try {
                JSONObject localizations = new JSONObject();

                // For localization 3 at level 7 the result is
                // {"version":"1.0","localizations":{"3":7}}.
                for (int i = 0; i < mLocLevel.size(); ++i) {
                    localizations.put(String.valueOf(mLocLevel.keyAt(i)), mLocLevel.get(mLocLevel.keyAt(i)));
                }

                JSONObject obj = new JSONObject();
                obj.put("version", SERIAL_VERSION);
                obj.put("localizations", localizations);

                return obj.toString();
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                throw new RuntimeException("Error converting save data to JSON.", ex);
            }
        }

        /**
         * Returns the union between this object and another save object, keeping the highest level
         * for each localization.
         */
        public CloudSaveManager unionWith(CloudSaveManager other) {
            // Works on a copy, so neither this object nor other changes. Example: {1:5, 2:8}
            // merged with {2:6, 3:4} gives {1:5, 2:8, 3:4}.
            CloudSaveManager result = this.clone();
            for (int i = 0; i < other.mLocLevel.size(); ++i) {
                MyLog.d("ParentActivity", "mLocLevel.keyAt(i) : " + other.mLocLevel.keyAt(i));
                int existingLevel = result.getLevel(other.mLocLevel.keyAt(i));
                int newLevel = other.getLevel(other.mLocLevel.keyAt(i));
                MyLog.d("ParentActivity", "unionWith newLevel : " + newLevel + " - existingLevel : " + existingLevel);
                // Only a strictly higher level replaces the one already in the result.
                if (newLevel > existingLevel) {
                    MyLog.d("ParentActivity", "passe");
                    result.setLocLevel(other.mLocLevel.keyAt(i), newLevel);
                }
            }

            return result;
        }

        @Override
        public CloudSaveManager clone() {
            // Copies entries one by one into a fresh map, so the clone shares no state with this
            // object.
            CloudSaveManager result = new CloudSaveManager((String) null);
            for (int i = 0; i < mLocLevel.size(); ++i) {
                result.setLocLevel(mLocLevel.keyAt(i), mLocLevel.get(mLocLevel.keyAt(i)));
            }
            return result;
        }

        /**
         * Changes this object to the zero state (no levels completed for no loc).
         */
        public void zero() {
            mLocLevel.clear();
        }

        /**
         * Returns whether this object is in the zero (no levels completed for no loc) state.
         */
        public boolean isZero() {
            return mLocLevel.size() == 0;
        }

        /**
         * Updates the saved cloudsave data in the shared prefs.
         */
        public void save() {
            // commit writes synchronously.
            NFDApp.editorGameState.putString(KEY_SAVE, this.toString());
            NFDApp.editorGameState.commit();
        }

        public int getLevel(int localization) {
            // SparseIntArray.get returns 0 for a missing key, so an unknown localization reads as
            // level 0.
            Integer level = mLocLevel.get(localization);
            return level == null ? 0 : level.intValue();
        }

        public void setLocLevel(int localization, int level) {
            // Negative levels become 0, and level 0 removes the entry, so isZero and toString
            // leave it out.
            if (level < 0) {
                level = 0;
            }
            if (level == 0) {
                mLocLevel.delete(localization);
            } else {
                mLocLevel.put(localization, level);
            }
        }

        /**
         * Returns the live map; changes made to it change this object.
         */
        public SparseIntArray getLocLevel() {
            return mLocLevel;
        }
}
