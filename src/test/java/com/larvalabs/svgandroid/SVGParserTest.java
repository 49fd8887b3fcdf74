package com.larvalabs.svgandroid;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.PictureDrawable;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A figure's SVG becomes a drawable of the document's own size: the game views scale it to the
 * screen and the native proxy measures in it. A file that does not parse is an IOException, which
 * the figure loaders catch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SVGParserTest {

  private static final String SHAPE = "<path d=\"M10 10 L60 10 L35 50 Z\" fill=\"#4a8\"/></svg>";

  @Test
  public void drawableTakesTheDocumentSizeElseTheViewBox() throws Exception {
    PictureDrawable sized = parse("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"200\""
        + " viewBox=\"0 0 150 100\">" + SHAPE).createPictureDrawable();
    assertEquals(300, sized.getIntrinsicWidth());
    assertEquals(200, sized.getIntrinsicHeight());

    PictureDrawable viewBoxOnly = parse("<svg xmlns=\"http://www.w3.org/2000/svg\""
        + " viewBox=\"0 0 120 80\">" + SHAPE).createPictureDrawable();
    assertEquals(120, viewBoxOnly.getIntrinsicWidth());
    assertEquals(80, viewBoxOnly.getIntrinsicHeight());
  }

  @Test(expected = IOException.class)
  public void unreadableFileIsAnIOException() throws Exception {
    parse("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\"");
  }

  private static SVG parse(String svg) throws IOException {
    return SVGParser.getSVGFromInputStream(
        new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
  }
}
