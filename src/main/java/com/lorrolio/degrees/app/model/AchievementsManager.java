/*
 * Keeps achievement state in the NFDApp achievement preferences until it can be sent through a
 * ParentActivity. Each value is stored under a key built from a pattern and the achievement id.
 * One-shot achievements have an unlocked flag and a posted flag, stepped achievements accumulate a
 * pending step count, and three level-based ones also keep a separate level counter.
 * setAchievementIncrementSteps feeds both counters, and haveAchievementToPost applies the same
 * tests that postAllAchievements uses to choose its unlockAchievement and incrementAchievement
 * calls. Ids are matched with equalsIgnoreCase against string resources read through
 * NFDApp.getInstance().
 */
package com.lorrolio.degrees.app.model;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.ParentActivity;
import com.lorrolio.degrees.app.R;

public class AchievementsManager {

    /**
     * Key patterns; each %s is replaced by the achievement id, so every id gets its own flag or
     * counter per pattern.
     */
    private static final String ACHIEVEMENT_UNLOCKED = "achievement_unlocked_%s";
    private static final String ACHIEVEMENT_INCREMENT = "achievement_increment_%s";
    private static final String ACHIEVEMENT_CURRENT_STEPS_LEVELS = "achievement_current_steps_%s";
    private static final String ACHIEVEMENT_POSTED = "achievement_posted_%s";

    /**
     * Checks first so an already set flag is not written again; commit writes synchronously.
     */
    public static void setAchievementUnlocked(String achievementId) {
        if (!achievementIsUnlocked(achievementId)) {
            NFDApp.editorAchievement.putBoolean(String.format(ACHIEVEMENT_UNLOCKED,
                    achievementId), true).commit();
        }
    }

    public static boolean achievementIsUnlocked(String achievementId) {
        return NFDApp.prefsAchievement.getBoolean(String.format(ACHIEVEMENT_UNLOCKED,
                achievementId), false);
    }

    /**
     * Marks an id as sent so later one-shot posting passes skip it.
     */
    public static void setAchievementPosted(String achievementId) {
        if (!achievementIsPosted(achievementId)) {
            NFDApp.editorAchievement.putBoolean(String.format(ACHIEVEMENT_POSTED,
                    achievementId), true).commit();
        }
    }

    public static boolean achievementIsPosted(String achievementId) {
        return NFDApp.prefsAchievement.getBoolean(String.format(ACHIEVEMENT_POSTED,
                achievementId), false);
    }

    /**
     * Zero or negative counts are ignored. A positive count is added to the pending total, so 3
     * stored plus 2 gives 5. It is also passed to the level counter, which only changes for the
     * three level achievements.
     */
    public static void setAchievementIncrementSteps(String achievementId, int numSteps) {
        if (numSteps > 0) {
            int oldNumSteps = NFDApp.prefsAchievement.getInt(String.format(ACHIEVEMENT_INCREMENT,
                    achievementId), 0);

            NFDApp.editorAchievement.putInt(String.format(ACHIEVEMENT_INCREMENT,
                    achievementId), oldNumSteps + numSteps).commit();

            incrementStepsLevelAchievementIncrement(achievementId, numSteps);
        }
    }

    /**
     * Pending steps not yet cleared; 0 when nothing was ever stored.
     */
    public static int getAchievementSteps(String achievementId) {
        return NFDApp.prefsAchievement.getInt(String.format(ACHIEVEMENT_INCREMENT, achievementId), 0);
    }

    /**
     * Resets the pending count so the same steps are not sent again by postAllStepsAchievements.
     */
    public static void achievementEraseStepsSave(String achievementId) {
        NFDApp.editorAchievement.putInt(String.format(ACHIEVEMENT_INCREMENT, achievementId), 0).commit();
    }

