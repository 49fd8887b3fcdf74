// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import gameserver.ServerException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK (not the real one): fetches one object by id from the
 * in-process game server (see {@link Parse}); included keys come whole, others as pointers.
 */
public class ParseQuery<T extends ParseObject> {

  private final String className;
  private final List<String> include = new ArrayList<String>();

  private ParseQuery(String className) {
    this.className = className;
  }

  public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
    return new ParseQuery<T>(className);
  }

  public ParseQuery<T> include(String key) {
    include.add(key);
    return this;
  }

  @SuppressWarnings("unchecked")
  public void getInBackground(String objectId, final GetCallback<T> callback) {
    T object = null;
    ParseException error = null;
    ParseUser user = ParseUser.getCurrentUser();
    try {
      String json = Parse.server().getObject(user == null ? null : user.sessionToken(), className,
          objectId, include);
      object = (T) ParseObject.fromJson(new JSONObject(json));
    } catch (ServerException e) {
      error = Parse.error(e);
    } catch (JSONException e) {
      error = new ParseException(ParseException.OTHER_CAUSE, e.getMessage());
    }
    final T found = object;
    final ParseException outcome = error;
    Parse.post(new Runnable() {
      @Override
      public void run() {
        callback.done(found, outcome);
      }
    });
  }
}
