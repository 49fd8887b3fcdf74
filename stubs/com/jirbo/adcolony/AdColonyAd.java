/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony): an ad of one zone, as handed to
 * AdColonyAdListener. See AdColony.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

    final String zoneId;
    boolean shown;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Whether the ad was played to the user. */
    public boolean shown() {
        return shown;
    }
}
