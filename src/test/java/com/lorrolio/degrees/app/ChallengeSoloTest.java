/*
 * Drives the solo challenge through real screens under Robolectric, as a player would. Each test
 * saves a level as done, taps the home's solo button and then follows each screen that gets
 * started, building it from the intent the previous screen fired. The helper next keeps the
 * controllers of open screens in the screens map, so a screen that finishes is torn down when its
 * successor starts or when backWithResult hands its result back. Figures are answered by synthetic
 * taps converted from SVG units to view pixels. The main looper is advanced by hand with idle and
 * idleFor so that animations, dialogs and delayed taps settle between steps.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.PinView;
import com.lorrolio.degrees.app.customview.SvgView;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.game.Pin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The solo challenge met at level 94 and the end of the solo levels after level 95, played from
 * the home screen as a player does. The first challenge of the first localization asks for 2
 * correct answers on three figures: the kitchen, the north cape and the park.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeSoloTest {

  /** What the player does on a figure. */
  private enum Move { HIT, MISS, DICE }

  /** A point of each challenge figure's target zone and one of another zone, in SVG units. */
  private static final Map<String, float[]> TARGETS = new HashMap<>();

  static {
    // Each array reads hit x, hit y, miss x, miss y: playToTheResult taps the first pair for
    // Move.HIT and the second pair for Move.MISS. The array is picked by the first target zone id
    // the game reports for the current figure.
    TARGETS.put("kitchen", new float[] {95, 70, 340, 240});
    TARGETS.put("north_cape", new float[] {200, 65, 200, 330});
    TARGETS.put("park", new float[] {100, 75, 130, 215});
  }

  /**
   * Holds live controllers keyed by the activity they built, so next and backWithResult can pause,
   * stop and destroy a screen once it is done. The home from HomeScreen.startHome is never put
   * here, so next never tears it down.
   */
  private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

  @Test
  public void aChallengeIsWonFromItsStartScreenToItsResult() throws Exception {
    // The goal line uses quantity 2 because the first challenge asks for 2 correct answers.
    StartChallengeSoloActivity start = openChallenge();
    assertEquals(start.getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_2_a, 2, 2),
        text(start, R.id.tv_goal_details));
    // The balance is read before play so that the dice joker's charge and the win reward can be
    // checked together at the end.
    int coins = PlayerManager.getCoins();

    // Two direct hits and one dice-assisted correct answer give 3 correct out of 3, above the goal
    // of 2.
    ResultChallengeSoloActivity result = play(start, Move.HIT, Move.HIT, Move.DICE);

    // The result line reuses the goal plural with the number of correct answers, so quantity 3
    // here.
    assertEquals(result.getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_2_a, 3, 3),
        text(result, R.id.tv_result_details));
    assertEquals(result.getString(R.string.challenge_result_win_message), text(footer(result, R.id.tv_text_end)));
    // The "find" thermometer image marks a won challenge.
    assertEquals(R.drawable.ov_thermometre_find_1, imageOf(result, R.id.thermometerIv));
    assertTrue(PlayerManager.isChallengeSoloWin(1));
    // The dice joker cost 80 coins, the win brings 10
    assertEquals(result.getString(R.string.common_pfx_add_format, 10), text(footer(result, R.id.tv_reward)));
    // Net change is -70; a balance of 500, for example, would end at 430.
    assertEquals(coins - 80 + 10, PlayerManager.getCoins());

    // Continue: the solo levels go on at level 94
    footer(result, R.id.bt_continue).performClick();
    // The result screen, not the home, starts the next solo game, so the game is built from the
    // result screen's intent.
    GameSoloActivity game = next(result, GameSoloActivity.class);
    // The wait also ends if the game finishes itself, so running out of levels is reported by the
    // assertion below rather than left waiting.
    HomeScreen.waitUntil(() -> game.figureIsShowing || game.isFinishing());
    assertFalse("the levels ran out", game.isFinishing());
    assertEquals(94, game.mGameManager.getCurrentLevel());
  }

  @Test
  public void aChallengeIsLostWithHalfTheCorrectAnswersAndCanBeRestarted() throws Exception {
    // One hit and two misses give 1 correct answer, half of the goal of 2.
    ResultChallengeSoloActivity result = play(openChallenge(), Move.HIT, Move.MISS, Move.MISS);

    assertEquals(result.getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_2_a, 1, 1),
        text(result, R.id.tv_result_details));
    assertEquals(result.getString(R.string.challenge_result_lost_message), text(footer(result, R.id.tv_text_end)));
    // Half the goal: the thermometer is hot
    assertEquals(R.drawable.ov_thermometre_hot_1, imageOf(result, R.id.thermometerIv));
    // The challenge stays recorded as not won after a loss.
    assertFalse(PlayerManager.isChallengeSoloWin(1));
    // A lost challenge hides Continue, so the restart button is the way on.
    assertEquals(View.GONE, footer(result, R.id.bt_continue).getVisibility());

    footer(result, R.id.bt_restart).performClick();
    // Only the started intent is checked; no screen is built for the restarted challenge.
    assertEquals(GameChallengeSoloActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aResultTurnedDuringItsCorrectionGoesOnOnlyOnTheNewScreen() throws Exception {
    // Stopping at playToTheResult leaves the correction running, so the rotation below happens
    // while figures are still being added.
    ResultChallengeSoloActivity result = playToTheResult(openChallenge(), Move.HIT, Move.MISS, Move.MISS);
    ListView list = (ListView) result.findViewById(R.id.lv_results);
    // The header, the first figure corrected and the footer
    HomeScreen.waitUntil(() -> list.getAdapter().getCount() == 3);

    // The controller is taken out of screens because recreate swaps in a new activity, and the old
    // activity as a key would match nothing afterwards.
    ActivityController<? extends Activity> controller = screens.remove(result);
    // Recreation destroys the old screen and builds a new one from its saved state, much as a
    // device rotation does.
    controller.recreate();
    idle();
    // The old list's count is taken right after recreation; it must not grow afterwards, which
    // shows the correction no longer feeds the dead screen.
    int shownBefore = list.getAdapter().getCount();
    ResultChallengeSoloActivity turned = (ResultChallengeSoloActivity) controller.get();
    // A footer carrying the verdict text means the new screen has finished its correction.
    HomeScreen.waitUntil(() -> footer(turned, R.id.tv_text_end) != null);

    // The header, the three figures and the verdict
    assertEquals(5, ((ListView) turned.findViewById(R.id.lv_results)).getAdapter().getCount());
    // The screen left behind gets no more figures
    assertEquals(shownBefore, list.getAdapter().getCount());
  }

  @Test
  public void theAnswerPinOfAFigureIsBoughtFor80Coins() throws Exception {
    // Three misses leave every figure unanswered, so each details screen still offers the answer
    // for sale.
    ResultChallengeSoloActivity result = play(openChallenge(), Move.MISS, Move.MISS, Move.MISS);
    int coins = PlayerManager.getCoins();
    // Position 1 is the first figure, because position 0 of the result list is the header.
    ResultChallengeSoloDetailsActivity details = openDetails(result, 1);
    // Before buying, only the player's own pin is drawn.
    assertEquals(1, pinsOn(details).size());

    buyAnswer(details);

    // Exactly the 80 coins of the answer are taken.
    assertEquals(coins - 80, PlayerManager.getCoins());
    assertEquals(View.GONE, details.findViewById(R.id.showAnswerBtn).getVisibility());
    List<Pin> pins = pinsOn(details);
    assertEquals(2, pins.size());
    // The answer pin stands in the kitchen (x 10 to 180, y 10 to 130 in SVG units)
    Pin answer = pins.get(1);
    // The answer pin carries 94 degrees, the value a correct answer scores.
    assertEquals(94, answer.getDegrees());
    // Dividing by the pin's scale brings its view coordinates back to SVG units, so they can be
    // compared with the kitchen's bounds.
    assertTrue(answer.getX() / answer.getScale() > 10 && answer.getX() / answer.getScale() < 180);
    assertTrue(answer.getY() / answer.getScale() > 10 && answer.getY() / answer.getScale() < 130);

    // Seen again later: the answer is shown without paying again
    findByDescription(details.getWindow().getDecorView(), details.getString(R.string.common_ok)).performClick();
    // OK closes the details screen.
    assertTrue(details.isFinishing());
    // A fresh details screen for the same figure must remember that the answer was bought.
    details = openDetails(result, 1);
    assertEquals(View.GONE, details.findViewById(R.id.showAnswerBtn).getVisibility());
    assertEquals(2, pinsOn(details).size());
    assertEquals(coins - 80, PlayerManager.getCoins());
  }

  @Test
  public void theCoinStoreOpensWhenCoinsAreShortForTheAnswer() throws Exception {
    ResultChallengeSoloActivity result = play(openChallenge(), Move.MISS, Move.MISS, Move.MISS);
    // Charging all but 50 coins leaves 50, which is under the 80 the answer costs.
    PlayerManager.chargeCoins(PlayerManager.getCoins() - 50);
    // Position 2 is the second figure, the north cape.
    ResultChallengeSoloDetailsActivity details = openDetails(result, 2);

    buyAnswer(details);

    // A refused purchase leaves the balance untouched and adds no answer pin.
    assertEquals(50, PlayerManager.getCoins());
    assertEquals(1, pinsOn(details).size());
    // The positive button of the "not enough coins" dialog is expected to lead to the coin store
    // dialog.
    dialogView(details, "notEnoughCoinsDialog").findViewById(R.id.bt_positive).performClick();
    idle();
    assertNotNull(dialogView(details, "store_coins_dialog"));
  }

  @Test
  public void theEndOfTheLevelsOpensTheEndScreen() throws Exception {
    // The home receives result code 3 from the finished game and starts the end screen itself.
    EndGameSoloActivity end = next(playAfterTheLastLevel(), EndGameSoloActivity.class);
    // The end screen shows the lizard image.
    assertEquals(View.VISIBLE, end.findViewById(R.id.lezard_iv).getVisibility());
  }

  @Test
  public void challengeAFriendFromTheEndScreenOpensTheTwoPlayerEntry() throws Exception {
    Activity home = playAfterTheLastLevel();
    EndGameSoloActivity end = next(home, EndGameSoloActivity.class);

    // The button is found by its visible text, because the test has no id for it.
    find(end, end.getString(R.string.popup_pins_btn_multi)).performClick();
    // The end screen closes itself, and backWithResult then passes its result to the home, which
    // opens the two-player dialog.
    assertTrue(end.isFinishing());
    backWithResult(end, home);

    // The cast is needed because dialogView looks up support fragments.
    assertNotNull(dialogView((FragmentActivity) home, "multi_connection_dialog"));
  }

  // ------------------------------------------------------------------------------------------
  // What the player does
  // ------------------------------------------------------------------------------------------

  /** Level 93 done: the home's solo button opens the first challenge, whose goal shows. */
  private StartChallengeSoloActivity openChallenge() throws Exception {
    // Level 93 done makes 94 the next level, the one where the first challenge comes up.
    Activity home = homeAtLevel(93);
    // The home shows the next level to play, not the last one done.
    assertEquals("94", HomeScreen.levelText(home));
    home.findViewById(R.id.buttonSoloHome).performClick();
    StartChallengeSoloActivity start = next(home, StartChallengeSoloActivity.class);
    // Continue is enabled only once the challenge is ready, so the caller can press it at once.
    HomeScreen.waitUntil(() -> start.findViewById(R.id.bt_continue).isEnabled());
    return start;
  }

  /** Level 95, the last one, done: the solo game ends at once and hands its end to the home. */
  private Activity playAfterTheLastLevel() throws Exception {
    // Level 95 is the last solo level, so nothing is left to play.
    Activity home = homeAtLevel(95);
    home.findViewById(R.id.buttonSoloHome).performClick();
    GameSoloActivity game = next(home, GameSoloActivity.class);
    // The game finishes without showing a figure.
    HomeScreen.waitUntil(game::isFinishing);
    // Result code 3 tells the caller that the solo levels have run out.
    assertEquals(3, shadowOf(game).getResultCode());
    // The result is handed to the home by hand, because the home is not driven by a controller in
    // screens.
    backWithResult(game, home);
    return home;
  }

  /**
   * Saves levelDone as finished for the selected localization and makes the home query it again.
   * It returns once the home shows levelDone + 1; for example, 93 gives "94".
   */
  private Activity homeAtLevel(int levelDone) throws Exception {
    Activity home = HomeScreen.startHome();
    HomeScreen.saveLevel(home, SettingsManager.getIdLocalizationSelected(), levelDone);
    ((MainActivity) home).startLevelQuery();
    // Waiting for the new level text ensures that the query has finished before the solo button is
    // pressed.
    HomeScreen.waitForLevel(home, String.valueOf(levelDone + 1));
    return home;
  }

  /** Starts the challenge and does one move per figure, then skips to the end of the correction. */
  private ResultChallengeSoloActivity play(StartChallengeSoloActivity start, Move... moves) {
    // The result screen animates its correction one figure at a time.
    ResultChallengeSoloActivity result = playToTheResult(start, moves);
    // The skip button, found by its content description, ends the correction at once.
    findByDescription(result.getWindow().getDecorView(), result.getString(R.string.btn_skip)).performClick();
    // A footer holding the verdict text is the sign that the correction is over.
    HomeScreen.waitUntil(() -> footer(result, R.id.tv_text_end) != null);
    return result;
  }

  /** Starts the challenge and does one move per figure; the result screen starts its correction. */
  private ResultChallengeSoloActivity playToTheResult(StartChallengeSoloActivity start, Move... moves) {
    // Continue on the start screen starts the challenge game.
    start.findViewById(R.id.bt_continue).performClick();
    GameChallengeSoloActivity game = next(start, GameChallengeSoloActivity.class);
    for (Move move : moves) {
      // The figure index is read before the move, so the wait below can tell when the game has
      // moved past it.
      int figure = game.mGameManager.getIndexChallengeSolo();
      // Taps are sent only once the figure is drawn and the loading spinner is gone; otherwise
      // they could land on an empty view.
      HomeScreen.waitUntil(() -> game.figureIsShowing && game.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
      // The tap points are chosen by the figure's first target zone id, which picks the matching
      // TARGETS entry.
      float[] points = TARGETS.get(game.mGameManager.getTargetZoneIds().get(0));
      // The dice joker lays out suggestion pins, and the correct one is then tapped instead of a
      // point of the figure.
      if (move == Move.DICE) {
        game.findViewById(R.id.ib_dice_joker).performClick();
        // Tapping the correct suggestion answers the figure with no separate validate step.
        tapCorrectSuggestion(game.gameView);
      } else {
        // A HIT taps the target-zone point and a MISS taps the other zone's point; the first child
        // of the validate frame then confirms the pin.
        tapSvg(game.gameView, move == Move.HIT ? points[0] : points[2], move == Move.HIT ? points[1] : points[3]);
        ((ViewGroup) game.findViewById(R.id.validateFrameLayout)).getChildAt(0).performClick();
      }
      // One pin per figure, then the next figure
      HomeScreen.waitUntil(() -> game.isFinishing() || game.mGameManager.getIndexChallengeSolo() > figure);
    }
    // After the last move, the game finishes itself and starts the result screen.
    HomeScreen.waitUntil(game::isFinishing);
    return next(game, ResultChallengeSoloActivity.class);
  }

  /**
   * The figure value is a list position, so 1 is the first figure, because the header takes
   * position 0.
   */
  private ResultChallengeSoloDetailsActivity openDetails(ResultChallengeSoloActivity result, int figure) {
    ListView list = (ListView) result.findViewById(R.id.lv_results);
    // performItemClick with a null view still fires the list's item listener with the given
    // position.
    list.performItemClick(null, figure, 0);
    ResultChallengeSoloDetailsActivity details = next(result, ResultChallengeSoloDetailsActivity.class);
    // The details screen is ready once its loading spinner is hidden.
    HomeScreen.waitUntil(() -> details.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
    return details;
  }

  /**
   * Opens the confirmation dialog and accepts it. Depending on the balance, this either shows the
   * answer pin or brings up the "not enough coins" dialog.
   */
  private static void buyAnswer(ResultChallengeSoloDetailsActivity details) {
    details.findViewById(R.id.showAnswerBtn).performClick();
    // Idling lets the dialog fragment attach before it is looked up by tag.
    idle();
    dialogView(details, "confirm_show_answer_dialog").findViewById(R.id.bt_positive).performClick();
    idle();
  }

  /** A tap on the figure at a point given in SVG units. */
  private static void tapSvg(GameView gameView, float svgX, float svgY) {
    // If the game view held several SVG views, the last one would be used.
    SvgView svg = null;
    for (int i = 0; i < gameView.getChildCount(); i++) {
      if (gameView.getChildAt(i) instanceof SvgView) {
        svg = (SvgView) gameView.getChildAt(i);
      }
    }
    // Screen position is the figure's initial offset plus the SVG coordinate times the zoom; with
    // an offset of 20 and a scale of 2, SVG x 95 becomes 210.
    tap(gameView, svg.getmInitXPosition() + svgX * gameView.getmScaleFactor(),
        svg.getmInitYPosition() + svgY * gameView.getmScaleFactor());
  }

  /** A tap just above the tip of the dice suggestion that lies in the target zone (once laid out). */
  private static void tapCorrectSuggestion(GameView gameView) {
    // A short idle lets the suggestion pins lay out, since their bounds are needed for the tap.
    idleFor(100);
    for (int i = 0; i < gameView.getChildCount(); i++) {
      View child = gameView.getChildAt(i);
      if (child instanceof PinView && ((PinView) child).getmPin().isCorrectDiceSuggestion()) {
        // A zero width would mean the pin was not laid out yet, and the tap would miss it.
        assertTrue(child.getWidth() > 0);
        // The tap goes to the horizontal centre, one pixel above the bottom edge, where the pin's
        // tip is drawn.
        tap(gameView, (child.getLeft() + child.getRight()) / 2f, child.getBottom() - 1);
        return;
      }
    }
    // Reaching here means no suggestion was marked correct, which the dice joker must always
    // provide.
    throw new AssertionError("no correct suggestion");
  }

  private static void tap(View v, float x, float y) {
    // Both events share the down time t, and the up comes 50 ms later, short enough to count as a
    // tap.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    // A single tap is told once no second one can follow
    idleFor(400);
  }

  /** The pins drawn on a details screen, in order. */
  private static List<Pin> pinsOn(ResultChallengeSoloDetailsActivity details) {
    // Pins are read from the pin views in child order, so index 0 is the player's pin and an
    // answer pin follows it.
    GameView gameView = (GameView) details.findViewById(R.id.gameView);
    List<Pin> pins = new ArrayList<>();
    for (int i = 0; i < gameView.getChildCount(); i++) {
      if (gameView.getChildAt(i) instanceof PinView) {
        pins.add(((PinView) gameView.getChildAt(i)).getmPin());
      }
    }
    return pins;
  }

  // ------------------------------------------------------------------------------------------

  /** The screen the last one started, shown (and the last one left, or closed if it finished). */
  @SuppressWarnings("unchecked")
  private <T extends Activity> T next(Activity from, Class<T> screen) {
    // Idling first lets a pending startActivity run, so its intent can be read below.
    idle();
    // The intent is taken from the starting screen's queue, so each started screen can be followed
    // once.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    // setup runs the new screen through create, start and resume, and it is recorded in screens
    // for later teardown.
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    screens.put(controller.get(), controller);
    ActivityController<? extends Activity> previous = screens.get(from);
    // Only a finishing caller is torn down; a caller that stays open, such as the result screen
    // when it opens details, keeps running.
    if (previous != null && from.isFinishing()) {
      screens.remove(from).pause().stop().destroy();
    }
    // The second idle lets work posted by the new screen's startup run before the test looks at
    // it.
    idle();
    return controller.get();
  }

  /** A finished screen hands its result to the one that started it. */
  private void backWithResult(Activity finished, Activity caller) {
    // Delivers the finished screen's result code and data to the caller, as though the caller had
    // started it for a result.
    shadowOf(caller).receiveResult(finished.getIntent(),
        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    // The finished screen must be in screens, and taking it out also runs it through its teardown.
    screens.remove(finished).pause().stop().destroy();
    idle();
  }

  private static View dialogView(FragmentActivity activity, String tag) {
    // Idling first lets a pending fragment transaction commit, so the dialog can be found by its
    // tag.
    idle();
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    // The tag is used as the failure message, so a missing dialog names itself.
    assertNotNull(tag, dialog);
    return dialog.getDialog().getWindow().getDecorView();
  }

  private static int imageOf(Activity activity, int id) {
    // Compares by the resource id the drawable was created from, because drawables themselves
    // cannot be compared by value.
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  private static String text(Activity activity, int id) {
    return text(activity.findViewById(id));
  }

  private static String text(View v) {
    return ((TextView) v).getText().toString();
  }

  /** A view of the verdict, which ends the list of the result screen once the correction is done. */
  private static View footer(ResultChallengeSoloActivity result, int id) {
    ListView list = (ListView) result.findViewById(R.id.lv_results);
    View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    return footer.findViewById(id);
  }

  private static View find(Activity activity, String text) {
    View found = find(activity.getWindow().getDecorView(), text);
    assertNotNull(text, found);
    return found;
  }

  private static View find(View v, String text) {
    // contentEquals compares the text of any CharSequence, including spanned text.
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return v;
    }
    // The search is depth-first and returns the first match in child order.
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static View findByDescription(View v, String description) {
    // String.valueOf turns a missing description into "null" instead of throwing.
    if (description.contentEquals(String.valueOf(v.getContentDescription()))) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = findByDescription(((ViewGroup) v).getChildAt(i), description);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void idle() {
    // Runs every task that is already due on the main looper without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleFor(long ms) {
    // Moves the looper clock forward by ms, running the delayed tasks that come due, so timed
    // animations and dialogs complete.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
}
