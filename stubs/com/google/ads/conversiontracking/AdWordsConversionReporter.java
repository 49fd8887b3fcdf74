/*
 * Stand-in for AdWords conversion tracking (com.google.ads.conversiontracking), a download-only
 * SDK that no registry serves. There is no ad back end here: the report is accepted and dropped.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
    }
}
