package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Facebook requests of the player: a friend's gift of pins to accept, a friend asking for
 * pins. Facebook cannot be reached here: sending pins back runs to the Facebook login, which comes
 * back cancelled, and the request stays.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

  @Test
  public void sendingPinsBackWaitsForTheFacebookLogin() {
    StatsScreens.openHome();
    // The requests as the last reading of the Graph API (me/apprequests) kept them.
    NFDApp.editorDefault.putString("fb_app_requests", "["
        + "{\"id\":\"501_9\",\"from\":{\"id\":\"9\",\"name\":\"Ann\"},\"data\":\"send\"},"
        + "{\"id\":\"502_9\",\"from\":{\"id\":\"8\",\"name\":\"Ben\"},\"data\":\"askfor\"}]").commit();

    InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
    ListView list = inbox.findViewById(R.id.lv_requests);
    assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    assertEquals(View.GONE, inbox.findViewById(R.id.tv_empty).getVisibility());
    View gift = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
    assertEquals("Ann sent you pins.", ((TextView) gift.findViewById(R.id.tv_message)).getText().toString());
    assertEquals(inbox.getString(R.string.request_lbl_accept), ((TextView) gift.findViewById(R.id.tv_button)).getText().toString());
    View shown = list.getChildAt(list.getHeaderViewsCount()); // its word is drawn over the button
    assertTrue(shown.findViewById(R.id.tv_button).getZ() >= shown.findViewById(R.id.bt_accept).getZ());
    View ask = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
    assertEquals("Ben asks you for pins.", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());

    ask.findViewById(R.id.bt_accept).performClick();
    Intent login = shadowOf(inbox).getNextStartedActivity();
    assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
    shadowOf(inbox).receiveResult(login, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
  }
}
