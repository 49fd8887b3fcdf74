/*
 * Stand-in for the Play Games achievement record, as the GamesClient stand-in keeps it on the
 * device.
 */
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String mId;
    private final int mType;
    private final int mCurrentSteps;

    public Achievement(String id, int type, int currentSteps) {
        mId = id;
        mType = type;
        mCurrentSteps = currentSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    /** The device keeps no display names: the id stands for it. */
    public String getName() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }
}
