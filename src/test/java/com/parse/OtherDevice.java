package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another player's device in the tests: it signs up and calls the cloud functions of the same
 * in-process game server as the app under test, as that player.
 */
public class OtherDevice {

  private final String sessionToken;

  private OtherDevice(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public static OtherDevice signUp(String username, String password) throws Exception {
    JSONObject user = new JSONObject().put("username", username).put("password", password);
    return new OtherDevice(new JSONObject(Parse.server().signUp(user.toString())).getString("sessionToken"));
  }

  /** Runs a cloud function; answers its "result". */
  public Object call(String function, JSONObject params) throws Exception {
    return new JSONObject(Parse.server().callFunction(sessionToken, function, params.toString())).opt("result");
  }
}