    /**
     * Converts a progress percentage into a step count using the id's maximum, adds the pending
     * steps and converts back to a percentage. Example for yams player (maximum 25) at 40: 25 *
     * 0.4 = 10 steps, plus 3 pending gives 13, returned as 52.
     */
    public static float getNewProgressAchievement (String achievementId, float oldProgress) {
        float progressRatio = oldProgress / 100.0f;
        // Ids not matched below keep this 0.
        int maxStep = 0;
        if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_yams_player))) {
            maxStep = 25;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_completely_lost))) {
            maxStep = 25;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_share_with_friends))) {
            maxStep = 10;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_gang_leader))) {
            maxStep = 10;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_close_friend))) {
            maxStep = 5;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_youre_getting_warmer))) {
            maxStep = 25;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_youre_greeting_hotter))) {
            maxStep = 100;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_no_sweat))) {
            maxStep = 200;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_knowledgeable))) {
            maxStep = 100;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_intellectual))) {
            maxStep = 300;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_genious))) {
            maxStep = 500;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_spending_money))) {
            maxStep = 500;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_a_hole_in_your_pocket))) {
            maxStep = 1500;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_the_master_of_the_pins))) {
            maxStep = 100;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_the_king_of_the_pins))) {
            maxStep = 500;
        } else if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_the_lord_of_the_pins))) {
            maxStep = 1000;
        }

        // The cast drops the fractional step before the pending steps are added.
        int step = (int)(maxStep * progressRatio) + getAchievementSteps(achievementId);

        return ((float) step / (float) maxStep) * 100.0f;
    }

    /**
     * Overwrites the level counter with an absolute value, only for knowledgeable, intellectual
     * and genious; other ids are ignored.
     */
    public static void setStepsLevelAchievement(String achievementId, int currentSteps) {
        if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_knowledgeable)) ||
                achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_intellectual)) ||
                achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_genious))) {
            NFDApp.editorAchievement.putInt(String.format(ACHIEVEMENT_CURRENT_STEPS_LEVELS
                    , achievementId), currentSteps).commit();

        }
    }

    /**
     * Returns how far currentLevel has moved past the stored level counter, never negative: with
     * 40 saved, level 47 gives 7 and level 35 gives 0.
     */
    public static int getStepsLevelAchievementIncrement(String achievementId, int currentLevel) {
        int saveSteps = NFDApp.prefsAchievement.getInt(String.format(ACHIEVEMENT_CURRENT_STEPS_LEVELS
                , achievementId), 0);
        if (currentLevel > saveSteps) {
            return currentLevel - saveSteps;
        } else {
            return 0;
        }
    }

    /**
     * Adds to the level counter rather than overwriting it, using the same id filter as
     * setStepsLevelAchievement. Every step added through setAchievementIncrementSteps therefore
     * also moves this counter.
     */
    public static void incrementStepsLevelAchievementIncrement(String achievementId, int numSteps) {
        if (achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_knowledgeable)) ||
                achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_intellectual)) ||
                achievementId.equalsIgnoreCase(NFDApp.getInstance().getString(R.string.achievement_genious))) {
            int oldNumSteps = NFDApp.prefsAchievement.getInt(String.format(ACHIEVEMENT_CURRENT_STEPS_LEVELS
                    , achievementId), 0);
            NFDApp.editorAchievement.putInt(String.format(ACHIEVEMENT_CURRENT_STEPS_LEVELS
                    , achievementId), oldNumSteps + numSteps).commit();

        }
    }

    /**
     * One-shot achievements are sent before stepped ones.
     */
    public static void postAllAchievements(ParentActivity parentActivity) {
        postAllOneShotAchievements(parentActivity);
        postAllStepsAchievements(parentActivity);
    }

    public static void postAllOneShotAchievements(ParentActivity parentActivity) {
        // The only one-shot ids checked for posting.
        String[] achievementIdsUnlockOneShot = {NFDApp.getInstance().getString(R.string.achievement_satisfied),
                NFDApp.getInstance().getString(R.string.achievement_follower),
                NFDApp.getInstance().getString(R.string.achievement_thumbs_up)};
        for (int i = 0; i < achievementIdsUnlockOneShot.length; i++) {
            // Sent only when unlocked and not yet marked posted; this method does not set the
            // posted flag itself.
            if (achievementIsUnlocked(achievementIdsUnlockOneShot[i]) && !achievementIsPosted(achievementIdsUnlockOneShot[i])) {
                parentActivity.unlockAchievement(achievementIdsUnlockOneShot[i]);
            }
        }
    }

    public static void postAllStepsAchievements(ParentActivity parentActivity) {
        // Ids whose pending steps are sent as increments.
        String[] achievementIdsSteps = {NFDApp.getInstance().getString(R.string.achievement_yams_player),
                NFDApp.getInstance().getString(R.string.achievement_completely_lost),
                NFDApp.getInstance().getString(R.string.achievement_share_with_friends),
                NFDApp.getInstance().getString(R.string.achievement_gang_leader),
                NFDApp.getInstance().getString(R.string.achievement_close_friend),
                NFDApp.getInstance().getString(R.string.achievement_youre_getting_warmer),
                NFDApp.getInstance().getString(R.string.achievement_youre_greeting_hotter),
                NFDApp.getInstance().getString(R.string.achievement_no_sweat),
                NFDApp.getInstance().getString(R.string.achievement_knowledgeable),
                NFDApp.getInstance().getString(R.string.achievement_intellectual),
                NFDApp.getInstance().getString(R.string.achievement_genious),
                NFDApp.getInstance().getString(R.string.achievement_spending_money),
                NFDApp.getInstance().getString(R.string.achievement_a_hole_in_your_pocket),
                NFDApp.getInstance().getString(R.string.achievement_the_master_of_the_pins),
                NFDApp.getInstance().getString(R.string.achievement_the_king_of_the_pins),
                NFDApp.getInstance().getString(R.string.achievement_the_lord_of_the_pins)};
        for (int i = 0; i < achievementIdsSteps.length; i++) {
            // Ids with no pending steps are skipped; the count is sent as stored and is not
            // cleared here.
            if (getAchievementSteps(achievementIdsSteps[i]) > 0) {
                parentActivity.incrementAchievement(achievementIdsSteps[i], getAchievementSteps(achievementIdsSteps[i]));
            }
        }
    }

    /**
     * Returns true as soon as any one-shot id is unlocked but not posted, or any stepped id has
     * pending steps. It uses the same id lists and tests as the two posting methods, so true means
     * postAllAchievements would make at least one call.
     */
    public static boolean haveAchievementToPost() {
        String[] achievementIdsUnlockOneShot = {NFDApp.getInstance().getString(R.string.achievement_satisfied),
                NFDApp.getInstance().getString(R.string.achievement_follower),
                NFDApp.getInstance().getString(R.string.achievement_thumbs_up)};
        for (int i = 0; i < achievementIdsUnlockOneShot.length; i++) {
            if (achievementIsUnlocked(achievementIdsUnlockOneShot[i]) && !achievementIsPosted(achievementIdsUnlockOneShot[i])) {
                return true;
            }
        }

        String[] achievementIdsSteps = {NFDApp.getInstance().getString(R.string.achievement_yams_player),
                NFDApp.getInstance().getString(R.string.achievement_completely_lost),
                NFDApp.getInstance().getString(R.string.achievement_share_with_friends),
                NFDApp.getInstance().getString(R.string.achievement_gang_leader),
                NFDApp.getInstance().getString(R.string.achievement_close_friend),
                NFDApp.getInstance().getString(R.string.achievement_youre_getting_warmer),
                NFDApp.getInstance().getString(R.string.achievement_youre_greeting_hotter),
                NFDApp.getInstance().getString(R.string.achievement_no_sweat),
                NFDApp.getInstance().getString(R.string.achievement_knowledgeable),
                NFDApp.getInstance().getString(R.string.achievement_intellectual),
                NFDApp.getInstance().getString(R.string.achievement_genious),
                NFDApp.getInstance().getString(R.string.achievement_spending_money),
                NFDApp.getInstance().getString(R.string.achievement_a_hole_in_your_pocket),
                NFDApp.getInstance().getString(R.string.achievement_the_master_of_the_pins),
                NFDApp.getInstance().getString(R.string.achievement_the_king_of_the_pins),
                NFDApp.getInstance().getString(R.string.achievement_the_lord_of_the_pins)};
        for (int i = 0; i < achievementIdsSteps.length; i++) {
            if (getAchievementSteps(achievementIdsSteps[i]) > 0) {
                return true;
            }
        }

        return false;
    }
}
