// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import gameserver.ServerException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Parse Android SDK (not the real one): this device's installation record on the
 * in-process game server (see {@link Parse}). Its id is kept in SharedPreferences; saves send the
 * fields put since the last save.
 */
public class ParseInstallation extends ParseObject {

  private static final String INSTALLATION_ID = "installationId";

  private static ParseInstallation current;

  private final String installationId;

  private ParseInstallation(String installationId) {
    super("_Installation");
    this.installationId = installationId;
  }

  public static synchronized ParseInstallation getCurrentInstallation() {
    if (current == null) {
      String id = Parse.prefs().getString(INSTALLATION_ID, null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        Parse.prefs().edit().putString(INSTALLATION_ID, id).commit();
      }
      current = new ParseInstallation(id);
    }
    return current;
  }

  @Override
  void save() throws ParseException {
    try {
      JSONObject answer = new JSONObject(
          Parse.server().saveInstallation(installationId, toJson(true).toString()));
      objectId = answer.optString("objectId");
      updatedAt = Parse.parseDate(answer.optString("updatedAt"));
      dirty.clear();
    } catch (ServerException e) {
      throw Parse.error(e);
    } catch (JSONException e) {
      throw new ParseException(ParseException.OTHER_CAUSE, e.getMessage());
    }
  }

  static synchronized void forgetCurrentInstallation() {
    current = null;
  }
}
