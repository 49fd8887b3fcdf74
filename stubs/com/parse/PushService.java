// Stand-in for the Parse Android SDK's push service (com.parse), not the real one: no push arrives from
// outside.
package com.parse;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Parse Android SDK's push service (not the real one). It keeps the activity a
 * push notification opens; the in-process game server sends no pushes to this device, since the
 * players it would notify are never the one signed in here.
 */
public class PushService {

  private static Class<? extends Activity> defaultActivity;
  private static int defaultIcon;

  public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls,
      int icon) {
    defaultActivity = cls;
    defaultIcon = icon;
  }
}
