/*
 * Starts each newer screen and the pins receiver with an explicit intent, then checks them through
 * Robolectric's shadows and the main looper's clock. The checks cover the page loaded in the terms
 * WebView, the no-pin countdown and restore, shop credits given only when the billing helper
 * answers paid, the splash handing off to MainActivity, the paywall closing once the player is
 * premium, and pins restored by a later broadcast. Preferences are reset before each test. The
 * paid answer is set by a static call, so it is set back after each test to keep it from carrying
 * into the next.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.android.vending.billing.IabHelper;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.receiver.PinsReceiver;
import com.lorrolio.degrees.app.shop.ShopActivity;
import com.lorrolio.degrees.app.splash.SplashActivity;
import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens and the receiver of the newer version, each started as the system starts them (an
 * explicit intent to the component the manifest declares).
 */
@RunWith(RobolectricTestRunner.class)
public class NewerScreensTest {

  private Context context;

  @Before
  public void freshApp() throws IllegalAccessException {
    HomeScreen.freshPreferences();
    HomeScreen.allowSounds();
    // The application context, used to build the explicit intents and to send broadcasts.
    context = RuntimeEnvironment.getApplication();
  }

  @After
  public void storeAnswersUnpaidAgain() {
    IabHelper.setAnswerPaidForTest(false);
  }

  @Test
  public void termsScreenShowsTheWholeRawHtmlItIsGiven() throws Exception {
    CGUWebViewActivity activity = Robolectric.buildActivity(CGUWebViewActivity.class,
        CGUWebViewActivity.createIntent(context, R.raw.cgu)).setup().get();

    ViewGroup content = activity.findViewById(android.R.id.content);
    WebView webView = (WebView) content.getChildAt(0);
    String html;
    try (InputStream in = context.getResources().openRawResource(R.raw.cgu);
         Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
      html = scanner.next();
    }
    // The WebView received the raw file unchanged, through loadDataWithBaseURL.
    assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void noPinScreenCountsDownThenClosesWhenThePinsAreFull() {
    // A ten-second restore time keeps the countdown short enough to run through.
    PinsManager.setDefaultTimeRestoreAllPins(10);
    int fullStock = PinsManager.getDefaultPins();
    // Pins are removed until the player can no longer play.
    while (PlayerManager.canPlay()) {
      PlayerManager.removePin();
    }

    NoPinActivity activity = Robolectric.buildActivity(NoPinActivity.class,
        new Intent(context, NoPinActivity.class)).setup().get();
    TextView timer = activity.findViewById(R.id.timerTextNoPinActivity);
    // Showing the screen runs a few animation frames, so the clock may have moved a little.
    int secondsShown = Integer.parseInt(timer.getText().toString());
    assertTrue(secondsShown > 1 && secondsShown <= 10);

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // One second later the text is two digits, one second lower; for example, 9 shown becomes
    // "09".
    assertEquals(String.format("%02d", secondsShown - 1), timer.getText().toString());
    assertFalse(activity.isFinishing());

    // Ten more seconds pass the restore time, so the pins are full again, the text reads full and
    // the screen closes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(activity.getString(R.string.common_lbl_full), timer.getText().toString());
    assertEquals(fullStock, PlayerManager.getPins());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void shopListsThePacksAndOnlyAPaidPurchaseCreditsOne() {
    ShopActivity activity = Robolectric.buildActivity(ShopActivity.class,
        new Intent(context, ShopActivity.class)).setup().get();
    RecyclerView pinsPacks = activity.findViewById(R.id.recyclerPinsShop);
    RecyclerView coinsPacks = activity.findViewById(R.id.recyclerCoinsShop);
    // Four pin packs and five coin packs, the first ones showing ×150 and ×350.
    assertEquals(4, pinsPacks.getAdapter().getItemCount());
    assertEquals(5, coinsPacks.getAdapter().getItemCount());
    assertEquals("×150", amountOf(pinsPacks, 0));
    assertEquals("×350", amountOf(coinsPacks, 0));

    int pins = PlayerManager.getPins();
    int coins = PlayerManager.getCoins();
    pinsPacks.getChildAt(0).performClick();
    coinsPacks.getChildAt(0).performClick();
    activity.findViewById(R.id.layoutPremiumShop).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // With the unpaid answer, no pack and no premium purchase credits anything.
    assertEquals(pins, PlayerManager.getPins());
    assertEquals(coins, PlayerManager.getCoins());
    assertFalse(PlayerManager.isPremium());

    IabHelper.setAnswerPaidForTest(true);
    pinsPacks.getChildAt(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // With the paid answer, the first pin pack adds its 150 pins.
    assertEquals(pins + 150, PlayerManager.getPins());
  }

  private static String amountOf(RecyclerView packs, int row) {
    // The amount label of one pack row.
    return ((TextView) packs.getChildAt(row).findViewById(R.id.amountPackShop)).getText().toString();
  }

  @Test
  public void splashOpensTheHomeScreenOnceTheDatabaseIsReady() throws InterruptedException {
    SplashActivity activity = Robolectric.buildActivity(SplashActivity.class,
        new Intent(context, SplashActivity.class)).setup().get();

    Intent next = null;
    // Up to 200 rounds of 25 ms, about five seconds of real time. The database is readied off the
    // main thread, and each round idles the looper so its posted result can start the next screen.
    for (int i = 0; i < 200 && next == null; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(activity).getNextStartedActivity();
    }
    assertNotNull(next);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void paywallHoldsUntilThePlayerIsPremium() {
    ActivityController<PaywallActivity> controller = Robolectric.buildActivity(PaywallActivity.class,
        new Intent(context, PaywallActivity.class)).setup();
    PaywallActivity activity = controller.get();
    TextView price = activity.findViewById(R.id.priceTextPaywall);
    // The price text is formatted with 1.99.
    assertEquals(activity.getString(R.string.bottom_price, "1.99"), price.getText().toString());

    // Neither back nor a pause and resume closes the paywall while the player is not premium.
    activity.onBackPressed();
    controller.pause().resume();
    assertFalse(activity.isFinishing());

    PlayerManager.setPremium();
    // Once premium, the next resume closes it.
    controller.pause().resume();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pinsReceiverRestoresThePinsOnceTheDelayHasPassed() {
    int fullStock = PinsManager.getDefaultPins();
    PlayerManager.removePin();
    PlayerManager.removePin();

    context.sendBroadcast(new Intent(context, PinsReceiver.class));
    shadowOf(Looper.getMainLooper()).idle();
    // The first broadcast restores nothing, since the restore delay has not passed.
    assertEquals(fullStock - 2, PlayerManager.getPins());

    // Moves the clock past the full restore time, so the next broadcast restores both pins.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PinsManager.getDefaultTimeRestoreAllPins()));
    context.sendBroadcast(new Intent(context, PinsReceiver.class));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(fullStock, PlayerManager.getPins());
  }
}
