/*
 * Handles Parse push broadcasts while a user is logged in. It reads the JSON payload of the app's
 * push action and pulls out a title, a message and a nested data object, acting only when the
 * push's localization equals the selected one and its version is 7. For such a push it builds a
 * comma-separated list of opponent names from the local game provider. It then fetches the match
 * from Parse in the background to store it and broadcast a refresh, and shows the message either
 * as an in-app broadcast or as a system notification. The opponent names are kept in a field, so
 * setOpponentsNames must run before displayNotif reads them.
 */
package com.lorrolio.degrees.app.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lorrolio.degrees.app.HomeMultiActivity;
import com.lorrolio.degrees.app.MainActivity;
import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.ResultChallengeMultiActivity;
import com.lorrolio.degrees.app.database.MatchDB;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver to be notified when a Push Notification from Parse is received.
 *
 */
public class ParseDataPush extends BroadcastReceiver {
	/**
	 * Action of the in-app broadcast sent while the app is in the foreground; the push message
	 * travels under RESULT_NOTIF.
	 */
	public final static String NOTIF_RECEIVER = "com.lorrolio.degrees.app.notif.receiver";
	public final static String RESULT_NOTIF = "result_notif";
	/**
	 * Action broadcast after a pushed match has been saved locally, carrying RESULT_OK under
	 * RESULT_REFRESH.
	 */
	public final static String REFRESH_RECEIVER = "com.lorrolio.degrees.app.refresh.receiver";
	public final static String RESULT_REFRESH = "result_refresh";
	/**
	 * A fixed notification ID, so each new match notification replaces the previous one instead of
	 * stacking.
	 */
	public final static int DEFAULT_ID_MATCH_NOTIFICATION = 1;
	
