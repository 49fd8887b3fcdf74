/*
 * Stand-in for the Didomi consent SDK's app API (io.didomi.sdk), under the renamed members that
 * PaywallActivity calls; no registry serves the SDK. There is no consent notice here: no consent
 * is ever given or refused, so the consent sets stay empty and no event is sent.
 */
package io.didomi.sdk;

import android.app.Activity;

import io.didomi.sdk.r5.e_2;

import java.util.Collections;
import java.util.Set;

public class Didomi {

    private static final Didomi INSTANCE = new Didomi();

    public static Didomi getInstance() {
        return INSTANCE;
    }

    /** Adds a listener for consent events; the stand-in never has one to send. */
    public void h(e_2 listener) {
    }

    /** Would show the consent screen over the activity; the stand-in has none to show. */
    public void k(Activity activity) {
    }

    public Set<String> o() {
        return Collections.emptySet();
    }

    public Set<String> q() {
        return Collections.emptySet();
    }

    public Set<String> getEnabledPurposes() {
        return Collections.emptySet();
    }
}
