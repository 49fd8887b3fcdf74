/*
 * Shows the pre-game screen for a solo challenge and loads which challenge applies before the
 * player may continue. onCreate sets the lizard image and speech bubble from the player's lizard
 * state, then starts two loaders in a chain. The first reads the saved level, and its result
 * selects the challenge row the second loads for the selected localization. Once a challenge is
 * built, setGoalDetails shows its goal and enables the continue button, which opens the solo game
 * and closes this screen.
 */
package com.lorrolio.degrees.app;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.ParseManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.model.game.SoloChallenge;
import java.util.Locale;

public class StartChallengeSoloActivity extends InappActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	protected static final String TAG = "StartChSoloActivity";

	private Button continueBtn;
	private TextView bubbleTv, goalDetailsTv;
	private ProgressBar loader;
	private SoloChallenge soloChallenge;

	/**
	 * Divisor that turns a level number into a challenge index for the solo challenge query, so
	 * each block of 94 consecutive level numbers maps to one challenge.
	 */
	public static final int STEP_CHALLENGE_LEVEL = 94;

	protected static final int LOADER_LEVEL_SAVED_SOLO = 1;
	protected static final int LOADER_CHALLENGE_SOLO = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_challenge_solo);
		
		bubbleTv = (TextView) findViewById(R.id.tv_text_start);
		goalDetailsTv = (TextView) findViewById(R.id.tv_goal_details);
		loader = (ProgressBar) findViewById(R.id.loader);
		continueBtn = (Button) findViewById(R.id.bt_continue);
		// Stays disabled until setGoalDetails runs with a loaded challenge, so the game cannot
		// start before its goal is known.
		continueBtn.setEnabled(false);

		ImageView lezardIv = (ImageView) findViewById(R.id.iv_lezard);
		// Both resource names end in the lizard state number; Locale.US keeps that number in ASCII
		// digits so the generated name matches the resource name whatever the device locale.
		int drawableId = getResources().getIdentifier(
				String.format(Locale.US, "ov_attitude_normal_%d", PlayerManager.getStateLezard()), "drawable", getPackageName());
		lezardIv.setImageResource(drawableId);
		
		// drawableId is reused here for a string resource id, not a drawable.
		drawableId = getResources().getIdentifier(
				String.format(Locale.US, "lbl_lizard_bubble_%d", PlayerManager.getStateLezard()), "string", getPackageName());
		bubbleTv.setText(getString(drawableId));

		// Only the first loader is started here; onLoadFinished starts the second once the saved
		// level is known.
		launchLoaderChallengeSolo();
		// initialise private and public banners
		initAdBanners();
	}

	/**
	 * sets data on screen
	 * 
	 */
	private void setGoalDetails() {
		if(soloChallenge != null){
			
			// Type 1 gets a plain string and a font size set in pixels from a dimension; types 3
			// and 2 use plural strings chosen by the challenge value, which is also formatted into
			// the text.
			if (soloChallenge.getChallengeType() == 1) {
				goalDetailsTv.setText(getString(R.string.lbl_start_challenge_solo_goal_1, soloChallenge.getValue()));
				goalDetailsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_14));
			}
			else if (soloChallenge.getChallengeType() == 3) {
				goalDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_2_a, soloChallenge.getValue(), soloChallenge.getValue()));
			}
			else if (soloChallenge.getChallengeType() == 2) {
				goalDetailsTv.setText(getResources().getQuantityString(R.plurals.lbl_start_challenge_solo_goal_3_a, soloChallenge.getValue(), soloChallenge.getValue()));
			}

			// Runs for any loaded challenge, including a type not handled above, in which case the
			// goal text keeps whatever the layout set.
			goalDetailsTv.setVisibility(View.VISIBLE);
			loader.setVisibility(View.GONE);
			continueBtn.setEnabled(true);
		}
	}
	
	/**
	 * start loader to retrieve level user is currently stuck on
	 */
	private void launchLoaderChallengeSolo(){
		// Skips the restart while any loader of this activity is still running, so a repeated call
		// during the chain does not start it again.
		if (!getSupportLoaderManager().hasRunningLoaders()) {
			getSupportLoaderManager().restartLoader(LOADER_LEVEL_SAVED_SOLO, null, this);
		}
	}
	
	/*
	 * --------------------------OnClick----------------------------------------------------------------------------
	 */
	public void continueOnClick(View v) {
		SoundManager.getInstance().playIngameMenuButton();
		Intent gameChallengeSoloIntent = new Intent(this,
				GameChallengeSoloActivity.class);
		startActivity(gameChallengeSoloIntent);

		// The analytics event is sent after the game activity is started, and finish removes this
		// screen so Back from the game does not return here.
		ParseManager.sendStandaloneEventStartSoloChallenge();
		finish();
	}

	/*
	 * ------------------------------------------ Loader ----------------------------------------------------
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
		
		Uri contentUri;
		CursorLoader cursorLoader;
		
		switch (loaderID) {
		case LOADER_LEVEL_SAVED_SOLO:
			contentUri = Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveGet");
			cursorLoader = new CursorLoader(this, contentUri, null, null, null, null);
			break;
			
		case LOADER_CHALLENGE_SOLO: {
			
			int numLevel = 0;
			// Defaults to level 0 when the bundle lacks the key, which maps to challenge index 0.
			if(bundle.containsKey("numLevel")) numLevel = bundle.getInt("numLevel");
			
			contentUri = Uri.parse(GameProvider.CONTENT_URI + "/soloChallengeGetWithoutFigure");
			// Selection arguments are the selected localization id and the challenge index; for
			// example, a saved level of 187 gives numLevel 188 and index 188/94 = 2, while no
			// saved level gives 1/94 = 0.
			cursorLoader = new CursorLoader(this, contentUri, null, null, new String[]{
					String.valueOf(SettingsManager.getIdLocalizationSelected()),
					String.valueOf(numLevel/StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL)
			}, null);
			break;
		}
		
		default:
			throw new UnsupportedOperationException("loaderID unknown"); 
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		
		switch (cursorLoader.getId()) {
		case LOADER_LEVEL_SAVED_SOLO: {
			int numLevel = 0;
			
			// With no cursor or no rows, numLevel stays 0, so the player is treated as before the
			// first level.
			if(cursor != null && cursor.getCount() > 0){
				if (cursor.moveToFirst()) {
					numLevel = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
				}
			}
			
			Bundle bundle = new Bundle();
			// The saved value is the last level reached, so one is added to target the level the
			// player is on now.
			bundle.putInt("numLevel", numLevel+1);
			getSupportLoaderManager().restartLoader(LOADER_CHALLENGE_SOLO, bundle, this);
			break;
		}
			
		case LOADER_CHALLENGE_SOLO:
			// A challenge already built is kept if the loader delivers again, and only the screen
			// is refreshed.
			if(soloChallenge == null){
				cursor.moveToFirst();
				// On an empty cursor, moveToFirst fails and getInt throws; the screen then closes
				// and the break skips setGoalDetails.
				try {
					soloChallenge = new SoloChallenge(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), cursor.getInt(cursor.getColumnIndexOrThrow("type")), 
							cursor.getInt(cursor.getColumnIndexOrThrow("value")), new Localization(SettingsManager.getIdLocalizationSelected(), "", "", ""));
				} catch (CursorIndexOutOfBoundsException e) {
					e.printStackTrace();
					this.finish();
					break;
				}
			}
			
			setGoalDetails();
			break;
			
		default:
			throw new UnsupportedOperationException("loaderID unknown"); 
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
