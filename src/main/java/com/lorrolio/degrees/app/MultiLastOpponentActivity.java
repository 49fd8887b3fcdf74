/*
 * Lists players from earlier matches, read from the app's GameProvider, and starts a new match
 * against the one tapped. fillListLastOpponent fills listLastOpponent from the provider before the
 * adapter is built on that list. A tap calls requestCreateMatch. It asks the Parse cloud function
 * "createMatch" for a match of type 1, stores the result through MatchDB and opens it through
 * launchGame.
 */
package com.lorrolio.degrees.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorrolio.degrees.app.adapter.LastOpponentAdapter;
import com.lorrolio.degrees.app.database.MatchDB;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.ui.LastOpponentItem;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiLastOpponentActivity extends ParentActivity {
    public final static String TAG = "MultiLastOpponentActivity";

    /**
     * Filled once in onCreate and shared with the adapter; no code in this class adds to it later.
     */
    private ArrayList<LastOpponentItem> listLastOpponent;
    private LastOpponentAdapter lastOpponentAdapter;

    @Override
    protected void onCreate (final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_last_opponents);
        GridView gridview = (GridView) findViewById(R.id.gridview);

        if (NFDApp.getInstance().isTablet()){
            gridview.setNumColumns(2);
        } else {
            gridview.setNumColumns(1);
        }

        listLastOpponent = new ArrayList<LastOpponentItem>();
        // Runs before the adapter is created, so the grid starts with the full list and needs no
        // notifyDataSetChanged.
        fillListLastOpponent();
        lastOpponentAdapter = new LastOpponentAdapter(this, R.layout.item_last_opponent, listLastOpponent);
        gridview.setAdapter(lastOpponentAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.getInstance().playIngameMenuButton();
                requestCreateMatch(listLastOpponent.get(position).getId(), 1);
            }
        });
    }

    private void fillListLastOpponent(){
        ContentResolver resolver = getContentResolver();
        // Fetch a list of players from the database
        Uri livesUri = Uri.parse(GameProvider.CONTENT_URI + "/playersGet");
        Cursor cursor = resolver.query(livesUri, null, null, null, null);
        MyLog.d("PARSE_CLOUD", "cursor.getCount() : "+cursor.getCount());
        // Each row must have the columns _idPlayer and username, or getColumnIndexOrThrow throws
        // IllegalArgumentException. Example: three rows give three items in cursor order.
        while (cursor.moveToNext()){
            String id = cursor.getString(cursor
                    .getColumnIndexOrThrow("_idPlayer"));
            String username = cursor.getString(cursor
                    .getColumnIndexOrThrow("username"));
            LastOpponentItem lastOpponentItem = new LastOpponentItem(id, username);
            listLastOpponent.add(lastOpponentItem);
        }
        cursor.close();
        // The empty-state text stays visible when the provider returned no rows.
        if (listLastOpponent.size() > 0){
            findViewById(R.id.no_last_opponent_tv).setVisibility(View.GONE);
        }
    }

    private void requestCreateMatch(String playerId, int type){
        // request to parse to create a opponent rematch
        showWaitingDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("version", 7);
        params.put("localeId", SettingsManager.getIdLocalizationSelected());
        params.put("playerId", playerId);
        params.put("type", type);
        // On success the match is parsed, saved and launched. On failure there is no fallback:
        // once the dialog is dismissed, the user stays on this list.
        ParseCloud.callFunctionInBackground("createMatch", params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject result, ParseException e) {
                MyLog.d("PARSE_CLOUD", "done");
                if (e == null) {
                    Match match = new Match();
                    match.parse(result);

                    // insert match
                    MatchDB.insertMatch(MultiLastOpponentActivity.this, match);

                    // launch game
                    launchGame(match);
                }
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Same hand-off as the friends screen: matchId, opponentsName only when non-empty, and isStart
     * true. finish() then removes this list from the back stack.
     */
    private void launchGame(Match match){
        Intent intentGame = new Intent(MultiLastOpponentActivity.this, StartEndMultiActivity.class);
        intentGame.putExtra("matchId", match.getObjectId());
        String opponentsNames = match.getOpponentsNames();
        if (!TextUtils.isEmpty(opponentsNames)) {
            intentGame.putExtra("opponentsName", match.getOpponentsNames());
        }
        intentGame.putExtra("isStart", true);
        startActivity(intentGame);
        finish();
    }

    @Override
    public String getTagActivity() {
        return TAG;
    }
}
