/*
 * Stand-in for the Didomi consent SDK (io.didomi.sdk), renamed as PaywallActivity names it: the
 * error of a call made before the SDK is ready. The stand-in is ready at once and never throws it.
 */
package io.didomi.sdk.s5;

public class a extends Exception {
}
