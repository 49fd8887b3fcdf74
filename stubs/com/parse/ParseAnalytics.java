// Stand-in for the Parse Android SDK 1.x (com.parse), not the real one: no Parse host is reached; the calls
// go to the in-process game server of stubs/gameserver.
package com.parse;

import android.content.Intent;

import java.util.Map;

/**
 * Stand-in for the Parse Android SDK (not the real one): counts app opens and named events on the
 * in-process game server (see {@link Parse}).
 */
public class ParseAnalytics {

  public static void trackAppOpened(Intent intent) {
    Parse.server().trackEvent("AppOpened");
  }

  public static void trackEvent(String name, Map<String, String> dimensions) {
    Parse.server().trackEvent(name);
  }
}
