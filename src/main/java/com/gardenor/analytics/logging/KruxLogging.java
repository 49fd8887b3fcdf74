package com.gardenor.analytics.logging;

import android.os.Bundle;

import com.gardenor.analytics.krux.event.KruxEventTag;
import com.gardenor.analytics.krux.event.KruxScreenTag;
import com.gardenor.analytics.logging.models.Hit;
import com.gardenor.analytics.logging.models.Message;
import com.gardenor.analytics.logging.models.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug output for Krux calls. Each method wraps a typed Message in a Hit and logs its JSON.
 */
public class KruxLogging {

    private static final String LOG_TYPE = "Krux";

    public static void log(KruxEventTag tag) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "event";
        message.label = tag.getEventUid();
        message.attributes = toPairs(tag.getEventAttributes());
        hit.message = message;
        Logging.log(hit.toJson());
    }

    public static void logScreen(KruxScreenTag tag) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "screenview";
        message.screen = tag.getPageUrl();
        // Page attributes go under "attributes", user attributes under "customDim".
        message.attributes = toPairs(tag.getPageAttributes());
        message.dimens = toPairs(tag.getUserAttributes());
        hit.message = message;
        Logging.log(hit.toJson());
    }

    /**
     * A null Bundle gives null, so the JSON has no key for it.
     */
    private static List<Pair> toPairs(Bundle bundle) {
        if (bundle == null) return null;
        List<Pair> list = new ArrayList<Pair>(bundle.size());
        for (String key : bundle.keySet()) {
            list.add(new Pair(key, String.valueOf(bundle.get(key))));
        }
        return list;
    }
}
