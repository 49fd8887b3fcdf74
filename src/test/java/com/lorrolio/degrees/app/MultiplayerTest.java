/*
 * Plays the app's two-player flows end to end under Robolectric. Each test launches MainActivity
 * and connects through the connection dialog and LogInSignUpActivity. It then moves from screen to
 * screen by reading the intent the current screen started and building that activity itself. The
 * screens map holds the controller of each live screen, and left marks the ones that are paused
 * and stopped. With these, next, leave, returnTo and backWithResult take every screen through its
 * lifecycle in the order a device would. Main-looper work advances through idle and idleFor, while
 * work on other threads is polled with HomeScreen.waitUntil and, after each test, until no app
 * frame runs off the test thread.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolio.degrees.app.database.DBHelper;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.receiver.ParseDataPush;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.parse.OtherDevice;
import com.parse.ParseUser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The multiplayer jobs as a player does them, from the home screen's two-player button, against
 * the Parse stand-in and its in-process game server. A second player on another device is played
 * by {@link OtherDevice}, or by logging out and in on this one.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

  /**
   * Controller of each screen still alive, keyed by its activity. next adds entries and every
   * destroying step removes them, so the controller that must pause, stop or restart a screen can
   * always be found from the activity.
   */
  private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
  /**
   * Screens that are paused and stopped but not destroyed. openConnection checks it so the
   * launcher is resumed before its button is clicked.
   */
  private final Set<Activity> left = new HashSet<>();
  /**
   * The MainActivity built by launchApp; logOut returns to it once the home screen is destroyed.
   */
  private MainActivity launcher;

  @Before
  public void freshApp() throws IllegalAccessException {
    // Runs before the music switch below, so the switch is flipped from the state the reset leaves
    // rather than from the last test's choice.
    HomeScreen.freshPreferences();
    // Croutons queue up in one static manager, whose messages the last test's host dropped
    Crouton.cancelAllCroutons();
    // The music off (the drawer's switch): the countdown screens start a player with no track,
    // which a device's player ignores while the test host's one throws
    SettingsManager.changeMusicState();
  }

  /**
   * The screens' background work (saving and reading the match list) ends with the test: left
   * running, it would reach the next test's content provider first and tie it to this test's data.
   */
  @After
  public void backgroundWorkEnds() {
    // Ten-second cap: a thread that keeps running app code ends the wait instead of hanging the
    // suite.
    long end = System.currentTimeMillis() + 10000;
    // Counts consecutive 50 ms polls in which no other thread runs app code. Three quiet polls in
    // a row end the wait, and any busy poll resets the count to 0, so work started by a freshly
    // drained looper is still waited for.
    int quiet = 0;
    while (quiet < 3 && System.currentTimeMillis() < end) {
      // The main looper is drained each round because background tasks post their results to it,
      // and those posts can start more work.
      idle();
      sleep(50);
      quiet = appCodeRunsInBackground() ? 0 : quiet + 1;
    }
  }

  /**
   * True when any thread other than the caller has a stack frame whose class name starts with
   * com.lorrolio.; threads that only wait in library code do not count.
   */
  private static boolean appCodeRunsInBackground() {
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      // The test thread is skipped: this test class lives under the same prefix, so it would
      // always count as busy.
      if (thread.getKey() != Thread.currentThread()) {
        for (StackTraceElement frame : thread.getValue()) {
          if (frame.getClassName().startsWith("com.lorrolio.")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Test
  public void signUpThenLogInRefusedWithAWrongPasswordThenLogIn() {
    MainActivity main = launchApp();
    HomeMultiActivity home = connect(main, false, "Alice", "secret");
    assertEquals("alice", ParseUser.getCurrentUser().getUsername());
    logOut(home);

    // The log-in uses the lower-case pseudo that the sign-up stored, with a wrong password.
    LogInSignUpActivity logIn = openConnection(main, true, "alice", "wrong");
    // A refused log-in leaves no current user, keeps the screen open and starts nothing.
    assertNull(ParseUser.getCurrentUser());
    assertFalse(logIn.isFinishing());
    assertNull(shadowOf(logIn).getNextStartedActivity());
    // The error text appears only after the server answers, so it is polled rather than asserted
    // at once.
    HomeScreen.waitUntil(() -> find(logIn, logIn.getString(R.string.error_ws_login_failed), false) != null);

    ((EditText) logIn.findViewById(R.id.password_et)).setText("secret");
    // The same screen, sent again with the right password, now opens the multiplayer home.
    click(logIn, R.string.common_ok);
    next(logIn, HomeMultiActivity.class);
    assertEquals("alice", ParseUser.getCurrentUser().getUsername());
  }

  @Test
  public void aMatchAgainstAnotherPlayerIsPlayedTurnByTurnToItsResult() {
    MainActivity main = launchApp();
    // Bob's account must exist before Alice can find him by pseudo. logOut destroys each home
    // screen and returns to the launcher, ready for the next connect.
    HomeMultiActivity home = connect(main, false, "Bob", "pw-bob");
    logOut(home);
    home = connect(main, false, "Alice", "pw-alice");

    click(home, R.string.btn_by_username);
    ((EditText) home.findViewById(R.id.search_et)).setText("Bob");
    click(home, R.string.btn_challenge);
    StartEndMultiActivity countdown = next(home, StartEndMultiActivity.class);
    // The countdown shows the opponent's name upper-cased.
    assertEquals("BOB", text(countdown, R.id.tv_opponent_name));
    StartEndMultiActivity sending = playTurn(countdown, true);
    assertNull(shadowOf(sending).getNextStartedActivity()); // Bob has not played yet
    // The home screen was stopped and marked left when the countdown started, so it is restarted
    // and resumed here.
    returnTo(home);
    logOut(home);

    home = connect(main, true, "bob", "pw-bob");
    final ListView list = (ListView) home.findViewById(R.id.lb_match);
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 3); // header, the match, footer
    // Row 1 is the match, titled as a match to play because Alice has already played.
    assertEquals(home.getString(R.string.multi_match_toplay_title).toUpperCase(), rowText(list, 1, R.id.tv_title));
    assertEquals("Alice", rowText(list, 1, R.id.tv_opponent_name));
    // A tap on the list's padding header or footer opens nothing
    list.performItemClick(null, 0, 0);
    list.performItemClick(null, 2, 0);
    assertNull(shadowOf(home).getNextStartedActivity());

    list.performItemClick(null, 1, 0);
    // The pin count is taken before Bob plays, so the +1 reward can be checked exactly.
    int pins = PlayerManager.getPins();
    // Bob drops no pin, so his total is 0° against Alice's non-zero total, and the result reads as
    // his defeat.
    sending = playTurn(next(home, StartEndMultiActivity.class), false);
    final ResultChallengeMultiActivity result = next(sending, ResultChallengeMultiActivity.class);
    HomeScreen.waitUntil(() -> result.findViewById(R.id.result_tv) != null);
    assertEquals("Bob", text(result, R.id.username_player_1_tv));
    assertEquals("Alice", text(result, R.id.username_player_2_tv));
    assertEquals("0°", text(result, R.id.score_total_player_1_tv));
    assertFalse(text(result, R.id.score_total_player_2_tv).startsWith("0"));
    assertEquals(result.getString(R.string.multi_results_defeat), text(result, R.id.result_tv));
    // A defeat still rewards one pin, shown as "+1" and added to the stock.
    assertEquals("+1", text(result, R.id.pins_win_tv));
    assertEquals(pins + 1, PlayerManager.getPins());

    // A tap on a figure opens its details; the list's header and footer open nothing
    ListView figures = (ListView) result.findViewById(R.id.lv_results);
    assertEquals(12, figures.getCount()); // the ten figures of the match, between header and footer
    figures.performItemClick(null, 0, 0);
    figures.performItemClick(null, figures.getCount() - 1, 0);
    assertNull(shadowOf(result).getNextStartedActivity());
    figures.performItemClick(null, 1, 0);
    // The details screen opened from the first figure row shows both names upper-cased and Alice's
    // figure for that row.
    ResultChallengeMultiDetailsActivity details = next(result, ResultChallengeMultiDetailsActivity.class);
    assertEquals("BOB", text(details, R.id.username_player_1_tv));
    assertEquals("ALICE", text(details, R.id.username_player_2_tv));
    assertFalse(text(details, R.id.temp_player_2_tv).isEmpty());
    // The spinner hides once the details have loaded in the background.
    HomeScreen.waitUntil(() -> details.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
  }

  @Test
  public void aRandomOpponentJoinsTheMatchOfAPlayerWhoWaitsThenIsChallengedAgain() throws Exception {
    MainActivity main = launchApp();
    HomeMultiActivity home = connect(main, false, "Alice", "pw-alice");
    click(home, R.string.btn_random_opponent);
    StartEndMultiActivity countdown = next(home, StartEndMultiActivity.class);
    assertEquals(View.GONE, countdown.findViewById(R.id.against_ll).getVisibility()); // no opponent yet
    // Back before the countdown ends: the game does not start
    countdown.onBackPressed();
    // Four seconds is longer than the countdown, as the countdown test shows, so a game that was
    // going to start would have done so by now.
    idleFor(4000);
    assertNull(shadowOf(countdown).getNextStartedActivity());
    // Back finished the countdown without starting anything, so next never destroys it and it is
    // destroyed here.
    screens.remove(countdown).pause().stop().destroy();
    returnTo(home);

    // Bob signs up from another device and joins a random match. The answer lists two players, so
    // he joined the match Alice's random search created.
    OtherDevice bob = OtherDevice.signUp("bob", "pw-bob");
    JSONObject joined = (JSONObject) bob.call("joinMatch", new JSONObject().put("version", 7)
        .put("localeId", SettingsManager.getIdLocalizationSelected()).put("segmentType", 6));
    assertEquals(2, joined.getJSONArray("players").length());

    // A leave and return of the home screen runs its pause and resume, after which the list shows
    // Bob's join.
    leave(home);
    returnTo(home);
    final ListView list = (ListView) home.findViewById(R.id.lb_match);
    // Waits for both the row count and the opponent's name, since the row may be drawn before the
    // name is filled in.
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 3 && "Bob".equals(rowText(list, 1, R.id.tv_opponent_name)));
    assertEquals(home.getString(R.string.multi_match_toplay_title).toUpperCase(), rowText(list, 1, R.id.tv_title));

    // Bob is now among the last opponents, to challenge again
    click(home, R.string.btn_last_opponents);
    MultiLastOpponentActivity opponents = next(home, MultiLastOpponentActivity.class);
    GridView grid = (GridView) opponents.findViewById(R.id.gridview);
    // Exactly one last opponent, Bob, shown as a grid cell whose view is a TextView.
    assertEquals(1, grid.getAdapter().getCount());
    assertEquals("Bob", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
    grid.performItemClick(null, 0, 0);
    countdown = next(opponents, StartEndMultiActivity.class);
    assertEquals("BOB", text(countdown, R.id.tv_opponent_name));
  }

  @Test
  public void aWaitingOpponentIsNudgedAfterADayAndTheMatchDeleted() throws Exception {
    MainActivity main = launchApp();
    // Bob must exist before Alice challenges him by pseudo.
    OtherDevice bob = OtherDevice.signUp("bob", "pw-bob");
    HomeMultiActivity home = connect(main, false, "Alice", "pw-alice");
    click(home, R.string.btn_by_username);
    ((EditText) home.findViewById(R.id.search_et)).setText("bob");
    click(home, R.string.btn_challenge);
    playTurn(next(home, StartEndMultiActivity.class), true);
    returnTo(home);
    final ListView list = (ListView) home.findViewById(R.id.lb_match);
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 3
        && home.getString(R.string.multi_match_towait_title).toUpperCase().equals(rowText(list, 1, R.id.tv_title)));
    // The nudge button stays hidden while the match is recent.
    assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.ib_nudge).getVisibility());

    // A day without news from Bob
    Calendar yesterday = Calendar.getInstance();
    // 25 hours back, one hour past a full day.
    yesterday.add(Calendar.HOUR, -25);
    ContentValues values = new ContentValues();
    values.put("updatedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(yesterday.getTime()));
    // Rewrites the local match's update time through the provider's matchUpdate path, without
    // going through the server.
    home.getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/matchUpdate"), values, null, null);
    // The refresh broadcast with RESULT_OK makes the home screen reread its list, which now shows
    // the nudge button.
    home.sendBroadcast(new Intent(ParseDataPush.REFRESH_RECEIVER).putExtra(ParseDataPush.RESULT_REFRESH, Activity.RESULT_OK));
    HomeScreen.waitUntil(() -> row(list, 1).findViewById(R.id.ib_nudge).getVisibility() == View.VISIBLE);
    row(list, 1).findViewById(R.id.ib_nudge).performClick();
    // After a nudge the button hides again and the success message shows.
    HomeScreen.waitUntil(() -> row(list, 1).findViewById(R.id.ib_nudge).getVisibility() == View.INVISIBLE);
    HomeScreen.waitUntil(() -> find(home, home.getString(R.string.multi_nudge_succeed), false) != null);

    // A long press shows the delete button of the row
    list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
    idle();
    assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ib_delete).getVisibility());
    row(list, 1).findViewById(R.id.ib_delete).performClick();
    // Only the header and footer remain, and the empty-list text shows.
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 2);
    assertEquals(View.VISIBLE, home.findViewById(R.id.empty_match_tv).getVisibility());
    // Gone for Alice, still there for Bob
    JSONObject listParams = new JSONObject().put("version", 7).put("localeId", SettingsManager.getIdLocalizationSelected());
    // The same version and localization as the app are used, so Bob's listing sees the match the
    // app saw.
    assertEquals(1, ((JSONArray) bob.call("listMatch", listParams)).length());
    leave(home);
    returnTo(home);
    // After a leave and return, the reloaded list still lacks the deleted match, so the delete
    // holds.
    idleFor(1000);
    assertEquals(2, list.getAdapter().getCount());
  }

  @Test
  public void theCountdownWaitsWhileTheScreenIsLeftThenStartsTheGame() {
    MainActivity main = launchApp();
    HomeMultiActivity home = connect(main, false, "Alice", "pw-alice");
    click(home, R.string.btn_random_opponent);
    StartEndMultiActivity countdown = next(home, StartEndMultiActivity.class);
    // A random-opponent countdown is started as the start kind, which leads to the game.
    assertTrue(countdown.getIntent().getBooleanExtra("isStart", false));
    leave(countdown);
    // While the screen is stopped, four seconds pass without finishing it or starting anything.
    idleFor(4000);
    assertFalse(countdown.isFinishing());
    assertNull(shadowOf(countdown).getNextStartedActivity());

    returnTo(countdown);
    // Once resumed, the same four seconds finish the countdown and start the game.
    idleFor(4000);
    assertTrue(countdown.isFinishing());
    assertEquals(GameMultiActivity.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void thePseudoIsChangedThenTheAccountLoggedOutAfterARotation() throws Exception {
    MainActivity main = launchApp();
    OtherDevice bob = OtherDevice.signUp("bob", "pw-bob");
    HomeMultiActivity home = connect(main, false, "Alice", "pw-alice");
    // A match created by Bob fills Alice's local tables, so the later check that the log-out
    // empties them has rows to clear.
    bob.call("createMatch", new JSONObject().put("version", 7)
        .put("localeId", SettingsManager.getIdLocalizationSelected()).put("playerId", "alice").put("type", 0));
    leave(home);
    returnTo(home);
    final ListView list = (ListView) home.findViewById(R.id.lb_match);
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 3);

    click(home, R.string.btn_account);
    SettingsMultiActivity settings = next(home, SettingsMultiActivity.class);
    // The field shows the stored lower-case pseudo.
    assertEquals("alice", ((EditText) settings.findViewById(R.id.pseudo_et)).getText().toString());
    ((EditText) settings.findViewById(R.id.pseudo_et)).setText("Alicia");
    click(settings, R.string.btn_save);
    idle();
    assertTrue(settings.isFinishing());
    // The settings result reaches the home screen, which shows the success message.
    backWithResult(settings, home);
    // The new pseudo is stored lower-cased.
    assertEquals("alicia", ParseUser.getCurrentUser().getUsername());
    HomeScreen.waitUntil(() -> find(home, home.getString(R.string.settings_changes_succeeded_lbl), false) != null);

    click(home, R.string.btn_account);
    settings = next(home, SettingsMultiActivity.class);
    click(settings, R.string.btn_logout);
    idle();
    // The screen turns while the question is asked: its Yes still logs out
    ActivityController<? extends Activity> turned = screens.remove(settings).recreate();
    settings = (SettingsMultiActivity) turned.get();
    screens.put(settings, turned);
    // The dialog is looked up by its tag on the new instance, so it came back with the recreated
    // screen.
    dialogView(settings, SettingsMultiActivity.TAG_LOGOUT_DIALOG).findViewById(R.id.bt_positive).performClick();
    idle();
    assertNull(ParseUser.getCurrentUser());
    assertTrue(settings.isFinishing());
    backWithResult(settings, home);
    // A log-out result handed back from settings closes the home screen.
    assertTrue(home.isFinishing());
    // Every local table the multiplayer screens fill is empty after the log-out.
    for (String table : new String[]{"matchTable", "playerTable", "matchPlayerTable", "gameDataTable"}) {
      assertEquals(table, 0, count(table));
    }

    // The account now logs in under its new pseudo with the old password.
    connect(main, true, "alicia", "pw-alice");
    assertEquals("alicia", ParseUser.getCurrentUser().getUsername());
  }

  @Test
  public void aPushForAMatchTurnRefreshesTheListOrNotifies() throws Exception {
    MainActivity main = launchApp();
    HomeMultiActivity home = connect(main, false, "Bob", "pw-bob");
    final ListView list = (ListView) home.findViewById(R.id.lb_match);
    // The list starts empty for a fresh account.
    HomeScreen.waitUntil(() -> home.findViewById(R.id.empty_match_tv).getVisibility() == View.VISIBLE);

    OtherDevice alice = OtherDevice.signUp("alice", "pw-alice");
    int locale = SettingsManager.getIdLocalizationSelected();
    JSONObject match = (JSONObject) alice.call("createMatch", new JSONObject().put("version", 7)
        .put("localeId", locale).put("playerId", "bob").put("type", 0));
    // The push below names this server match by its objectId.
    String matchId = match.getString("objectId");

    // In the app: the list takes the match and the message shows
    push(home, "Alice challenges you", "Your turn against alice", 1, locale, matchId);
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 3);
    assertEquals("Alice", rowText(list, 1, R.id.tv_opponent_name));
    HomeScreen.waitUntil(() -> find(home, "Your turn against alice", false) != null);
    NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
    // No notification is posted while the app is in front.
    assertEquals(0, shadowOf(notifications).size());

    // Out of the app: a notification, which opens the match list
    leave(home);
    push(home, "Alice is waiting", "Alice nudges you", 1, locale, matchId);
    HomeScreen.waitUntil(() -> shadowOf(notifications).size() == 1);
    Notification notification = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Alice is waiting", shadowOf(notification).getContentTitle().toString());
    assertEquals("Alice nudges you", shadowOf(notification).getContentText().toString());
    // The notification's pending intent opens the multiplayer home screen.
    Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(HomeMultiActivity.class.getName(), opened.getComponent().getClassName());

    // A push about another localization is left aside
    push(home, "Other", "Other", 1, locale + 1, matchId);
    idleFor(1000);
    assertEquals(1, shadowOf(notifications).size());
  }

  @Test
  public void facebookLogInAndFriendsEndInTheirErrorPathWhenFacebookCannotBeReached() {
    MainActivity main = launchApp();
    // The Facebook button in the connection dialog signs no one in and starts no screen.
    main.findViewById(R.id.buttonMultiHome).performClick();
    idle();
    dialogView(main, "multi_connection_dialog").findViewById(R.id.fb_ib).performClick();
    idle();
    assertNull(ParseUser.getCurrentUser());
    assertNull(shadowOf(main).getNextStartedActivity());

    HomeMultiActivity home = connect(main, false, "Alice", "pw-alice");
    click(home, R.string.btn_facebook_friend);
    MultiFbFriendsActivity friends = next(home, MultiFbFriendsActivity.class);
    // The Facebook SDK asks for a log-in; its page cannot load here and the player goes back
    Activity facebook = next(friends, LoginActivity.class);
    facebook.onBackPressed();
    // The cancelled log-in result goes back to the friends screen, which then shows its no-friend
    // text.
    backWithResult(facebook, friends);
    assertFalse(Session.getActiveSession().isOpened());
    assertEquals(View.VISIBLE, friends.findViewById(R.id.no_friend_tv).getVisibility());
    assertNull(shadowOf(friends).getNextStartedActivity());
  }

  @Test
  public void theResultOfAMatchThatIsNotHeldClosesItsScreen() {
    // launchApp loads the game data first, so the result screen below finds a working database.
    launchApp();
    // No match was created under the id "gone", so the screen finishes during setup.
    ActivityController<ResultChallengeMultiActivity> result = Robolectric.buildActivity(
        ResultChallengeMultiActivity.class, new Intent().putExtra("matchId", "gone")).setup();
    assertTrue(result.get().isFinishing());
    result.destroy();
  }

  // ------------------------------------------------------------------------------------------
  // What the player does
  // ------------------------------------------------------------------------------------------

  private MainActivity launchApp() {
    // setup runs create, start and resume, as a launch would.
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // Registered so next and returnTo can move it through its lifecycle later.
    screens.put(main.get(), main);
    launcher = main.get();
    // The first start loads the game data and picks the localization
    HomeScreen.waitUntil(() -> SettingsManager.getIdLocalizationSelected() != 0);
    return main.get();
  }

  /** The home's two-player button, then "log in" or "create a pseudo", filled and sent. */
  private LogInSignUpActivity openConnection(MainActivity main, boolean logIn, String pseudo, String password) {
    // The launcher was stopped when it last started a screen, so it is restarted and resumed
    // before its button is clicked.
    if (left.contains(main)) {
      returnTo(main);
    }
    main.findViewById(R.id.buttonMultiHome).performClick();
    idle();
    View dialog = dialogView(main, "multi_connection_dialog");
    // logIn picks the log-in entry; otherwise the create-pseudo entry opens the same screen.
    dialog.findViewById(logIn ? R.id.connection_tv : R.id.create_pseudo_tv).performClick();
    LogInSignUpActivity screen = next(main, LogInSignUpActivity.class);
    ((EditText) screen.findViewById(R.id.pseudo_et)).setText(pseudo);
    ((EditText) screen.findViewById(R.id.password_et)).setText(password);
    click(screen, R.string.common_ok);
    // Returns after OK is handled without checking the outcome. Callers assert the failure or call
    // next for the home screen.
    idle();
    return screen;
  }

  private HomeMultiActivity connect(MainActivity main, boolean logIn, String pseudo, String password) {
    // next fails the test unless the OK started the multiplayer home.
    return next(openConnection(main, logIn, pseudo, password), HomeMultiActivity.class);
  }

  private void logOut(HomeMultiActivity home) {
    click(home, R.string.btn_logout);
    idle();
    // The log-out is confirmed in its dialog, found by tag.
    dialogView(home, HomeMultiActivity.TAG_LOGOUT_DIALOG).findViewById(R.id.bt_positive).performClick();
    idle();
    assertTrue(home.isFinishing());
    assertNull(ParseUser.getCurrentUser());
    // The home screen finished without starting a screen, so next never destroys it and it is
    // destroyed here.
    screens.remove(home).pause().stop().destroy();
    returnTo(launcher);
  }

  /** The 3-2-1 countdown, then a pin on each figure (or none), then the screen that sends the turn. */
  private StartEndMultiActivity playTurn(final StartEndMultiActivity countdown, boolean dropPins) {
    // The countdown finishes as it starts the game.
    HomeScreen.waitUntil(countdown::isFinishing);
    final GameMultiActivity game = next(countdown, GameMultiActivity.class);
    DialogFragment tutorial = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(GameMultiActivity.TAG_DIALOG_TUTO_GAME);
    // The tutorial is not always shown, so it is closed only when present.
    if (tutorial != null) {
      // OK at once, mostly before the first figure has loaded
      tutorial.getDialog().findViewById(R.id.bt_action_1).performClick();
      idle();
    }
    // One-minute cap in real time for the whole game.
    long end = System.currentTimeMillis() + 60000;
    while (!game.isFinishing()) {
      assertTrue("the game did not end", System.currentTimeMillis() < end);
      // A pin is dropped only while a figure shows, the game manager accepts a pin, no target is
      // set yet and loading has ended. Each figure therefore gets a single tap and validation.
      if (dropPins && game.figureIsShowing && game.mGameManager.canValidatePinChallenge()
          && game.mGameManager.getCurrentTarget() == null
          && game.findViewById(R.id.loading_spinner).getVisibility() == View.GONE) {
        tap(game.gameView);
        // 400 ms of looper time lets the validate button appear, and its first child is then
        // clicked.
        idleFor(400);
        ((ViewGroup) game.findViewById(R.id.validateFrameLayout)).getChildAt(0).performClick();
      }
      // Looper time and a little real time both advance, so work done on other threads can post
      // its result.
      idleFor(100);
      sleep(5);
    }
    // The game ends by starting the sending screen, which finishes once the turn is sent.
    StartEndMultiActivity sending = next(game, StartEndMultiActivity.class);
    HomeScreen.waitUntil(sending::isFinishing);
    // The game ends once: nothing more is sent when a figure's time would have run out
    idleFor(11000);
    return sending;
  }

  /** Leaves a screen for another app: paused and stopped. */
  private void leave(Activity screen) {
    // Paused then stopped, the order a screen goes through when another app covers it.
    screens.get(screen).pause().stop();
    left.add(screen);
  }

  /** Back on a screen that was left. */
  private void returnTo(Activity screen) {
    left.remove(screen);
    // A stopped screen comes back through restart and then resume; idle runs what it posts.
    screens.get(screen).restart().resume();
    idle();
  }

  /** A finished screen hands its result to the one that started it, which comes back. */
  private void backWithResult(Activity finished, Activity caller) {
    // Robolectric does not deliver activity results by itself. receiveResult matches the finished
    // screen's intent with the request and calls the caller's onActivityResult.
    shadowOf(caller).receiveResult(finished.getIntent(),
        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    // The finished screen is destroyed before the caller resumes, as when it leaves the back
    // stack.
    screens.remove(finished).pause().stop().destroy();
    returnTo(caller);
  }

  /** A Parse push as the push service hands it to the app's receiver. */
  private static void push(Context context, String title, String message, int type, int locale, String matchId) throws Exception {
    // The nested data carries the push type, the same version 7 as the server calls, the
    // localization and the match id.
    JSONObject data = new JSONObject().put("titlePush", title).put("messagePush", message)
        .put("data", new JSONObject().put("i", type).put("v", 7).put("l", locale).put("m", matchId));
    // Sent to the app's own package with its push action, with an empty channel and the payload as
    // a JSON string.
    context.sendBroadcast(new Intent("com.lorrolio.degrees.app.PARSE_PUSH").setPackage(context.getPackageName())
        .putExtra("com.parse.Channel", "").putExtra("com.parse.Data", data.toString()));
    idle();
  }

  // ------------------------------------------------------------------------------------------

  /** The screen the last one started, shown (and the last one left or closed). */
  @SuppressWarnings("unchecked")
  private <T extends Activity> T next(Activity from, Class<T> screen) {
    // Idle first so a start posted by the last click has run.
    idle();
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    // A screen built outside this map has no controller, so its lifecycle steps are skipped.
    ActivityController<? extends Activity> previous = screens.get(from);
    if (previous != null) {
      // The old screen pauses before the new one is set up and stops after it resumes, the order a
      // device uses.
      previous.pause();
    }
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    screens.put(controller.get(), controller);
    if (previous != null) {
      previous.stop();
      left.add(from);
      // A screen that finished while starting the next one is destroyed and dropped from both
      // collections.
      if (from.isFinishing()) {
        screens.remove(from).destroy();
        left.remove(from);
      }
    }
    idle();
    return controller.get();
  }

  private static View dialogView(FragmentActivity activity, String tag) {
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    assertNotNull(tag, dialog);
    // The decor view holds the whole dialog, so any of its buttons can be found by id.
    return dialog.getDialog().getWindow().getDecorView();
  }

  private static void tap(View v) {
    // Taps the centre of the view.
    float x = v.getWidth() / 2f;
    float y = v.getHeight() / 2f;
    // A down and an up at the same point 50 ms apart read as a plain tap.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  private static void click(Activity activity, int textId) {
    // Finds a view showing exactly this text that has a click listener, then asserts the click ran
    // one.
    View v = find(activity, activity.getString(textId), true);
    assertNotNull(activity.getString(textId), v);
    assertTrue(v.performClick());
  }

  private static View find(Activity activity, String text, boolean clickable) {
    return find(activity.getWindow().getDecorView(), text, clickable);
  }

  private static View find(View v, String text, boolean clickable) {
    // Depth-first in child order, returning the first match. When clickable is set, a label with
    // the same text but no listener is skipped.
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (!clickable || v.hasOnClickListeners())) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), text, clickable);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static View row(ListView list, int position) {
    // A forced 1080×1920 measure and layout makes the list create its row views even when nothing
    // drew it.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
    // Children are indexed from the first visible row. Position 1 with row 0 first visible gives
    // child 1; a row off screen gives null.
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  private static String rowText(ListView list, int position, int id) {
    View row = row(list, position);
    // Null when the row is not laid out, so a waitUntil condition keeps polling instead of
    // throwing.
    return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
  }

  private static int count(String table) {
    // Opens the app's database directly to count a table's rows.
    Cursor cursor = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
        .rawQuery("select count(*) from " + table, null);
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  private static void idle() {
    // Runs every main-looper task that is due now, without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleFor(long ms) {
    // Moves the looper clock forward, running delayed tasks as they fall due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // An interrupted sleep fails the test instead of being ignored.
      throw new AssertionError(e);
    }
  }
}
