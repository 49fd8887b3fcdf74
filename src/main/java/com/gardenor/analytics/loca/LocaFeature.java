package com.gardenor.analytics.loca;

import com.gardenor.analytics.loca.event.LocaEventTag;

/**
 * Entry points that only create builders. Nothing is sent until tag() is called.
 */
public class LocaFeature {

    public LocaEventTag.LocaEventTagBuilder event(String name) {
        return new LocaEventTag.LocaEventTagBuilder(name);
    }
}
