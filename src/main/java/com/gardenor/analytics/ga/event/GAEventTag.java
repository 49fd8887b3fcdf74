package com.gardenor.analytics.ga.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

/**
 * Event hit for one category and action. Label and value are optional and are left out of the hit
 * when empty or not positive.
 */
@SuppressWarnings("unused")
public class GAEventTag extends GATag {
    /**
     * Recreates tags through the protected Parcel constructor, whose read order must follow
     * writeToParcel.
     */
    public static final Parcelable.Creator<GAEventTag> CREATOR = new Parcelable.Creator<GAEventTag>() {
        @Override
        public GAEventTag createFromParcel(Parcel in) {
            return new GAEventTag(in);
        }

        @Override
        public GAEventTag[] newArray(int size) {
            return new GAEventTag[size];
        }
    };

    /**
     * The event category of the Google Analytics Event
     */
    public String category;

    /**
     * The action of the Google Analytics Event
     */
    public String action;

    /**
     * The label of the Google Analytics Event
     */
    public String label;

    /**
     * The value of the Google Analytics Event
     */
    public long value;

    /**
     * Whether the event is sent as a non-interaction event
     */
    public boolean nonInteraction;

    /**
     * Copies the builder's fields as given; category and action get no null or empty check here.
     */
    public GAEventTag(GAEventTagBuilder builder) {
        super(builder);
        this.category = builder.category;
        this.action = builder.action;
        this.label = builder.label;
        this.value = builder.value;
        this.nonInteraction = builder.nonInteraction;
    }

    @Override
    public void tag() {
        // Base class tagging runs before this hit is built and sent.
        super.tag();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(this.category)
                .setAction(this.action);

        // A null or empty label is not set on the hit at all.
        if (!TextUtils.isEmpty(this.label)) builder.setLabel(this.label);
        // Zero and negative values are dropped, so a value of 0 is never sent. A builder that
        // never called value() holds 0.
        if (this.value > 0) builder.setValue(this.value);
        builder.setNonInteraction(nonInteraction);

        // Add custom dimensions
        if (customDimens.size() > 0) for (int i = 0; i < customDimens.size(); i++)
            builder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));

        // Add custom metrics
        if (metrics.size() > 0) for (int i = 0; i < metrics.size(); i++)
            builder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i).floatValue());

        // One hit per call, so calling tag() twice sends two events.
        getTracker().send(builder.build());
    }

    @Override
    protected String toAnalyticsLog() {
        // The log line reads "event category|action|label|value", for example "event
        // video|play|trailer|30". Label and value follow the same rules as in the hit, so a value
        // of 0 is not logged.
        StringBuilder logBuilder = new StringBuilder("event ").append(this.category).append("|").append(this.action);
        // Append label
        if (!TextUtils.isEmpty(this.label)) logBuilder.append("|").append(this.label);
        // Append value
        if (this.value > 0) logBuilder.append("|").append(this.value);
        // Append custom dimensions
        appendCustomDimsToDebugLog(logBuilder);
        return logBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.category);
        dest.writeString(this.action);
        dest.writeString(this.label);
        dest.writeLong(this.value);
        // The flag is written as 1 or 0 and read back as true only for 1.
        dest.writeInt(this.nonInteraction ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: base fields, category, action, label, value,
     * flag.
     */
    protected GAEventTag(Parcel in) {
        super(in);
        this.category = in.readString();
        this.action = in.readString();
        this.label = in.readString();
        this.value = in.readLong();
        this.nonInteraction = in.readInt() == 1;
    }

    /**
     * Builder pattern for creating a {@link GAEventTag}
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class GAEventTagBuilder extends GABuilder {

        /**
         * The event category of the Google Analytics event
         */
        private final String category;

        /**
         * The event action of the Google Analytics event
         */
        private final String action;

        /**
         * The event label of the Google Analytics event
         */
        private String label;

        /**
         * The event value of the Google Analytics event
         */
        private long value;

        /**
         * Whether the event should be send as non-interaction event
         */
        private boolean nonInteraction;

        /**
         * Construct a Google Analytics event tag builder
         *
         * @param trackingId the tracking identifier
         * @param category   the event category
         * @param action     the event action
         */
        public GAEventTagBuilder(String trackingId, String category, String action) {
            // Category and action are fixed here. The other fields keep Java defaults until set: a
            // null label, value 0 and an interactive event.
            super(trackingId);
            this.category = category;
            this.action = action;
        }

        /**
         * Construct a Google Analytics event tag builder
         *
         * @param trackingId the tracking identifier
         * @param category   the event category
         * @param action     the event action
         */
        public GAEventTagBuilder(String trackingId, Category category, String action) {
            // A null category throws NullPointerException before the other constructor runs.
            this(trackingId, category.categoryName, action);
        }

        /**
         * Set the event label of the Google Analytics event
         *
         * @param label the label
         * @return the Google Analytics Event tag builder
         */
        public GAEventTagBuilder label(String label) {
            this.label = label;
            return this;
        }

        /**
         * Set the optional event value of the Google Analytics event
         *
         * @param value the value, only sent when positive
         * @return the Google Analytics Event tag builder
         */
        public GAEventTagBuilder value(long value) {
            // Any long is stored, but only positive values reach the hit.
            this.value = value;
            return this;
        }

        /**
         * Set whether the event is a non interacting event
         *
         * @param nonInteraction if non interaction
         * @return the Google Analytics Event tag builder
         */
        public GAEventTagBuilder nonInteraction(boolean nonInteraction) {
            this.nonInteraction = nonInteraction;
            return this;
        }

        @Override
        public GAEventTag build() {
            return new GAEventTag(this);
        }

        @Override
        public void tag() {
            // Builds a new tag on every call, so repeated calls send repeated hits.
            build().tag();
        }
    }
}
