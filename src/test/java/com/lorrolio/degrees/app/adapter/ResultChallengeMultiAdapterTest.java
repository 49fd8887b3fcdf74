/*
 * Inflates one row of the multiplayer challenge result adapter on a 200 dp wide mdpi screen and
 * compares its thumbnail with the placeholder drawable, checking both the shrunken width and the
 * kept width-to-height ratio.
 */
package com.lorrolio.degrees.app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.ui.ResultMultiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * On a screen narrower than the figures' thumbnail, the thumbnail shrinks to the screen's width
 * and keeps its proportions.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultChallengeMultiAdapterTest {

  @Test
  @Config(qualifiers = "w200dp-h400dp-mdpi")
  public void aThumbnailWiderThanTheScreenKeepsItsProportions() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Drawable original = activity.getResources().getDrawable(R.drawable.ic_placeholder_area_result);
    ResultMultiItem item = new ResultMultiItem(1, 1, "zone", new Figure(1, 101, 75), null, null);
    ResultChallengeMultiAdapter adapter = new ResultChallengeMultiAdapter(activity,
        R.layout.item_result_challenge_multi, Collections.singletonList(item));

    // A fresh ListView parent and no convert view make getView inflate a new row.
    Drawable thumbnail = ((ImageView) adapter.getView(0, null, new ListView(activity))
        .findViewById(R.id.iv_result_challenge_multi)).getDrawable();

    // The cast applies to the dimension before multiplying; with padding_4 at 4 px the expected
    // width is 200 - 16 = 184 px.
    int padding = (int) activity.getResources().getDimension(R.dimen.padding_4) * 4;
    assertEquals(200 - padding, thumbnail.getIntrinsicWidth());
    // The 0.05 tolerance absorbs rounding of the scaled size to whole pixels.
    assertEquals((float) original.getIntrinsicWidth() / original.getIntrinsicHeight(),
        (float) thumbnail.getIntrinsicWidth() / thumbnail.getIntrinsicHeight(), 0.05f);
  }
}
