/*
 * Decides whether an API event is dropped by sampling on the user's UUID. Ids with the wrong
 * length or all zeros, and rates outside (0, 1], are always skipped; otherwise the last two hex
 * digits set the cut.
 */
package io.didomi.sdk.apiEvents.extension;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

import io.didomi.sdk.apiEvents.ApiEvent;
import io.didomi.sdk.DidomiLogger;

public final class ApiEventKt {

    private static final String UUID_ZERO = "00000000-0000-0000-0000-000000000000";

    private static final int HEX_RADIX = 16;
    private static final int HEX_SCALE = 255;

    public static final boolean shouldSkipEvent(ApiEvent event) {
        String id = event.getUser().getId();
        double rate = event.getRate();

        try {

            if (id.length() != 36) return true;

            if (Intrinsics.areEqual(id, UUID_ZERO)) return true;

            if (rate <= 0.0 || rate > 1.0) return true;

            /**
             * Rules out the first 34 characters of the UUID
             */
            String substring = id.substring(id.length() - 2);
            // Example: an id ending in "80" gives 128/255 ≈ 0.502, so it is skipped at rate 0.5
            // but kept at 0.6; an ending of "ff" gives 1.0, which is kept only at rate 1.0.
            double remainderOfUUID = hexToDec(substring);

            // The last two hex digits place the user in [0, 1]; the event is skipped above the rate
            double rateInterval = remainderOfUUID / HEX_SCALE;
            return rateInterval > rate;

        } catch (Exception e) {
            // A null id or a non-hex ending ends up here; the error is logged and the method falls
            // through to skip the event.
            DidomiLogger.e("Error while checking user UUID in API event", e);
        }

        return true;
    }

    private static final int hexToDec(String hex) {
        return Integer.parseInt(hex, CharsKt.checkRadix(HEX_RADIX));
    }
}
