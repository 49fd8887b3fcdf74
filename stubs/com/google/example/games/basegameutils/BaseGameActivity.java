/*
 * Stand-in for the Play Games sample base activity (BaseGameUtils, GamesClient era): a support
 * FragmentActivity that keeps the sign-in state on the device (SharedPreferences) instead of
 * asking a Google account, and hands out the local GamesClient and AppStateClient stand-ins.
 * As with the real helper, every start reports either onSignInSucceeded() or onSignInFailed().
 */
package com.google.example.games.basegameutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends FragmentActivity {

    static final String PREFS_NAME = "play_games_standin";
    private static final String KEY_SIGNED_IN = "signed_in";

    private GamesClient mGamesClient;
    private AppStateClient mAppStateClient;
    private boolean mConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGamesClient = new GamesClient(this);
        mAppStateClient = new AppStateClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto sign-in: the user signed in before and did not sign out.
        mConnected = prefs().getBoolean(KEY_SIGNED_IN, false);
        if (mConnected) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mConnected = false;
    }

    public GamesClient getGamesClient() {
        return mGamesClient;
    }

    public AppStateClient getAppStateClient() {
        return mAppStateClient;
    }

    public boolean isSignedIn() {
        return mConnected;
    }

    /** The user asked to sign in: the local account is signed in at once. */
    public void beginUserInitiatedSignIn() {
        prefs().edit().putBoolean(KEY_SIGNED_IN, true).commit();
        mConnected = true;
        onSignInSucceeded();
    }

    public void signOut() {
        prefs().edit().putBoolean(KEY_SIGNED_IN, false).commit();
        mConnected = false;
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
