package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.lorrolio.degrees.app.customview.GameView;
import com.lorrolio.degrees.app.customview.SvgView;
import com.lorrolio.degrees.app.model.geometry.Point;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The statistics of the player, as the game counted them while the player found zones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsActivityTest {

  @Test
  public void showsWhatThePlayerDidInTheLevels() {
    MainActivity home = StatsScreens.openHome();
    home.findViewById(R.id.buttonSoloHome).performClick();
    GameSoloActivity game = StatsScreens.follow(home, GameSoloActivity.class);

    // Level 1: a pin in another zone, then one in the zone; level 2: found with the first pin.
    ArrayList<Point> points = figurePoints(game, 2);
    drop(game, points.get(points.get(0).isCorrect() ? 1 : 0));
    int missDegrees = game.mGameManager.getPins().get(0).getDegrees();
    drop(game, points.get(points.get(0).isCorrect() ? 0 : 1));
    continueAfterLevelDone(game);
    drop(game, figurePoints(game, 1).get(0));
    continueAfterLevelDone(game);
    game.finish();

    // The values are for premium players: locked until the player buys premium there, the store
    // answering paid; the screen then shows them.
    HomeScreen.clickMenu(home, home.getString(R.string.home_menu_lbl_stats));
    StatsActivity stats = StatsScreens.follow(home, StatsActivity.class);
    assertEquals("", value(stats, 0));
    assertEquals(View.VISIBLE, stats.findViewById(R.id.premium_tv).getVisibility());
    IabHelper.setAnswerPaidForTest(true);
    stats.findViewById(R.id.bt_premium).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    IabHelper.setAnswerPaidForTest(false);

    assertEquals(View.GONE, stats.findViewById(R.id.premium_tv).getVisibility());
    // 3 pins, 2 zones found, one with the first pin; 4 coins for each zone.
    assertEquals("67%", value(stats, 0));
    assertEquals(Math.round((missDegrees + 94 + 94) / 3f) + "°", value(stats, 1));
    assertEquals("1.5", value(stats, 2));
    assertEquals("0", value(stats, 3));
    assertEquals("0", value(stats, 4));
    assertEquals("3", value(stats, 5));
    assertEquals("1", value(stats, 6));
    assertEquals("8", value(stats, 7));
    assertEquals("0", value(stats, 8));
    assertEquals("0", value(stats, 9));
    assertEquals(12, ((ListView) stats.findViewById(R.id.lv_stats)).getCount());
  }

  /** The value shown on this row of statistics ("" behind the lock). */
  private static String value(StatsActivity stats, int row) {
    ListView list = stats.findViewById(R.id.lv_stats);
    View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    return ((TextView) view.findViewById(R.id.tv_value)).getText().toString();
  }

  /** Points of the figure in play, the one in the zone to find marked correct. */
  private static ArrayList<Point> figurePoints(GameSoloActivity game, int count) {
    HomeScreen.waitUntil(() -> game.pointerDegreesProxy != 0 && game.mGameManager.getFigure() != null
        && svgView(game).getWidthSvg() > 0);
    return game.getRandomAreaCentroidsWithValidity(game.pointerDegreesProxy, game.mGameManager.getTargetZoneIds(),
        count, -1, -1);
  }

  private static SvgView svgView(GameSoloActivity game) {
    GameView gameView = game.findViewById(R.id.gameView);
    for (int i = 0; i < gameView.getChildCount(); i++) {
      if (gameView.getChildAt(i) instanceof SvgView) {
        return (SvgView) gameView.getChildAt(i);
      }
    }
    throw new AssertionError("no figure");
  }

  /** Taps the figure at this point, then validates the pin. */
  private static void drop(GameSoloActivity game, Point point) {
    int pins = game.mGameManager.getPins().size();
    GameView gameView = game.findViewById(R.id.gameView);
    float x = (float) point.getX() + svgView(game).getmInitXPosition();
    float y = (float) point.getY() + svgView(game).getmInitYPosition();
    long now = SystemClock.uptimeMillis();
    gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    game.findViewById(R.id.ib_validate).performClick();
    HomeScreen.waitUntil(() -> game.mGameManager.getPins().size() == pins + 1);
  }

  private static void continueAfterLevelDone(GameSoloActivity game) {
    HomeScreen.waitUntil(() -> game.getSupportFragmentManager().findFragmentByTag("levelDoneDialog") != null
        && ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag("levelDoneDialog")).getView() != null);
    DialogFragment levelDone = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("levelDoneDialog");
    levelDone.getView().findViewById(R.id.bt_continue).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}

