/*
 * Returns the typeface for the language selected in SettingsManager. For "ru" it gives the
 * platform default bold face, for "ja" one bundled rounded font whatever path is asked for, and
 * for any other language the font at the given asset path. Asset fonts are loaded once and kept in
 * a static map keyed by path, and every lookup runs while holding that map's lock.
 */
package com.lorrolio.degrees.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.lorrolio.degrees.app.model.SettingsManager;

import java.util.Hashtable;

public class Typefaces {

    private static final String TAG = "Typefaces";

    /**
     * Shared by all callers and never emptied, so each font file is read from assets once per
     * process.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context c, String assetPath) {
        synchronized (cache) {

            Typeface t = null;

            // Must not be null, since equalsIgnoreCase is called on it.
            String isoSelected = SettingsManager.getLanguageIsoSelected();

            if(isoSelected.equalsIgnoreCase("ru")) {
                t = Typeface.defaultFromStyle(Typeface.BOLD);
            }
            else if(isoSelected.equalsIgnoreCase("ja")) {
                try {
                    if (!cache.containsKey("fonts/rounded-mplus-1p-bold.ttf")) {
                        t = Typeface.createFromAsset(c.getAssets(), "fonts/rounded-mplus-1p-bold.ttf");
                        cache.put("fonts/rounded-mplus-1p-bold.ttf", t);
                    }
                    t = cache.get("fonts/rounded-mplus-1p-bold.ttf");
                } catch (Exception e) {
                    MyLog.e(TAG, "Could not get typeface '" + "fonts/rounded-mplus-1p-bold.ttf" + "' because " + e.getMessage());
                }
            }
            else {
                if (!cache.containsKey(assetPath)) {
                    try {
                        t = Typeface.createFromAsset(c.getAssets(), assetPath);
                        cache.put(assetPath, t);
                    } catch (Exception e) {
                        MyLog.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                        // A failed load is not cached, so the next call tries the asset again.
                        return null;
                    }
                }
                t = cache.get(assetPath);
            }
            return t;
        }
    }
}
