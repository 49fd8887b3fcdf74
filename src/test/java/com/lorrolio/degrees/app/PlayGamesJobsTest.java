/*
 * Runs two sign-in flows between the home screen and the game service under Robolectric. The first
 * saves progress and reaches the solo end screen, where an achievement is unlocked while the
 * player is signed out. It then signs in through the trophy's dialog and reads back, through
 * achievementsOfTheService, what the service received. The second puts a higher level in the
 * service's cloud state before the home opens, signs in, and checks that the shown level, the
 * provider's progression and the cloud save agree. The main looper is idled after each action so
 * that posted work runs before the assertions.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import android.support.v4.app.DialogFragment;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.AchievementsActivity;
import com.google.android.gms.games.achievement.Achievement;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.model.CloudSaveManager;
import com.lorrolio.degrees.app.model.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game service: achievements won while signed out reach it at sign-in; the progression saved
 * in its cloud joins the one on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesJobsTest {

  @Test
  public void achievementsWonSignedOutArePostedAtSignIn() {
    // A fresh install; the level offered starts at 1 until a progression is saved.
    MainActivity home = StatsScreens.openHome();
    String thumbsUp = home.getString(R.string.achievement_thumbs_up);

    // Eleven levels done: the home offers level 12.
    HomeScreen.saveLevel(home, 1, 11);
    // Saving alone does not refresh the screen, so the query reloads it. The wait polls until the
    // text reads 12, one past the 11 levels saved.
    home.startLevelQuery();
    HomeScreen.waitUntil(() -> HomeScreen.levelText(home).equals("12"));

    // The solo game reports the end of its levels; the end screen offers the game's page.
    home.findViewById(R.id.buttonSoloHome).performClick();
    // The click only records the start of the solo game. The test answers that same intent itself
    // with result code 3 and no data, instead of playing the levels.
    Intent game = shadowOf(home).getNextStartedActivity();
    shadowOf(home).receiveResult(game, 3, null);
    // Idling runs the work posted after the result, which starts the end screen that follow reads.
    shadowOf(Looper.getMainLooper()).idle();
    EndGameSoloActivity end = StatsScreens.follow(home, EndGameSoloActivity.class);
    StatsScreens.tap(end, R.string.like_94degrees);
    // Unlocked and flagged unposted locally, while the service still lists nothing for this
    // player.
    assertTrue(AchievementsManager.achievementIsUnlocked(thumbsUp));
    assertFalse(AchievementsManager.achievementIsPosted(thumbsUp));
    assertTrue(achievementsOfTheService(home).isEmpty());
    end.finish();

    // The trophy asks to sign in, then shows the achievements.
    StatsScreens.tap(home, R.string.stats_rank_title);
    ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("google_plus_connection_dialog"))
        .getView().findViewById(R.id.bt_positive).performClick();
    // Idling lets sign-in complete, and with it the posting of what was unlocked while signed out.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(home.isSignedIn());
    assertEquals(AchievementsActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertTrue(AchievementsManager.achievementIsPosted(thumbsUp));
    // Keyed by id, so the lookups below go by string resource. The count of 4 is thumbs up plus
    // the three level achievements.
    HashMap<String, Achievement> posted = new HashMap<String, Achievement>();
    for (Achievement achievement : achievementsOfTheService(home)) {
      posted.put(achievement.getAchievementId(), achievement);
    }
    assertEquals(4, posted.size());
    assertEquals(Achievement.TYPE_STANDARD, posted.get(thumbsUp).getType());
    // Each level achievement carries 12 steps, the level the home offered, not the 11 levels saved
    // as done.
    for (int levelAchievement : new int[] {R.string.achievement_knowledgeable, R.string.achievement_intellectual,
        R.string.achievement_genious}) {
      assertEquals(12, posted.get(home.getString(levelAchievement)).getCurrentSteps());
    }
  }

  /**
   * Cloud slot 0 is written before the home opens, so the device shows level 1 while the cloud
   * holds 12 for localization 1.
   */
  @Test
  public void signingInTakesTheHigherLevelSavedInTheCloud() {
    // Another device saved level 12 of the first localization.
    new AppStateClient(RuntimeEnvironment.getApplication()).updateState(0,
        new CloudSaveManager("{\"version\":\"1.0\",\"localizations\":{\"1\":12}}").toBytes());
    MainActivity home = StatsScreens.openHome();
    // The selected localization 1 matches the key "1" in the cloud JSON, so the cloud entry
    // applies to it.
    assertEquals(1, SettingsManager.getIdLocalizationSelected());
    assertEquals("1", HomeScreen.levelText(home));

    StatsScreens.tap(home, R.string.home_menu_lbl_signin_game_service);
    // 13 is one past the 12 taken from the cloud.
    HomeScreen.waitUntil(() -> HomeScreen.levelText(home).equals("13"));

    // Reads the saved progression back through the provider's levelProgressionSaveGet path. The
    // first row's level column must now be 12.
    Cursor progression = home.getContentResolver().query(
        Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveGet"), null, null, null, null);
    assertTrue(progression.moveToFirst());
    assertEquals(12, progression.getInt(progression.getColumnIndexOrThrow("level")));
    progression.close();
    // The cloud save still reports 12 for localization 1 after the merge.
    assertEquals(12, new CloudSaveManager().getLevel(1));
  }

  /**
   * Asks the games client for the achievements and collects them in the callback. The callback
   * only runs when the main looper is idled, so the list stays empty if this returned before
   * idling.
   */
  private static ArrayList<Achievement> achievementsOfTheService(MainActivity home) {
    final ArrayList<Achievement> achievements = new ArrayList<Achievement>();
    home.getGamesClient().loadAchievements((status, buffer) -> {
      for (Achievement achievement : buffer) {
        achievements.add(achievement);
      }
    }, true);
    shadowOf(Looper.getMainLooper()).idle();
    return achievements;
  }
}
