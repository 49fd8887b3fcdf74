// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import gameserver.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK (not the real one): an account of the in-process game server
 * (see {@link Parse}). The signed-in user, with its session token, is kept in SharedPreferences so
 * it survives app restarts until logOut.
 */
public class ParseUser extends ParseObject {

  private static final String CURRENT_USER = "currentUser";

  private static ParseUser currentUser;
  private static boolean currentUserLoaded;

  private String sessionToken;
  private String password;
  private boolean isNew;

  public ParseUser() {
    super("_User");
  }

  public static synchronized ParseUser getCurrentUser() {
    if (!currentUserLoaded) {
      currentUserLoaded = true;
      String stored = Parse.prefs().getString(CURRENT_USER, null);
      if (stored != null) {
        try {
          JSONObject json = new JSONObject(stored);
          currentUser = (ParseUser) ParseObject.fromJson(json);
          currentUser.values.remove("sessionToken");
          currentUser.sessionToken = json.optString("sessionToken");
        } catch (JSONException e) {
          currentUser = null;
        }
      }
    }
    return currentUser;
  }

  public static void logOut() {
    ParseUser user = getCurrentUser();
    if (user != null) Parse.server().logOut(user.sessionToken);
    setCurrentUser(null);
  }

  public static void logInInBackground(String username, String password,
      final LogInCallback callback) {
    ParseUser user = null;
    ParseException error = null;
    try {
      user = fromSession(Parse.server().logIn(username, password));
      setCurrentUser(user);
    } catch (ServerException e) {
      error = Parse.error(e);
    }
    final ParseUser loggedIn = user;
    final ParseException outcome = error;
    Parse.post(new Runnable() {
      @Override
      public void run() {
        callback.done(loggedIn, outcome);
      }
    });
  }

  /** Creates the account on the server; on success it becomes the current user. */
  public void signUpInBackground(final SignUpCallback callback) {
    ParseException error = null;
    try {
      JSONObject fields = toJson(false);
      fields.put("password", password);
      ParseUser created = fromSession(Parse.server().signUp(fields.toString()));
      objectId = created.objectId;
      updatedAt = created.updatedAt;
      sessionToken = created.sessionToken;
      password = null;
      dirty.clear();
      isNew = true;
      setCurrentUser(this);
    } catch (ServerException e) {
      error = Parse.error(e);
    } catch (JSONException e) {
      error = new ParseException(ParseException.OTHER_CAUSE, e.getMessage());
    }
    final ParseException outcome = error;
    Parse.post(new Runnable() {
      @Override
      public void run() {
        callback.done(outcome);
      }
    });
  }

  @Override
  void save() throws ParseException {
    try {
      JSONObject changes = toJson(true);
      if (password != null) changes.put("password", password);
      JSONObject answer = new JSONObject(
          Parse.server().saveUser(sessionToken, objectId, changes.toString()));
      updatedAt = Parse.parseDate(answer.optString("updatedAt"));
      password = null;
      dirty.clear();
      if (this == getCurrentUser()) setCurrentUser(this);
    } catch (ServerException e) {
      throw Parse.error(e);
    } catch (JSONException e) {
      throw new ParseException(ParseException.OTHER_CAUSE, e.getMessage());
    }
  }

  public String getUsername() {
    return getString("username");
  }

  public void setUsername(String username) {
    put("username", username);
  }

  public String getEmail() {
    return getString("email");
  }

  public void setEmail(String email) {
    put("email", email);
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /** True for a user this device has just signed up. */
  public boolean isNew() {
    return isNew;
  }

  private static ParseUser fromSession(String json) throws ServerException {
    try {
      JSONObject answer = new JSONObject(json);
      ParseUser user = (ParseUser) ParseObject.fromJson(answer);
      user.values.remove("sessionToken");
      user.sessionToken = answer.optString("sessionToken");
      return user;
    } catch (JSONException e) {
      throw new ServerException(ParseException.OTHER_CAUSE, e.getMessage());
    }
  }

  /** Keeps the user (saved fields and session token) as the signed-in one, or forgets it. */
  private static synchronized void setCurrentUser(ParseUser user) {
    currentUser = user;
    currentUserLoaded = true;
    if (user == null) {
      Parse.prefs().edit().remove(CURRENT_USER).commit();
    } else {
      JSONObject json = user.toJson(false);
      try {
        json.put("__type", "Object").put("className", "_User").put("objectId", user.objectId)
            .put("sessionToken", user.sessionToken);
        if (user.updatedAt != null) json.put("updatedAt", Parse.formatDate(user.updatedAt));
      } catch (JSONException e) {
        throw new IllegalArgumentException(e);
      }
      Parse.prefs().edit().putString(CURRENT_USER, json.toString()).commit();
    }
  }

  static synchronized void forgetCurrentUser() {
    currentUser = null;
    currentUserLoaded = false;
  }

  String sessionToken() {
    return sessionToken;
  }
}
