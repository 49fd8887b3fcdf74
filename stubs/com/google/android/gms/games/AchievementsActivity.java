/*
 * Stand-in for the Play Games achievements screen: lists the achievements kept on the device by
 * the GamesClient stand-in (id, and steps for incremental ones).
 */
package com.google.android.gms.games;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;

public class AchievementsActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> lines = new ArrayList<String>();
        for (Achievement achievement : new GamesClient(this).getAchievements()) {
            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                lines.add(achievement.getName() + " (" + achievement.getCurrentSteps() + ")");
            } else {
                lines.add(achievement.getName());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }
}
