/*
 * Stand-in for the AdColony 2.x SDK (com.jirbo.adcolony), not served by any registry. A plain
 * video stand-in: configure() makes one video ready per zone; showing it plays nothing and reports
 * it watched, so the app's reward path runs. Callbacks arrive on the main thread.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> READY_ZONES = new HashSet<String>();
    private static final List<AdColonyV4VCListener> V4VC_LISTENERS = new ArrayList<AdColonyV4VCListener>();
    private static final List<AdColonyAdAvailabilityListener> AVAILABILITY_LISTENERS =
            new ArrayList<AdColonyAdAvailabilityListener>();

    /** Makes one video ready in each zone and tells the availability listeners so. */
    public static synchronized void configure(Activity activity, String clientOptions, String appId,
            String... zoneIds) {
        for (String zoneId : zoneIds) {
            READY_ZONES.add(zoneId);
            notifyAvailability(true, zoneId);
        }
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.add(listener);
    }

    public static synchronized void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.add(listener);
    }

    /** Takes the zone's video if one is ready. */
    static synchronized boolean takeVideo(String zoneId) {
        if (!READY_ZONES.remove(zoneId)) {
            return false;
        }
        notifyAvailability(false, zoneId);
        return true;
    }

    static synchronized void notifyReward(final AdColonyV4VCReward reward) {
        for (final AdColonyV4VCListener listener : V4VC_LISTENERS) {
            MAIN.post(new Runnable() {
                public void run() {
                    listener.onAdColonyV4VCReward(reward);
                }
            });
        }
    }

    /** Told later, as a loading SDK does, so listeners added right after configure() hear it. */
    private static void notifyAvailability(final boolean available, final String zoneId) {
        MAIN.post(new Runnable() {
            public void run() {
                for (AdColonyAdAvailabilityListener listener : availabilityListeners()) {
                    listener.onAdColonyAdAvailabilityChange(available, zoneId);
                }
            }
        });
    }

    private static synchronized List<AdColonyAdAvailabilityListener> availabilityListeners() {
        return new ArrayList<AdColonyAdAvailabilityListener>(AVAILABILITY_LISTENERS);
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
