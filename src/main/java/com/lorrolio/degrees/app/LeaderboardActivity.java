/*
 * Shows the leaderboard for the reference id from SettingsManager, first from a JSON copy cached
 * in preferences and then from a fresh snapshot fetched with the Parse cloud function
 * getLeaderboardSnapshot. Both sources go through parseDataLeaderboard, which rebuilds the rating
 * card list the adapter reads. A successful fetch also overwrites the cache and can set the title.
 * A failed one shows the error text only when nothing was loaded.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrolio.degrees.app.adapter.LeaderboardAdapter;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.ui.RatingCard;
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

public class LeaderboardActivity extends ParentActivity {

	private static final String TAG = "LeaderboardActivity";

	private ListView leaderboardLv;

	/**
	 * Passed to the adapter by reference, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private ArrayList<RatingCard> ratingCards = new ArrayList<RatingCard>();

	// Adapters
	private LeaderboardAdapter leaderboardAdapter;

	/**
	 * Formatted with the reference id, so each leaderboard has its own cache entry.
	 */
	public static final String PREF_CACHE_LEADERBOARD = "pref_cache_leaderboard_%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboards);

		leaderboardLv = (ListView) findViewById(R.id.lv_leaderboard);
		// These spacers supply the list's edge margin at the top and bottom.
		FrameLayout spacingView = new FrameLayout(LeaderboardActivity.this);
		spacingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.margin_border_screen)));
		leaderboardLv.addHeaderView(spacingView);
		FrameLayout footerSpacingView = new FrameLayout(LeaderboardActivity.this);
		footerSpacingView.setLayoutParams(new AbsListView.LayoutParams(spacingView.getLayoutParams()));
		leaderboardLv.addFooterView(footerSpacingView);

		leaderboardAdapter = new LeaderboardAdapter(LeaderboardActivity.this, R.layout.item_rating_classic, ratingCards);
		leaderboardLv.setAdapter(leaderboardAdapter);

		// On a cache miss the empty string makes parseDataLeaderboard do nothing, leaving the
		// spinner up until the request returns.
		parseDataLeaderboard(NFDApp.prefsStats.getString(String.format(PREF_CACHE_LEADERBOARD, SettingsManager.getReferenceIdLeaderboard()), ""));
		requestGetLeaderboard();
	}

	private void requestGetLeaderboard() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
		ParseCloud.callFunctionInBackground("getLeaderboardSnapshot", map, new FunctionCallback<ParseObject>() {
			@Override
			public void done(ParseObject o, ParseException e) {
				// On success the array is parsed, then cached as a string; the spinner is hidden
				// in every case below.
				if (e == null) {
					MyLog.d(TAG, "o : " + o.toString());
					if (o.has("data")) {
						MyLog.d(TAG, "data : " + o.getJSONArray("data").toString());
						parseDataLeaderboard(o.getJSONArray("data").toString());
						NFDApp.editorStats.putString(String.format(PREF_CACHE_LEADERBOARD, SettingsManager.getReferenceIdLeaderboard()),
								o.getJSONArray("data").toString()).commit();
					}
					if (o.has("displayName")) {
						TextView titleTv = (TextView) findViewById(R.id.tv_title);
						titleTv.setText(o.getString("displayName"));
					}
				} else {
					// When cached cards are already on screen, a failure stays silent and the
					// cached data remains.
					if (ratingCards.size() == 0) {
						View v = findViewById(R.id.msg_error_tv);
						v.setVisibility(View.VISIBLE);
					}
				}
				findViewById(R.id.loading_spinner).setVisibility(View.GONE);
			}
		});
	}
	
	private void parseDataLeaderboard(String jsonStr) {
        MyLog.d(TAG, "parseDataLeaderboard jsonStr : " + jsonStr);
		// Empty input is ignored, so the cards already on screen stay.
		if (!TextUtils.isEmpty(jsonStr)) {
			// Cleared first so fresh data replaces the cached data instead of adding to it.
			ratingCards.clear();
			try {
				JSONArray jsonArray = new JSONArray(jsonStr);

				// Declared outside the loop, so an entry missing one of the keys n, r, e or u
				// reuses the previous entry's value for it. The first entry falls back to null or
				// 0.
				String name = null;
				int rating = 0;
				int rankEvolution = 0;
				String userId = null;

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					if (jsonObj.has("n"))
						name = jsonObj.getString("n");
					if (jsonObj.has("r"))
						rating = jsonObj.getInt("r");
					if (jsonObj.has("e"))
						rankEvolution = jsonObj.getInt("e");
					if (jsonObj.has("u"))
						userId = jsonObj.getString("u");

					RatingCard ratingCard = new RatingCard(userId, name, rating, rankEvolution);
					ratingCards.add(ratingCard);
				}
				leaderboardAdapter.notifyDataSetChanged();

			} catch (JSONException je) {
				je.printStackTrace();
			}
			// An empty array, or one whose first entry fails to parse, shows the error text.
			if (ratingCards.size() == 0) {
				findViewById(R.id.msg_error_tv).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.loading_spinner).setVisibility(View.GONE);
		}
	}

	public void statsOnClick(View v) {
		SoundManager.getInstance().playIngameMenuButton();
		Intent statsIntent = new Intent(LeaderboardActivity.this, StatsActivity.class);
		startActivity(statsIntent);
	}

	@Override
	public String getTagActivity() {
		return TAG;
	}
}
