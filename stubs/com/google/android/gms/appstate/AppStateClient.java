/*
 * Stand-in for the Play services AppStateClient (cloud save): each state key's bytes are kept
 * on the device (SharedPreferences "play_games_app_state", Base64); loads answer on the main
 * thread.
 */
package com.google.android.gms.appstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

public class AppStateClient {

    public static final int STATUS_OK = 0;
    public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

    private static final String PREFS_NAME = "play_games_app_state";

    private final Context mContext;

    /**
     * Play services builds this client through a builder and needs connect() before use; here the
     * constructor alone makes it usable.
     */
    public AppStateClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void updateState(int stateKey, byte[] data) {
        prefs().edit().putString(String.valueOf(stateKey), Base64.encodeToString(data, Base64.NO_WRAP)).commit();
    }

    public void loadState(final OnStateLoadedListener listener, final int stateKey) {
        String stored = prefs().getString(String.valueOf(stateKey), null);
        final byte[] data = stored == null ? null : Base64.decode(stored, Base64.NO_WRAP);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, stateKey, data);
            }
        });
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
