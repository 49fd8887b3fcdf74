package com.gardenor.analytics.ga;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.TagManager;

/**
 * Base of the Google Analytics hits. It keeps the builder's custom dimensions, metrics and tracker
 * ID; a subclass builds and sends its hit in tag() after calling super.tag().
 */
public abstract class GATag implements Parcelable {

    protected SparseArray<String> customDimens;
    protected SparseArray<Float> metrics;
    protected String specificTrackerId;

    protected GATag(GABuilder builder) {
        this.customDimens = builder.getCustomDimens();
        this.metrics = builder.getMetrics();
        this.specificTrackerId = builder.getSpecificTrackerId();
    }

    /**
     * Sends the debug log line of this hit when an analytics logging system is set.
     */
    public void tag() {
        if (TagManager.isAnalyticsLoggingSet()) TagManager.log(toAnalyticsLog());
    }

    /**
     * The tracker of the builder's tracker ID, or the main tracker when none was given.
     */
    protected Tracker getTracker() {
        return specificTrackerId != null ? TagManager.INSTANCE.getTracker(specificTrackerId) : TagManager.INSTANCE.getTracker();
    }

    /**
     * The debug log line of this hit; null logs nothing.
     */
    protected String toAnalyticsLog() {
        return null;
    }

    /**
     * Appends the custom dimensions as " dim1=value dim2=value".
     */
    protected void appendCustomDimsToDebugLog(StringBuilder logBuilder) {
        for (int i = 0; i < customDimens.size(); i++) {
            logBuilder.append(" dim").append(customDimens.keyAt(i)).append('=').append(customDimens.valueAt(i));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(specificTrackerId);
        dest.writeSparseArray(customDimens);
        dest.writeSparseArray(metrics);
    }

    protected GATag(Parcel in) {
        this.specificTrackerId = in.readString();
        this.customDimens = in.readSparseArray(GATag.class.getClassLoader());
        this.metrics = in.readSparseArray(GATag.class.getClassLoader());
    }
}
