/*
 * Builds a Krux page view from a page URL and two separate Bundles, one of page attributes and one
 * of user attributes. The builder offers each typed setter twice, once per Bundle, and each setter
 * touches only its own Bundle, creating it on the first accepted put. Unlike the event builder,
 * build() creates no empty Bundles, so either may be null in the tag. tag() passes both Bundles to
 * KruxFormater, tracks the page view and then logs it in debug mode. The tag also travels in a
 * Parcel, written and read as URL, page Bundle, user Bundle.
 */
package com.gardenor.analytics.krux.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.krux.KruxFormater;
import com.gardenor.analytics.logging.KruxLogging;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class KruxScreenTag implements Parcelable {

    /**
     * Required by Parcelable; it rebuilds a tag through the protected Parcel constructor.
     */
    public static final Creator<KruxScreenTag> CREATOR = new Creator<KruxScreenTag>() {
        @Override
        public KruxScreenTag createFromParcel(Parcel in) {
            return new KruxScreenTag(in);
        }

        @Override
        public KruxScreenTag[] newArray(int size) {
            return new KruxScreenTag[size];
        }
    };

    private String pageUrl;

    /**
     * Null when the builder never accepted a page attribute.
     */
    private Bundle pageAttributes;

    /**
     * Null when the builder never accepted a user attribute.
     */
    private Bundle userAttributes;

    /**
     * Takes the builder's Bundle references as they are, so later changes through the builder
     * reach this tag, and an unused Bundle stays null.
     */
    public KruxScreenTag(KruxScreenTagBuilder builder) {
        this.pageUrl = builder.getPageUrl();
        this.pageAttributes = builder.getPageAttributes();
        this.userAttributes = builder.getUserAttributes();
    }

    /**
     * The page attributes
     */
    public Bundle getPageAttributes() {
        return pageAttributes;
    }

    /**
     * The URL that identifies the page.
     */
    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * The user attributes
     */
    public Bundle getUserAttributes() {
        return userAttributes;
    }

    /**
     * Either Bundle may be null here, and both are passed on unchanged in that case. Formatting
     * happens first, so trackPageView receives the same Bundle objects the formatter was given.
     */
    protected void tag() {
        KruxFormater.formatAttributes(this.pageAttributes);
        KruxFormater.formatAttributes(this.userAttributes);

        KruxEventAggregator.trackPageView(pageUrl, pageAttributes, userAttributes);

        // Debug logging happens only after the page view has been tracked.
        if (TagManager.DEBUG) KruxLogging.logScreen(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly. Parcel writes a null Bundle as
        // null, and readBundle returns null for it.
        dest.writeString(pageUrl);
        dest.writeBundle(pageAttributes);
        dest.writeBundle(userAttributes);
    }

    /**
     * Reads URL, page Bundle and user Bundle in the order writeToParcel wrote them.
     */
    protected KruxScreenTag(Parcel in) {
        this.pageUrl = in.readString();
        this.pageAttributes = in.readBundle();
        this.userAttributes = in.readBundle();
    }

    public static class KruxScreenTagBuilder {
        private String pageUrl;
        private Bundle pageAttributes;
        private Bundle userAttributes;

        /**
         * Only the URL is set; both Bundles wait until an attribute of their kind is accepted.
         */
        public KruxScreenTagBuilder(String pageUrl) {
            this.pageUrl = pageUrl;
        }

        /**
         * No empty Bundles are created here, so a page view with no page or user attributes
         * carries null for that Bundle.
         */
        public KruxScreenTag build() {
            return new KruxScreenTag(this);
        }

        public Bundle getPageAttributes() {
            return pageAttributes;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public Bundle getUserAttributes() {
            return userAttributes;
        }

        /**
         * A null key or value is skipped. A repeated key replaces the earlier entry in the page
         * Bundle only, never in the user Bundle.
         */
        public KruxScreenTagBuilder pageAttribute(String key, String value) {
            if (key != null && value != null) getAndInitPageAttributes().putString(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttribute(String key, String value) {
            if (key != null && value != null) getAndInitUserAttributes().putString(key, value);
            return this;
        }

        public KruxScreenTagBuilder pageAttributeIntArray(String key, ArrayList<Integer> value) {
            if (key != null && value != null)
                getAndInitPageAttributes().putIntegerArrayList(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttributeIntArray(String key, ArrayList<Integer> value) {
            if (key != null && value != null)
                getAndInitUserAttributes().putIntegerArrayList(key, value);
            return this;
        }

        public KruxScreenTagBuilder pageAttributeStringArray(String key, ArrayList<String> value) {
            if (key != null && value != null)
                getAndInitPageAttributes().putStringArrayList(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttributeStringArray(String key, ArrayList<String> value) {
            if (key != null && value != null)
                getAndInitUserAttributes().putStringArrayList(key, value);
            return this;
        }

        /**
         * Copies every mapping from the given Bundle into the page Bundle, replacing entries with
         * the same key; a null argument adds nothing.
         */
        public KruxScreenTagBuilder pageAttributes(Bundle attributes) {
            if (attributes != null) getAndInitPageAttributes().putAll(attributes);
            return this;
        }

        /**
         * Same as pageAttributes, but only for the user Bundle.
         */
        public KruxScreenTagBuilder userAttributes(Bundle attributes) {
            if (attributes != null) getAndInitUserAttributes().putAll(attributes);
            return this;
        }

        /**
         * A primitive value can't be null, so only the key is checked.
         */
        public KruxScreenTagBuilder pageAttribute(String key, int value) {
            if (key != null) getAndInitPageAttributes().putInt(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttribute(String key, int value) {
            if (key != null) getAndInitUserAttributes().putInt(key, value);
            return this;
        }

        public KruxScreenTagBuilder pageAttribute(String key, boolean value) {
            if (key != null) getAndInitPageAttributes().putBoolean(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttribute(String key, boolean value) {
            if (key != null) getAndInitUserAttributes().putBoolean(key, value);
            return this;
        }

        public KruxScreenTagBuilder pageAttribute(String key, float value) {
            if (key != null) getAndInitPageAttributes().putFloat(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttribute(String key, float value) {
            if (key != null) getAndInitUserAttributes().putFloat(key, value);
            return this;
        }

        /**
         * Both the key and the array must be non-null, or nothing is stored.
         */
        public KruxScreenTagBuilder pageAttribute(String key, int[] value) {
            if (key != null && value != null) getAndInitPageAttributes().putIntArray(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttribute(String key, int[] value) {
            if (key != null && value != null) getAndInitUserAttributes().putIntArray(key, value);
            return this;
        }

        public KruxScreenTagBuilder pageAttribute(String key, String[] value) {
            if (key != null && value != null) getAndInitPageAttributes().putStringArray(key, value);
            return this;
        }

        public KruxScreenTagBuilder userAttribute(String key, String[] value) {
            if (key != null && value != null) getAndInitUserAttributes().putStringArray(key, value);
            return this;
        }

        /**
         * Each call builds a new tag over the same Bundles, so calling it twice formats them again
         * and tracks a second page view.
         */
        public void tag() {
            this.build().tag();
        }


        /**
         * Lazily creates the page Bundle. Once created it stays non-null, and build() passes it to
         * the tag.
         */
        private Bundle getAndInitPageAttributes() {
            if (pageAttributes == null) pageAttributes = new Bundle();
            return this.pageAttributes;
        }

        /**
         * Lazily creates the user Bundle, separate from the page Bundle, so the two sets of
         * attributes never mix.
         */
        private Bundle getAndInitUserAttributes() {
            if (userAttributes == null) userAttributes = new Bundle();
            return this.userAttributes;
        }

    }
}
