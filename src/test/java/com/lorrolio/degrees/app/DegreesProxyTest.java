/*
 * Checks the native scoring library through the native methods the game screen declares. load
 * parses figure svg/1.svg to get its intrinsic size and opens a native handle with it, and each
 * test frees that handle in finally. Zones are located from centroid points returned by
 * getRandomAreaCentroidsWithValidity, and the degrees, rotation and dice rules are then checked
 * against those zones.
 */
package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.graphics.drawable.PictureDrawable;
import com.larvalabs.svgandroid.SVGParser;
import com.lorrolio.degrees.app.model.geometry.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the native scoring library, through the game screen's own native declarations. */
@RunWith(RobolectricTestRunner.class)
public class DegreesProxyTest {

  /**
   * The activity is built but not created; only its native methods are called.
   */
  private final GameActivity game = Robolectric.buildActivity(GameSoloActivity.class).get();
  private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
  private double w;
  private double h;

  private long load() throws Exception {
    String figure = "svg/1.svg";
    PictureDrawable d = SVGParser.getSVGFromAsset(assets, figure).createPictureDrawable();
    w = d.getIntrinsicWidth();
    h = d.getIntrinsicHeight();
    // The handle must be nonzero, because every later native call takes it as its first argument.
    long ptr = game.initDegreesProxy(figure, w, h, assets);
    assertNotEquals(0, ptr);
    return ptr;
  }

  private ArrayList<String> zoneAt(long ptr, Point p) {
    // The native calls take a list of target zones, so a single zone id is wrapped in a list.
    return new ArrayList<>(Collections.singletonList(game.getZoneIdentifier(ptr, p.getX(), p.getY())));
  }

  @Test
  public void insideScores94OutsideLessFartherLessWhateverTheZoom() throws Exception {
    long ptr = load();
    try {
      // With a null target, one centroid is drawn at random and its zone becomes the target.
      ArrayList<String> target = zoneAt(ptr, game.getRandomAreaCentroidsWithValidity(ptr, null, 1, -1, -1).get(0));
      Point answer = game.getRandomAreaCentroidsWithValidity(ptr, target, 1, -1, -1).get(0);
      assertTrue(answer.isCorrect());
      assertEquals(94, game.getDegrees(ptr, answer.getX(), answer.getY(), target, 75));
      // Both points lie outside the figure, the second twice as far away, so their scores must
      // decrease in that order.
      int near = game.getDegrees(ptr, -w, -h, target, 75);
      int far = game.getDegrees(ptr, -2 * w, -2 * h, target, 75);
      assertTrue(far < near && near < 94);
      // A pin 10 widths to the left of the answer must turn toward it by about 90 degrees, within
      // a tolerance of 10.
      assertEquals(90, game.getRotationAngle(ptr, target, answer.getX() - 10 * w, answer.getY(), 90), 10);
      // Doubling the destination size doubles coordinates, so the doubled answer still scores 94,
      // and (-2w, -2h) maps back to the old (-w, -h).
      game.setDestinationCoordinateSizes(ptr, 2 * w, 2 * h);
      assertEquals(94, game.getDegrees(ptr, 2 * answer.getX(), 2 * answer.getY(), target, 75));
      assertEquals(near, game.getDegrees(ptr, -2 * w, -2 * h, target, 75));
    } finally {
      game.deleteDegreesProxy(ptr);
    }
  }

  @Test
  public void diceSuggestionsHoldOneCorrectPointAndAvoidTheLastPinsArea() throws Exception {
    long ptr = load();
    try {
      // The number of areas available for suggestions is capped at the 6 requested.
      int max = game.getMaximumNumberOfAvailableAreas(ptr, 6);
      assertTrue(max >= 2 && max <= 6);
      List<Point> two = game.getRandomAreaCentroidsWithValidity(ptr, null, 2, -1, -1);
      ArrayList<String> target = zoneAt(ptr, two.get(0));
      Point lastPin = two.get(1);
      String lastPinArea = zoneAt(ptr, lastPin).get(0);
      // The last pin's coordinates are passed so that its area can be left out of the suggestions.
      List<Point> dice = game.getRandomAreaCentroidsWithValidity(ptr, target, max, lastPin.getX(), lastPin.getY());
      int correct = 0;
      Set<String> areas = new HashSet<>();
      for (Point p : dice) {
        String area = zoneAt(ptr, p).get(0);
        // Set.add returns false on a repeat, so no two suggestions share an area.
        assertTrue(areas.add(area));
        assertNotEquals(lastPinArea, area);
        assertEquals(p.isCorrect(), game.getDegrees(ptr, p.getX(), p.getY(), target, 75) == 94);
        correct += p.isCorrect() ? 1 : 0;
      }
      // Exactly one suggestion may be correct, and it alone scores 94.
      assertEquals(1, correct);
      assertTrue(dice.size() <= max);
    } finally {
      game.deleteDegreesProxy(ptr);
    }
  }
}
