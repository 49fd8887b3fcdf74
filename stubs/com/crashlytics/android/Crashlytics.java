/*
 * Stand-in for the pre-Firebase Crashlytics SDK (com.crashlytics.android), not served by any
 * registry. There is no crash back end here: start() is accepted and crashes stay with the system.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
