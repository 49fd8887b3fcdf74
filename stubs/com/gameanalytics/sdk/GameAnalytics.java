// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk), which no registry serves. It keeps the
// configuration and session state in the process and, in place of sending to the GameAnalytics
// servers, writes each accepted event to logcat (tag "GameAnalytics"). Like the SDK it drops events
// sent before initializeWithGameKey and resource events or dimensions outside the configured values.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.gameanalytics.sdk.state.GAState;

import java.util.Arrays;
import java.util.List;

public final class GameAnalytics {

    private static final String TAG = "GameAnalytics";

    private static boolean manualSessionHandling;
    private static boolean verbose;
    private static String build;
    private static List<String> currencies = Arrays.asList();
    private static List<String> itemTypes = Arrays.asList();
    private static final List<?>[] customDimensions = new List<?>[3];

    private GameAnalytics() {}

    public static void setEnabledManualSessionHandling(boolean enabled) { manualSessionHandling = enabled; }

    public static void setEnabledVerboseLog(boolean enabled) { verbose = enabled; }

    public static void configureBuild(String buildName) { build = buildName; }

    public static void configureAvailableResourceCurrencies(String... values) { currencies = Arrays.asList(values); }

    public static void configureAvailableResourceItemTypes(String... values) { itemTypes = Arrays.asList(values); }

    public static void configureAvailableCustomDimensions01(String... values) { customDimensions[0] = Arrays.asList(values); }

    public static void configureAvailableCustomDimensions02(String... values) { customDimensions[1] = Arrays.asList(values); }

    public static void configureAvailableCustomDimensions03(String... values) { customDimensions[2] = Arrays.asList(values); }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        if (TextUtils.isEmpty(gameKey) || TextUtils.isEmpty(secretKey)) {
            Log.w(TAG, "Initialization failed: game key and secret key are required");
            return;
        }
        // Without manual session handling the SDK opens the session itself.
        GAState.set(true, !manualSessionHandling);
        if (verbose) Log.d(TAG, "Initialized build " + build + " for game key " + gameKey);
    }

    public static void startSession() {
        if (GAState.isInitialized()) GAState.set(true, true);
    }

    public static void endSession() {
        if (GAState.isInitialized()) GAState.set(true, false);
    }

    public static void setCustomDimension01(String dimension) { setCustomDimension(0, dimension); }

    public static void setCustomDimension02(String dimension) { setCustomDimension(1, dimension); }

    public static void setCustomDimension03(String dimension) { setCustomDimension(2, dimension); }

    private static void setCustomDimension(int index, String dimension) {
        // null resets the dimension; any other value must be one of the configured ones.
        if (dimension == null || (customDimensions[index] != null && customDimensions[index].contains(dimension))) {
            GAState.setDimension(index, dimension);
        } else {
            Log.w(TAG, "Custom dimension 0" + (index + 1) + " not configured: " + dimension);
        }
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType) {
        send("business", currency, amount, itemType, itemId, cartType);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType,
                                                    String receipt, String store, String signature) {
        // Unlike the SDK, which sends the receipt and signature on for validation, this logs only
        // whether each one was given and never their contents.
        send("business", currency, amount, itemType, itemId, cartType, store, receipt != null, signature != null);
    }

    public static void addDesignEventWithEventId(String eventId) {
        send("design", eventId);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        send("design", eventId, value);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02, String progression03) {
        // No field is checked here, while the SDK rejects a progression event that has no
        // progression01.
        send("progression", status, progression01, progression02, progression03);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02, String progression03, double score) {
        send("progression", status, progression01, progression02, progression03, score);
    }

    public static void addResourceEventWithFlowType(GAResourceFlowType flowType, String currency, int amount, String itemType, String itemId) {
        if (!currencies.contains(currency) || !itemTypes.contains(itemType)) {
            Log.w(TAG, "Resource event dropped, currency or item type not configured: " + currency + ", " + itemType);
            return;
        }
        send("resource", flowType, currency, amount, itemType, itemId);
    }

    private static void send(String type, Object... fields) {
        if (!GAState.isInitialized()) {
            Log.w(TAG, "Event dropped, SDK not initialized: " + type);
            return;
        }
        Log.i(TAG, type + " " + TextUtils.join(":", fields));
    }
}
