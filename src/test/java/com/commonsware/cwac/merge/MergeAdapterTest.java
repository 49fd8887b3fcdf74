package com.commonsware.cwac.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.lorrolio.degrees.app.model.ui.MenuItem;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home drawer is one list of section headers and menu adapters: a click runs the action of
 * the MenuItem at the clicked row, and a section that changes (the sound icons) redraws the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergeAdapterTest {

  @Test
  public void rowsMapToTheItemOfTheirSectionAndChangesReachTheList() {
    Application context = RuntimeEnvironment.getApplication();
    MenuItem stats = new MenuItem(0, "stats", null);
    MenuItem music = new MenuItem(0, "music", null);
    MenuItem effects = new MenuItem(0, "effects", null);
    View resultsHeader = new View(context);
    View soundHeader = new View(context);
    ArrayAdapter<MenuItem> sound = new ArrayAdapter<MenuItem>(context,
        android.R.layout.simple_list_item_1, Arrays.asList(music, effects));

    MergeAdapter merge = new MergeAdapter();
    merge.addView(resultsHeader);
    merge.addAdapter(new ArrayAdapter<MenuItem>(context, android.R.layout.simple_list_item_1,
        Arrays.asList(stats)));
    merge.addView(soundHeader);
    merge.addAdapter(sound);
    ListView list = new ListView(context);
    list.setAdapter(merge);

    assertEquals(5, merge.getCount());
    assertSame(resultsHeader, list.getItemAtPosition(0));
    assertSame(stats, list.getItemAtPosition(1));
    assertSame(soundHeader, list.getItemAtPosition(2));
    assertSame(music, list.getItemAtPosition(3));
    assertSame(effects, list.getItemAtPosition(4));
    assertFalse(merge.isEnabled(2));
    assertTrue(merge.isEnabled(4));

    final boolean[] changed = {false};
    merge.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        changed[0] = true;
      }
    });
    sound.notifyDataSetChanged();
    assertTrue(changed[0]);
  }
}
