/*
 * Keeps the game's player statistics in the stats preferences and turns them into display strings.
 * Counters whose keys carry a %d are filled with the selected localization id, so each
 * localization has its own totals; the coin, invite, figure and share counters are shared by all.
 * Each add method reads the stored value, writes the new total and commits at once, and most also
 * advance one or more achievements by the same amount. The average methods derive percentages and
 * ratios from the level, pin and degree counters of the current localization, and getLevelLoc
 * reads the saved level through the game content provider.
 */
package com.lorrolio.degrees.app.model;

import android.database.Cursor;
import android.net.Uri;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.database.provider.GameProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StatsManager {

    /**
     * The %d is replaced with SettingsManager.getIdLocalizationSelected(), so switching
     * localization reads and writes a different counter under e.g. "3_nb_total_level_find_pref".
     */
    private static final String NB_TOTAL_LEVEL_FIND_LOC_PREF = "%d_nb_total_level_find_pref";
    private static final String NB_TOTAL_PINS_PLACED_LOC_PREF = "%d_nb_total_pins_placed_pref";

    private static final String TOTAL_DEGREES_LOC_PREF = "%d_total_degrees_pref";

    private static final String TOTAL_JOKER_DICE_USED_LOC_PREF = "%d_total_joker_dice_used";

    private static final String TOTAL_JOKER_COMPASS_USED_LOC_PREF = "%d_total_joker_compass_used";

    private static final String TOTAL_ONE_SHOT_NFD_LOC_PREF = "%d_total_one_shot_nfd";

    /**
     * Keys without a placeholder are global: one total covers every localization.
     */
    private static final String TOTAL_COINS_WIN_PREF = "total_coins_win";

    private static final String TOTAL_COINS_SPENT_PREF = "total_coins_spent";

    private static final String TOTAL_NB_FB_FRIEND_INVITED_PREF = "total_nb_fb_friend_invited";

    private static final String TOTAL_FIGURE_PLAYED = "total_figure_played";

    private static final String TOTAL_NB_PICTURES_SHARED_PREF = "total_nb_pictures_shared";

    private static final String TOTAL_NB_SHARE_BY_SMS_PREF = "total_nb_share_by_sms";


    /**
     * Reads the "level" column of the first row returned for the levelProgressionSaveGet path.
     * Returns 0 when the provider gives no cursor or an empty one, and closes any non-null cursor
     * before returning.
     */
    public static int getLevelLoc() {
        int currentLevelLoc = 0;
        Cursor cursor = NFDApp
                .getInstance()
                .getContentResolver()
                .query(Uri.parse(GameProvider.CONTENT_URI
                        + "/levelProgressionSaveGet"), null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    currentLevelLoc = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
                }
            }
            cursor.close();
        }

        return currentLevelLoc;
    }


    /**
     * Levels found divided by pins placed, times 100 and rounded: 3 levels found with 12 pins
     * gives 3/12 = 0.25, so "25%". With no levels found the pin count is not read and "0%" is
     * returned.
     */
    public static String getAverageCorrectAnswerLoc() {
        int totalNb = getTotalLevelFindPlaced();
        String averageCorrectAnswer;

        if (totalNb == 0) {
            averageCorrectAnswer = "0%";
        } else {

            int totalPins = getTotalPinsPlaced();
            int percentage = Math.round(((float) totalNb / (float) totalPins) * 100);
            averageCorrectAnswer = String.valueOf(percentage) + "%";
        }

        return averageCorrectAnswer;
    }

    /**
     * Pins placed per level found, rounded half-up to one decimal: 12 pins over 7 levels gives
     * 1.7142857, shown as "1.7". With no levels found, "0" is returned without reading the pin
     * count.
     */
    public static String getAveragePinPerLevel() {
        int totalNb = getTotalLevelFindPlaced();
        String averagePins;

        if (totalNb == 0) {
            averagePins = "0";
        } else {

            int totalPins = getTotalPinsPlaced();
            float percentage = ((float) totalPins / (float) totalNb);
            // Built from the float's exact binary value, so setScale rounds that value rather than
            // its printed form.
            BigDecimal bd = new BigDecimal(percentage);
            bd = bd.setScale(1, RoundingMode.HALF_UP);
            averagePins = String.valueOf(bd.floatValue());
        }

        return averagePins;
    }

    /**
     * Total degrees divided by pins placed in float arithmetic, then rounded to a whole number and
     * put into the common_lbl_degrees string: 450 degrees over 4 pins gives 112.5, rounded to 113.
     */
    public static String getAverageDegreesLoc() {
        int nbPins = getTotalPinsPlaced();
        float totalDegrees = getTotalDegrees();

        float percentageDegrees = (totalDegrees / nbPins);
        return NFDApp.getInstance().getString(R.string.common_lbl_degrees,
                Math.round(percentageDegrees));
    }


    /**
     * Adds one to the current localization's levels-found count; commit writes synchronously, so
     * the getters see the new value straight away.
     */
    public static void addLevelFindStats() {
        String prefName = String.format(NB_TOTAL_LEVEL_FIND_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        int oldTotalLevelFindStats = NFDApp.prefsStats.getInt(prefName, 0);
        NFDApp.editorStats
                .putInt(prefName, oldTotalLevelFindStats + 1).commit();
    }

    public static int getTotalLevelFindPlaced() {
        String prefName = String.format(NB_TOTAL_LEVEL_FIND_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        return NFDApp.prefsStats.getInt(prefName, 0);
    }

    /**
     * Besides counting the pin for the current localization, advances each of the three pin
     * achievements by one step.
     */
    public static void addPlacedPinStats() {
        String prefName = String.format(NB_TOTAL_PINS_PLACED_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        int oldTotalPlacedPinsStats = NFDApp.prefsStats.getInt(prefName, 0);
        NFDApp.editorStats
                .putInt(prefName, oldTotalPlacedPinsStats + 1).commit();

        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_the_master_of_the_pins), 1);
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_the_king_of_the_pins), 1);
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_the_lord_of_the_pins), 1);
    }

    public static int getTotalPinsPlaced() {
        String prefName = String.format(NB_TOTAL_PINS_PLACED_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        return NFDApp.prefsStats.getInt(prefName, 0);
    }


    /**
     * Degrees are summed as a long, unlike the int counters, and the passed value is added as is,
     * so a negative argument lowers the total.
     */
    public static void addDegreesTotalStats(int lastDegreesStats) {
        String prefName = String.format(TOTAL_DEGREES_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        long oldTotalDegreesStats = NFDApp.prefsStats.getLong(prefName, 0);
        NFDApp.editorStats
                .putLong(prefName, oldTotalDegreesStats + lastDegreesStats).commit();
    }

    public static long getTotalDegrees() {
        String prefName = String.format(TOTAL_DEGREES_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        return NFDApp.prefsStats.getLong(prefName, 0);
    }

    /**
     * Counts one dice joker use for the current localization and advances the yams_player
     * achievement by one step.
     */
    public static void addJokerDiceUsedStats() {
        String prefName = String.format(TOTAL_JOKER_DICE_USED_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        int oldTotalJokerDiceUsedStats = NFDApp.prefsStats.getInt(prefName, 0);
        NFDApp.editorStats
                .putInt(prefName, oldTotalJokerDiceUsedStats + 1).commit();

        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_yams_player), 1);
    }

    public static int getTotalJokerDiceUsedStats() {
        String prefName = String.format(TOTAL_JOKER_DICE_USED_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        return NFDApp.prefsStats.getInt(prefName, 0);
    }

    /**
     * Counts one compass joker use for the current localization and advances the completely_lost
     * achievement by one step.
     */
    public static void addJokerCompassUsedStats() {
        String prefName = String.format(TOTAL_JOKER_COMPASS_USED_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        int oldTotalJokerCompassUsedStats = NFDApp.prefsStats.getInt(prefName, 0);
        NFDApp.editorStats
                .putInt(prefName, oldTotalJokerCompassUsedStats + 1).commit();

        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_completely_lost), 1);
    }

    public static int getTotalJokerCompassUsedStats() {
        String prefName = String.format(TOTAL_JOKER_COMPASS_USED_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        return NFDApp.prefsStats.getInt(prefName, 0);
    }


    /**
     * Counts one for the current localization and advances three achievements by one step each.
     */
    public static void addOneShotNFDStats() {
        String prefName = String.format(TOTAL_ONE_SHOT_NFD_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        int oldTotalOneShotNFDStats = NFDApp.prefsStats.getInt(prefName, 0);
        NFDApp.editorStats
                .putInt(prefName, oldTotalOneShotNFDStats + 1).commit();

        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_youre_getting_warmer), 1);
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_youre_greeting_hotter), 1);
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_no_sweat), 1);
    }

    public static int getTotalOneShotNFDStats() {
        String prefName = String.format(TOTAL_ONE_SHOT_NFD_LOC_PREF, SettingsManager.getIdLocalizationSelected());
        return NFDApp.prefsStats.getInt(prefName, 0);
    }

    /**
     * Adds nbCoinsWin to the global total and advances the spending_money achievement by the same
     * number of steps.
     */
    public static void addCoinsWinStats(int nbCoinsWin) {
        int oldTotalCoinsWinStats = NFDApp.prefsStats.getInt(TOTAL_COINS_WIN_PREF, 0);
        NFDApp.editorStats
                .putInt(TOTAL_COINS_WIN_PREF, oldTotalCoinsWinStats + nbCoinsWin).commit();

        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_spending_money), nbCoinsWin);
    }

    public static int getTotalCoinsWinStats() {
        return NFDApp.prefsStats.getInt(TOTAL_COINS_WIN_PREF, 0);
    }

    /**
     * Adds nbCoinsSpent to the global total and advances the a_hole_in_your_pocket achievement by
     * that amount.
     */
    public static void addCoinsSpentStats(int nbCoinsSpent) {
        int oldTotalCoinsWinStats = NFDApp.prefsStats.getInt(TOTAL_COINS_SPENT_PREF, 0);
        NFDApp.editorStats
                .putInt(TOTAL_COINS_SPENT_PREF, oldTotalCoinsWinStats + nbCoinsSpent).commit();

        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_a_hole_in_your_pocket), nbCoinsSpent);
    }

    public static int getTotalCoinsSpentStats() {
        return NFDApp.prefsStats.getInt(TOTAL_COINS_SPENT_PREF, 0);
    }

    /**
     * Adds nbFriends to the global count and advances the gang_leader achievement by the same
     * number.
     */
    public static void addFriendInvitedStats(int nbFriends) {
        int oldTotalFriendInvitedStats = NFDApp.prefsStats.getInt(TOTAL_NB_FB_FRIEND_INVITED_PREF, 0);
        NFDApp.editorStats
                .putInt(TOTAL_NB_FB_FRIEND_INVITED_PREF, oldTotalFriendInvitedStats + nbFriends).commit();
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_gang_leader), nbFriends);
    }

    public static int getTotalFriendInvitedStats() {
        return NFDApp.prefsStats.getInt(TOTAL_NB_FB_FRIEND_INVITED_PREF, 0);
    }

    /**
     * Global counter that, unlike the others here, moves no achievement.
     */
    public static void incrementFigurePlayed() {
        int oldTotalFigurePlayed = NFDApp.prefsStats.getInt(TOTAL_FIGURE_PLAYED, 0);
        NFDApp.editorStats
                .putInt(TOTAL_FIGURE_PLAYED, oldTotalFigurePlayed + 1).commit();
    }

    public static int getTotalFigurePlayed() {
        return NFDApp.prefsStats.getInt(TOTAL_FIGURE_PLAYED, 0);
    }

    /**
     * Global count of shared pictures; each call also advances share_with_friends by one step.
     */
    public static void addPictureSharedStats() {
        int oldTotalPictureShared = NFDApp.prefsStats.getInt(TOTAL_NB_PICTURES_SHARED_PREF, 0);
        NFDApp.editorStats
                .putInt(TOTAL_NB_PICTURES_SHARED_PREF, oldTotalPictureShared + 1).commit();
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_share_with_friends), 1);
    }

    /**
     * Global count of SMS shares; each call also advances close_friend by one step.
     */
    public static void addShareBySmsStats() {
        int oldTotalShareBySms = NFDApp.prefsStats.getInt(TOTAL_NB_SHARE_BY_SMS_PREF, 0);
        NFDApp.editorStats
                .putInt(TOTAL_NB_SHARE_BY_SMS_PREF, oldTotalShareBySms + 1).commit();
        AchievementsManager.setAchievementIncrementSteps(NFDApp.getInstance()
                .getString(R.string.achievement_close_friend), 1);
    }


}
