/*
 * Writes each key and value of a Bundle to the debug log under tag LogUtil.
 */
package com.gardenor.util.log;

import android.os.Bundle;
import android.util.Log;

public class LogUtil {

    @Deprecated
    public static void logBundle(Bundle bundle) {
        // A null bundle logs nothing.
        if (bundle == null) return;
        for (String key : bundle.keySet()) {
            String s = key + " => " + bundle.get(key);
            Log.d("LogUtil", s);
        }
    }

}
