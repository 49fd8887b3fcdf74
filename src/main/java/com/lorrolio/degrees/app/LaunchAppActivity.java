/*
 * Routes an incoming URI by its first path segment and then finishes itself. "home" opens the main
 * screen with CLEAR_TOP, "game_solo" opens the main screen and stacks the solo game above it, and
 * any other segment, or none, opens nothing.
 */
package com.lorrolio.degrees.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class LaunchAppActivity extends Activity {

    private static final String HOME = "home";
    private static final String GAME_SOLO = "game_solo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        List<String> params = data.getPathSegments();
        String param;
        if (params != null && params.size() > 0) {
            param = params.get(0);

            // Segment names are matched ignoring case, so "Home" works too.
            if (HOME.equalsIgnoreCase(param)) {
                Intent intentHome = new Intent(LaunchAppActivity.this, MainActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
            } else if (GAME_SOLO.equalsIgnoreCase(param)) {
                Intent intentHome = new Intent(LaunchAppActivity.this, MainActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);

                // Started after the main screen so it sits above it.
                Intent intentGame = new Intent(LaunchAppActivity.this, GameSoloActivity.class);
                startActivity(intentGame);
            }
        }

        finish();
    }
}
