/*
 * Drives the store, the pins and the incentive offers from the home screen, as a player would.
 * Before each test, preferences are reset, the shared incentive selection is cleared and sounds
 * are allowed. Each test then calls startHome, which builds MainActivity and waits for a level.
 * Settings are written straight to the internal "settings" file, dialogs are found by fragment
 * tag, and each click is followed by an idle of the main looper. Results are read from
 * PlayerManager and from the window's texts; croutons are cancelled after every test.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.ui.MenuItem;
import com.lorrolio.degrees.app.service.PinsService;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The store, the pins and the incentive actions, used from the home screen as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

  /**
   * The controller is kept so a test can pause, stop and destroy the home; both fields are set by
   * startHome and are null before it.
   */
  private ActivityController<MainActivity> home;
  private MainActivity activity;

  @Before
  public void freshApp() throws IllegalAccessException {
    HomeScreen.freshPreferences();
    // The selection sits on an instance from getInstance and would otherwise carry into the next
    // test.
    IncentiveActionManager.getInstance().setIncentiveActionSelected(null);
    HomeScreen.allowSounds();
  }

  @After
  public void closeApp() {
    // Cancelling stops a crouton queued by one test from showing in the next.
    Crouton.cancelAllCroutons();
  }

  @Test
  public void aFreeOfferOfTheSettingsGivesItsPackOnce() throws Exception {
    startHome();
    // A welcome offer keyed by the first coins pack's id; it does nothing until the language
    // dialog applies the settings.
    SettingsManager.writeFileInternalStorage("settings",
        "{\"" + InappManager.COINS_PACK_1_INAPP_ID + "\":{\"op\":\"welcome\"}}");
    // The settings are applied when the player confirms a language.
    tapDrawerRow(R.drawable.bt_settings_langue);
    click(dialog("TAG_LOCALIZATION_DIALOG"), R.id.bt_positive);
    // The baseline is read after the settings are applied, so the 350 below is the pack alone.
    int coins = PlayerManager.getCoins();

    activity.findViewById(R.id.bt_coins).performClick();
    idle();
    View store = dialog("store_coins_dialog");
    assertEquals(activity.getString(R.string.popup_coins_lbl_free), text(store, R.id.bt_price_1));
    // The free price credits the pack at once, with no store round trip.
    click(store, R.id.bt_price_1);
    assertEquals(coins + 350, PlayerManager.getCoins());
    click(store, R.id.ib_close);

    // Used: the pack is sold again, through the store, which answers unpaid.
    activity.findViewById(R.id.bt_coins).performClick();
    idle();
    store = dialog("store_coins_dialog");
    assertEquals(activity.getString(R.string.popup_coins_lbl_buy), text(store, R.id.bt_price_1));
    click(store, R.id.bt_price_1);
    // The store's unpaid answer leaves the balance where the free pack put it.
    assertEquals(coins + 350, PlayerManager.getCoins());
  }

  @Test
  public void pinsRunOutCountDownAndComeBackWhenTheAlarmFires() throws Exception {
    // Each pin placed in the game takes one.
    while (PlayerManager.canPlay()) {
      // Pins are removed until canPlay is false, so the home opens with none.
      PlayerManager.removePin();
    }
    startHome();
    assertEquals("0", text(drawerPinsRow(), R.id.pin_count));
    drawerPinsRow().performClick();
    idle();
    View noPin = dialog("no_pin_dialog");
    // A full refill wait of 30 minutes. After 61 seconds, 1800 − 61 = 1739 s shows as 28:59.
    assertEquals("30:00", text(noPin, R.id.countdown_pin_tv));
    click(noPin, R.id.checkBoxNotif);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertEquals("28:59", text(noPin, R.id.countdown_pin_tv));
    click(noPin, R.id.ib_close);

    // The player leaves the game; the alarm goes off once the refill time has passed.
    home.pause().stop().destroy();
    // The clock moves 30 minutes past the start, so the scheduled alarm is due.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
    Context app = RuntimeEnvironment.getApplication();
    ShadowAlarmManager.ScheduledAlarm alarm =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime());
    assertEquals(0, PlayerManager.getPins());
    // Firing the alarm only records a service start. Robolectric does not run it, so the test
    // builds PinsService from that intent and runs one start command.
    alarm.operation.send();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    Robolectric.buildService(PinsService.class, started).create().startCommand(0, 1);

    // The refill restores the default count and posts exactly one notification with the
    // regenerated message.
    assertEquals(PinsManager.getDefaultPins(), PlayerManager.getPins());
    List<Notification> notifications =
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(1, notifications.size());
    assertEquals(app.getString(R.string.local_ntf_pins_regenerated_message),
        shadowOf(notifications.get(0)).getContentText().toString());
  }

  @Test
  public void theShippedVideoIncentiveGivesPinsOnce() throws Exception {
    startHome();
    View store = pinsStoreWhenOutOfPins();
    // No settings were written, so this is the video offer the app ships with.
    assertEquals("Watch a video", text(store, R.id.tv_incentive_action_desc));
    click(store, R.id.bt_incentive_action);

    assertEquals(10, PlayerManager.getPins());
    // The credit crouton shows the 10 pins in the window's texts.
    assertTrue(screenTexts().contains(activity.getString(R.string.toast_info_credit_pins_format, 10)));

    // Out of pins again: the video is not offered a second time.
    assertEquals(View.GONE, pinsStoreWhenOutOfPins().findViewById(R.id.rl_incentive_action).getVisibility());
  }

  /** Out of pins, the drawer's pins row, then the no-pin dialog's "more pins". */
  private View pinsStoreWhenOutOfPins() {
    // Empties the pins each time, so the no-pin dialog is offered even after an earlier refill.
    while (PlayerManager.canPlay()) {
      PlayerManager.removePin();
    }
    drawerPinsRow().performClick();
    idle();
    click(dialog("no_pin_dialog"), R.id.bt_more_pin);
    return dialog("store_pins_dialog");
  }

  @Test
  public void aShareIncentiveGivesCoinsOnce() throws Exception {
    startHome();
    // The description shown and the 30 coins credited below come from this entry.
    writeIncentiveAction("{\"i\":\"share_coins\",\"t\":8,\"d\":\"Tell your friends\",\"r\":30,\"c\":2,\"l\":1,\"p\":{\"s\":1}}");
    int coins = PlayerManager.getCoins();

    activity.findViewById(R.id.bt_coins).performClick();
    idle();
    View store = dialog("store_coins_dialog");
    assertEquals("Tell your friends", text(store, R.id.tv_incentive_action_desc));
    click(store, R.id.bt_incentive_action);
    // Choosing SMS in the share dialog completes the action and credits the coins.
    click(dialog("share_dialog"), R.id.sms_share_bt);

    assertEquals(coins + 30, PlayerManager.getCoins());
    assertTrue(screenTexts().contains(activity.getString(R.string.toast_info_credit_coins_format, 30)));

    activity.findViewById(R.id.bt_coins).performClick();
    idle();
    // Once used, the action's row is hidden the next time the store opens.
    assertEquals(View.GONE, dialog("store_coins_dialog").findViewById(R.id.rl_incentive_action).getVisibility());
  }

  /** Starts the home and waits for the game data import, which runs apart, to show a level. */
  private void startHome() throws InterruptedException {
    // setup takes the activity to resumed; the level itself is then loaded apart, hence the wait.
    home = Robolectric.buildActivity(MainActivity.class).setup();
    activity = home.get();
    HomeScreen.waitForLevel(activity);
    assertTrue("a level is shown", HomeScreen.levelText(activity).length() > 0);
  }

  /** The settings file the game downloads, with one incentive action for the player's language. */
  private static void writeIncentiveAction(String action) {
    // The entry is keyed by the selected localization id, so the action applies to the player's
    // language.
    SettingsManager.writeFileInternalStorage("settings",
        "{\"" + SettingsManager.getIdLocalizationSelected() + "\":{\"a\":[" + action + "]}}");
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private View dialog(String tag) {
    Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
    // The tag in the message names which dialog failed to appear.
    assertNotNull(tag + " shown", dialog);
    return dialog.getView();
  }

  private static void click(View root, int id) {
    root.findViewById(id).performClick();
    idle();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The drawer's first row: the pins left and their countdown; a tap opens the no-pin offer. */
  private View drawerPinsRow() {
    ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
    // The adapter builds a new view for row 0 rather than returning the one on screen, so its
    // texts reflect the pins at the time of the call.
    return drawer.getAdapter().getView(0, null, drawer);
  }

  private void tapDrawerRow(int icon) {
    ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
    for (int i = 0; i < drawer.getCount(); i++) {
      Object item = drawer.getItemAtPosition(i);
      // Rows are matched by their icon's drawable id; rows that are not MenuItem are skipped.
      if (item instanceof MenuItem && ((MenuItem) item).getIdDrawable() == icon) {
        // The position also serves as the item id passed to the click.
        drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
        idle();
        return;
      }
    }
    throw new AssertionError("no drawer row");
  }

  /** The texts of the home's window, the croutons included. */
  private List<String> screenTexts() {
    List<String> texts = new ArrayList<String>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // Views that are not visible are skipped together with all their children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
