/*
 * Drives the home's developer buttons under Robolectric with native graphics. The SVG test clicks
 * a button, builds TestActivity from the intent the click started, and checks the title and the
 * loaded figure going forward and back. Each figure loads off the main thread, so waitForFigure
 * polls until the progress bar is gone before it looks at the figure. The level test fills in the
 * chooser dialog and reads the level back from the home.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrolio.degrees.app.customview.SvgView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home's developer buttons: the debug screen steps through the figures of assets/svg, each
 * shown with its native proxy; the level chooser sets the solo level.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Test
    public void stepsThroughTheFigures() throws Exception {
        Activity home = HomeScreen.startHome();
        homeButton(home, "SVG").performClick();
        // Robolectric only records started activities, so the test launches TestActivity itself
        // from the recorded intent.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView title = activity.findViewById(R.id.titleTextView);
        // The expected titles come from the asset listing, so this assumes the activity orders
        // figures as list("svg") does.
        String[] files = activity.getAssets().list("svg");
        // Title format is one-based index, count, then the file name, e.g. "1/12 - " plus files[0]
        // when there are 12 files.
        assertEquals("1/" + files.length + " - " + files[0], title.getText().toString());

        waitForFigure(activity);
        long firstProxy = activity.pointerDegreesProxy;
        assertNotEquals(0, firstProxy);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0); // the load time

        // The click handlers are called directly with a null view, so they must not use their
        // argument.
        activity.nextSVGOnClick(null);
        assertEquals("2/" + files.length + " - " + files[1], title.getText().toString());
        waitForFigure(activity);
        assertNotEquals(0, activity.pointerDegreesProxy);

        // Only the title is checked here, right away, without waiting for the figure to load.
        activity.previewSVGOnClick(null);
        assertEquals("1/" + files.length + " - " + files[0], title.getText().toString());
    }

    @Test
    public void theLevelChooserSetsTheSoloLevel() throws Exception {
        Activity home = HomeScreen.startHome();
        homeButton(home, "Levels").performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(chooser).getView()).setText("5");
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main thread before the home's text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", HomeScreen.levelText(home));
    }

    /** A developer button of the home, shown. */
    private static View homeButton(Activity home, String text) {
        ArrayList<View> found = new ArrayList<View>();
        home.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matching is a case-insensitive substring match, so any second view containing the text,
        // even a hidden one, fails this.
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
        return found.get(0);
    }

    private static void waitForFigure(TestActivity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progressBar);
        ViewGroup gameView = activity.findViewById(R.id.gameView);
        // At most 400 rounds of 25 ms, about 10 seconds, idling the main looper each round so
        // results posted by the loader are delivered.
        for (int i = 0; i < 400 && progressBar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle delivers anything posted after the bar was hidden.
        shadowOf(Looper.getMainLooper()).idle();
        // Requires GONE; a bar left INVISIBLE fails.
        assertEquals(View.GONE, progressBar.getVisibility());
        SvgView svgView = null;
        for (int i = 0; i < gameView.getChildCount(); i++) {
            // If several children are SvgViews, the last one is checked.
            if (gameView.getChildAt(i) instanceof SvgView) {
                svgView = (SvgView) gameView.getChildAt(i);
            }
        }
        assertTrue(svgView != null && !svgView.svgDrawableIsNull());
    }
}
