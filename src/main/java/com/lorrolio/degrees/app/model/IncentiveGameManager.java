/*
 * Decides which in-game incentive, if any, to show for the pins placed in a zone, and persists the
 * one-time flags and counters that gate these incentives. getTypeIncentiveCanShow tries each rule
 * in a fixed priority order and returns the first matching code, or 0. The rules read the count
 * and degree levels of the pins, the zone id's divisibility, the player's coins and premium state,
 * and boolean flags stored under the key constants. setLastLevelLocalIncentiveShow records the
 * current zone and localization so that the same pair does not show a second incentive. The try
 * flags, tutorial flags and one-shot counter are set through the matching setter methods and are
 * never cleared here.
 */
package com.lorrolio.degrees.app.model;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.model.game.Pin;

import java.util.ArrayList;

public class IncentiveGameManager {

    /**
     * Return codes of getTypeIncentiveCanShow; 0 is returned when no incentive applies.
     */
    public static final int INCENTIVE_PREMIUM_ONE_SHOT = 1;
    public static final int INCENTIVE_PREMIUM_DEGREES = 2;
    public static final int INCENTIVE_TRY_COMPASS = 3;
    public static final int INCENTIVE_TRY_DICE = 4;
    public static final int INCENTIVE_SHARE = 5;
    public static final int INCENTIVE_COMPASS = 6;
    public static final int INCENTIVE_DICE = 7;

    public static final String LAST_LEVEL_LOCAL_INCENTIVE_SHOW = "last_id_zone_incentive_show";
    public static final String INCENTIVE_DICE_DONE_PREFS = "incentive_dice_done_prefs";
    public static final String INCENTIVE_COMPASS_DONE_PREFS = "incentive_compass_done_prefs";
    public static final String GAME_TUTO_1_DONE_PREFS = "game_tuto_1_done_prefs";
    public static final String GAME_TUTO_MULTI_DONE_PREFS = "game_tuto_multi_done_prefs";
    public static final String GAME_TUTO_2_DONE_PREFS = "game_tuto_2_done_prefs";
    public static final String GAME_TUTO_3_DONE_PREFS = "game_tuto_3_done_prefs";
    public static final String INCENTIVE_DEGREES_ALREADY_TRY_PREFS = "incentive_degrees_already_try_prefs";
    public static final String INCENTIVE_DEGREES_ALREADY_TRY_DONE_PREFS = "incentive_degrees_already_try_done_prefs";
    public static final String COUNTER_ONE_SHOT_AFTER_0PINS = "counter_one_shot_after_0pins";
    public static final String ALREADY_HAVE_0_PINS = "already_have_0_pins_prefs";

    /**
     * Builds "zone_localization", for example zone 12 and localization 5 give "12_5".
     */
    public static final String LEVEL_LOCAL_FORMAT ="%1$d_%2$d";

    /**
     * Reads the last recorded zone and localization pair but never writes it; callers must call
     * setLastLevelLocalIncentiveShow after showing an incentive, or the same pair can return a
     * code again.
     */
    public static int getTypeIncentiveCanShow(ArrayList<Pin> pins, int idZone, boolean canUseJokerCompass, boolean canUseJokerDice) {
        String infosLocalLevel = NFDApp.prefsDefault.getString(LAST_LEVEL_LOCAL_INCENTIVE_SHOW, "");
        String infosLocalLevelCurrent = String.format(LEVEL_LOCAL_FORMAT, idZone, SettingsManager.getIdLocalizationSelected());

        //evite d'afficher deux incentive sur une meme localisation
        if(!infosLocalLevel.equalsIgnoreCase(infosLocalLevelCurrent)) {
            // Priority order matters: the compass try needs exactly 3 non-dice pins and the dice
            // try needs exactly 4, and both require that the degrees incentive does not apply. The
            // dice-always rule needs at least 3 cold pins and the compass-always rule needs
            // exactly 2, so those two never match together.
            if (IncentiveGameManager.canShowIncentiveCompassTry(pins)) {
                return INCENTIVE_TRY_COMPASS;
            } else if (IncentiveGameManager.canShowIncentiveDiceTry(pins)) {
                return INCENTIVE_TRY_DICE;
            } else if (IncentiveGameManager.canShowIncentiveOneShot()) {
                return INCENTIVE_PREMIUM_ONE_SHOT;
            } else if(IncentiveGameManager.canShowIncentiveDegrees(pins)) {
                return INCENTIVE_PREMIUM_DEGREES;
            } else if (IncentiveGameManager.canShowIncentiveDiceAlways(pins, idZone) && canUseJokerDice) {
                return INCENTIVE_DICE;
            } else if (IncentiveGameManager.canShowIncentiveCompassAlways(pins, idZone) && canUseJokerCompass){
                return INCENTIVE_COMPASS;
            } else if (IncentiveGameManager.canShowIncentiveShare(pins, idZone)) {
                return INCENTIVE_SHARE;
            }
        }

        // Also reached when the stored pair equals the current one, which the comparison matches
        // without regard to case.
        return 0;
    }

