package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * What the tests of the statistics, sharing and game-service jobs do as a player, past the home
 * (HomeScreen): tap a button, follow the screen it opens.
 */
final class StatsScreens {

  private StatsScreens() {
  }

  /** The home of a fresh install, its level shown. */
  static MainActivity openHome() {
    try {
      return (MainActivity) HomeScreen.startHome();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Taps the button that says, or is described (for accessibility) by, this string. */
  static void tap(Activity activity, int textRes) {
    ArrayList<View> found = new ArrayList<View>();
    activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textRes),
        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, found.size());
    assertTrue(found.get(0).performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The screen the last tap started, opened as the system would. */
  static <T extends Activity> T follow(Activity from, Class<T> screen) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }
}
