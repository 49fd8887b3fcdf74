package com.lorrolio.degrees.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lorrolio.degrees.app.customview.ButtonSoloHome;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.ui.MenuItem;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests read on the home screen, and how they wait for it. */
final class HomeScreen {

  private HomeScreen() {
  }

  /**
   * Each test has its own application and files, while NFDApp keeps its preferences in static
   * fields: they are taken again from this test's application.
   */
  static void freshPreferences() throws IllegalAccessException {
    for (Field field : NFDApp.class.getFields()) {
      if (Modifier.isStatic(field.getModifiers())
          && (field.getType() == SharedPreferences.class || field.getType() == SharedPreferences.Editor.class)) {
        field.set(null, null);
      }
    }
    NFDApp.getInstance();
  }

  /** Starts the home as the launcher does and waits for its level. */
  static Activity startHome() throws Exception {
    freshPreferences();
    allowSounds();
    Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    waitForLevel(home);
    return home;
  }

  /**
   * Robolectric's media player plays only sources it is told about: every sound of the game is
   * given a length of one hour. A long track keeps the looping music cheap: each loop of a looping
   * track doubles Robolectric's pending media events.
   */
  static void allowSounds() {
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
  }

  /** Runs the main thread until the solo button shows a level (the data import runs apart). */
  static void waitForLevel(Activity home) throws InterruptedException {
    waitForLevel(home, null);
  }

  /** Runs the main thread until the solo button shows this level (any level when null). */
  static void waitForLevel(Activity home, String level) throws InterruptedException {
    for (int i = 0; i < 400 && (level == null ? levelText(home).length() == 0 : !level.equals(levelText(home))); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Stores a solo progression (0-based level) as the game does when a level is done. */
  static void saveLevel(Activity home, int localization, int level) {
    ContentValues values = new ContentValues(3);
    values.put("gameSave", "");
    values.put("idLocalization", localization);
    values.put("level", level);
    home.getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveInsertOrUpdate"),
        values, "idLocalization = ?", new String[] {String.valueOf(localization)});
  }

  /** The level badge of the solo button. */
  static String levelText(Activity home) {
    ViewGroup solo = (ButtonSoloHome) home.findViewById(R.id.buttonSoloHome);
    return ((TextView) solo.getChildAt(2)).getText().toString();
  }

  /** The titles of the drawer entries, in order. */
  static List<String> menuTitles(Activity home) {
    ListView menu = (ListView) home.findViewById(R.id.left_drawer);
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      if (menu.getAdapter().getItem(i) instanceof MenuItem) {
        titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle());
      }
    }
    return titles;
  }

  /** Clicks the drawer entry whose text is given. */
  static void clickMenu(Activity home, String title) {
    ListView menu = (ListView) home.findViewById(R.id.left_drawer);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      Object item = menu.getAdapter().getItem(i);
      if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle())) {
        View row = menu.getAdapter().getView(i, null, menu);
        menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError("no drawer entry " + title);
  }

  /** Lets time pass on the main thread (and the workers run) until the condition holds. */
  static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