	/**
	 * Written by setOpponentsNames and read by displayNotif for the result screen intent.
	 */
	private String opponentsNames;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only handle the push if a user is logged in
		if (ParseUser.getCurrentUser() != null) {
			try {
				String action = intent.getAction();
				// The channel and the JSON payload come from Parse's extras. A payload that is not
				// valid JSON throws a JSONException, which is caught below and only logged.
				String channel = intent.getExtras().getString("com.parse.Channel");
				JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
				MyLog.d("ParseDataPush", "got action " + action + " on channel " + channel + " with: " + json.toString());
				
		    	// Check action received 
		        if (action.equalsIgnoreCase("com.lorrolio.degrees.app.PARSE_PUSH")) {
		        	parsePush(json);
				}
			} catch (JSONException jsonException) {
				MyLog.d("ParseDataPush", "JSONException: " + jsonException.getMessage());
			}
		}
	}
	
	private void parsePush(JSONObject json) throws JSONException {
        // Missing keys leave these defaults. For example, a payload without "v" keeps idVersion at
        // 0, which fails the version-7 check, so the push is dropped.
        String titlePush = null;
        String msgPush = null;
        int typePush = 0;
		int idVersion = 0;
        int idLocation = 0;
        String objectId = null;
        
        MyLog.d("ParseDataPush", "json: " + json.toString());
        
        if (json.has("titlePush"))
        	titlePush = json.getString("titlePush");
        
        if (json.has("messagePush"))
        	msgPush = json.getString("messagePush");
        
        // Keys i, v, l and m of the nested data object fill the type, version, localization and
        // match objectId; without a data object all four keep their defaults.
        if (json.has("data")) {
        	JSONObject jsonData = json.getJSONObject("data");
        	
        	if (jsonData.has("i")) 
        		typePush = jsonData.getInt("i");
			
			if (jsonData.has("v"))
				idVersion = jsonData.getInt("v");
        	
        	if (jsonData.has("l"))
        		idLocation = jsonData.getInt("l");
        	
        	if (jsonData.has("m"))
        		objectId = jsonData.getString("m");
        }
        
        MyLog.d("ParseDataPush", "typePush: " + typePush);
		
        // Only handle pushes for the selected localization and this push version
        if (idLocation == SettingsManager.getIdLocalizationSelected()
			&& idVersion == 7) {

			// Set opponents names
			setOpponentsNames(objectId);

            // Update the match
            updateMatch(objectId);

            // Notify the user
            displayNotif(titlePush, msgPush, typePush, objectId);

        }
	}
	
	private void setOpponentsNames(String matchId) {
		// Queries the provider path playersOpponentGet with the match ID as the only selection
		// argument; the rows carry _idPlayer and username columns.
		Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/playersOpponentGet");
		Cursor cursor = NFDApp.getInstance().getContentResolver().query(uri, null, null, new String[] {matchId}, null);
		
		StringBuilder listOpponents = new StringBuilder();
		while (cursor.moveToNext()) {
			// The current user's row is skipped, and the others are joined with ", ". For example,
			// rows for the current user, u1 and u2 give "u1, u2", and no other players give an
			// empty string.
			if (!cursor.getString(cursor.getColumnIndexOrThrow("_idPlayer")).equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())) {
				if (listOpponents.length() > 0) listOpponents.append(", ");
				listOpponents.append(cursor.getString(cursor.getColumnIndexOrThrow("username")));
			}
		}
		cursor.close();
		
		opponentsNames = listOpponents.toString();
	}

    /**
     * Update match
     * @param objectId Id of match to update
     */
    private void updateMatch(String objectId) {
        // A null objectId skips the fetch and is only logged.
        if (objectId != null) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
            // The include calls fetch the related players and gameData objects together with the
            // match, so Match.parse can read them.
            query.include("players");
            query.include("gameData");
            query.getInBackground(objectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException parseException) {
                    // On a fetch error nothing is stored and no refresh broadcast is sent.
                    if (parseException == null) {
                        Match match = new Match();
                        match.parse(parseObject);
                        MatchDB.insertMatch(NFDApp.getInstance(), match);

                        Intent intent = new Intent(REFRESH_RECEIVER);
                        intent.putExtra(RESULT_REFRESH, Activity.RESULT_OK);
                        NFDApp.getInstance().sendBroadcast(intent);

                    }
                }
            });
        } else {
            MyLog.d("ParseDataPush", "matchId == null");
        }
    }

    /**
     * Display notification; clicking on it opens the challenge result or the Home Multi Activity
     * @param titlePush - Title of notification
     * @param msgPush - Text of notification
     * @param typePush - Type to get change the redirection
     * @param matchId - Id of the match concerned
     */
    private void displayNotif(String titlePush, String msgPush, int typePush, String matchId) {
        // Both a title and a message are required; if either is missing nothing is shown.
        if (titlePush == null || msgPush == null) return;

        // In the foreground the message goes to the visible screen through a broadcast instead of
        // a system notification.
        if (NFDApp.getInstance().isAppInForeground()) {
            Intent intent = new Intent(NOTIF_RECEIVER);
            intent.putExtra(RESULT_NOTIF, msgPush);
            NFDApp.getInstance().sendBroadcast(intent);
        } else {
            // Set up the navigation stack so that when the user taps on the notification they go
            // back to the home Activity.
            TaskStackBuilder stackBuilder = null;
            Intent notificationIntent = null;
            stackBuilder = TaskStackBuilder.create(NFDApp.getInstance());

            // Type 3 opens the challenge result screen for this match, with HomeMultiActivity as
            // its parent. Any other type opens HomeMultiActivity with MainActivity as its parent.
            if (typePush == 3) {
                // Create result intent
                notificationIntent = new Intent(NFDApp.getInstance(), ResultChallengeMultiActivity.class);
                notificationIntent.putExtra("matchId", matchId);
                notificationIntent.putExtra("opponentsName", opponentsNames);
                notificationIntent.setAction(NFDApp.getInstance().getPackageName() + ".Intent.FROM_NOTIFICATION");
                stackBuilder.addParentStack(HomeMultiActivity.class);
                stackBuilder.addNextIntent(notificationIntent);
            } else {
                notificationIntent = new Intent(NFDApp.getInstance(), HomeMultiActivity.class);
                notificationIntent.setAction(NFDApp.getInstance().getPackageName() + ".Intent.FROM_NOTIFICATION");
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(notificationIntent);
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent each time and
            // replaces its extras with those of the latest push.
            PendingIntent notifyIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Big text style shows the full message. Default sound, vibration and lights apply,
            // and auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder builder = new
                    NotificationCompat.Builder(NFDApp.getInstance())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(titlePush)
                    .setContentText(msgPush)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msgPush))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(notifyIntent);

            NotificationManager notifyMgr = (NotificationManager) NFDApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.notify(DEFAULT_ID_MATCH_NOTIFICATION, builder.build());
        }
    }

}
