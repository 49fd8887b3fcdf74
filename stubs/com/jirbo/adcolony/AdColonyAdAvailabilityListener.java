/*
 * Stand-in for AdColony 2.x (com.jirbo.adcolony): told when a zone gets or loses its ready video.
 * See AdColony.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
