// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK (not the real one): an object of a server class, its fields
 * decoded from the answers of the in-process game server (see {@link Parse}). Only the members the
 * app calls.
 */
public class ParseObject {

  final String className;
  String objectId;
  Date updatedAt;
  final Map<String, Object> values = new HashMap<String, Object>();
  /** Fields put since the last save. */
  final Set<String> dirty = new HashSet<String>();

  ParseObject(String className) {
    this.className = className;
  }

  /** A typed JSON object (or pointer) from the server as a ParseObject, ParseUser for _User. */
  static ParseObject fromJson(JSONObject json) {
    String className = json.optString("className");
    ParseObject object = className.equals("_User") ? new ParseUser() : new ParseObject(className);
    object.merge(json);
    return object;
  }

  /** Takes the fields of a server answer as saved. */
  void merge(JSONObject json) {
    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
      String key = it.next();
      if (key.equals("objectId")) {
        objectId = json.optString(key);
      } else if (key.equals("updatedAt")) {
        updatedAt = Parse.parseDate(json.optString(key));
      } else if (!key.equals("__type") && !key.equals("className") && !key.equals("createdAt")) {
        values.put(key, Parse.decode(json.opt(key)));
      }
    }
  }

  /** This object's fields as JSON (the dirty ones only, or all). */
  JSONObject toJson(boolean dirtyOnly) {
    JSONObject json = new JSONObject();
    try {
      for (Map.Entry<String, Object> entry : values.entrySet()) {
        if (!dirtyOnly || dirty.contains(entry.getKey())) {
          json.put(entry.getKey(), Parse.encode(entry.getValue()));
        }
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return json;
  }

  public String getObjectId() {
    return objectId;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public void put(String key, Object value) {
    values.put(key, value);
    dirty.add(key);
  }

  public boolean containsKey(String key) {
    return values.containsKey(key);
  }

  public boolean has(String key) {
    return containsKey(key);
  }

  public int getInt(String key) {
    Object value = values.get(key);
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  public String getString(String key) {
    Object value = values.get(key);
    return value instanceof String ? (String) value : null;
  }

  public List<?> getList(String key) {
    Object value = values.get(key);
    return value instanceof List ? (List<?>) value : null;
  }

  public ParseObject getParseObject(String key) {
    Object value = values.get(key);
    return value instanceof ParseObject ? (ParseObject) value : null;
  }

  public JSONObject getJSONObject(String key) {
    Object value = values.get(key);
    return value instanceof Map ? (JSONObject) Parse.encode(value) : null;
  }

  public JSONArray getJSONArray(String key) {
    Object value = values.get(key);
    return value instanceof List ? (JSONArray) Parse.encode(value) : null;
  }

  public void saveInBackground() {
    saveInBackground(null);
  }

  /** Saves the fields put since the last save; the callback (if any) gets the outcome. */
  public void saveInBackground(final SaveCallback callback) {
    ParseException error = null;
    try {
      save();
    } catch (ParseException e) {
      error = e;
    }
    final ParseException outcome = error;
    if (callback != null) {
      Parse.post(new Runnable() {
        @Override
        public void run() {
          callback.done(outcome);
        }
      });
    }
  }

  /** Only users and the installation are saved by the app. */
  void save() throws ParseException {
    throw new ParseException(ParseException.OPERATION_FORBIDDEN, "cannot save class " + className);
  }

  @Override
  public String toString() {
    JSONObject json = toJson(false);
    try {
      json.put("className", className).put("objectId", objectId);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return json.toString();
  }
}