    public static void setLastLevelLocalIncentiveShow(int idZone){
        NFDApp.editorDefault.putString(LAST_LEVEL_LOCAL_INCENTIVE_SHOW, String.format(LEVEL_LOCAL_FORMAT, idZone, SettingsManager.getIdLocalizationSelected())).commit();
    }

    /**
     * Checks only the stored flag, without the pin-count and degrees conditions of the overload
     * below.
     */
    public static boolean canShowIncentiveDiceTry(){
        return !NFDApp.prefsDefault.getBoolean(INCENTIVE_DICE_DONE_PREFS, false);
    }

    public static boolean canShowIncentiveDiceTry(ArrayList<Pin> pins) {
        return !NFDApp.prefsDefault.getBoolean(INCENTIVE_DICE_DONE_PREFS, false)
                && !canShowIncentiveDegrees(pins)
                && pins != null
                && getCountOfPinNotDiceSuggestion(pins) == 4;
    }

    public static void showIncentiveDiceTryDone(){
        NFDApp.editorDefault.putBoolean(INCENTIVE_DICE_DONE_PREFS, true).commit();
    }

    public static boolean canShowIncentiveCompassTry(){
        return !NFDApp.prefsDefault.getBoolean(INCENTIVE_COMPASS_DONE_PREFS, false);
    }

    public static boolean canShowIncentiveCompassTry(ArrayList<Pin> pins) {
        return !NFDApp.prefsDefault.getBoolean(INCENTIVE_COMPASS_DONE_PREFS, false)
                && !canShowIncentiveDegrees(pins)
                && pins != null
                && getCountOfPinNotDiceSuggestion(pins) == 3;
    }

    /**
     * Counts pins whose isDiceSuggestion is false; the try rules and the degrees rule compare this
     * count, not the list size.
     */
    private static int getCountOfPinNotDiceSuggestion(ArrayList<Pin> pins){
        int counter = 0;
        for(Pin p : pins){
            if(!p.isDiceSuggestion()){
                ++counter;
            }
        }
        return counter;
    }

    public static void showIncentiveCompassTryDone(){
        NFDApp.editorDefault.putBoolean(INCENTIVE_COMPASS_DONE_PREFS, true).commit();
    }

