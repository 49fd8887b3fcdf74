/*
 * Plays a match between two accounts through the Parse SDK and then opens the leaderboard from the
 * statistics cell. Each SDK call is followed by idle, which runs the main looper and asserts that
 * the shared error field is still null. The callbacks write error, and match as well, so the calls
 * have to run in order. The test waits for the spinner to hide, then checks the two laid-out rows
 * and the cached leaderboard stored in the stats preferences.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolio.degrees.app.model.SettingsManager;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranking of the home: the leaderboard of the game's server, best rating first, the cached
 * copy kept for the statistics screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

  /**
   * Set by each callback and never cleared, so one failure also makes every later idle fail.
   */
  private ParseException error;
  /**
   * Each cloud call overwrites this with its result, so every submitTurn uses the object returned
   * by the call before it.
   */
  private ParseObject match;

  @Test
  public void showsBothPlayersOfAPlayedMatchBestFirst() {
    MainActivity home = StatsScreens.openHome();

    // Two players signed up; bob beat alice in a match; alice plays on this device.
    signUp("bob");
    // Signing up also makes that user the current one, so alice creates the match against bob and
    // plays first.
    signUp("alice");
    HashMap<String, Object> create = new HashMap<String, Object>();
    create.put("playerId", "bob");
    create.put("type", 0);
    create.put("version", 7);
    create.put("localeId", SettingsManager.getIdLocalizationSelected());
    call("createMatch", create);
    submitTurn(120);
    logIn("bob");
    submitTurn(300);
    // alice is logged in again so that the device's player is alice when the screen opens.
    logIn("alice");

    StatsScreens.tap(home, R.string.stats_cell_lbl_multiplayer_points);
    LeaderboardActivity leaderboard = StatsScreens.follow(home, LeaderboardActivity.class);
    // Waits in real time for up to 30 seconds, since the leaderboard loads in the background.
    HomeScreen.waitUntil(() -> leaderboard.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);

    assertEquals("World", ((TextView) leaderboard.findViewById(R.id.tv_title)).getText().toString());
    ListView list = leaderboard.findViewById(R.id.lv_leaderboard);
    // Lays out the rows so that assertRow can read the children on screen.
    shadowOf(Looper.getMainLooper()).idle();
    // Header and footer rows are left out, so only the two players are counted.
    assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    // bob scored 300 against alice's 120, so he is ranked first; names are shown capitalized.
    assertRow(list, 0, "#1", "Bob", "1516");
    assertRow(list, 1, "#2", "Alice", "1484");
    assertEquals(View.GONE, leaderboard.findViewById(R.id.msg_error_tv).getVisibility());
    // The cache is keyed by the leaderboard reference id and keeps the raw username.
    assertTrue(NFDApp.prefsStats.getString("pref_cache_leaderboard_" + SettingsManager.getReferenceIdLeaderboard(), "").contains("alice"));
  }

  /** The row as laid out on screen, within the list. */
  private static void assertRow(ListView list, int rank, String position, String name, String rating) {
    // getChildAt counts only the rows laid out on screen, and the header rows come first.
    View row = list.getChildAt(rank + list.getHeaderViewsCount());
    // The row must start below the list's top edge and end inside its height, so it is fully
    // visible.
    assertTrue(row.getTop() > 0 && row.getBottom() <= list.getHeight());
    assertEquals(position, ((TextView) row.findViewById(R.id.position_tv)).getText().toString());
    assertEquals(name, ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
    assertEquals(rating, ((TextView) row.findViewById(R.id.rating_tv)).getText().toString());
  }

  private void submitTurn(int score) {
    HashMap<String, Object> submit = new HashMap<String, Object>();
    submit.put("matchId", match.getObjectId());
    // For a score of 120 the turn is {"t":120}.
    submit.put("turn", "{\"t\":" + score + "}");
    submit.put("score", score);
    submit.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
    call("submitMatch", submit);
  }

  private void call(String function, HashMap<String, Object> params) {
    ParseCloud.callFunctionInBackground(function, params, new FunctionCallback<ParseObject>() {
      @Override
      public void done(ParseObject object, ParseException e) {
        match = object;
        error = e;
      }
    });
    // The callback has run once idle returns, so match and error hold its result.
    idle();
  }

  private void signUp(String name) {
    ParseUser user = new ParseUser();
    user.setUsername(name);
    // The password comes from the name, so logIn can build it again: bob uses secret-bob.
    user.setPassword("secret-" + name);
    user.signUpInBackground(new SignUpCallback() {
      @Override
      public void done(ParseException e) {
        error = e;
      }
    });
    idle();
  }

  private void logIn(String name) {
    ParseUser.logInInBackground(name, "secret-" + name, new LogInCallback() {
      @Override
      public void done(ParseUser user, ParseException e) {
        error = e;
      }
    });
    idle();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(error);
  }
}
