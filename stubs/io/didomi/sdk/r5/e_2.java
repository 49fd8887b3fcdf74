/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk), renamed member as PaywallActivity calls it:
 * the base of a consent event listener; each callback does nothing unless overridden.
 */
package io.didomi.sdk.r5;

public class e_2 {

    /** Consent changed. */
    public void f(b event) {
    }

    public void i(g_2 event) {
    }
}
