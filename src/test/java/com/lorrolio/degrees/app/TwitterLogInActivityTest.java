/*
 * Follows the solo game to its end screen and the Twitter follow action, then runs the login
 * activity with the intent that action started. The solo game's result is faked on the home, the
 * end screen is taken from what the home started, and the login is left to finish by itself.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Following the game on Twitter from the end of the solo game: the Twitter login asks Twitter for
 * a request token, which cannot be reached here, and comes back cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterLogInActivityTest {

  @Test
  public void theLoginComesBackCancelledWithoutTwitter() {
    MainActivity home = StatsScreens.openHome();
    home.findViewById(R.id.buttonSoloHome).performClick();
    // Hands the home the solo game's result with code 3 and no data, as if the game had ended.
    shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 3, null);
    shadowOf(Looper.getMainLooper()).idle();
    EndGameSoloActivity end = StatsScreens.follow(home, EndGameSoloActivity.class);

    StatsScreens.tap(end, R.string.follow_94degrees);
    Intent intent = shadowOf(end).getNextStartedActivity();
    assertEquals(TwitterLogInActivity.class.getName(), intent.getComponent().getClassName());
    // The extra is the configured account with one leading @ removed, e.g. "@name" becomes "name".
    assertEquals(home.getString(R.string.variables_twitter_account).replaceFirst("^@", ""), intent.getStringExtra("account"));

    TwitterLogInActivity login = Robolectric.buildActivity(TwitterLogInActivity.class, intent).setup().get();
    // Polls until the login activity finishes on its own.
    HomeScreen.waitUntil(login::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    assertFalse(TwitterLogInActivity.isTwitterLoggedInAlready());
  }
}
