/*
 * Finds the launcher activity through the manifest, starts it with the launcher intent and waits
 * until the imported level appears. It then prints every visible text and saves a PNG of the decor
 * view. The qualifiers give a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels, and
 * native graphics mode makes the drawing produce real pixels. The picture is written under target
 * relative to the working directory.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app as the launcher does (NFDApp, then the activity
 * the manifest names for MAIN/LAUNCHER), prints the texts on the screen and saves a picture of
 * it as target/home.png. The first start imports the game data and shows level 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

  @Test
  public void launcherOpensTheHomeWithTheImportedLevel() throws Exception {
    // The manifest's application class must be the one that built this test's application.
    assertTrue(RuntimeEnvironment.getApplication() instanceof NFDApp);

    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launcher, 0);
    // Exactly one activity of this package may answer MAIN/LAUNCHER, otherwise the launcher's
    // choice would be ambiguous.
    assertEquals(1, found.size());
    Class<? extends Activity> launched =
        Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    // The same preparation as startHome, but with the class and intent taken from the manifest.
    HomeScreen.freshPreferences();
    HomeScreen.allowSounds();
    Activity home = Robolectric.buildActivity(launched, launcher).setup().get();
    HomeScreen.waitForLevel(home);

    List<String> texts = new ArrayList<String>();
    // Texts are collected depth-first, in child order, which roughly follows the layout order on
    // screen.
    collectTexts(home.getWindow().getDecorView(), texts);
    System.out.println("Screen of " + launched.getSimpleName() + ":");
    for (String text : texts) {
      System.out.println("  " + text);
    }
    savePicture(home.getWindow().getDecorView(), new File("target/home.png"));

    // On a first start the data import sets progression 0, which the badge shows as 1.
    assertEquals("1", HomeScreen.levelText(home));
    assertTrue(HomeScreen.menuTitles(home).contains("English (World)"));
  }

  private static void collectTexts(View view, List<String> texts) {
    // Both GONE and INVISIBLE views return here, and their children are skipped with them.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Empty texts, such as an unset badge, are left out of the list.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

  private static void savePicture(View view, File file) throws Exception {
    // Pending main-thread work runs first so that the view has its size and state; createBitmap
    // rejects a width or height of zero.
    shadowOf(Looper.getMainLooper()).idle();
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // Creates target if it does not exist yet.
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    // PNG is lossless, so the quality of 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("Picture of the screen: " + file.getAbsolutePath());
  }
}
