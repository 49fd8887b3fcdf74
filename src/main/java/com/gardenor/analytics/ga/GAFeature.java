package com.gardenor.analytics.ga;

/**
 * The Google Analytics feature components of the TagManager object, for the given tracker ID or the
 * main tracker.
 */
public class GAFeature {

    private final String trackerId;

    public GAFeature() {
        this(null);
    }

    public GAFeature(String trackerId) {
        this.trackerId = trackerId;
    }
}
