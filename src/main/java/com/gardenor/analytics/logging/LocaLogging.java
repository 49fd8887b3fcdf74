/*
 * Turns analytics calls into debug log lines. Each method builds a Hit of type "Loca" holding one
 * Message, sets the message type and its payload as lists of key/value Pairs, and passes the Hit's
 * JSON to Logging.log. No state is kept between calls.
 */
package com.gardenor.analytics.logging;

import android.util.SparseArray;

import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.logging.models.Hit;
import com.gardenor.analytics.logging.models.Message;
import com.gardenor.analytics.logging.models.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LocaLogging {

    private static final String LOG_TYPE = "Loca";

    public static void log(LocaEventTag tag) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "event";
        message.label = tag.name;
        // Attributes are copied only when present and non-empty. An event without them leaves
        // message.attributes null, so Message omits the key instead of writing an empty array.
        if (tag.attributes != null && tag.attributes.size() > 0) {
            List<Pair> list = new ArrayList<Pair>(tag.attributes.size());
            for (Map.Entry<String, String> entry : tag.attributes.entrySet()) {
                list.add(new Pair(entry.getKey(), entry.getValue()));
            }
            message.attributes = list;
        }
        hit.message = message;
        Logging.log(hit.toJson());
    }

    public static void logCustomDimensions(SparseArray<String> customDimensions) {
        Hit hit = new Hit(LOG_TYPE);
        hit.message = new Message();
        hit.message.type = "dimensions";
        List<Pair> list = new ArrayList<Pair>(customDimensions.size());
        for (int i = 0; i < customDimensions.size(); ++i) {
            // Each SparseArray key becomes its decimal string, in the array's ascending key order.
            // For example, key 3 mapped to "Gold" logs the pair ("3", "Gold").
            list.add(new Pair(Integer.toString(customDimensions.keyAt(i)), customDimensions.valueAt(i)));
        }
        hit.message.dimens = list;
        Logging.log(hit.toJson());
    }

    public static void logProfileAttributes(Map<String, Object> profile) {
        Hit hit = new Hit(LOG_TYPE);
        hit.message = new Message();
        // Profile attributes are logged with the type "dimensions", but the pairs go into the
        // attributes list rather than dimens.
        hit.message.type = "dimensions";
        List<Pair> list = new ArrayList<Pair>(profile.size());
        for (Map.Entry<String, Object> entry : profile.entrySet()) {
            // Entries with null values are dropped, so the logged list can be shorter than the
            // profile map.
            if (entry.getValue() != null) {
                String value;
                Object object = entry.getValue();
                // long, Date and String arrays are rendered element by element; for example, new
                // long[]{1, 2} logs "[1, 2]". Any other value, array or not, falls back to
                // toString().
                if (object.getClass().isArray()) {
                    if (object instanceof long[]) {
                        value = Arrays.toString((long[]) object);
                    } else if (object instanceof Date[]) {
                        value = Arrays.toString((Object[]) object);
                    } else if (object instanceof String[]) {
                        value = Arrays.toString((String[]) object);
                    } else {
                        value = object.toString();
                    }
                } else {
                    value = object.toString();
                }
                list.add(new Pair(entry.getKey(), value));
            }
        }
        hit.message.attributes = list;
        Logging.log(hit.toJson());
    }

    public static void logScreen(String analyticsPageName) {
        Hit hit = new Hit(LOG_TYPE);
        Message message = new Message();
        message.type = "screenview";
        message.screen = analyticsPageName;
        hit.message = message;
        Logging.log(hit.toJson());
    }

}
