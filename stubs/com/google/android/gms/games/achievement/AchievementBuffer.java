/*
 * Stand-in for the Play Games achievement buffer: the achievements the GamesClient stand-in
 * loaded, iterable.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;

public class AchievementBuffer implements Iterable<Achievement> {

    private final ArrayList<Achievement> mAchievements;

    public AchievementBuffer(ArrayList<Achievement> achievements) {
        mAchievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return mAchievements.iterator();
    }
}
