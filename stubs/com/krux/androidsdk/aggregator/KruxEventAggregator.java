// Stand-in for the Krux SDK (com.krux.androidsdk.aggregator), which no registry serves. Krux is a data
// management service: this keeps the configuration in the process, and as no service assigns this user
// to any segment, it hands an empty segment list to the callback.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.util.Log;

public final class KruxEventAggregator {

    static String configId;
    static boolean debug;

    private KruxEventAggregator() {}

    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug) {
        KruxEventAggregator.configId = configId;
        KruxEventAggregator.debug = debug;
        if (debug) Log.d(a.TAG, "Initialized with config " + configId);
        if (segments != null) segments.getSegments("");
    }
}
