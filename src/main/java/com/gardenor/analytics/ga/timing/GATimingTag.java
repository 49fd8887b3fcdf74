package com.gardenor.analytics.ga.timing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

/**
 * Timing hit for one category and variable name with a measured value; the label is optional.
 */
public class GATimingTag extends GATag {

    /**
     * Rebuilds from a Parcel through the protected constructor, whose read order must follow
     * writeToParcel.
     */
    public static final Parcelable.Creator<GATimingTag> CREATOR = new Parcelable.Creator<GATimingTag>() {
        @Override
        public GATimingTag createFromParcel(Parcel source) {
            return new GATimingTag(source);
        }

        @Override
        public GATimingTag[] newArray(int size) {
            return new GATimingTag[size];
        }
    };

    /**
     * The event category of the Google Analytics Event
     */
    public String category;

    /**
     * The time value to measure
     */
    public long value;

    /**
     * The identifier of the timing action
     */
    public String name;

    /**
     * The label describing more about this timing action
     */
    public String label;

    /**
     * Copies all four fields from the builder; only the label may have been left unset.
     */
    public GATimingTag(Builder builder) {
        super(builder);
        this.category = builder.category;
        this.value = builder.value;
        this.name = builder.name;
        this.label = builder.label;
    }

    @Override
    public void tag() {
        super.tag();
        // The timing value is always set, unlike the value in GAEventTag, so 0 and negative values
        // are sent as given. The name becomes the timing variable.
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder().setCategory(this.category).setValue(this.value).setVariable(this.name);

        // Null or empty labels are left off the hit.
        if (!TextUtils.isEmpty(this.label)) builder.setLabel(this.label);

        // Add custom dimensions
        if (customDimens.size() > 0) for (int i = 0; i < customDimens.size(); i++)
            builder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));

        // Add custom metrics
        if (metrics.size() > 0) for (int i = 0; i < metrics.size(); i++)
            builder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i).floatValue());

        // Each call sends one timing hit.
        getTracker().send(builder.build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is base fields, category, value, name, label, and the Parcel constructor reads in
        // that same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.category);
        dest.writeLong(this.value);
        dest.writeString(this.name);
        dest.writeString(this.label);
    }

    /**
     * A change to the field order here must also be made in writeToParcel, or values land in the
     * wrong fields.
     */
    protected GATimingTag(Parcel in) {
        super(in);
        this.category = in.readString();
        this.value = in.readLong();
        this.name = in.readString();
        this.label = in.readString();
    }

    /**
     * Builder pattern for creating a {@link GATimingTag}
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Builder extends GABuilder {

        /**
         * The event category of the Google Analytics timing event
         */
        private String category;

        /**
         * The time value to measure
         */
        private long value;

        /**
         * The identifier of the timing action
         */
        private String name;

        /**
         * The label describing more about this timing action
         */
        private String label;

        /**
         * Construct a Google Analytics timing event tag builder
         *
         * @param trackingId the tracking identifier
         * @param category   the category
         * @param name       the name of the timing action
         * @param value      the time value to measure
         */
        public Builder(String trackingId, String category, String name, long value) {
            // Category, name and value are all required here; only the label can be set
            // afterwards.
            super(trackingId);
            this.category = category;
            this.value = value;
            this.name = name;
        }

        /**
         * Construct a Google Analytics timing event tag builder
         *
         * @param trackingId the tracking identifier
         * @param category   the category
         * @param name       the name of the timing action
         * @param value      the time value to measure
         */
        public Builder(String trackingId, Category category, String name, long value) {
            // A null category throws NullPointerException here.
            this(trackingId, category.categoryName, name, value);
        }

        /**
         * Set the label describing more about this timing action
         *
         * @param label the label
         * @return the {@link Builder}
         */
        public Builder label(String label) {
            this.label = label;
            return this;
        }

        @Override
        public void tag() {
            // Each call builds a new tag and sends a new hit.
            build().tag();
        }

        @Override
        public GATimingTag build() {
            return new GATimingTag(this);
        }
    }


}
