// Stand-in for the Krux SDK (com.krux.androidsdk.aggregator), which no registry serves. Krux is a data
// management service: this keeps the configuration in the process, and as no service assigns this user
// to any segment, it hands an empty segment list to the callback. In place of sending events and page
// views to the Krux service it writes each one to logcat (tag "Krux"); before initialize it drops them.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class KruxEventAggregator {

    static final String TAG = "Krux";

    static String configId;
    static boolean debug;

    private KruxEventAggregator() {}

    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.debug = debug;
        if (debug) Log.d(TAG, "Initialized with config " + configId);
        if (segments != null) segments.getSegments("");
    }

    /** Fires the event eventUid with its attributes. */
    public static void fireEvent(String eventUid, Bundle attributes) {
        send("event " + eventUid + " " + format(attributes));
    }

    /** Tracks a page view of pageUrl with its page and user attributes. */
    public static void trackPageView(String pageUrl, Bundle pageAttributes, Bundle userAttributes) {
        send("page " + pageUrl + " " + format(pageAttributes) + " " + format(userAttributes));
    }

    private static void send(String line) {
        if (configId == null) {
            Log.w(TAG, "Not initialized, dropped: " + line);
        } else {
            Log.i(TAG, line);
        }
    }

    private static String format(Bundle bundle) {
        StringBuilder out = new StringBuilder("{");
        if (bundle != null) {
            for (String key : new TreeSet<>(bundle.keySet())) {
                if (out.length() > 1) out.append(", ");
                out.append(key).append('=').append(bundle.get(key));
            }
        }
        return out.append('}').toString();
    }
}
