/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk), renamed as PaywallActivity names it: an
 * event of the consent flow.
 */
package io.didomi.sdk.r5;

public class g_2 {
}
