/*
 * Shows the player's statistics screen: a rank badge and a list of counters from StatsManager,
 * where taps offer the premium purchase to non-premium players. onCreate reads a cached
 * leaderboard JSON to find the player's place, starts a cloud request for fresh rank, total and
 * score, builds the list, then sets the badge. Rank, total and score are cached in default
 * preferences under keys that carry the selected localization id. The score row is one StatItem
 * shared by buildAdapter, updateStatsLevelView and the cloud callback, and the cloud request runs
 * only for premium players signed in to Parse.
 */
package com.lorrolio.degrees.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolio.degrees.app.adapter.StatsAdapter;
import com.lorrolio.degrees.app.customview.StatsLevelView;
import com.lorrolio.degrees.app.model.InappManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.StatsManager;
import com.lorrolio.degrees.app.model.ui.StatItem;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show global statistics.
 */
public class StatsActivity extends InappActivity {

    /**
     * Format templates for the cached rank, score and total; the getPrefCacheStats methods fill
     * the %d placeholder with the selected localization id.
     */
    public static final String PREF_CACHE_STATS_R = "cache_stats_r_%d";
    public static final String PREF_CACHE_STATS_S = "cache_stats_s_%d";
    public static final String PREF_CACHE_STATS_T = "cache_stats_t_%d";
    protected static final String TAG = "StatsActivity";
    /**
     * Player's 1-based position in the cached leaderboard; -1 while no leaderboard has been
     * parsed, 0 when one was parsed but the player was not in it.
     */
    private int place = -1;
    /**
     * Rating read from the player's leaderboard entry, shown in the score row when the badge uses
     * place.
     */
    private int scoreInLeaderboard = 0;

    private StatsAdapter statsAdapter;
    private List<StatItem> statItems;

    private StatsLevelView statsLevelView;
    private ListView statsListView;
    /**
     * The multiplayer score row, kept so later updates change its value instead of inserting a
     * second row; null until a Parse user or a rank result creates it.
     */
    private StatItem statScoreItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        TextView titleHeader = (TextView) findViewById(R.id.tv_title_header);
        statsLevelView = (StatsLevelView) findViewById(R.id.iv_level);
        statsListView = (ListView) findViewById(R.id.lv_stats);
        Button premiumBt = (Button) findViewById(R.id.bt_premium);
        premiumBt.setText(getString(R.string.popup_premium_btn_buy_price_format, InappManager.getPremiumPack().getPrice()));


        titleHeader.setText(getString(R.string.stats_header_title));

        // Must run before updateStatsLevelView, which picks the badge text from place; an empty
        // cache leaves place at -1.
        parseDataLeaderboard(NFDApp.prefsStats.getString(String.format("pref_cache_leaderboard_%s", SettingsManager.getReferenceIdLeaderboard()), ""));

        // Asynchronous; its callback writes to statItems and statsAdapter, which buildAdapter
        // below creates.
        requestRank();

        // buildAdapter replaces statItems with a new list, so it comes before
        // updateStatsLevelView, which may insert the score row into that list.
        buildAdapter();
        updateStatsLevelView();

        removePremiumIncentive();

        statsLevelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PlayerManager.isPremium()) {
                    premiumPackInappButtonOnClick(InappManager.getPremiumPack());
                }

            }
        });
    }

    /**
     * Picks the badge text from place and the cached rank string. Example: place 3 with cached
     * "10" shows "3" and sets the score row to scoreInLeaderboard; place 0 with cached "50" shows
     * the unavailable text because 50 is below 94; place 0 with cached "120", or place -1, shows
     * the cached string, or the unavailable text when nothing is cached.
     */
    private void updateStatsLevelView() {
        if (place > 0 && (TextUtils.isEmpty(NFDApp.prefsDefault.getString(getPrefCacheStatsR(), "")) || place != Integer.parseInt(NFDApp.prefsDefault.getString(getPrefCacheStatsR(), "")))) {
            statsLevelView.setmLevelStr(String.valueOf(place));

            if(statScoreItem == null){
                statScoreItem = new StatItem(R.drawable.ic_stats_duel , getString(R.string.stats_cell_lbl_multiplayer_points), String.valueOf(scoreInLeaderboard), R.drawable.bg_stats_orange);
                if(statItems == null){
                    statItems = new ArrayList<StatItem>();
                }
                statItems.add(0, statScoreItem);
            } else {
                statScoreItem.setValue(String.valueOf(scoreInLeaderboard));
            }


        } else if(place == 0 && !TextUtils.isEmpty(NFDApp.prefsDefault.getString(getPrefCacheStatsR(), "")) && (Integer.parseInt(NFDApp.prefsDefault.getString(getPrefCacheStatsR(), "")) < 94)){
            statsLevelView.setmLevelStr(getString(R.string.stats_rank_unavailable));
        }else {
            statsLevelView.setmLevelStr(NFDApp.prefsDefault.getString(getPrefCacheStatsR(), getString(R.string.stats_rank_unavailable)));
        }
    }

    /**
     * Keys are per localization, so each localization reads its own cache; localization 2 gives
     * "cache_stats_r_2".
     */
    public static String getPrefCacheStatsR() {
        return String.format(StatsActivity.PREF_CACHE_STATS_R, SettingsManager.getIdLocalizationSelected());
    }

    public static String getPrefCacheStatsT() {
        return String.format(StatsActivity.PREF_CACHE_STATS_T, SettingsManager.getIdLocalizationSelected());
    }

    public static String getPrefCacheStatsS() {
        return String.format(StatsActivity.PREF_CACHE_STATS_S, SettingsManager.getIdLocalizationSelected());
    }

    private void buildAdapter() {
        FrameLayout fl = new FrameLayout(this);
        // Empty spacer rows: the header height is the negative_margin_header dimension negated, so
        // a negative dimension yields a positive height, and the footer copies the same size.
        fl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.negative_margin_header) * -1)));
        statsListView.addHeaderView(fl);
        FrameLayout footer = new FrameLayout(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(fl.getLayoutParams()));
        statsListView.addFooterView(footer);
        // A fresh list on each call; ten fixed rows follow in display order, grouped by their
        // background drawables.
        statItems = new ArrayList<StatItem>();

        StatItem statItem = new StatItem(R.drawable.ic_stats_taux_reponses, getString(R.string.stats_cell_lbl_average_good_answers), StatsManager.getAverageCorrectAnswerLoc(), R.drawable.bg_stats_red);
        statItems.add(statItem);

        StatItem statItem1 = new StatItem(R.drawable.ic_stats_moyenne_temp, getString(R.string.stats_cell_lbl_average_temperature), StatsManager.getAverageDegreesLoc(), R.drawable.bg_stats_red);
        statItems.add(statItem1);

        StatItem statItem2 = new StatItem(R.drawable.ic_stat_niveau, getString(R.string.stats_cell_lbl_pins_per_good_answers), StatsManager.getAveragePinPerLevel(), R.drawable.bg_stats_red);
        statItems.add(statItem2);

        StatItem statItem3 = new StatItem(R.drawable.ic_stats_joker_de_utilise, getString(R.string.stats_cell_lbl_used_dice_jokers), String.valueOf(StatsManager.getTotalJokerDiceUsedStats()), R.drawable.bg_stats_blue);
        statItems.add(statItem3);

        StatItem statItem4 = new StatItem(R.drawable.ic_stats_joker_boussole, getString(R.string.stats_cell_lbl_used_compass_jokers), String.valueOf(StatsManager.getTotalJokerCompassUsedStats()), R.drawable.bg_stats_blue);
        statItems.add(statItem4);

        StatItem statItem5 = new StatItem(R.drawable.ic_stat_pins_bonne_reponse, getString(R.string.stats_cell_lbl_used_pins), String.valueOf(StatsManager.getTotalPinsPlaced()), R.drawable.bg_stats_green);
        statItems.add(statItem5);

        StatItem statItem6 = new StatItem(R.drawable.ic_nombre_one_shot, getString(R.string.stats_cell_lbl_94_pins), String.valueOf(StatsManager.getTotalOneShotNFDStats()), R.drawable.bg_stats_green);
        statItems.add(statItem6);

        StatItem statItem7 = new StatItem(R.drawable.ic_nombre_pieces_gagnees, getString(R.string.stats_cell_lbl_rewarded_coins), String.valueOf(StatsManager.getTotalCoinsWinStats()), R.drawable.bg_stats_yellow);
        statItems.add(statItem7);

        StatItem statItem8 = new StatItem(R.drawable.ic_nombre_pieces_depensees, getString(R.string.stats_cell_lbl_withdraw_coins), String.valueOf(StatsManager.getTotalCoinsSpentStats()), R.drawable.bg_stats_yellow);
        statItems.add(statItem8);

        StatItem statItem9 = new StatItem(R.drawable.ic_nombre_amis_fb, getString(R.string.stats_cell_lbl_invited_facebook_friends), String.valueOf(StatsManager.getTotalFriendInvitedStats()), R.drawable.bg_stats_fb_blue);
        statItems.add(statItem9);

        // With a signed-in Parse user the score row starts from the cached score (0 when none) and
        // is put first.
        if (ParseUser.getCurrentUser() != null) {
            statScoreItem = new StatItem(R.drawable.ic_stats_duel, getString(R.string.stats_cell_lbl_multiplayer_points), String.valueOf(getEloScoreCurrentUser()), R.drawable.bg_stats_orange);
            statItems.add(0, statScoreItem);
        }

        statsAdapter = new StatsAdapter(this, R.layout.item_stats, statItems);
        statsListView.setAdapter(statsAdapter);

        // Header and footer positions also reach this listener; every tap offers the premium pack
        // to non-premium players and does nothing for premium ones.
        statsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!PlayerManager.isPremium()) {
                    premiumPackInappButtonOnClick(InappManager.getPremiumPack());
                }
            }
        });
    }

    public static int getEloScoreCurrentUser() {
        return NFDApp.prefsDefault.getInt(StatsActivity.getPrefCacheStatsS(), 0);
    }

    @Override
    protected void requestRank() {
        // Non-premium players and players without a Parse user get no request, so the badge relies
        // on the cache.
        if (PlayerManager.isPremium()) {
            if (ParseUser.getCurrentUser() != null) {

                HashMap<String, String> hashParams = new HashMap<String, String>();
                hashParams.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
                hashParams.put("userId", ParseUser.getCurrentUser().getObjectId());
                ParseCloud.callFunctionInBackground("getUserStatistics", hashParams, new FunctionCallback<HashMap<String, Integer>>() {
                    public void done(HashMap<String, Integer> returnedObj, ParseException e) {
                        // On error nothing is written and the cached values stay as they were.
                        if (e == null) {
                            if (returnedObj.containsKey("r")) {
                                // Stored as a string because updateStatsLevelView reads it with
                                // getString and parses it with parseInt.
                                NFDApp.editorDefault.putString(StatsActivity.getPrefCacheStatsR(), String.valueOf(returnedObj.get("r"))).commit();

                                // The total is stored only from a response that also carries "r".
                                if (returnedObj.containsKey("t")) {
                                    returnedObj.get("t").intValue();
                                    NFDApp.editorDefault.putString(StatsActivity.getPrefCacheStatsT(), String.valueOf(returnedObj.get("t"))).commit();
                                }
                                // Recomputes the badge against the new cached rank using the place
                                // taken from the leaderboard cache.
                                updateStatsLevelView();
                            }
                            if (returnedObj.containsKey("s")) {
                                // Cached before touching the row because the row text is read back
                                // through getEloScoreCurrentUser.
                                NFDApp.editorDefault.putInt(StatsActivity.getPrefCacheStatsS(), returnedObj.get("s")).commit();
                                if(statScoreItem == null){
                                    statScoreItem = new StatItem(R.drawable.ic_stats_duel , getString(R.string.stats_cell_lbl_multiplayer_points), String.valueOf(getEloScoreCurrentUser()), R.drawable.bg_stats_orange);
                                    statItems.add(0, statScoreItem);
                                } else {
                                    statScoreItem.setValue(String.valueOf(getEloScoreCurrentUser()));
                                }

                                statsAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Scans the cached leaderboard array for the entry whose "u" matches the current Parse user's
     * object id, ignoring case. "r" and "u" live outside the loop, so an entry lacking a key
     * reuses the previous entry's value. Example: a match at index 2 sets place 3 and
     * scoreInLeaderboard to that entry's "r"; a later match overwrites it. An empty string leaves
     * place at -1.
     */
    private void parseDataLeaderboard(String jsonStr) {
        MyLog.d(TAG, "parseDataLeaderboard jsonStr : " + jsonStr);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);

                int rating = 0;
                String userId = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    if (jsonObj.has("n")) {
                        String username = jsonObj.getString("n");
                    }

                    if (jsonObj.has("r")) {
                        rating = jsonObj.getInt("r");
                    }

                    if (jsonObj.has("e")) {
                        int score = jsonObj.getInt("e");
                    }

                    if (jsonObj.has("u")) {
                        userId = jsonObj.getString("u");
                    }

                    // link parse to game user
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(userId)) {
                        place = i + 1;
                        scoreInLeaderboard = rating;
                    }
                }
                // Separates a parsed leaderboard without the player (0) from no leaderboard at all
                // (-1).
                if (place == -1) {
                    place = 0;
                }

                Log.d(TAG, "place : " + place);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    /**
     * Hides the premium text and button once the player is premium; runs at creation and again
     * from updateViewForPremium.
     */
    private void removePremiumIncentive() {
        // remove infos if user is premium
        if (PlayerManager.isPremium()) {
            View premiumTv = findViewById(R.id.premium_tv);
            View premiumBt = findViewById(R.id.bt_premium);

            premiumTv.setVisibility(View.GONE);
            premiumBt.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTagActivity() {
        return StatsActivity.TAG;
    }

    /**
     * Refreshes the list, sends the rank request that requestRank skips for non-premium players,
     * and hides the purchase prompts.
     */
    public void updateViewForPremium() {
        statsAdapter.notifyDataSetChanged();
        requestRank();
        removePremiumIncentive();
    }

    public void premiumOnClick(View v) {
        premiumPackInappButtonOnClick(InappManager.getPremiumPack());
    }

}
