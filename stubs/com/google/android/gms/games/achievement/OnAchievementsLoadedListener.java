/*
 * Stand-in for the Play Games achievements callback of GamesClient.loadAchievements.
 */
package com.google.android.gms.games.achievement;

public interface OnAchievementsLoadedListener {
    void onAchievementsLoaded(int statusCode, AchievementBuffer buffer);
}
