/*
 * Entry points that hand back builders for Krux page-view and event tags, and read the current
 * Krux segments from the TagManager singleton. Nothing is sent until the caller calls tag() on a
 * returned builder.
 */
package com.gardenor.analytics.krux;

import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.krux.event.KruxEventTag;
import com.gardenor.analytics.krux.event.KruxScreenTag;

@SuppressWarnings("unused")
public class KruxFeature {

    public KruxScreenTag.KruxScreenTagBuilder screen(String path) {
        return new KruxScreenTag.KruxScreenTagBuilder(path);
    }

    public KruxEventTag.KruxEventTagBuilder event(String eventUid) {
        return new KruxEventTag.KruxEventTagBuilder(eventUid);
    }

    public String getSegments() {
        return TagManager.INSTANCE.getKruxSegments();
    }
}
