/*
 * Lets the player pick a Facebook friend to start a multiplayer match against, or send Facebook
 * app requests. onCreate reuses or opens the active Facebook session, then makeRequestFriends
 * fills listFriend from the Graph "me/friends" path; the grid adapter shares that same list.
 * Tapping a friend calls requestCreateMatch. That method asks the Parse cloud function
 * "createMatch" for a match, stores it through MatchDB and hands it to launchGame. If the cloud
 * call fails, sendInviteFb sends that friend a Facebook request instead. Each network step shows
 * the waiting dialog and dismisses it in its callback.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.lorrolio.degrees.app.adapter.FriendsFbAdapter;
import com.lorrolio.degrees.app.database.MatchDB;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.ui.FriendFbItem;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiFbFriendsActivity extends ParentActivity {
    public final static String TAG = "MultiFbFriendsActivity";

    /**
     * Backing list for the grid; the adapter holds this same instance, so friends added in
     * makeRequestFriends appear once notifyDataSetChanged is called.
     */
    private ArrayList<FriendFbItem> listFriend;
    private FriendsFbAdapter friendsFbAdapter;


    @Override
    protected void onCreate (final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_fb_friend);
        GridView gridview = (GridView) findViewById(R.id.gridview);

        // The R.bool.isTablet resource decides the layout: two columns on tablets, one on other
        // devices.
        if (NFDApp.getInstance().isTablet()){
            gridview.setNumColumns(2);
        } else {
            gridview.setNumColumns(1);
        }

        listFriend = new ArrayList<FriendFbItem>();
        friendsFbAdapter = new FriendsFbAdapter(this, R.layout.item_friend_fb, listFriend);

        gridview.setAdapter(friendsFbAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.getInstance().playIngameMenuButton();
                // The friend's Facebook id is sent as the player id with type 2; the last-opponent
                // screen calls the same cloud function with type 1.
                requestCreateMatch(listFriend.get(position).getId(), 2);
            }
        });

        // Friends can only be fetched with an open session. If none is open, openActiveSession may
        // show login UI, and the fetch runs from its callback once the session reports open.
        Session session = Session.getActiveSession();
        if (Session.getActiveSession().isOpened()) {
            makeRequestFriends(session);
        } else {
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        makeRequestFriends(session);
                    }
                }
            });
        }

    }

    private void requestCreateMatch(String playerId, int type){
        // request to parse to create a opponent rematch
        showWaitingDialog();
        // Final copy so the anonymous Parse callback can read the id for the invite fallback.
        final String rematchPlayerId = playerId;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 7);
        params.put("localeId", SettingsManager.getIdLocalizationSelected());
        params.put("playerId", playerId);
        params.put("type", type);
        // Runs in the background. On success the result is parsed into a Match, saved locally and
        // launched. On a ParseException the same player is sent a Facebook request instead, so a
        // failed match creation still reaches the friend.
        ParseCloud.callFunctionInBackground("createMatch", params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject result, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    Match match = new Match();
                    match.parse(result);

                    // insert match
                    MatchDB.insertMatch(MultiFbFriendsActivity.this, match);

                    // launch game
                    launchGame(match);
                } else {
                    MyLog.d("PARSE_CLOUD", e.getMessage());
                    sendInviteFb(rematchPlayerId);
                }
                // Reached after either branch, so the dialog shown at the start of this method is
                // closed on success and on failure.
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Starts StartEndMultiActivity with the Parse object id as matchId and isStart set to true.
     * opponentsName is only added when non-empty, so the extra is absent when the match has no
     * names. finish() takes this picker off the back stack.
     */
    private void launchGame(Match match){
        Intent intentGame = new Intent(MultiFbFriendsActivity.this, StartEndMultiActivity.class);
        intentGame.putExtra("matchId", match.getObjectId());
        String opponentsNames = match.getOpponentsNames();
        if (!TextUtils.isEmpty(opponentsNames)) {
            intentGame.putExtra("opponentsName", match.getOpponentsNames());
        }
        intentGame.putExtra("isStart", true);
        startActivity(intentGame);
        finish();
    }

    private void makeRequestFriends(Session session){
        MyLog.d(TAG, "makeRequestFriends");
        showWaitingDialog();

        // Graph path request with no extra parameters. Its "data" property is read below as a JSON
        // array of objects, each carrying "id" and "name".
        Request request = Request.newGraphPathRequest(session, "me/friends", null);
        request.setCallback(new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() == null) {
                    try {
                        MyLog.d(TAG, "fb response : "+response.getGraphObject().getProperty("data").toString());
                        JSONArray jsonArray = (JSONArray) response.getGraphObject().getProperty("data");
                        // Example: a "data" array with two friends adds two FriendFbItem entries,
                        // in response order, to the list the adapter shows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            MyLog.d(TAG, "jsonObj : "+jsonObj.toString());
                            FriendFbItem friendFbItem = new FriendFbItem(jsonObj.getString("id"), jsonObj.getString("name"));
                            listFriend.add(friendFbItem);
                        }

                        // The empty-state text is hidden only when at least one friend came back;
                        // with zero friends it stays visible.
                        if (listFriend.size() > 0){
                            ((TextView)findViewById(R.id.no_friend_tv)).setVisibility(View.GONE);
                        }
                        friendsFbAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A Graph error is only logged, and the list is left as it was.
                    MyLog.d(TAG, "error : "+response.getError().getErrorMessage());
                }
                // Closes the dialog from the start of makeRequestFriends whether the request
                // succeeded or not.
                dismissWaitingDialog();
            }
        });
        request.executeAsync();
    }

    /**
     * Sends an invite with no preset recipient: the empty string keeps sendInviteFb from adding
     * the "to" parameter.
     */
    public void inviteFriendOnClick(View v){
        SoundManager.getInstance().playIngameMenuButton();
        sendInviteFb("");
    }

    /**
     * Shows the Facebook requests dialog with a localized title and message, addressed to the
     * given id when it is non-empty. Without an open session it first opens one, which may show
     * login UI, and calls itself again with the same recipient once the session is open.
     */
    private void sendInviteFb(final String to){
        if (Session.getActiveSession().isOpened()) {
            // Leave fullscreen while the request dialog is shown
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Bundle params = new Bundle();
            params.putString("title", getString(R.string.multi_facebook_request_title));
            params.putString("message", getString(R.string.multi_facebook_request_message));
            if (!TextUtils.isEmpty(to)){
                params.putString("to", to);
            }
            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(MultiFbFriendsActivity.this,
                    Session.getActiveSession(),
                    params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        // The error argument is not checked, so fullscreen is restored on every
                        // completion, whether the request was sent, cancelled or failed.
                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            // Add the fullscreen flag back to the activity
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                        }
                    })
                    .build();
            // Any exception from show() is printed and swallowed so the activity keeps running.
            try{
                requestsDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        sendInviteFb(to);
                    }
                }
            });
        }
    }

    @Override
    public String getTagActivity() {
        return TAG;
    }
}
