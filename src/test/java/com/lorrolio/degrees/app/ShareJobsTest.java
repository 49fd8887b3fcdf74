/*
 * Runs the two share jobs under Robolectric with native graphics, so the pixels drawn into files
 * can be read back. The first opens the solo game and waits for the figure and for the picture
 * file named after it. It then shares through the google button and checks the chooser's SEND
 * intent, before decoding the file and sampling its pixels. The second opens the recommend menu
 * entry, picks mail, and checks the chooser's message intent and that the share dialog is gone.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.lorrolio.degrees.app.utils.Typefaces;
import com.lorrolio.degrees.app.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sharing: the picture of the level being played, drawn by the game, handed to the apps that
 * share; the game recommended by mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

  @Test
  public void sharingALevelHandsItsPictureToTheChooser() {
    MainActivity home = StatsScreens.openHome();
    home.findViewById(R.id.buttonSoloHome).performClick();
    final GameSoloActivity game = StatsScreens.follow(home, GameSoloActivity.class);
    // The figure loads apart from the activity's setup, and its id names the picture file, so
    // nothing below can run before it is set.
    HomeScreen.waitUntil(() -> game.mGameManager.getFigure() != null);
    // Drawn by the game once the figure is loaded: the figure in the game's frame, with the
    // "free" label in the game's font across the corner.
    final File picture = new File(Utils.getFilePath("game_help_" + game.mGameManager.getFigure().getId() + ".png"));
    // The picture is written apart as well, so the test polls for the file before it shares.
    HomeScreen.waitUntil(() -> picture.exists());

    StatsScreens.tap(game, R.string.common_btn_share);
    DialogFragment share = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("share_dialog");
    share.getView().findViewById(R.id.google_share_bt).performClick();
    // Idling runs the posted work that starts the chooser.
    shadowOf(Looper.getMainLooper()).idle();

    Intent chooser = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/*", send.getType());
    // The image goes out as a content URI, not a file path.
    assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    // The text carries the name of the zone to find in this level.
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(game.mGameManager.getTargetZoneName()));

    // 640x640: the frame around the game's background, the figure in the middle, the label's
    // letters in the top left corner.
    Bitmap image = BitmapFactory.decodeFile(picture.getPath());
    assertEquals(640, image.getWidth());
    assertEquals(640, image.getHeight());
    assertNotNull(Typefaces.get(game, "fonts/Bryant Bold.otf"));
    // A pixel near the left edge at mid-height must differ from one near the bottom centre, so a
    // frame is drawn around the background.
    int frame = image.getPixel(5, 320);
    int background = image.getPixel(320, 600);
    assertTrue(frame != background);
    // A pixel just above the centre differs from the background, where the figure sits.
    assertTrue(image.getPixel(320, 289) != background);
    // Only pixels exactly equal to this colour count, so blended edge pixels are not counted.
    int white = game.getResources().getColor(R.color.text_on_color);
    int label = 0;
    // Scans the triangle where x + y < 130 in the top-left corner: 130 + 129 + … + 1 = 8515
    // pixels. More than 100 white ones show that the label was drawn there.
    for (int x = 0; x < 130; x++) {
      for (int y = 0; y < 130 - x; y++) {
        if (image.getPixel(x, y) == white) {
          label++;
        }
      }
    }
    assertTrue(label > 100);
  }

  @Test
  public void recommendingTheGameByMail() {
    MainActivity home = StatsScreens.openHome();
    HomeScreen.clickMenu(home, home.getString(R.string.home_menu_lbl_recommand));
    DialogFragment share = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("share_dialog");
    share.getView().findViewById(R.id.mail_share_bt).performClick();
    // Idling lets the click start the chooser.
    shadowOf(Looper.getMainLooper()).idle();

    Intent chooser = shadowOf(home).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("message/rfc822", mail.getType());
    assertEquals(home.getString(R.string.share_recommand_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    // The mail body must contain the frontend URL string.
    assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(home.getString(R.string.variables_frontend_url)));
    // Once mail is picked, the share fragment no longer holds a dialog.
    assertNull(share.getDialog());
  }
}
