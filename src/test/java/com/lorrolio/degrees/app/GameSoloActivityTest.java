/*
 * Plays solo levels on GameSoloActivity with native graphics under Robolectric. Taps given in SVG
 * units are mapped to view pixels, the validate button drops a pin, and the looper clock is
 * advanced by hand so pin drops, the thermometer and dialogs settle before each assertion. Each
 * test starts from fresh preferences and imported English data, then waits until the figure, the
 * target title and the native scoring handle are all ready, closing the tutorial if it shows.
 * Dialogs are looked up by their fragment tag to check what the game offered.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.PinView;
import com.lorrolio.degrees.app.customview.SvgView;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.HeatIndicatorDialog;
import com.lorrolio.degrees.app.dialog.LevelDoneDialog;
import com.lorrolio.degrees.app.model.DataParserManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.game.Pin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Solo play as a player goes through it: the first level is figure 1 (a 400 x 300 floor plan of
 * five rooms, coefficient 75), target "kitchen" (10..180, 10..130 in SVG units).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameSoloActivityTest {

    /**
     * Replaced in theGameIsKeptAcrossRecreation by a controller restored from saved state.
     */
    private ActivityController<GameSoloActivity> controller;
    private GameSoloActivity activity;

    @Before
    public void setUp() throws Exception {
        // Fresh preferences put every test back on the first level with the tutorial still unseen.
        HomeScreen.freshPreferences();
        HomeScreen.allowSounds();
    }

    /** The data the home screen imports on a first start, in English. */
    private static void importData() throws Exception {
        DataParserManager.initDataParser(RuntimeEnvironment.getApplication());
        // Selects localization 1 in English, the one whose first level is the floor plan described
        // above.
        SettingsManager.setIdLocalizationSelected(1, 0, "en");
    }

    @Test
    public void aLevelPlayedToItsEndLeadsToTheNext() throws Exception {
        // Starts from the home screen, so the solo intent is the one the home itself builds.
        Activity home = HomeScreen.startHome();
        home.findViewById(R.id.buttonSoloHome).performClick();
        Intent solo = shadowOf(home).getNextStartedActivity();
        assertEquals(GameSoloActivity.class.getName(), solo.getComponent().getClassName());
        start(solo);
        assertEquals(1, activity.mGameManager.getCurrentLevel());
        String firstZone = title().getText().toString();
        int coins = PlayerManager.getCoins();

        // Point (95, 70) lies inside the kitchen, so this single pin wins the level.
        tap(95, 70);
        validate();

        LevelDoneDialog done = dialog("levelDoneDialog");
        assertNotNull(done);
        // Winning the level pays 4 coins.
        assertEquals(coins + 4, PlayerManager.getCoins());
        // A pin inside the target scores 94 degrees.
        assertEquals(94, activity.mGameManager.getLastPinValidate().getDegrees());
        done.getDialog().findViewById(R.id.bt_continue).performClick();
        waitForFigure();

        // Continue loads level 2, with a new target and no pins carried over.
        assertEquals(2, activity.mGameManager.getCurrentLevel());
        assertNotEquals(firstZone, title().getText().toString());
        assertTrue(activity.mGameManager.getPins().isEmpty());
    }

    @Test
    public void aLevelEndsUnderALocaleWithOtherDigits() throws Exception {
        Locale locale = Locale.getDefault();
        // Arabic formats numbers with other digits, which the level's end must survive; the old
        // locale is restored in finally so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            start();
            tap(95, 70);
            validate();

            LevelDoneDialog done = dialog("levelDoneDialog");
            assertNotNull(done);
            assertTrue(done.getDialog().isShowing());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aFarPinFeelsColdAndANearOneBurning() throws Exception {
        start();

        tap(380, 280);  // the far corner of the hallway
        validate();
        // The far corner of the hallway scores heat level 2, shown as warm.
        assertEquals(Pin.DEGREES_LVL_2, activity.mGameManager.getLastPinValidate().getDegreesLevel());
        assertHeatShown("warm");

        tap(200, 70);   // the living room, next to the kitchen
        validate();
        // The room next to the kitchen scores level 4, shown as burning, and the level is still
        // not won.
        assertEquals(Pin.DEGREES_LVL_4, activity.mGameManager.getLastPinValidate().getDegreesLevel());
        assertHeatShown("burning");
        assertNull(dialog("levelDoneDialog"));
    }

    @Test
    public void theDiceJokerSuggestsAreasAndOneOfThemIsTheTarget() throws Exception {
        start();
        // The bedroom pin becomes the last pin, whose area the dice decoys must avoid.
        tap(95, 215);   // the bedroom
        validate();
        idle(2000);
        // Zooming in first checks that the suggestions still avoid the bedroom when the scale is
        // not the fitted one.
        doubleTap(200, 200);
        assertTrue(activity.gameView.getmScaleFactor() > GameView.MIN_ZOOM);

        activity.findViewById(R.id.ib_dice_joker).performClick();
        idle(100);
        ((DialogFragment) dialog("incentiveDiceDialog")).getDialog().findViewById(R.id.bt_action_1).performClick();
        // bt_action_1 above accepts the dice offer.
        idle(3000); // the dice rolls, then its pins show

        PinView correct = null;
        int suggestions = 0;
        for (PinView pinView : pinViews()) {
            if (pinView.isPinDiceSuggestion()) {
                suggestions++;
                // decoys lie in other areas than the last pin's, whatever the zoom
                assertNotEquals("bedroom", pinView.getmPin().getNameTargetArea());
                if (pinView.getmPin().isCorrectDiceSuggestion()) {
                    correct = pinView;
                }
            }
        }
        assertTrue(suggestions >= 1);
        assertNotNull(correct);
        assertEquals("kitchen", correct.getmPin().getNameTargetArea());
        // The dice joker is disabled once it has been used.
        assertFalse(activity.findViewById(R.id.ib_dice_joker).isEnabled());

        // The tap lands at the pin's horizontal centre, at the height of its first child, so it
        // hits the suggestion itself.
        tapView(activity.gameView, correct.getLeft() + correct.getWidth() / 2f,
                correct.getTop() + correct.getChildAt(0).getHeight());
        idle(2000);
        assertNotNull(dialog("levelDoneDialog"));
    }

    @Test
    public void theCompassJokerTurnsThePinsTowardTheTarget() throws Exception {
        start();
        // From the hallway, the kitchen lies up and to the left.
        tap(340, 240);  // the hallway: the kitchen lies up and to the left
        validate();
        idle(2000);

        activity.findViewById(R.id.ib_compass_joker).performClick();
        idle(100);
        ((DialogFragment) dialog("incentiveCompassDialog")).getDialog().findViewById(R.id.bt_action_1).performClick();
        idle(1000);

        Pin pin = activity.mGameManager.getPins().get(0);
        // Normalises the angle into 0..360; for example, -30 gives -30, then 330, then 330.
        float angle = (pin.getRotationAngle() % 360 + 360) % 360;
        // Up and to the left falls between 270 and 360 degrees in this convention.
        assertTrue("angle " + angle, angle > 270 && angle < 360);
        assertTrue(pin.isRotationDone());
    }

    @Test
    public void threeWarmPinsOfferToTryTheTemperatures() throws Exception {
        start();
        // Three warm pins in a row trigger the offer to try the temperatures.
        tap(380, 280);  // the hallway, three times
        validate();
        tap(360, 280);
        validate();
        tap(380, 260);
        validate();
        View offer = ((DialogFragment) dialog("incentiveDegreesDialog")).getDialog().getWindow().getDecorView();
        assertEquals("Try it", ((TextView) offer.findViewById(R.id.bt_action_1)).getText().toString());
        assertEquals("Premium players see the temperature of every pin.",
                ((TextView) offer.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void withNoPinLeftTheNoPinDialogShows() throws Exception {
        // Removing pins until one is left means this level has a single pin to spend.
        while (PlayerManager.getPins() > 1) {
            PlayerManager.removePin();
        }
        start();
        tap(340, 240);
        // Spending the last pin shows 0 without opening the dialog yet.
        validate();
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_pins)).getText().toString());
        assertNull(dialog("no_pin_dialog"));

        tap(200, 240);
        validate();
        // The second try places no pin and opens the "no pin" dialog instead.
        assertEquals(1, activity.mGameManager.getPins().size());
        assertNotNull(dialog("no_pin_dialog"));
    }

    @Test
    public void theGameIsKeptAcrossRecreation() throws Exception {
        start();
        tap(340, 240);
        validate();
        tap(200, 240);  // a target dropped in the bathroom, not validated yet
        // the screen comes back from its saved state, as the system hands it over: parcelled
        Bundle saved = new Bundle();
        // The state is saved before teardown, just as the system does when it destroys a screen.
        controller.saveInstanceState(saved).pause().stop().destroy();
        // A round trip through a Parcel makes the bundle lose object identity, as it does across
        // the process boundary.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The app's class loader is needed to read the app's own parcelable types back from the
        // bundle.
        restored.setClassLoader(GameSoloActivity.class.getClassLoader());
        controller = Robolectric.buildActivity(GameSoloActivity.class).setup(restored);
        activity = controller.get();
        waitForFigure();

        assertEquals(1, activity.mGameManager.getCurrentLevel());
        assertEquals(1, activity.mGameManager.getPins().size());
        assertNotNull(activity.mGameManager.getCurrentTarget());
        // One validated pin plus the unvalidated target are drawn after restore.
        assertEquals(2, pinViews().size()); // the pin and the target
        // the figure keeps its coefficient: the target 110 units from the kitchen is hot, not burning
        validate();
        // The restored target validates as a second pin.
        assertEquals(2, activity.mGameManager.getPins().size());
        // The restored target, 110 units from the kitchen, scores level 3 (hot), not level 4
        // (burning).
        assertEquals(Pin.DEGREES_LVL_3, activity.mGameManager.getLastPinValidate().getDegreesLevel());
        assertNull(dialog("levelDoneDialog"));
    }

    @Test
    public void pastTheLastLevelTheGameEndsWithResult3() throws Exception {
        importData();
        // Writes level 95 as done for localization 1 through the provider, with an empty game
        // save, so the game has no level left to load.
        ContentValues values = new ContentValues();
        values.put("idLocalization", 1);
        values.put("level", 95);
        values.put("gameSave", "");
        RuntimeEnvironment.getApplication().getContentResolver().update(
                Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveInsertOrUpdate"), values,
                "idLocalization = ?", new String[]{"1"});

        controller = Robolectric.buildActivity(GameSoloActivity.class).setup();
        activity = controller.get();
        HomeScreen.waitUntil(() -> activity.isFinishing());
        // Result code 3 signals to the caller that the levels have run out.
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    // ---------------------------------------------------------------------------------------

    private void start() throws Exception {
        importData();
        start(null);
    }

    private void start(Intent intent) throws Exception {
        // With a null intent the activity is built with a default intent, as when no caller set
        // one.
        controller = Robolectric.buildActivity(GameSoloActivity.class, intent).setup();
        activity = controller.get();
        waitForFigure();
        // the first game opens on the tutorial: the player closes it
        DialogFragment tutorial = dialog("tutoGameDialog");
        // The tutorial shows only on a first game, so its absence is allowed.
        if (tutorial != null) {
            tutorial.getDialog().findViewById(R.id.bt_action_1).performClick();
            idle(100);
        }
    }

    private void waitForFigure() throws Exception {
        // A nonzero pointerDegreesProxy means the native scoring handle is loaded; without it,
        // validating could not score a pin.
        HomeScreen.waitUntil(() -> svgView() != null && !svgView().svgDrawableIsNull()
                && title().getVisibility() == View.VISIBLE && activity.pointerDegreesProxy != 0);
        // The extra 500 ms lets layout and fitting finish, so getmScaleFactor and the SVG offsets
        // are final.
        idle(500);
    }

    private TextView title() {
        return activity.findViewById(R.id.targetZoneNameTextView);
    }

    private SvgView svgView() {
        for (int i = 0; i < activity.gameView.getChildCount(); i++) {
            if (activity.gameView.getChildAt(i) instanceof SvgView) {
                return (SvgView) activity.gameView.getChildAt(i);
            }
        }
        return null;
    }

    private ArrayList<PinView> pinViews() {
        ArrayList<PinView> pinViews = new ArrayList<>();
        for (int i = 0; i < activity.gameView.getChildCount(); i++) {
            if (activity.gameView.getChildAt(i) instanceof PinView) {
                pinViews.add((PinView) activity.gameView.getChildAt(i));
            }
        }
        return pinViews;
    }

    @SuppressWarnings("unchecked")
    private <T> T dialog(String tag) {
        // The cast goes to whatever dialog type the caller expects, and null comes back when no
        // fragment has the tag.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A tap on the figure at a point given in SVG units, at the fitted zoom. */
    private void tap(float svgX, float svgY) {
        // Mapping uses the current zoom: screen = initial offset + SVG coordinate × scale.
        float scale = activity.gameView.getmScaleFactor();
        tapView(activity.gameView, svgView().getmInitXPosition() + svgX * scale,
                svgView().getmInitYPosition() + svgY * scale);
    }

    private void tapView(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waiting 400 ms lets a single tap be recognised, since it is confirmed only once no
        // second tap can follow.
        idle(400);
    }

    private void doubleTap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        GameView view = activity.gameView;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        // The second tap starts 130 ms after the first, well within the platform's double-tap
        // timeout, so the two taps count as a double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t + 130, t + 130, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 130, t + 160, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    private void validate() {
        activity.findViewById(R.id.ib_validate).performClick();
        idle(1500); // the pin drops, then the thermometer moves
    }

    private void assertHeatShown(String heat) {
        HeatIndicatorDialog dialog = dialog("dialog_heat_indicator");
        assertNotNull(dialog);
        ImageView image = dialog.getDialog().findViewById(R.id.iv_heat);
        // The lizard state is capped at 10 for the drawable names; a state of 12, for example,
        // uses the images ending in 10.
        int state = Math.min(PlayerManager.getStateLezard(), 10);
        // The expected heat image and thermometer image are both looked up by name from the heat
        // word and the capped state.
        assertEquals(activity.getResources().getIdentifier("ov_indication_temperature_" + heat + "_" + state,
                "drawable", activity.getPackageName()), shadowOf(image.getDrawable()).getCreatedFromResId());
        ImageView thermometer = activity.findViewById(R.id.thermometerIv);
        assertEquals(activity.getResources().getIdentifier("ov_thermometre_" + heat + "_" + state,
                "drawable", activity.getPackageName()), shadowOf(thermometer.getDrawable()).getCreatedFromResId());
        idle(2000); // the heat dialog closes by itself
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
