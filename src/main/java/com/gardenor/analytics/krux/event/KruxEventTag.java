/*
 * Collects typed attributes into one Bundle through KruxEventTagBuilder, then fires a single Krux
 * event under the given uid. Every attribute setter skips a null key, and the object-valued ones
 * also skip a null value; the Bundle is created on the first accepted put, and build() creates an
 * empty one if none was. The tag takes the builder's Bundle reference rather than a copy, so
 * builder and tag share one Bundle. tag() hands that Bundle to KruxFormater before firing it, then
 * logs the tag when TagManager.DEBUG is set.
 */
package com.gardenor.analytics.krux.event;

import android.os.Bundle;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.krux.KruxFormater;
import com.gardenor.analytics.logging.KruxLogging;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class KruxEventTag {

    private String eventUid;

    private Bundle eventAttributes;

    /**
     * Stores the builder's Bundle object itself, so attributes added to the builder after build()
     * still show up in this tag.
     */
    public KruxEventTag(KruxEventTagBuilder builder) {
        this.eventUid = builder.getEventUid();
        this.eventAttributes = builder.getEventAttributes();
    }

    /**
     * The event attributes
     */
    public Bundle getEventAttributes() {
        return eventAttributes;
    }

    /**
     * The identifier of the event.
     */
    public String getEventUid() {
        return eventUid;
    }

    /**
     * Protected, so callers outside the package reach it through the builder's tag(). The
     * formatter gets the Bundle before firing and its result is not kept, so the aggregator
     * receives this same Bundle object.
     */
    protected void tag() {
        KruxFormater.formatAttributes(this.eventAttributes);
        KruxEventAggregator.fireEvent(eventUid, eventAttributes);

        // Logging runs only after the event has been fired.
        if (TagManager.DEBUG) KruxLogging.log(this);
    }

    public static class KruxEventTagBuilder {
        private String eventUid;
        private Bundle eventAttributes;

        public KruxEventTagBuilder(String uid) {
            this.eventUid = uid;
        }

        public KruxEventTagBuilder attribute(String key, String value) {
            // A null key or a null value adds nothing. A repeated key replaces the earlier entry,
            // whatever its type.
            if (key != null && value != null) getAndInitAttributes().putString(key, value);
            return this;
        }

        public KruxEventTagBuilder attribute(String key, int value) {
            // A primitive value can't be null, so only the key is checked.
            if (key != null) getAndInitAttributes().putInt(key, value);
            return this;
        }

        public KruxEventTagBuilder attribute(String key, boolean value) {
            if (key != null) getAndInitAttributes().putBoolean(key, value);
            return this;
        }

        public KruxEventTagBuilder attribute(String key, float value) {
            if (key != null) getAndInitAttributes().putFloat(key, value);
            return this;
        }

        public KruxEventTagBuilder attribute(String key, int[] value) {
            if (key != null && value != null) getAndInitAttributes().putIntArray(key, value);
            return this;
        }

        public KruxEventTagBuilder attribute(String key, String[] value) {
            if (key != null && value != null) getAndInitAttributes().putStringArray(key, value);
            return this;
        }

        public KruxEventTagBuilder attributeIntArray(String key, ArrayList<Integer> value) {
            if (key != null && value != null)
                getAndInitAttributes().putIntegerArrayList(key, value);
            return this;
        }

        public KruxEventTagBuilder attributeStringArray(String key, ArrayList<String> value) {
            if (key != null && value != null)
                getAndInitAttributes().putStringArrayList(key, value);
            return this;
        }

        /**
         * Copies every mapping from the given Bundle, replacing entries with the same key that
         * were added earlier.
         */
        public KruxEventTagBuilder attributes(Bundle attributes) {
            if (attributes != null) getAndInitAttributes().putAll(attributes);
            return this;
        }

        public KruxEventTag build() {
            // Guarantees a non-null Bundle, so the formatter and fireEvent get an empty Bundle
            // even when no attribute was added.
            if (eventAttributes == null) eventAttributes = new Bundle();
            return new KruxEventTag(this);
        }

        /**
         * Returns the live Bundle, which stays null until an attribute is accepted or build()
         * runs.
         */
        public Bundle getEventAttributes() {
            return eventAttributes;
        }

        public String getEventUid() {
            return eventUid;
        }

        /**
         * Each call builds a new tag over the same Bundle, so a second call formats that Bundle
         * again and fires a second event.
         */
        public void tag() {
            this.build().tag();
        }

        /**
         * Creates the Bundle on first use, so a builder with no attributes has none until build().
         */
        private Bundle getAndInitAttributes() {
            if (eventAttributes == null) eventAttributes = new Bundle();
            return eventAttributes;
        }
    }
}
