// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import gameserver.GameServer;
import gameserver.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK (not the real one): the entry point. Instead of a Parse host
 * it talks to the in-process stand-in of the game's server ({@link GameServer}), whose state lives
 * in the app's files dir; the signed-in user and the installation id live in SharedPreferences, so
 * both survive app restarts. Answers are handed to the callbacks on the main thread. Also holds the
 * JSON encoding (Parse REST form) shared by the other classes of this package.
 */
public class Parse {

  static final String PREFS = "com.parse";

  private static Context context;
  private static GameServer server;

  public static void initialize(Context ctx, String applicationId, String clientKey) {
    context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    server = new GameServer(new java.io.File(context.getFilesDir(), "game-server.json"),
        () -> readAsset("data/datas.json"));
    ParseUser.forgetCurrentUser();
    ParseInstallation.forgetCurrentInstallation();
  }

  static GameServer server() {
    if (server == null) {
      throw new IllegalStateException("You must call Parse.initialize(context, appId, clientKey) first.");
    }
    return server;
  }

  static SharedPreferences prefs() {
    server();
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /** Runs a callback on the main thread, after the caller's current work. */
  static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  static ParseException error(ServerException e) {
    return new ParseException(e.getCode(), e.getMessage());
  }

  private static String readAsset(String path) {
    try (InputStream in = context.getAssets().open(path)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // JSON encoding
  // ---------------------------------------------------------------------------------------------

  /** A Java value as JSON: objects become pointers, dates and geo points typed objects. */
  static Object encode(Object value) {
    try {
      if (value == null) return JSONObject.NULL;
      if (value instanceof ParseObject) {
        ParseObject object = (ParseObject) value;
        return new JSONObject().put("__type", "Pointer").put("className", object.className)
            .put("objectId", object.getObjectId());
      }
      if (value instanceof ParseGeoPoint) {
        ParseGeoPoint point = (ParseGeoPoint) value;
        return new JSONObject().put("__type", "GeoPoint").put("latitude", point.latitude)
            .put("longitude", point.longitude);
      }
      if (value instanceof Date) {
        return new JSONObject().put("__type", "Date").put("iso", formatDate((Date) value));
      }
      if (value instanceof Map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          json.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
        }
        return json;
      }
      if (value instanceof Collection) {
        JSONArray json = new JSONArray();
        for (Object item : (Collection<?>) value) json.put(encode(item));
        return json;
      }
      return value;
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * JSON as Java values: typed objects become ParseObjects (ParseUser for _User), Dates and
   * ParseGeoPoints, other objects HashMaps, arrays ArrayLists; a JSON null stays JSONObject.NULL.
   */
  static Object decode(Object json) {
    if (json instanceof JSONObject) {
      JSONObject object = (JSONObject) json;
      String type = object.optString("__type", "");
      if (type.equals("Object") || type.equals("Pointer")) return ParseObject.fromJson(object);
      if (type.equals("Date")) return parseDate(object.optString("iso"));
      if (type.equals("GeoPoint")) {
        return new ParseGeoPoint(object.optDouble("latitude"), object.optDouble("longitude"));
      }
      HashMap<String, Object> map = new HashMap<String, Object>();
      for (Iterator<String> it = object.keys(); it.hasNext(); ) {
        String key = it.next();
        map.put(key, decode(object.opt(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      JSONArray array = (JSONArray) json;
      ArrayList<Object> list = new ArrayList<Object>();
      for (int i = 0; i < array.length(); i++) list.add(decode(array.opt(i)));
      return list;
    }
    return json;
  }

  static String formatDate(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  static Date parseDate(String iso) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return iso == null ? null : format.parse(iso, new ParsePosition(0));
  }
}
