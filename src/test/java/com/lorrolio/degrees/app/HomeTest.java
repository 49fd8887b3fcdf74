/*
 * Each test drives the home screen the way a player would, using the HomeScreen helpers to start
 * it and read it. The drawer opens dialog fragments, which dialog finds by tag once the main
 * looper has run. The tests then press the dialog buttons and wait on the solo badge, because the
 * level is reloaded off the main thread. The coin store test sets IabHelper's paid-answer switch,
 * which is set on the class rather than an instance, and clears it in a finally block so that it
 * cannot leak into other tests.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.android.vending.billing.IabHelper;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.IncentiveActionManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.app.IncentiveActionShare;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.model.ui.MenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen used as a player does: the drawer's language, sound switches and reset; the coin store. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  @Test
  public void languageChooserSwitchesToTheLevelOfTheOtherLocalization() throws Exception {
    Activity home = HomeScreen.startHome();
    // Level 4 is 0-based, so once localization 2 is active the badge reads 5.
    HomeScreen.saveLevel(home, 2, 4);

    HomeScreen.clickMenu(home, "English (World)");
    DialogFragment chooser = dialog(home, "TAG_LOCALIZATION_DIALOG");
    ((Spinner) chooser.getView().findViewById(R.id.sp_language)).setSelection(1);
    // Runs whatever the new spinner selection posted to the main looper, so the positive button
    // acts on the second entry.
    idle();
    chooser.getView().findViewById(R.id.bt_positive).performClick();
    // Switching language reloads the level asynchronously, so the test waits for the badge to
    // reach 5 rather than reading it at once.
    HomeScreen.waitForLevel(home, "5");

    assertEquals(2, SettingsManager.getIdLocalizationSelected());
    assertTrue(HomeScreen.menuTitles(home).contains("Français (France)"));
    assertEquals("5", HomeScreen.levelText(home));
  }

  @Test
  public void languageChooserShowsTheFirstLanguageWhenTheSavedOneIsUnknown() throws Exception {
    Activity home = HomeScreen.startHome();
    // Written after the home has started, so that only the chooser, built on the click below, sees
    // the unknown id and has to fall back to position 0.
    NFDApp.prefsSettings.edit().putInt("parent_idLocalization_selected", 999).commit();

    HomeScreen.clickMenu(home, "English (World)");
    DialogFragment chooser = dialog(home, "TAG_LOCALIZATION_DIALOG");
    Spinner language = (Spinner) chooser.getView().findViewById(R.id.sp_language);
    assertEquals(0, language.getSelectedItemPosition());
    assertEquals("English", ((Localization) language.getSelectedItem()).getLanguage());
  }

  @Test
  public void musicAndEffectsSwitchesStayOffForTheNextHome() throws Exception {
    Activity home = HomeScreen.startHome();
    HomeScreen.clickMenu(home, home.getString(R.string.home_menu_lbl_music));
    HomeScreen.clickMenu(home, home.getString(R.string.home_menu_lbl_effect));
    assertFalse(SettingsManager.getMusicState());
    assertFalse(SettingsManager.getEffectState());

    // The second startHome clears NFDApp's static preferences and reads them again, so the off
    // icons can only come from values the switches saved.
    Activity nextHome = HomeScreen.startHome();
    assertEquals(R.drawable.bt_settings_music_off, icon(nextHome, R.string.home_menu_lbl_music));
    assertEquals(R.drawable.bt_settings_sound_effect_off, icon(nextHome, R.string.home_menu_lbl_effect));
  }

  @Test
  public void theFirstStartKeepsTheSettingsThatComeWithTheApp() throws Exception {
    HomeScreen.startHome();
    // With the preferences fresh from the app, these arguments must give a share action.
    assertTrue(IncentiveActionManager.getFirstIncentiveAction(false, 2) instanceof IncentiveActionShare);
  }

  @Test
  public void resetProgressBringsTheLevelBackToOne() throws Exception {
    Activity home = HomeScreen.startHome();
    HomeScreen.saveLevel(home, SettingsManager.getIdLocalizationSelected(), 10);
    ((MainActivity) home).startLevelQuery();
    HomeScreen.waitForLevel(home, "11");

    HomeScreen.clickMenu(home, home.getString(R.string.home_menu_lbl_raz));
    dialog(home, "dialog_raz_confirmation").getView().findViewById(R.id.bt_positive).performClick();
    // The reset dialog is the one tagged dialog_raz_confirmation; after it the badge falls back to
    // 1.
    HomeScreen.waitForLevel(home, "1");

    assertEquals("1", HomeScreen.levelText(home));
  }

  @Test
  public void coinPackIsCreditedOnlyWhenTheStoreAnswersPaid() throws Exception {
    Activity home = HomeScreen.startHome();
    int coins = PlayerManager.getCoins();
    int pack = InappManager.getCoinsPacks().get(0).getCoinsAmount();

    home.findViewById(R.id.bt_coins).performClick();
    DialogFragment store = dialog(home, "store_coins_dialog");
    store.getView().findViewById(R.id.bt_price_1).performClick();
    idle();
    // Without a paid answer the pack is not credited: for example 100 coins stay 100.
    assertEquals(coins, PlayerManager.getCoins());

    try {
      // The finally block turns the switch back off even if a click throws.
      IabHelper.setAnswerPaidForTest(true);
      store.getView().findViewById(R.id.bt_price_1).performClick();
      idle();
    } finally {
      IabHelper.setAnswerPaidForTest(false);
    }
    // Paid once, for example 100 coins plus a pack of 500 give 600, and the coin button shows the
    // same text.
    assertEquals(coins + pack, PlayerManager.getCoins());
    assertEquals(String.valueOf(coins + pack), ((TextView) home.findViewById(R.id.bt_coins)).getText().toString());
  }

  private static DialogFragment dialog(Activity home, String tag) {
    // Runs any pending fragment transaction first; a shown dialog with no view yet fails the
    // assertion.
    idle();
    DialogFragment dialog =
        (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag);
    assertTrue(tag + " shown", dialog != null && dialog.getView() != null);
    return dialog;
  }

  private static int icon(Activity home, int titleId) {
    ListView menu = (ListView) home.findViewById(R.id.left_drawer);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      Object item = menu.getAdapter().getItem(i);
      // Drawer titles are compared in the current locale, because MenuItem holds the text and not
      // the resource id.
      if (item instanceof MenuItem && home.getString(titleId).equals(((MenuItem) item).getTitle())) {
        return ((MenuItem) item).getIdDrawable();
      }
    }
    throw new AssertionError("no drawer entry");
  }

  private static void idle() {
    // Runs only the tasks already due on the main looper and does not advance the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
