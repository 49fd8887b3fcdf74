// Stand-in for Parse's Facebook utilities, v3 API (com.parse), not the real one: there is no Facebook
// here, so a log-in through it fails.
package com.parse;

import android.app.Activity;

/**
 * Stand-in for Parse's Facebook utilities, v3 API (not the real one). There is no Facebook here,
 * so a log-in through Facebook fails: the callback gets no user and an error, as the real one does
 * when the Facebook session cannot open.
 */
public class ParseFacebookUtils {

  private static String facebookAppId;

  public static void initialize(String appId) {
    facebookAppId = appId;
  }

  public static void logIn(Activity activity, final LogInCallback callback) {
    final ParseException error = new ParseException(ParseException.OTHER_CAUSE,
        facebookAppId == null ? "ParseFacebookUtils is not initialized"
            : "Facebook log-in is not available on this device");
    Parse.post(new Runnable() {
      @Override
      public void run() {
        callback.done(null, error);
      }
    });
  }
}
