/*
 * Reports player state and gameplay events to Parse and Google Analytics. The sendAppInfo methods
 * set fields on the current Parse installation and save it in the background, reading values from
 * PlayerManager, StatsManager and SettingsManager. The event methods pick an event name, and in a
 * few cases a one-entry Bundle, and pass them to sendEvent. sendEvent turns the Bundle into a
 * string map for Parse and sends the same name as a Google Analytics event.
 */
package com.lorrolio.degrees.app.model;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.lorrolio.degrees.app.NFDApp;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParseManager {

    /**
     * Copies the current coin count, pin count and total placed pins onto the installation; each
     * call overwrites the previous values rather than adding to them.
     */
    public static void sendAppInfoOnResumeApp() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("remaining_coins", PlayerManager.getCoins());
        installation.put("remaining_pins", PlayerManager.getPins());
        installation.put("played_pins", StatsManager.getTotalPinsPlaced());
        installation.saveInBackground();
    }

    public static void sendAppInfoSoloLevelLoc(int level) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The key includes the selected localization id, so each localization keeps its own level
        // field; with id 3 the key is "solo_lvl_3".
        installation.put(String.format("solo_lvl_%d", SettingsManager.getIdLocalizationSelected()), level);
        installation.saveInBackground();
    }

    public static void sendAppInfoSelectedLevel() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("selected_locale", SettingsManager.getIdLocalizationSelected());
        installation.saveInBackground();
    }

    public static void sendAppInfoPremiumUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("premium_user", PlayerManager.isPremium());
        installation.saveInBackground();
    }

    /**
     * Only ever writes true; nothing in this class sets the flag back to false.
     */
    public static void sendAppInfoCoinsPaidUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("coins_paid_user", true);
        installation.saveInBackground();
    }

    public static void sendAppInfoPinsPaidUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("pins_paid_user", true);
        installation.saveInBackground();
    }

    public static void sendSessionEventDiceJokerUsed(boolean freeTryPremium) {
        // The bundle is created only when the flag is true, so a false call sends the event with
        // no dimensions at all instead of try=false.
        Bundle bundle = null;
        if (freeTryPremium) {
            bundle = new Bundle(1);
            bundle.putBoolean("try", freeTryPremium);
        }
        sendEvent("Dice joker used", bundle);
    }

    public static void sendSessionEventCompassJokerUsed(boolean freeTryPremium) {
        Bundle bundle = null;
        if (freeTryPremium) {
            bundle = new Bundle(1);
            bundle.putBoolean("try", freeTryPremium);
        }
        sendEvent("Compass joker used", bundle);
    }

    public static void sendStandaloneEventIncentivePremiumDegreesTryPrinted() {
    }

    public static void sendStandaloneEventIncentivePremiumDegreesPrinted() {
    }

    public static void sendStandaloneEventIncentivePremiumDegreesTryPushed() {
    }

    public static void sendStandaloneEventIncentivePremiumDegreesPushed() {
    }

    public static void sendStandaloneEventIncentivePremiumStatsPrinted() {
    }

    public static void sendStandaloneEventIncentivePremiumStatsPushed() {
    }

    /**
     * Nothing is sent for null input or for text without the "parse_tracking" marker; otherwise
     * the whole JSON text becomes part of the event name.
     */
    public static void sendStandaloneEventEarnedFreePins(String jsonObj) {
        if (jsonObj != null && jsonObj.contains("parse_tracking")) {
            sendEvent(String.format("Earned Free Pins : %s", jsonObj), null);
        }
    }

    public static void sendStandaloneEventStartSoloChallenge() {
        sendEvent("Start solo challenge", null);
    }

    public static void sendStandaloneEventPurchaseSoloChallengeAnswer() {
        sendEvent("Purchase solo challenge answer", null);
    }

    public static void sendStandaloneEventPurchaseMultiChallengeAnswer() {
        sendEvent("Purchase multi challenge answer", null);
    }

    /**
     * The bundle stays null, so only the event name tells free purchases from paid ones.
     */
    public static void sendStandaloneEventPurchasedCoins1(boolean isInAppFree) {
        Bundle bundle = null;
        if (isInAppFree)
            sendEvent("Purchased Coins Tier 1 Free", bundle);
        else
            sendEvent("Purchased Coins Tier 1", bundle);
    }

    public static void sendStandaloneEventPurchasedCoins2(boolean isInAppFree) {
        Bundle bundle = null;
        if (isInAppFree)
            sendEvent("Purchased Coins Tier 2 Free", bundle);
        else
            sendEvent("Purchased Coins Tier 2", bundle);
    }

    public static void sendStandaloneEventPurchasedCoins3(boolean isInAppFree) {
        Bundle bundle = null;
        if (isInAppFree)
            sendEvent("Purchased Coins Tier 3 Free", bundle);
        else
            sendEvent("Purchased Coins Tier 3", bundle);
    }

    public static void sendStandaloneEventPurchasedCoins4(boolean isInAppFree) {
        Bundle bundle = null;
        if (isInAppFree)
            sendEvent("Purchased Coins Tier 4 Free", bundle);
        else
            sendEvent("Purchased Coins Tier 4", bundle);
    }

    public static void sendStandaloneEventPurchasedPremium(boolean isInAppFree, boolean isRestored) {
        Bundle bundle = null;
        // Free takes precedence: when both flags are true the event is "Purchased Premium Free",
        // not the restore event.
        if (isInAppFree)
            sendEvent("Purchased Premium Free", bundle);
        else if (isRestored)
            sendEvent("Purchased Premium Restore", bundle);
        else
            sendEvent("Purchased Premium", bundle);
    }

    public static void sendStandaloneEventPurchasedPins(boolean isInAppFree) {
        Bundle bundle = null;
        if (isInAppFree)
            sendEvent("Purchased Pins Free", bundle);
        else
            sendEvent("Purchased Pins", bundle);
    }

    /**
     * Every event reaches both services in turn: Parse with the optional dimensions first, then
     * Google Analytics with the name only.
     */
    public static void sendEvent(String eventKey, Bundle bundle) {
        Map<String, String> dimensionMap = null;

        if (bundle != null) {
            Set<String> dimensionsSet = bundle.keySet();
            dimensionMap = new HashMap<String, String>();
            for (String key: dimensionsSet) {
                // Values are stored through toString, so the boolean try flag arrives as the
                // string "true".
                dimensionMap.put(key, bundle.get(key).toString());
            }
        }

        // With no bundle the map stays null and the event is tracked without dimensions.
        ParseAnalytics.trackEvent(eventKey, dimensionMap);
        sendEventGoogleAnalytics(eventKey);
    }

    public static void sendEventGoogleAnalytics(String eventKey) {
        EasyTracker easyTracker = EasyTracker.getInstance(NFDApp.getInstance());
        // The category is fixed and the event key becomes the action; the label and value are left
        // null.
        easyTracker.send(MapBuilder.createEvent("event_scimob", eventKey, null, null).build());
    }
}
