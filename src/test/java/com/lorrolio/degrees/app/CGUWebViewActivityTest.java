package com.lorrolio.degrees.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The terms screen, opened with the intent its createIntent builds, shows the whole HTML of the
 * raw resource it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CGUWebViewActivityTest {

  @Test
  public void showsTheRawHtmlItIsGiven() throws Exception {
    Application context = RuntimeEnvironment.getApplication();
    CGUWebViewActivity activity = Robolectric.buildActivity(CGUWebViewActivity.class,
        CGUWebViewActivity.createIntent(context, R.raw.cgu)).setup().get();

    ViewGroup content = activity.findViewById(android.R.id.content);
    WebView webView = (WebView) content.getChildAt(0);
    ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();

    String html;
    try (InputStream in = context.getResources().openRawResource(R.raw.cgu);
         Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
      html = scanner.next();
    }
    assertEquals(html, loaded.data);
    assertEquals("text/html", loaded.mimeType);
  }
}
