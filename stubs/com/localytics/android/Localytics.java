// Stand-in for the Localytics SDK (com.localytics.android), which no registry serves. In place of
// sending to the Localytics service it writes each tagged event to logcat (tag "Localytics"); before
// integrate it drops them.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Localytics {

    private static final String TAG = "Localytics";

    private static Context appContext;

    private Localytics() {}

    public static void integrate(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        send(eventName + " " + format(attributes));
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        send("Item Purchased " + itemName + ":" + itemId + ":" + itemType + ":" + itemPrice + " " + format(attributes));
    }

    private static void send(String line) {
        if (appContext == null) {
            Log.w(TAG, "Not integrated, dropped: " + line);
        } else {
            Log.i(TAG, line);
        }
    }

    private static String format(Map<String, String> attributes) {
        return attributes == null ? "{}" : new TreeMap<>(attributes).toString();
    }
}
