/*
 * Stand-in for the Play Games GamesClient (Play services 3.x/4.x API): achievements are kept on
 * the device (SharedPreferences "play_games_achievements"); the achievements intent opens the
 * local AchievementsActivity, which lists them.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class GamesClient {

    public static final int STATUS_OK = 0;

    static final String PREFS_NAME = "play_games_achievements";
    private static final String UNLOCKED = "unlocked_";
    private static final String STEPS = "steps_";

    private final Context mContext;

    public GamesClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Intent getAchievementsIntent() {
        return new Intent(mContext, AchievementsActivity.class);
    }

    public void unlockAchievement(String id) {
        prefs().edit().putBoolean(UNLOCKED + id, true).commit();
    }

    public void incrementAchievement(String id, int numSteps) {
        // Unlike Play Games, which caps the steps at the achievement's total and then unlocks it,
        // this adds without limit and never sets the unlocked key.
        prefs().edit().putInt(STEPS + id, prefs().getInt(STEPS + id, 0) + numSteps).commit();
    }

    /** Answers on the main thread, as the service does. */
    public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
        // forceReload is ignored, and only achievements unlocked or incremented on this device are
        // listed, where Play Games lists all of the game's achievements.
        final AchievementBuffer buffer = new AchievementBuffer(getAchievements());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAchievementsLoaded(STATUS_OK, buffer);
            }
        });
    }

    ArrayList<Achievement> getAchievements() {
        TreeMap<String, Achievement> achievements = new TreeMap<String, Achievement>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(STEPS)) {
                String id = key.substring(STEPS.length());
                achievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, (Integer) entry.getValue()));
            } else if (key.startsWith(UNLOCKED)) {
                String id = key.substring(UNLOCKED.length());
                if (!achievements.containsKey(id)) {
                    achievements.put(id, new Achievement(id, Achievement.TYPE_STANDARD, 0));
                }
            }
        }
        return new ArrayList<Achievement>(achievements.values());
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
