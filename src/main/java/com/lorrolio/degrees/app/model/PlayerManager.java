/*
 * Keeps the player's coins, pins, premium flag and per-localization solo challenge progress in the
 * player preferences. Coin changes go through chargeCoins, which refuses overdrafts and records
 * spending in StatsManager, and through creditCoins. Pin changes drive PinsManager's regeneration
 * timer. Spending the first pin from a full stock saves both start times and starts the pins
 * service; getting back to the default stops the service and clears the times. Challenge keys are
 * built from the selected localization id at call time, so changing the selection switches which
 * progress set is read and written.
 */
package com.lorrolio.degrees.app.model;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.utils.MyLog;

public class PlayerManager {

    private static final String COINS_PLAYER_PREF = "coins_player";
    private static final int DEFAULT_COINS_PLAYER = 300;

    private static final String FB_CONNEXION_REWARDED = "fb_connexion_rewarded";

    private static final String PINS_PLAYER_PREF = "pins_player";

    private static final String PREMIUM_PLAYER_PREF = "premium_player";
    private static final boolean DEFAULT_PREMIUM_PLAYER = false;

    private static final String CHALLENGE_SOLO_WIN = "challenge_solo_win_%d_%d"; // 1 => Localization , 2 => Position Challenge
    private static final boolean DEFAULT_CHALLENGE_SOLO_WIN = false;

    private static final String CHALLENGE_SOLO_REWARD= "challenge_solo_reward_%d_%d"; // 1 => Localization , 2 => Position Challenge

    /**
     * The stored state reads as 1 when missing, and the setters below only ever raise it.
     */
    private static final String STATE_LEZARD = "state_lezard_%d"; // 1 => Localization

    public static int getCoins() {
        return NFDApp.prefsPlayer.getInt(COINS_PLAYER_PREF, DEFAULT_COINS_PLAYER);
    }

    public static boolean canChargeCoins(int coinsCharged) {
        return getCoins() >= coinsCharged;
    }

    /**
     * A charge equal to the balance is allowed and leaves 0 coins; a larger one changes nothing
     * and returns false.
     */
    public static boolean chargeCoins(int coinsCharged) {
        if (canChargeCoins(coinsCharged)) {
            NFDApp.editorPlayer.putInt(COINS_PLAYER_PREF, getCoins() - coinsCharged).commit();
            StatsManager.addCoinsSpentStats(coinsCharged);
            return true;
        } else {
            return false;
        }
    }

    public static void creditCoins(int coinsCredited) {
        creditCoins(coinsCredited, true);
    }

    public static void creditCoins(int coinsCredited, boolean playSound) {
        if (playSound) {
            SoundManager.getInstance().playStoreCoinsEarned();
        }
        NFDApp.editorPlayer.putInt(COINS_PLAYER_PREF, getCoins() + coinsCredited).commit();
    }

    public static boolean facebookConnexionRewarded() {
        return NFDApp.prefsPlayer.getBoolean(FB_CONNEXION_REWARDED, false);
    }

    /**
     * Grants 50 coins at most once; the flag is written after crediting, and once it is set later
     * calls do nothing.
     */
    public static void rewardFacebookConnexion() {
        if (!facebookConnexionRewarded()) {
            PlayerManager.creditCoins(50);
            NFDApp.editorPlayer.putBoolean(FB_CONNEXION_REWARDED, true).commit();
        }
    }


    /* Begin Player Pins Functions */

    public static int getPins() {
        // With no stored value the count falls back to PinsManager's current default, so a new
        // player starts with a full stock.
        return NFDApp.prefsPlayer.getInt(PINS_PLAYER_PREF, PinsManager.getDefaultPins());
    }

    public static boolean canPlay() {
        return (getPins() > 0);
    }

    public static boolean removePin() {
        if (canPlay()) {
            NFDApp.editorPlayer.putInt(PINS_PLAYER_PREF, getPins() - 1).commit();

            // Runs only when the count lands exactly one below the default, that is, on the first
            // pin spent from a full stock. With a default of 50, going from 50 to 49 starts the
            // timer, while going from 49 to 48 leaves the running timer alone.
            if (getPins() == (PinsManager.getDefaultPins() - 1)) {
                PinsManager.saveStartTimestampPins();
                PinsManager.saveStartElapsedRealTimePins();
                NFDApp.getInstance().startPinsService();
            }

            // Records, once, the first time the count reaches 0.
            if (!IncentiveGameManager.haveAlready0pins() && getPins() == 0) {
                IncentiveGameManager.setAlreadyHave0Pins();
            }
            return true;
        }
        return false;
    }

    public static void addPin() {
        addPin(1);
    }

    public static void addPin(int pins) {
        MyLog.d("NFDApp", "addPin");
        NFDApp.editorPlayer.putInt(PINS_PLAYER_PREF, getPins() + pins).commit();

        // Reaching or passing the default ends regeneration, so a pack that tops the player up
        // also cancels the pending refill.
        if (getPins() >= PinsManager.getDefaultPins()) {
            PinsManager.resetStartTimestampPins();
            PinsManager.resetStartElapsedRealTimePins();
            NFDApp.getInstance().stopPinsService();
        }
    }

