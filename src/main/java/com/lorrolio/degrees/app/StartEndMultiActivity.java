/*
 * Shows either the countdown before a multiplayer turn or the end screen after it, chosen by the
 * "isStart" extra. In start mode a handler ticks a runnable once a second from 3 down to 0, then
 * opens the multiplayer game with the match id and opponent name. In end mode it animates the
 * result views and sends the played turn to the Parse Cloud function "submitMatch". A successful
 * reply is stored as a local match and, when the match is complete, opens the result screen. A
 * failed call keeps the turn as pending on the local match row, and either way the activity
 * finishes.
 */
package com.lorrolio.degrees.app;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolio.degrees.app.database.MatchDB;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.EventAdNetwork;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.multi.Turn;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;

public class StartEndMultiActivity extends ParentActivity {

	private static final String TAG = "StartEndMultiActivity";
	
	private Handler handler;
	private TextView countdownTv;
	private TextView opponentsNameTv;
	private ImageView endIv;
	private LinearLayout againstLl;
	private String matchId;
	private String opponentsName;
	private String turn;
	private boolean isStart;
	/**
	 * Starts at 3 and is shown as soon as the layout loads; each tick lowers it by one, so the
	 * game opens on the third tick, about three seconds after the screen starts.
	 */
	private int countdown = 3;
	
	Runnable countDownRunnable = new Runnable() {
		public void run() {
			
			countdown--;
			
			if(countdown == 0){
				// At 0 the countdown screen finishes and the game activity starts; no further tick
				// is posted.
				finish();
				Intent gameIntent = new Intent(StartEndMultiActivity.this, GameMultiActivity.class);
				gameIntent.putExtra("matchId", matchId);
				gameIntent.putExtra("opponentsName", opponentsName);
				startActivity(gameIntent);
			}
			else{
				// Scales the number from half size to full size around its centre over half a
				// second; fillAfter keeps it at full size until the next tick.
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						// The new number is shown when its animation begins, together with the
						// button sound.
						countdownTv.setText(String.valueOf(countdown));
						SoundManager.getInstance().playIngameMenuButton();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) { }
				});
				countdownTv.startAnimation(scaleAnimation);
				// The runnable reschedules itself until the countdown reaches 0. onPause
				// removes it and onResume posts it again.
				handler.postDelayed(countDownRunnable, 1000);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyLog.d(TAG, "onCreate");
		
		// Each extra is optional; a missing "isStart" leaves isStart false, so the end screen is
		// shown.
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey("matchId"))
				this.matchId = getIntent().getExtras().getString("matchId");
			if(getIntent().getExtras().containsKey("isStart"))
				this.isStart = getIntent().getExtras().getBoolean("isStart");
			
			if(getIntent().getExtras().containsKey("opponentsName"))
				this.opponentsName = getIntent().getExtras().getString("opponentsName");
			if(getIntent().getExtras().containsKey("turn"))
				this.turn = getIntent().getExtras().getString("turn");
		}
		
		if(isStart){
			setContentView(R.layout.activity_start_multi);
			
			countdownTv = (TextView) findViewById(R.id.countdown_tv);
			opponentsNameTv = (TextView) findViewById(R.id.tv_opponent_name);
			
			// In start mode the opponent row is hidden when the name is empty or equals the
			// no-opponent label, compared without case.
			if(!TextUtils.isEmpty(opponentsName) && !opponentsName.equalsIgnoreCase(getString(R.string.multi_match_no_opponent)))
				opponentsNameTv.setText(opponentsName.toUpperCase());
			else{
				// This lookup uses a local variable, so the againstLl field stays null in start
				// mode.
				View againstLl = (View) findViewById(R.id.against_ll);
				againstLl.setVisibility(View.GONE);
			}
			
			countdownTv.setText(String.valueOf(countdown));

			// The handler exists only in start mode; the lifecycle methods below check it for
			// null, so they do nothing on the end screen.
			handler = new Handler();
			handler.postDelayed(countDownRunnable, 1000);
		}
		
		else{
			setContentView(R.layout.activity_end_multi);

			opponentsNameTv = (TextView) findViewById(R.id.tv_opponent_name);
			endIv = (ImageView)findViewById(R.id.iv_end);
			againstLl = (LinearLayout) findViewById(R.id.against_ll);
			
			// In end mode the opponent row is hidden only when the name is empty.
			if(!TextUtils.isEmpty(opponentsName))
				opponentsNameTv.setText(opponentsName.toUpperCase());
			else
				againstLl.setVisibility(View.GONE);
			
			Animation animFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
			animFromTop.setDuration(1000);
			endIv.startAnimation(animFromTop);
			
			Animation animFromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
			animFromBottom.setDuration(1000);
			againstLl.startAnimation(animFromBottom);
			
			// Submission starts right away while the slide-in animations play.
			submitMatch();
		}
	}

	private void submitMatch() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("matchId", matchId);
		param.put("turn", turn);
		MyLog.d(TAG, "turn : "+turn);
		// The turn JSON is parsed here only to compute the total score sent with the raw turn
		// string.
		Turn t = new Turn();
		t.parseTurnDataJsonStr(turn);
		param.put("score", t.getTotalScore());
		param.put("referenceId", SettingsManager.getReferenceIdLeaderboard());
		MyLog.d("GameMultiActivity", "submitMatch turn : "+turn);
		ParseCloud.callFunctionInBackground("submitMatch", param, new FunctionCallback<ParseObject>() {
			public void done(ParseObject object,
					ParseException e) {

				MyLog.d("PARSE_CLOUD", "done");
				if (e == null) {
					
					EventAdNetwork.makeTwoMultiChallenge();
					MyLog.d("PARSE_CLOUD", "no error");
					Match match = new Match();
					match.parse(object);
					MatchDB.insertMatch(StartEndMultiActivity.this, match);
					
					// The result screen opens only for a completed match; otherwise this screen
					// just finishes.
					if(match.isCompleted()){
						Intent resultMultiIntent = new Intent(StartEndMultiActivity.this, ResultChallengeMultiActivity.class);
						resultMultiIntent.putExtra("matchId", match.getObjectId());
						if(!TextUtils.isEmpty(opponentsName))
							resultMultiIntent.putExtra("opponentsName", opponentsName);
						startActivity(resultMultiIntent);
					}
				}
				else {
					MyLog.d("PARSE_CLOUD", e.getMessage());
					
					errorWsManager(e);
					
					// On failure the unsent turn JSON is saved in the pendingTurns column of the
					// local row for this match id, so it is not lost.
					ContentValues values = new ContentValues(1);
					values.put("pendingTurns", turn);

					getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/matchUpdate"), values, "_idMatch = ?", new String[]{matchId});
				}
				// Runs for both outcomes, so the end screen always closes once the cloud call
				// returns.
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removing pending ticks after leaving stops the runnable from opening the game from a
		// closed screen.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(handler != null){
			// Clears any pending tick before posting, so only one tick is queued; after a pause
			// the countdown resumes from its current value with a full one-second wait.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(countDownRunnable, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown while the screen is not in the foreground; onResume posts it again.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onConfigurationChanged(Configuration Config) {
		super.onConfigurationChanged(Config);
	}

	@Override
	public String getTagActivity() {
		return TAG;
	}
}
