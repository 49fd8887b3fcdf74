/*
 * Opens each deep link through the package manager, as the system would, and checks what the
 * trampoline starts. The home link starts MainActivity with CLEAR_TOP, the solo link starts
 * MainActivity and then GameSoloActivity, and a link with no segment starts nothing. In all three
 * cases the trampoline finishes.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links ninetyfourdegrees://app/<segment> open the home, or the solo game over the home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppActivityTest {

  @Test
  public void deepLinksRouteThenTheTrampolineCloses() throws Exception {
    // NFDApp's static preferences are bound to this test's application before any activity reads
    // them.
    HomeScreen.freshPreferences();

    Activity home = open("ninetyfourdegrees://app/home");
    List<Intent> started = started(home);
    assertEquals(1, started.size());
    assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
    assertTrue((started.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(home.isFinishing());

    Activity game = open("ninetyfourdegrees://app/game_solo");
    started = started(game);
    // Two intents, home first, so that the solo game opens over the home.
    assertEquals(2, started.size());
    assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
    assertEquals(GameSoloActivity.class.getName(), started.get(1).getComponent().getClassName());
    assertTrue(game.isFinishing());

    Activity bare = open("ninetyfourdegrees://app");
    assertTrue(started(bare).isEmpty());
    assertTrue(bare.isFinishing());
  }

  /** The activities it started, first started first. */
  private static List<Intent> started(Activity activity) {
    List<Intent> started = new ArrayList<Intent>();
    for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
        intent = shadowOf(activity).getNextStartedActivity()) {
      // Inserting each intent at the front reverses the order in which getNextStartedActivity
      // returns them, so two intents returned as game then home become the list home then game.
      started.add(0, intent);
    }
    return started;
  }

  /** Resolves the link through the manifest, as the system does, and starts what it names. */
  private static Activity open(String link) throws Exception {
    // BROWSABLE is required to match a link coming from a browser; without it the resolve below
    // can miss the trampoline.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    // The manifest has to route the scheme to LaunchAppActivity before anything is started.
    assertEquals(LaunchAppActivity.class.getName(), target.activityInfo.name);
    // setup takes the activity through create, start and resume with the link intent, so it routes
    // during creation.
    return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent)
        .setup().get();
  }
}
