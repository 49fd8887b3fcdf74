// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import gameserver.ServerException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK (not the real one): runs a cloud function on the in-process
 * stand-in of the game's server (see {@link Parse}) as the signed-in user. The result is decoded as
 * Parse decodes it (ParseObject, ArrayList, HashMap, Integer, Boolean ...); a cloud error arrives as
 * a ParseException with code 141 and the server's JSON as message.
 */
public class ParseCloud {

  @SuppressWarnings("unchecked")
  public static <T> void callFunctionInBackground(String name, Map<String, ?> params,
      final FunctionCallback<T> callback) {
    T result = null;
    ParseException error = null;
    ParseUser user = ParseUser.getCurrentUser();
    try {
      String answer = Parse.server().callFunction(user == null ? null : user.sessionToken(), name,
          Parse.encode(params).toString());
      result = (T) Parse.decode(new JSONObject(answer).opt("result"));
    } catch (ServerException e) {
      error = Parse.error(e);
    } catch (JSONException e) {
      error = new ParseException(ParseException.OTHER_CAUSE, e.getMessage());
    }
    final T outcome = result;
    final ParseException failure = error;
    Parse.post(new Runnable() {
      @Override
      public void run() {
        callback.done(outcome, failure);
      }
    });
  }
}
