package com.lorrolio.degrees.app.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Figure;
import com.lorrolio.degrees.app.model.game.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first-run import, as InitGameDataTask starts it, fills the database from the bundled
 * data/datas.json through GameProvider; the queries of the solo game and of the solo challenge
 * read levels, figures, zones and challenges back, and these lead to the figure's SVG asset and
 * the zone's name.
 */
@RunWith(RobolectricTestRunner.class)
public class DataParserManagerTest {

  @Test
  public void importFillsWhatTheLevelAndChallengeQueriesRead() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    DataParserManager.initDataParser(context);
    ContentResolver resolver = context.getContentResolver();

    Cursor localizations = resolver.query(Uri.parse(GameProvider.CONTENT_URI + "/localizationGet"),
        null, null, null, "rank ASC");
    assertEquals(2, localizations.getCount());
    localizations.moveToFirst();
    assertEquals("en", localizations.getString(localizations.getColumnIndexOrThrow("iso")));
    localizations.moveToNext();
    assertEquals("fr", localizations.getString(localizations.getColumnIndexOrThrow("iso")));
    localizations.close();

    // The solo game's query: the levels of a localization after the last one done.
    Cursor levels = resolver.query(Uri.parse(GameProvider.CONTENT_URI + "/levelGetSolo"),
        null, null, new String[] {"1", "0"}, null);
    assertEquals(15, levels.getCount());
    levels.moveToFirst();
    assertEquals(1, levels.getInt(levels.getColumnIndexOrThrow("position")));
    assertEquals(75, levels.getInt(levels.getColumnIndexOrThrow("coefficient")));
    // Built from the row as GameManager fills the solo levels.
    Figure figure = new Figure(levels.getInt(levels.getColumnIndexOrThrow("idFigure")),
        levels.getInt(levels.getColumnIndexOrThrow("filename")),
        levels.getInt(levels.getColumnIndexOrThrow("coefficient")));
    Zone zone = new Zone(levels.getInt(levels.getColumnIndexOrThrow("idZone")), figure.getId());
    zone.addPolygonsFromStr(levels.getString(levels.getColumnIndexOrThrow("idInSvg")));
    assertEquals("kitchen", zone.getPolygons().get(0).getIdSvg());
    assertEquals("Kitchen", zone.getZoneName());
    context.getAssets().open(figure.getPath()).close();
    // Level 14 of "en" is the zone made of two polygons.
    levels.moveToPosition(13);
    assertEquals(25, levels.getInt(levels.getColumnIndexOrThrow("idZone")));
    assertEquals("islet_west, islet_east", levels.getString(levels.getColumnIndexOrThrow("idInSvg")));
    levels.close();

    // Levels restart at 1 for the second localization, in its own order.
    Cursor afterLevel2 = resolver.query(Uri.parse(GameProvider.CONTENT_URI + "/levelGetSolo"),
        null, null, new String[] {"2", "2"}, null);
    assertEquals(13, afterLevel2.getCount());
    afterLevel2.moveToFirst();
    assertEquals(3, afterLevel2.getInt(afterLevel2.getColumnIndexOrThrow("position")));
    assertEquals(33, afterLevel2.getInt(afterLevel2.getColumnIndexOrThrow("idZone")));
    assertEquals(3, afterLevel2.getInt(afterLevel2.getColumnIndexOrThrow("filename")));
    afterLevel2.close();

    // The solo challenge's query: one row per figure of the challenge, in challenge order.
    Cursor challenge = resolver.query(Uri.parse(GameProvider.CONTENT_URI + "/soloChallengeGet"),
        null, null, new String[] {"2", "1"}, null);
    assertEquals(3, challenge.getCount());
    int[] zones = new int[3];
    while (challenge.moveToNext()) {
      assertEquals(3, challenge.getInt(challenge.getColumnIndexOrThrow("_id")));
      assertEquals(2, challenge.getInt(challenge.getColumnIndexOrThrow("type")));
      zones[challenge.getPosition()] = challenge.getInt(challenge.getColumnIndexOrThrow("idZone"));
    }
    challenge.close();
    assertEquals(23, zones[0]);
    assertEquals(33, zones[1]);
    assertEquals(13, zones[2]);
  }
}
