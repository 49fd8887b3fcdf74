/*
 * Round-trips a pin through toJson and parse, checking that unset fields are left out of the JSON
 * and come back empty.
 */
package com.lorrolio.degrees.app.model.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A dropped pin survives the JSON form the saved games and matches use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinTest {

  @Test
  public void jsonKeepsWhatIsSetAndLeavesOutTheRest() throws Exception {
    Pin pin = new Pin(12.5f, 40f, 2f);
    pin.setDegrees(88);
    pin.setDiceSuggestion(true);
    JSONObject json = pin.toJson();
    // Neither "n" nor "cds" is written when their fields are unset.
    assertFalse(json.has("n"));
    assertFalse(json.has("cds"));

    Pin back = Pin.parse(json);
    assertEquals(12.5f, back.getX(), 0f);
    assertEquals(2f, back.getScale(), 0f);
    assertEquals(88, back.getDegrees());
    // The degree level read back for 88 degrees is DEGREES_LVL_4.
    assertEquals(Pin.DEGREES_LVL_4, back.getDegreesLevel());
    assertTrue(back.isDiceSuggestion());
    // An unset target area name comes back null, not an empty string.
    assertNull(back.getNameTargetArea());
  }
}