    public static void restoreAllPins() {
        MyLog.d("PINS", "restoreAllPins");
        MyLog.d("PINS", "alarmIslaunch : " + NFDApp.getInstance().alarmIsLaunched());

        // Does nothing until PinsManager.canRestoreAllPin agrees, which also requires fewer pins
        // than the default.
        boolean canRestoreAllPins = PinsManager.canRestoreAllPin();
        if (canRestoreAllPins) {
            // Read before the count is overwritten, because after the refill it would no longer be
            // 0; only players who had run out get the notification.
            boolean withNoPins = PlayerManager.getPins() == 0;

            PinsManager.resetStartTimestampPins();
            PinsManager.resetStartElapsedRealTimePins();
            NFDApp.getInstance().stopPinsService();
            // Sets the count to the default rather than adding to it; with a default of 50, 12
            // pins become 50.
            NFDApp.editorPlayer.putInt(PINS_PLAYER_PREF, PinsManager.getDefaultPins()).commit();

            if (withNoPins) {
                NFDApp.getInstance().createNotification(NFDApp.getInstance().getString(R.string.app_name),
                        NFDApp.getInstance().getString(R.string.local_ntf_pins_regenerated_message));
            }
        }
    }

    /* End Player Pins Functions */


    public static boolean isPremium() {
        return NFDApp.prefsPlayer.getBoolean(PREMIUM_PLAYER_PREF, DEFAULT_PREMIUM_PLAYER);
    }

    public static void setPremium() {
        NFDApp.editorPlayer.putBoolean(PREMIUM_PLAYER_PREF, true).commit();
    }

    public static void setNoPremium() {
        NFDApp.editorPlayer.putBoolean(PREMIUM_PLAYER_PREF, false).commit();
    }

    public static boolean isChallengeSoloWin(int positionChallengeSolo) {
        return NFDApp.prefsPlayer.getBoolean(String.format(CHALLENGE_SOLO_WIN, SettingsManager.getIdLocalizationSelected(), positionChallengeSolo), DEFAULT_CHALLENGE_SOLO_WIN);
    }

    /**
     * Marks the win and raises this localization's state to position + 1 in one commit. Winning
     * position 2 while the state is 1 sets it to 3; a later win at position 1 leaves 3 alone.
     */
    public static void setChallengeSoloWin(int positionChallengeSolo) {
        if (!NFDApp.prefsPlayer.getBoolean(String.format(CHALLENGE_SOLO_WIN, SettingsManager.getIdLocalizationSelected(), positionChallengeSolo), DEFAULT_CHALLENGE_SOLO_WIN)) {
            NFDApp.editorPlayer.putBoolean(String.format(CHALLENGE_SOLO_WIN, SettingsManager.getIdLocalizationSelected(), positionChallengeSolo), true);
        }

        if (NFDApp.prefsPlayer.getInt(String.format(STATE_LEZARD, SettingsManager.getIdLocalizationSelected()), 1) < positionChallengeSolo + 1) {
            NFDApp.editorPlayer.putInt(String.format(STATE_LEZARD, SettingsManager.getIdLocalizationSelected()), positionChallengeSolo + 1);
        }

        NFDApp.editorPlayer.commit();
    }

    public static void setStateLezard(int positionChallengeSolo) {
        if (NFDApp.prefsPlayer.getInt(String.format(STATE_LEZARD, SettingsManager.getIdLocalizationSelected()), 1) < positionChallengeSolo + 1) {
            NFDApp.editorPlayer.putInt(String.format(STATE_LEZARD, SettingsManager.getIdLocalizationSelected()), positionChallengeSolo + 1);
        }
        NFDApp.editorPlayer.commit();
    }

    public static boolean isChallengeSoloReward(int positionChallengeSolo) {
        return NFDApp.prefsPlayer.getBoolean(String.format(CHALLENGE_SOLO_REWARD, SettingsManager.getIdLocalizationSelected(), positionChallengeSolo), false);
    }

    public static void setChallengeSoloReward(int positionChallengeSolo) {
        NFDApp.editorPlayer.putBoolean(String.format(CHALLENGE_SOLO_REWARD, SettingsManager.getIdLocalizationSelected(), positionChallengeSolo), true).commit();
    }

    /**
     * Marks positions 0 to n-1 as won and raises the state to n + 1 through the final
     * setStateLezard(n). For n = 3, positions 0, 1 and 2 are won and the state becomes 4.
     */
    public static void setAllChallengeSoloBeforeAsWin(int positionChallengeSolo) {
        for (int i = 0; i < positionChallengeSolo; i++) {
            setChallengeSoloWin(i);
        }
        for (int i = 0; i <= positionChallengeSolo; i++) {
            setStateLezard(i);
        }
        NFDApp.editorPlayer.commit();
    }

    /**
     * Removes the win flags for positions 1 to 10 of the current localization; the reward flags
     * and the state value are kept.
     */
    public static void removeAllChallengeSoloPlayedForLocalization() {
        for (int i = 1; i <= 10; i++) {
            NFDApp.editorPlayer.remove(String.format(CHALLENGE_SOLO_WIN, SettingsManager.getIdLocalizationSelected(), i)).commit();
        }
    }

    /**
     * Caps the stored state at 10, so a stored 12 reads as 10, while a missing value reads as 1.
     */
    public static int getStateLezard() {
        return (NFDApp.prefsPlayer.getInt(String.format(STATE_LEZARD, SettingsManager.getIdLocalizationSelected()), 1) <= 10 ? NFDApp.prefsPlayer.getInt(String.format(STATE_LEZARD, SettingsManager.getIdLocalizationSelected()), 1) : 10);
    }
}
