package com.gardenor.analytics.loca.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.logging.LocaLogging;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Localytics event: a name with string attributes.
 */
public class LocaEventTag implements Parcelable {

    public String name;

    public Map<String, String> attributes;

    public LocaEventTag(LocaEventTagBuilder builder) {
        this.name = builder.name;
        this.attributes = new LinkedHashMap<>(builder.attributes);
    }

    public void tag() {
        Localytics.tagEvent(name, attributes);

        if (TagManager.DEBUG) {
            LocaLogging.log(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null map is written as size -1 and read back as null.
        out.writeString(name);
        out.writeInt(attributes == null ? -1 : attributes.size());
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                out.writeString(entry.getKey());
                out.writeString(entry.getValue());
            }
        }
    }

    public static final Parcelable.Creator<LocaEventTag> CREATOR = new Parcelable.Creator<LocaEventTag>() {
        @Override
        public LocaEventTag createFromParcel(Parcel in) {
            return new LocaEventTag(in);
        }

        @Override
        public LocaEventTag[] newArray(int size) {
            return new LocaEventTag[size];
        }
    };

    protected LocaEventTag(Parcel in) {
        name = in.readString();
        int size = in.readInt();
        if (size >= 0) {
            attributes = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                attributes.put(in.readString(), in.readString());
            }
        }
    }

    public static class LocaEventTagBuilder {
        private final String name;
        private final Map<String, String> attributes = new LinkedHashMap<>();

        public LocaEventTagBuilder(String name) {
            this.name = name;
        }

        /**
         * Adds every entry of the map, as attribute(key, value) does. A null map is ignored.
         */
        public LocaEventTagBuilder attributes(Map<String, ?> attributes) {
            if (attributes != null) {
                for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                    attribute(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * Stores the value as its string form. A null key or null value is ignored.
         */
        public LocaEventTagBuilder attribute(String key, Object value) {
            if (key != null && value != null) attributes.put(key, String.valueOf(value));
            return this;
        }

        public LocaEventTagBuilder removeAttribute(String key) {
            attributes.remove(key);
            return this;
        }

        public LocaEventTag build() {
            return new LocaEventTag(this);
        }

        public void tag() {
            build().tag();
        }
    }
}
