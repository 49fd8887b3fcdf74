package com.gardenor.analytics.krux;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Krux takes attribute values as strings: every value of the Bundle is turned into one, in place.
 */
public class KruxFormater {

    /**
     * Arrays and lists become their items joined by commas, e.g. {1, 2} gives "1,2"; any other value
     * its string form. A null Bundle is ignored.
     */
    public static void formatAttributes(Bundle attributes) {
        if (attributes == null) return;
        for (String key : new ArrayList<String>(attributes.keySet())) {
            Object value = attributes.get(key);
            if (value == null || value instanceof String) continue;
            String formatted;
            if (value instanceof Collection) {
                formatted = TextUtils.join(",", (Collection<?>) value);
            } else if (value.getClass().isArray()) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < Array.getLength(value); i++) {
                    if (i > 0) builder.append(',');
                    builder.append(Array.get(value, i));
                }
                formatted = builder.toString();
            } else {
                formatted = String.valueOf(value);
            }
            attributes.putString(key, formatted);
        }
    }
}
