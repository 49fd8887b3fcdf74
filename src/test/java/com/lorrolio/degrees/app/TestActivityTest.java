package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrolio.degrees.app.customview.SvgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home's debug screen steps through the figures of assets/svg, each shown with its native proxy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

    @Test
    public void stepsThroughTheFigures() throws Exception {
        HomeScreen.freshPreferences();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.titleTextView);
        String[] files = activity.getAssets().list("svg");
        assertEquals("1/" + files.length + " - " + files[0], title.getText().toString());

        waitForFigure(activity);
        long firstProxy = activity.pointerDegreesProxy;
        assertNotEquals(0, firstProxy);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0); // the load time

        activity.nextSVGOnClick(null);
        assertEquals("2/" + files.length + " - " + files[1], title.getText().toString());
        waitForFigure(activity);
        assertNotEquals(0, activity.pointerDegreesProxy);

        activity.previewSVGOnClick(null);
        assertEquals("1/" + files.length + " - " + files[0], title.getText().toString());
    }

    private static void waitForFigure(TestActivity activity) throws InterruptedException {
        View progressBar = activity.findViewById(R.id.progressBar);
        ViewGroup gameView = activity.findViewById(R.id.gameView);
        for (int i = 0; i < 400 && progressBar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progressBar.getVisibility());
        SvgView svgView = null;
        for (int i = 0; i < gameView.getChildCount(); i++) {
            if (gameView.getChildAt(i) instanceof SvgView) {
                svgView = (SvgView) gameView.getChildAt(i);
            }
        }
        assertTrue(svgView != null && !svgView.svgDrawableIsNull());
    }
}
