/*
 * Turns a screen name plus custom dimensions and metrics into a Google Analytics screen-view hit,
 * and lets the tag travel in a Parcel. A GAScreenBuilder fixes the screen name in its constructor,
 * build() copies it into a new GAScreenTag, and calling tag() on either the builder or the tag
 * sends the hit. tag() puts the name on the tracker before sending, because the screen-view hit
 * builder here is never given a name itself. writeToParcel and the Parcel constructor must handle
 * the parent's fields first and then screenName, in the same order.
 */
package com.gardenor.analytics.ga.screen;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.analytics.HitBuilders;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

@SuppressWarnings("unused")
public class GAScreenTag extends GATag {

    /**
     * Needed by Parcelable; it rebuilds a tag through the protected Parcel constructor below.
     */
    public static final Parcelable.Creator<GAScreenTag> CREATOR = new Parcelable.Creator<GAScreenTag>() {
        @Override
        public GAScreenTag createFromParcel(Parcel source) {
            return new GAScreenTag(source);
        }

        @Override
        public GAScreenTag[] newArray(int size) {
            return new GAScreenTag[size];
        }
    };

    /**
     * The name of the screen
     */
    public String screenName;

    /**
     * The builder's screenName is final and set only in its constructor, so every tag gets the
     * name given when the builder was made.
     */
    public GAScreenTag(GAScreenBuilder builder) {
        super(builder);
        this.screenName = builder.screenName;
    }

    @Override
    public void tag() {
        // The parent's tag() runs before any hit is built or sent.
        super.tag();
        // The name goes on the tracker, so the screen-view hit sent below is reported under it.
        getTracker().setScreenName(this.screenName);

        // Only custom dimensions and metrics are added to this builder; the screen name comes from
        // the tracker.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // Add custom dimensions
        if (customDimens.size() > 0) for (int i = 0; i < customDimens.size(); i++)
            builder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));

        // Add custom metrics
        if (metrics.size() > 0) for (int i = 0; i < metrics.size(); i++)
            builder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i).floatValue());

        getTracker().send(builder.build());
    }

    @Override
    protected String toAnalyticsLog() {
        // Produces text such as "screen Home", followed by any custom dimensions the parent
        // appends.
        StringBuilder logBuilder = new StringBuilder("screen ").append(this.screenName);
        appendCustomDimsToDebugLog(logBuilder);
        return logBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first; screenName must come last to match the read order in
        // the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.screenName);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: parent fields, then screenName.
     */
    protected GAScreenTag(Parcel in) {
        super(in);
        this.screenName = in.readString();
    }

    /**
     * Builder pattern for creating a {@link GAScreenTag}
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class GAScreenBuilder extends GABuilder {

        /**
         * The Google Analytic screen name
         */
        private final String screenName;

        /**
         * Construct a Google Analytics screen tag builder
         *
         * @param trackingId TrackingId
         * @param screenName The name of the screen
         */
        public GAScreenBuilder(String trackingId, String screenName) {
            super(trackingId);
            this.screenName = screenName;
        }

        @Override
        public void tag() {
            // Each call builds a fresh tag and sends a new hit, so calling it twice sends two
            // screen views.
            this.build().tag();
        }

        @Override
        public GAScreenTag build() {
            return new GAScreenTag(this);
        }
    }
}
