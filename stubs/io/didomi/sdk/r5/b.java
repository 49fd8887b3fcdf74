/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk), renamed as PaywallActivity names it: a
 * consent-changed event.
 */
package io.didomi.sdk.r5;

public class b {
}