    /**
     * Applies to non-premium players who have not tried the degrees incentive, or who tried it and
     * finished. Six non-dice pins always qualify; otherwise the last three list entries, dice
     * suggestions included, must share a level other than 1. For example levels 1,3,3,3 qualify
     * and 1,1,1 do not.
     */
    public static boolean canShowIncentiveDegrees(ArrayList<Pin> pins) {
        if(!PlayerManager.isPremium()
                && ( !incentiveDegreesAlreadyTry() || (incentiveDegreesAlreadyTry() && incentiveDegreesAlreadyTryDone()) )) {

            int degreeLevel1, degreeLevel2, degreeLevel3;
            int countPinsWithoutDiceSuggestion = getCountOfPinNotDiceSuggestion(pins);

            if(countPinsWithoutDiceSuggestion >= 3) {

                if(countPinsWithoutDiceSuggestion == 6){
                    return true;
                } else {
                    degreeLevel1 = pins.get(pins.size() - 1).getDegreesLevel();
                    degreeLevel2 = pins.get(pins.size() - 2).getDegreesLevel();
                    degreeLevel3 = pins.get(pins.size() - 3).getDegreesLevel();

                    if(degreeLevel1 != 1 && degreeLevel1 == degreeLevel2 && degreeLevel1 == degreeLevel3){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean incentiveDegreesAlreadyTry(){
        return NFDApp.prefsDefault.getBoolean(INCENTIVE_DEGREES_ALREADY_TRY_PREFS, false);
    }

    public static void incentiveDegreesTry(){
        NFDApp.editorDefault.putBoolean(INCENTIVE_DEGREES_ALREADY_TRY_PREFS, true).commit();
    }

    public static boolean incentiveDegreesAlreadyTryDone(){
        return NFDApp.prefsDefault.getBoolean(INCENTIVE_DEGREES_ALREADY_TRY_DONE_PREFS, false);
    }

    public static void incentiveDegreesTryDone(){
        NFDApp.editorDefault.putBoolean(INCENTIVE_DEGREES_ALREADY_TRY_DONE_PREFS, true).commit();
    }

    public static boolean tuto1IsDone(){
        return NFDApp.prefsDefault.getBoolean(GAME_TUTO_1_DONE_PREFS, false);
    }

    public static void tuto1Done(){
        NFDApp.editorDefault.putBoolean(GAME_TUTO_1_DONE_PREFS, true).commit();
    }

    public static boolean tutoMultiIsDone(){
        return NFDApp.prefsDefault.getBoolean(GAME_TUTO_MULTI_DONE_PREFS, false);
    }

    public static void tutoMultiDone(){
        NFDApp.editorDefault.putBoolean(GAME_TUTO_MULTI_DONE_PREFS, true).commit();
    }

    public static boolean tuto2IsDone(){
        return NFDApp.prefsDefault.getBoolean(GAME_TUTO_2_DONE_PREFS, false);
    }

    public static void tuto2Done(){
        NFDApp.editorDefault.putBoolean(GAME_TUTO_2_DONE_PREFS, true).commit();
    }

    public static boolean tuto3IsDone(){
        return NFDApp.prefsDefault.getBoolean(GAME_TUTO_3_DONE_PREFS, false);
    }

    public static void tuto3Done(){
        NFDApp.editorDefault.putBoolean(GAME_TUTO_3_DONE_PREFS, true).commit();
    }

    /**
     * Needs at least 3 pins at level 1, an even zone id and more than 80 coins. Zone 4 with 100
     * coins and 3 cold pins gives true; the same pins with 80 coins give false.
     */
    public static boolean canShowIncentiveShare(ArrayList<Pin> pins, int idZone) {
        if(pins != null
                && pins.size() >= 3) {
            int counterColdPins = 0;
            for(Pin pin:pins){
                if(pin.getDegreesLevel() == 1){
                    ++counterColdPins;
                }
            }

            if (counterColdPins >= 3 && idZone%2 == 0 && PlayerManager.getCoins() > 80) {
                return true;
            }
        }

        return false;
    }

    public static boolean haveAlready0pins(){
        return NFDApp.prefsDefault.getBoolean(ALREADY_HAVE_0_PINS, false);
    }

    public static void setAlreadyHave0Pins(){
        NFDApp.editorDefault.putBoolean(ALREADY_HAVE_0_PINS, true).commit();
    }

    /**
     * Counts only after setAlreadyHave0Pins has been called; earlier calls leave the counter
     * unchanged.
     */
    public static void addOneShotAfter0Pins(){
        if(haveAlready0pins()) {
            NFDApp.editorDefault.putInt(COUNTER_ONE_SHOT_AFTER_0PINS, NFDApp.prefsDefault.getInt(COUNTER_ONE_SHOT_AFTER_0PINS, 0) + 1).commit();
        }
    }

    public static int getOneShotAfter0Pins(){
        return NFDApp.prefsDefault.getInt(COUNTER_ONE_SHOT_AFTER_0PINS, 0);
    }

    /**
     * Once the zero-pins flag is set, this is true while the counter is 0, at 4, and at every
     * multiple of 15 (15, 30, ...), and false for premium players.
     */
    public static boolean canShowIncentiveOneShot() {
        return !PlayerManager.isPremium()
                && (
                (haveAlready0pins() && getOneShotAfter0Pins() == 4)
                        ||
                (haveAlready0pins() && getOneShotAfter0Pins()%15 == 0)
        );
    }

    /**
     * Complements canShowIncentiveShare on the same cold-pin condition: odd zones always qualify
     * and even zones qualify only with 80 coins or fewer. Zone 3 qualifies at any coin count.
     */
    public static boolean canShowIncentiveDiceAlways(ArrayList<Pin> pins, int idZone) {
        if(pins != null
                && pins.size() >= 3) {
            int counterColdPins = 0;
            for(Pin pin:pins){
                if(pin.getDegreesLevel() == 1){
                    ++counterColdPins;
                }
            }

            if (counterColdPins >= 3
                    && (
                    (idZone%2 != 0)
                            ||
                            (idZone%2 == 0 && PlayerManager.getCoins() <= 80)
            )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires exactly 4 pins, with 2 at level 1 and 2 at level 2, and a zone id divisible by 3,
     * or an even zone id with at most 60 coins. For example zone 9 qualifies at any coin count and
     * zone 8 qualifies with 50 coins.
     */
    public static boolean canShowIncentiveCompassAlways(ArrayList<Pin> pins, int idZone) {
        if(pins != null
                && pins.size() == 4) {
            int counterColdPins = 0;
            int counterWarmPins = 0;
            for(Pin pin:pins){
                if(pin.getDegreesLevel() == 1){
                    ++counterColdPins;
                } else if(pin.getDegreesLevel() == 2){
                    ++counterWarmPins;
                }
            }

            if (counterColdPins == 2
                    && counterWarmPins == 2
                    &&(
                    (idZone%3 == 0)
                    ||
                    (PlayerManager.getCoins() <= 60 && idZone%2 == 0)
                    )) {
                return true;
            }
        }

        return false;
    }
}
