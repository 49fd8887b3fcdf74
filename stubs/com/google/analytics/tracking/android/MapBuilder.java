/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): builds a hit's fields.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    /** An event hit; a null label or value is left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("hitType", "event");
        builder.set("eventCategory", category);
        builder.set("eventAction", action);
        builder.set("eventLabel", label);
        builder.set("eventValue", value == null ? null : value.toString());
        return builder;
    }

    private void set(String field, String value) {
        if (value != null) {
            fields.put(field, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
