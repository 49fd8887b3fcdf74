// Stand-in for the Krux SDK (com.krux.androidsdk.aggregator), which no registry serves: the class the
// analytics library calls (under its shrunk name) to fire events and page views. In place of sending
// them to the Krux service it writes each one to logcat (tag "Krux"); before initialize it drops them.
package com.krux.androidsdk.aggregator;

import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class a {

    static final String TAG = "Krux";

    private a() {}

    /** Fires the event eventUid with its attributes. */
    public static void b(String eventUid, Bundle attributes) {
        send("event " + eventUid + " " + format(attributes));
    }

    /** Tracks a page view of pageUrl with its page and user attributes. */
    public static void d(String pageUrl, Bundle pageAttributes, Bundle userAttributes) {
        send("page " + pageUrl + " " + format(pageAttributes) + " " + format(userAttributes));
    }

    private static void send(String line) {
        if (KruxEventAggregator.configId == null) {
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
