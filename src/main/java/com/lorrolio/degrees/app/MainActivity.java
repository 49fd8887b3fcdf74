/*
 * Runs the game's home screen. It shows the solo and multiplayer buttons and a left drawer menu,
 * which is built by merging several SlidingMenuAdapter sections and header views into one
 * MergeAdapter that is rebuilt as a whole when its content changes. onCreate checks the database
 * tables and may start or re-attach an InitGameDataTask, which is handed to the next instance
 * across configuration changes. Each onResume refreshes coins, the solo button look, the Facebook
 * request badge and the count of playable matches, then restarts a CursorLoader whose result sets
 * currentLevel, triggers a cloud sync and updates the solo button. While the drawer is open, a
 * Handler reposts a runnable every second to refresh the pin timer.
 */
package com.lorrolio.degrees.app;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.lorrolio.degrees.app.adapter.SlidingMenuAdapter;
import com.lorrolio.degrees.app.customview.ButtonMultiHome;
import com.lorrolio.degrees.app.customview.ButtonSoloHome;
import com.lorrolio.degrees.app.database.DBHelper;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.dialog.FacebookConnectionPinDialog;
import com.lorrolio.degrees.app.dialog.GeneralDialog;
import com.lorrolio.degrees.app.dialog.GooglePlusConnectionDialog;
import com.lorrolio.degrees.app.dialog.LocalizationChooserDialog;
import com.lorrolio.degrees.app.dialog.MultiConnectionDialog;
import com.lorrolio.degrees.app.model.AchievementsManager;
import com.lorrolio.degrees.app.model.AppRequestFb;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.SoundManager;
import com.lorrolio.degrees.app.model.app.PremiumPack;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.model.multi.Player;
import com.lorrolio.degrees.app.model.ui.MenuItem;
import com.lorrolio.degrees.app.task.InitGameDataTask;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Inherits from InappActivity the fields and helpers used here without a declaration, such as
 * mCoinsButton, blockShowInterstitial, makeUpdate, soloClicked, mCloudSaveManager and isSignedIn.
 * It also receives the saved-level cursor through the loader callbacks and the three button
 * callbacks of MultiConnectionDialog.
 */
public class MainActivity extends InappActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		MultiConnectionDialog.ButtonMultiConnectionDialogCallback
{
	protected static final String TAG = "MainActivity";
	/**
	 * The only loader id; onCreateLoader and onLoadFinished throw UnsupportedOperationException
	 * for any other id.
	 */
	protected static final int LOADER_LEVEL_SAVED_SOLO = 1;

	/**
	 * Request code for the achievements screen; onActivityResult has no branch for it, so its
	 * result is ignored.
	 */
	final int RC_UNUSED = 5001;
	/**
	 * Request code shared by the solo game and the end-of-game screen; onActivityResult reads
	 * result codes 1, 2 and 3 for it.
	 */
	final int RC_GAME_ERROR = 5002;
	
	/**
	 * Fragment tags for these dialogs. onResume uses them to find dialogs that the fragment
	 * manager restored and to give them callbacks bound to the current instance.
	 */
	private static final String TAG_DIALOG_SERVER_DOWN = "server_down_dialog";
	private static final String TAG_DIALOG_RAZ_CONFIRMATION = "dialog_raz_confirmation";
	private static final String TAG_DIALOG_ERROR_LOAD_LIB = "dialog_error_load_lib";
    private static final String TAG_DIALOG_CONNECTION = "multi_connection_dialog";
	public static final String TAG_DIALOG_INCENTIVE_STATS = "dialog_incentive_stats";
	/**
	 * Default-preference key that is true after a game-service sign-in succeeds and false after
	 * sign-out or a failed sign-in; it decides whether the Google+ button is shown.
	 */
	private static final String GOOGLE_PLUS_IS_SIGNED_IN_PREF = "google_plus_is_signed_pref";

	/**
	 * Dialog fields are kept so that their button callbacks, which are anonymous classes, can
	 * dismiss them.
	 */
	private GeneralDialog serverDownDialog;
	private GeneralDialog errorLoadLibDialog;
    private MultiConnectionDialog multiConnectionDialog;
	private GeneralDialog razConfirmationDialog;
	private DrawerLayout mDrawerLayout;
	private ListView mMenuListView;
	private MergeAdapter mergeAdapter;
	/**
	 * The sound section adapter is kept in a field so that the music and effect toggles can call
	 * notifyDataSetChanged on it.
	 */
	private SlidingMenuAdapter slidingMenuAdapterFacebookRequest;
    private SlidingMenuAdapter slidingMenuAdapterSound;
	/**
	 * Both views belong to the pins header and are reassigned each time pinsHeaderMenu inflates a
	 * new header, so the timer always writes to the header currently in the list.
	 */
	private TextView pinTimer;
	private TextView pinCounter;
	/**
	 * Adapter of the social section, which holds menuItemGameService; it is replaced on every menu
	 * rebuild.
	 */
	private SlidingMenuAdapter slidingMenuAdapter;
	private ImageButton mGooglePlusImageButton;
	private View googleConnectionView;
	private TextView countFacebookAppRequestsTv;
	/**
	 * Non-null while the data task runs in this instance or after it is taken over from a previous
	 * instance.
	 */
	private InitGameDataTask initGameDataTask = null;
	private Handler mHandler;
	private ButtonSoloHome mSoloBtn;
	private ButtonMultiHome mMultiBtn;
    /**
     * Set when the user asks for trophies before signing in. onSignInSucceeded then opens the
     * achievements screen and clears the flag. The value is saved in the instance state so it
     * survives recreation.
     */
    private boolean signInGameServiceClicked = false;
	private MenuItem menuItemFacebookRequests;
	private MenuItem menuItemGameService;
	
	private RelativeLayout contentRelativeLayout;
	
	/**
	 * Stays -1 until the saved-level loader finishes, then holds the stored level plus one.
	 * onSignInSucceeded checks for -1 before syncing.
	 */
	private int currentLevel = -1;
	/**
	 * Records whether the last build of the menu included the reset section, so showRetryMenuItem
	 * and dismissRetryMenuItem rebuild the menu only when the signed-in state no longer matches
	 * it.
	 */
	private boolean retryIsVisible = true;
	/**
	 * The lizard state last applied to the solo button. Starting at 0 means the first update is
	 * skipped when the state is also 0.
	 */
	private int currentResourceSoloAttitude = 0;
	/**
	 * Written from the background thread in countMatchThread.
	 */
	private int countCurrentMatch = 0;
	/**
	 * Label built by buildLanguageAdapter, such as language and region in parentheses. The reset
	 * confirmation message uses it.
	 */
	private String languageSelectedStr;

	Runnable removeGoogleConnectionViewRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			removeGoogleConnectionView(true);
		}
	};

	/**
	 * Each run calls setPinCounterAndTimer, which posts this runnable again one second later while
	 * the countdown is not zero. The result is a once-per-second loop that onDrawerClosed and
	 * onDestroy stop by removing the callbacks.
	 */
	Runnable timerPinsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			setPinCounterAndTimer();
		}
	};

	

	/**
	 * State for the hidden click sequence: the flag set by secretMode, the timestamps of the last
	 * two qualifying taps, a reused toast, the tap count and the target count of 29.
	 */
	private boolean isSecretMode = false;
	private long prevTime = 0;
	private long currentTime = Calendar.getInstance().getTimeInMillis();
	private Toast toast;
	private int nbClick = 0;
	private static final int NB_CLICK = 29;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Crashlytics starts before the layout is inflated, so crashes during inflation are
		// reported.
		Crashlytics.start(this);
		setContentView(R.layout.activity_main);

		// Restores the two flags written by onSaveInstanceState; each key is checked so that a
		// bundle without it keeps the field's default.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("signInGameServiceClicked"))
			{
				signInGameServiceClicked = savedInstanceState.getBoolean("signInGameServiceClicked");
			}
			if (savedInstanceState.containsKey("blockLoadInterstitial"))
			{
				blockLoadInterstitial = savedInstanceState.getBoolean("blockLoadInterstitial");
			}
		}
		mHandler = new Handler();

		ImageView bgHome = (ImageView) findViewById(R.id.bg_home);
		// The full background image may not fit in memory; on OutOfMemoryError a placeholder
		// drawable is shown instead.
		try
		{
			bgHome.setImageResource(R.drawable.fond);
		}
		catch (OutOfMemoryError ooe)
		{
			ooe.printStackTrace();
			bgHome.setImageResource(R.drawable.bg_blue_placeholder);
		}

		contentRelativeLayout = (RelativeLayout) findViewById(R.id.content_frame);

		mCoinsButton = (Button) findViewById(R.id.bt_coins);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mMenuListView = (ListView) findViewById(R.id.left_drawer);
		mGooglePlusImageButton = (ImageButton) findViewById(R.id.googlePlusIB);
		mSoloBtn = (ButtonSoloHome) findViewById(R.id.buttonSoloHome);
		mMultiBtn = (ButtonMultiHome) findViewById(R.id.buttonMultiHome);
		countFacebookAppRequestsTv = (TextView) findViewById(R.id.countFacebookAppRequestsTv);

        // The menu is built before the click listener is set. buildMergeAdapter needs
        // mMenuListView to be found first, because the header views are inflated against it.
        refreshListSlidingMenu();
		mMenuListView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The merged list also contains header views added with addView; only MenuItem
				// rows have an action, so taps on headers are ignored.
				if (mMenuListView.getItemAtPosition(position) instanceof MenuItem)
				{
					((MenuItem) mMenuListView.getItemAtPosition(position)).getMenuItemAction().onClick();
				}
			}
		});
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
		{

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				SoundManager.getInstance().playHomeMenuOpen();
				// Refreshes the pin timer at once and schedules another refresh after one second.
				mHandler.post(timerPinsRunnable);
				mHandler.postDelayed(timerPinsRunnable, 1000);
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				SoundManager.getInstance().playHomeMenuClose();
				// removeCallbacks drops every pending post of the runnable, which stops the
				// per-second loop while the drawer is closed.
				mHandler.removeCallbacks(timerPinsRunnable);
			}

			@Override
			public void onDrawerStateChanged(int newState)
			{
				
			}
		});

        // The database check runs before ads and the interstitial load, so the data task, if
        // needed, starts as early as possible.
        requiredDBInit();
		initAdBanners();
		loadInterstitial();

		ParseAnalytics.trackAppOpened(getIntent());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("signInGameServiceClicked", signInGameServiceClicked);
		outState.putBoolean("blockLoadInterstitial", blockLoadInterstitial);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Only while a data update is still pending is the running task kept. The task is detached
		// from this instance and returned, and the waiting dialog is dismissed; the next
		// instance's requiredDBInit links the task again and shows the dialog.
		if (SettingsManager.updateDataIsNecessary())
		{
			dismissWaitingDialog();
			if (initGameDataTask != null)
			{
				initGameDataTask.detach();
			}
			return initGameDataTask;
		}
		else
		{
			return super.onRetainCustomNonConfigurationInstance();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the block that the button handlers set before leaving the screen, so an
		// interstitial may show again on return.
		blockShowInterstitial = false;
		MyLog.d(TAG, "[FACEBOOK_APPREQUESTS] synchronizeAppRequest");
		// The badge is updated twice: once now from local data, and again when
		// onSynchronizeAppRequestFinished fires after the sync.
		synchronizeAppRequests();
		
		updateCoins();
		updateSoloBtnAttitude();
		updateVisibilityGooglePlusIB();
		updateCountFacebookRequests();
		countMatchThread();
		
		// onDrawerOpened does not fire again for a drawer that is already open after resume, so
		// the timer loop is restarted here.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
		{
			mHandler.postDelayed(timerPinsRunnable, 1000);
		}
		startLevelQuery();
		
		// The key embeds the app version code; for version code 42 it reads
		// can_show_ads_on_home_for_version_42, so the flag applies per version and defaults to
		// false.
		if (NFDApp.prefsDefault.getBoolean(String.format("can_show_ads_on_home_for_version_%d", Utils
				.getVersionCodeApp()), false))
		{
			showInterstitial();
		}
		
		// Dialogs re-created by the fragment manager after recreation are looked up by tag, and
		// new callbacks bound to this instance are attached to them.
		razConfirmationDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_RAZ_CONFIRMATION);
		if(razConfirmationDialog != null)
		{
			setCallBackRazConfirmationDialog();
		}
		
		errorLoadLibDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_ERROR_LOAD_LIB);
		if(errorLoadLibDialog != null)
		{
			setCallBackErrorLoadLibDialog();
		}
		
		serverDownDialog = (GeneralDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_SERVER_DOWN);
		if(serverDownDialog != null)
		{
			setCallBackServerDownDialog();
		}

        multiConnectionDialog = (MultiConnectionDialog) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_CONNECTION);
        if(multiConnectionDialog != null)
        {
            multiConnectionDialog.setButtonMultiConnectionDialogCallback(this);
            // If a Parse user exists by now, for example after login in LogInSignUpActivity, a
            // connection dialog left open is closed.
            if(ParseUser.getCurrentUser() != null)
            {
                dismissMultiConnectionDialog();
            }
        }
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		removeGoogleConnectionView(false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler.removeCallbacks(timerPinsRunnable);
		// Passing null removes every callback and message on this handler, including
		// removeGoogleConnectionViewRunnable.
		mHandler.removeCallbacksAndMessages(null);
		// Destroys the saved-level loader so that no further onLoadFinished reaches this destroyed
		// activity.
		getSupportLoaderManager().destroyLoader(LOADER_LEVEL_SAVED_SOLO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 1 shows the library-load error dialog, 2 behaves like a tap on the
		// multiplayer button, and 3 opens the end-of-game solo screen. That screen uses the same
		// request code, so its result returns here too.
		if (requestCode == RC_GAME_ERROR && resultCode == 1)
		{
			errorLoadLibDialog = GeneralDialog.newInstance("", getString(R.string.error_load_lib_c_msg), "", getString(R.string.common_ok), false, true, null);
			setCallBackErrorLoadLibDialog();
			errorLoadLibDialog.show(getSupportFragmentManager(), TAG_DIALOG_ERROR_LOAD_LIB);
		}
		else if(requestCode == RC_GAME_ERROR && resultCode == 2)
		{
			multiOnClick(null);
		}
		else if(requestCode == RC_GAME_ERROR && resultCode == 3)
		{
			// Launch activity endgame solo
			Intent endGameSoloIntent = new Intent(MainActivity.this, EndGameSoloActivity.class);
			startActivityForResult(endGameSoloIntent, RC_GAME_ERROR);
		}
	}
	
	private void setCallBackErrorLoadLibDialog()
	{
		if(errorLoadLibDialog != null)
		{
			// Both buttons just close the dialog. dismissAllowingStateLoss still works after the
			// activity state has been saved.
			errorLoadLibDialog.setButtonDialogCallback(new GeneralDialog.ButtonDialogCallback()
			{
				@Override
				public void negativeButtonOnClick(String tag)
				{
					errorLoadLibDialog.dismissAllowingStateLoss();
				}
				
				@Override
				public void positiveButtonOnClick (String tag)
				{
					errorLoadLibDialog.dismissAllowingStateLoss();
				}
			});
		}
	}
	
	private void setCallBackServerDownDialog()
	{
		if(serverDownDialog != null)
		{
			serverDownDialog.setButtonDialogCallback(new GeneralDialog.ButtonDialogCallback()
			{
				@Override
				public void negativeButtonOnClick(String tag)
				{
					serverDownDialog.dismissAllowingStateLoss();
				}
				
				@Override
				public void positiveButtonOnClick(String tag)
				{
					serverDownDialog.dismissAllowingStateLoss();
				}
			});
		}
	}

	@Override
	public void premiumPackInappButtonOnClick(PremiumPack premiumPack)
	{
		super.premiumPackInappButtonOnClick(premiumPack);
		
		// A purchase that made the player premium rebuilds the whole drawer menu so its content
		// reflects the new status.
		if (PlayerManager.isPremium())
		{
			refreshListSlidingMenu();
		}
	}

    /**
     * Makes sure the database can be used before the screen reads from it. If any table is
     * missing, all data tables are dropped and recreated, and a data load is then forced.
     * Otherwise a load runs only when SettingsManager reports that an update is needed.
     */
    private void requiredDBInit()
    {
        try
        {
        	
            DBHelper dbHelper = new DBHelper(this);
            boolean allTablesExists = dbHelper.checkAllTablesExist();

            // Recreate the tables if any of them is missing.
            if (!allTablesExists)
            {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                dbHelper.removeAllDataTable(sqLiteDatabase);
                dbHelper.initDatabaseTable(sqLiteDatabase);
                sqLiteDatabase.close();
            }
            dbHelper.close();

            // Returns the task that onRetainCustomNonConfigurationInstance handed over, or null on
            // a fresh start.
            initGameDataTask = (InitGameDataTask) getLastCustomNonConfigurationInstance();

            // There are three cases: no retained task and data to load starts a new task; a
            // retained task is re-linked and the waiting dialog shown again; otherwise nothing
            // runs.
            if (initGameDataTask == null && (SettingsManager.updateDataIsNecessary() || !allTablesExists))
            {
                initGameDataTask = new InitGameDataTask();
                initGameDataTask.link(this);
                initGameDataTask.execute();
            }
            else if(initGameDataTask != null)
            {
                initGameDataTask.link(this);
                showWaitingDialog();
            }
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Sorry. An error occurred. Please try again or reinstall the application.", Toast.LENGTH_LONG).show();
        }
    }

	public void startLevelQuery()
	{
		// Skipped while the data update is pending, because the progression may not be in place
		// yet, and while any loader is running. restartLoader discards the previous result so a
		// fresh query runs, for example after a reset.
		if(!SettingsManager.updateDataIsNecessary() && !getSupportLoaderManager().hasRunningLoaders())
		{
			//load the progression in solo to update btn solo.
			getSupportLoaderManager().restartLoader(LOADER_LEVEL_SAVED_SOLO, null, this);
		}
	}

	private void addGoogleConnectionView()
	{
	}

	private void updateVisibilityGooglePlusIB()
	{
		// setVisibility is called only when the visibility actually changes: the button is hidden
		// when the sign-in preference is true and shown when it is false.
		if (NFDApp.prefsDefault.getBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false)
				&& mGooglePlusImageButton.getVisibility() != View.GONE)
		{
			mGooglePlusImageButton.setVisibility(View.GONE);
		}
		else if (!NFDApp.prefsDefault.getBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false)
				&& mGooglePlusImageButton.getVisibility() != View.VISIBLE)
		{
			mGooglePlusImageButton.setVisibility(View.VISIBLE);
		}

	}

	private void removeGoogleConnectionView(boolean animate)
	{
	}

	/**
	 * Shows the level on the solo button, then marks the earlier solo challenges as won based on
	 * that level.
	 */
	public void updateLevelNum(int levelNum)
	{
		if (mSoloBtn != null)
		{
			mSoloBtn.setLevel(levelNum);
			syncLevelWithStateOfLezard(levelNum);
		}
	}
	
	public void updateSoloBtnAttitude()
	{
		// The drawable name is built from the state; state 3 gives ov_attitude_normal_3. Locale.US
		// keeps the digits ASCII. getIdentifier returns 0 when no drawable has that name.
		if(currentResourceSoloAttitude != PlayerManager.getStateLezard() && mSoloBtn != null)
		{
			currentResourceSoloAttitude = PlayerManager.getStateLezard();
			mSoloBtn.setAttitude(getResources().getIdentifier(String.format(Locale.US, "ov_attitude_normal_%d", currentResourceSoloAttitude), "drawable", getPackageName()));
		}
	}

	/**
	 * Counts the solo challenges already passed by the given level. With step S, level 2S gives
	 * (2S / S) - 1 = 1, because the challenge at exactly 2S is still ahead. Level 2S + 1 gives 2,
	 * and level 1 gives 0.
	 */
	private void syncLevelWithStateOfLezard(int currentLevel)
	{
		int currentLevelSolo;
		if(currentLevel % StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL == 0)
		{
			currentLevelSolo = (currentLevel / StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL) - 1;
		}
		else
		{
			currentLevelSolo = (currentLevel / StartChallengeSoloActivity.STEP_CHALLENGE_LEVEL);
		}

		// Check and win challenge solo.
		Log.d("MAIN_ACTIVITY", "currentLevelSolo: " + currentLevelSolo + " - currentLevel:" + currentLevel);

		PlayerManager.setAllChallengeSoloBeforeAsWin(currentLevelSolo);
		updateSoloBtnAttitude();
	}
	
	private void setCallBackRazConfirmationDialog()
	{
		if(razConfirmationDialog != null)
		{
			razConfirmationDialog.setButtonDialogCallback(new GeneralDialog.ButtonDialogCallback()
			{
				@Override
				public void negativeButtonOnClick(String tag)
				{
					razConfirmationDialog.dismissAllowingStateLoss();
				}
				
				@Override
				public void positiveButtonOnClick(String tag)
				{
					// Deletes the solo progression for the selected localization only and clears
					// the challenges played for it. It then reruns the level query; a missing row
					// makes onLoadFinished produce level 1.
					getContentResolver().delete(
							Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionRemoveSolo"),
							"idLocalization=?",
							new String[] {String.valueOf(SettingsManager.getIdLocalizationSelected())});
					PlayerManager.removeAllChallengeSoloPlayedForLocalization();
					razConfirmationDialog.dismissAllowingStateLoss();
					startLevelQuery();
				}
			});
		}
	}

	public void refreshListSlidingMenu()
	{
		// A new MergeAdapter is built and set each time, and every section and menu item field is
		// reassigned in the process.
		buildMergeAdapter();
		mMenuListView.setAdapter(mergeAdapter);
	}

	/**
	 * Sections are added in this order: pins header with Facebook requests, results, sound,
	 * social, language, reset (only when not signed in) and infos. retryIsVisible records whether
	 * the reset section was included.
	 */
	private void buildMergeAdapter()
	{
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addView(pinsHeaderMenu());
		mergeAdapter.addAdapter(buildFacebookRequestsAdapter());

		mergeAdapter.addView(buildHeaderMenu(getString(R.string.home_menu_title_lbl_results)));
		mergeAdapter.addAdapter(buildResultAdapter());

		mergeAdapter.addView(buildHeaderMenu(getString(R.string.home_menu_title_lbl_sound_effect)));
		slidingMenuAdapterSound = buildSoundAdapter();
		mergeAdapter.addAdapter(slidingMenuAdapterSound);

		mergeAdapter.addView(buildHeaderMenu(getString(R.string.home_menu_title_lbl_social)));
		mergeAdapter.addAdapter(buildSocialAdapter());

		mergeAdapter.addView(buildHeaderMenu(getString(R.string.home_menu_title_lbl_language)));
		mergeAdapter.addAdapter(buildLanguageAdapter());

		if (!isSignedIn())
		{
			mergeAdapter.addView(buildHeaderMenu(getString(R.string.home_menu_title_lbl_retry)));
			mergeAdapter.addAdapter(buildRAZAdapter());
			retryIsVisible = true;
		}
		else
		{
			retryIsVisible = false;
		}

		mergeAdapter.addView(buildHeaderMenu(getString(R.string.home_menu_title_lbl_infos)));
		mergeAdapter.addAdapter(buildInfosAdapter());
	}

	/**
	 * Inflates against the list to get layout parameters, but with attach set to false, because
	 * MergeAdapter adds views itself.
	 */
	private View premiumButtonMenu()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.item_premium_btn_sliding_menu, mMenuListView, false);
	}

	private View pinsTimerMenu()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.item_pins_timer_btn_sliding_menu, mMenuListView, false);
	}

	/**
	 * Inflates the pins header, binds the timer and counter fields to it and fills them at once,
	 * which also starts the one-second repost if the countdown is running.
	 */
	private View pinsHeaderMenu()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.header_pin_sliding_menu, mMenuListView, false);
		pinTimer = (TextView) view.findViewById(R.id.pin_timer);
		pinCounter = (TextView) view.findViewById(R.id.pin_count);
		setPinCounterAndTimer();
		return view;
	}

	private SlidingMenuAdapter buildFacebookRequestsAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(1);
		
		// Starts with the zero-count title; updateCountFacebookRequests replaces it with the real
		// count.
		menuItemFacebookRequests = new MenuItem(R.drawable.bt_settings_messages,getResources().getQuantityString(R.plurals.home_menu_lbl_fb_request, 0, 0),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						SoundManager.getInstance().playIngameMenuButton();
						// With an open Facebook session the drawer closes and the inbox opens;
						// otherwise a dialog asking to connect Facebook is shown.
						Session session = Session.getActiveSession();
						if (session.isOpened())
						{
							mDrawerLayout.closeDrawer(GravityCompat.START);
							Intent intentInbox = new Intent(MainActivity.this, InboxActivity.class);
							startActivity(intentInbox);
						}
						else
						{
							FacebookConnectionPinDialog facebookConnectionPinDialog = FacebookConnectionPinDialog.newInstance();
							facebookConnectionPinDialog.show(getSupportFragmentManager(), "facebook_connection_dialog");
						}
					}
				});
		items.add(menuItemFacebookRequests);
		slidingMenuAdapterFacebookRequest = new SlidingMenuAdapter(this, R.layout.item_sliding_menu_orange, items);
		
		return slidingMenuAdapterFacebookRequest;
	}
	
	@Override
	protected void onSynchronizeAppRequestFinished()
	{
		updateCountFacebookRequests();
	}
	
	/**
	 * Reads the app requests parsed by the superclass and writes the pluralised count into the
	 * menu title and the home badge. For 3 requests the badge shows "3"; for 0 it is hidden.
	 */
	private void updateCountFacebookRequests()
	{
		List<AppRequestFb> appRequestFbs = parseAppRequests();
		menuItemFacebookRequests.setTitle(getResources().getQuantityString(R.plurals.home_menu_lbl_fb_request, appRequestFbs.size(), appRequestFbs.size()));
		slidingMenuAdapter.notifyDataSetChanged();
		
		if(appRequestFbs.size() == 0)
		{
			countFacebookAppRequestsTv.setVisibility(View.GONE);
		}
		else
		{
			countFacebookAppRequestsTv.setVisibility(View.VISIBLE);
			countFacebookAppRequestsTv.setText(String.valueOf(appRequestFbs.size()));
		}
	}

	private View buildHeaderMenu(String title)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.header_sliding_menu, mMenuListView, false);
		TextView child = (TextView) view.findViewById(R.id.tv_title);
		child.setText(title);
		return view;
	}

	private SlidingMenuAdapter buildResultAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(1);

		MenuItem menuItem = new MenuItem(R.drawable.bt_settings_statistics, getString(R.string.home_menu_lbl_stats),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						SoundManager.getInstance().playIngameMenuButton();
						Intent statsIntent = new Intent(MainActivity.this, StatsActivity.class);
						startActivity(statsIntent);
					}
				});
		items.add(menuItem);

		return new SlidingMenuAdapter(this, R.layout.item_sliding_menu, items);
	}

	private SlidingMenuAdapter buildSoundAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(2);

		int drawableMusic = R.drawable.bt_settings_music_on;

		// The initial icon mirrors the stored music setting.
		if (!SettingsManager.getMusicState())
		{
			drawableMusic = R.drawable.bt_settings_music_off;
		}

		final MenuItem menuItemMusic = new MenuItem(drawableMusic, getString(R.string.home_menu_lbl_music), null);
		MenuItem.MenuItemAction menuItemActionMusic = new MenuItem.MenuItemAction()
		{
			@Override
			public void onClick()
			{
				// The setting is flipped first and then read back, so the icon and music start or
				// stop follow the new state.
				SettingsManager.changeMusicState();
				SoundManager.getInstance().playIngameMenuButton();
				if (SettingsManager.getMusicState())
				{
					menuItemMusic.setIdDrawable(R.drawable.bt_settings_music_on);
					SoundManager.getInstance().startMusic(MainActivity.this, false);
				}
				else
				{
					menuItemMusic.setIdDrawable(R.drawable.bt_settings_music_off);
					SoundManager.getInstance().stopMusic();
				}
				slidingMenuAdapterSound.notifyDataSetChanged();
			}
		};
		menuItemMusic.setMenuItemAction(menuItemActionMusic);
		items.add(menuItemMusic);

		int drawableEffect = R.drawable.bt_settings_sound_effect_on;

		if (!SettingsManager.getEffectState())
		{
			drawableEffect = R.drawable.bt_settings_sound_effect_off;
		}

		final MenuItem menuItemEffect = new MenuItem(drawableEffect, getString(R.string.home_menu_lbl_effect), null);
		MenuItem.MenuItemAction menuItemActionEffect = new MenuItem.MenuItemAction()
		{
			@Override
			public void onClick()
			{
				// The effects toggle only flips the setting and the icon; no sound is started or
				// stopped here.
				SettingsManager.changeEffectState();
				SoundManager.getInstance().playIngameMenuButton();
				if (SettingsManager.getEffectState())
				{
					menuItemEffect.setIdDrawable(R.drawable.bt_settings_sound_effect_on);
				}
				else
				{
					menuItemEffect.setIdDrawable(R.drawable.bt_settings_sound_effect_off);
				}
				slidingMenuAdapterSound.notifyDataSetChanged();
			}
		};
		menuItemEffect.setMenuItemAction(menuItemActionEffect);
		items.add(menuItemEffect);

		return new SlidingMenuAdapter(this, R.layout.item_sliding_menu, items);
	}

	private SlidingMenuAdapter buildSocialAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(2);

		MenuItem menuItem = new MenuItem(R.drawable.bt_settings_recommander, getString(R.string.home_menu_lbl_recommand),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						mDrawerLayout.closeDrawer(GravityCompat.START);
						SoundManager.getInstance().playIngameMenuButton();
						// Opens the share dialog with the argument 4, which the superclass
						// interprets.
						showShareDialog(4);
					}
				});
		items.add(menuItem);

		MenuItem menuItem1 = new MenuItem(R.drawable.bt_settings_noter, getString(R.string.home_menu_lbl_rate_apps),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						SoundManager.getInstance().playIngameMenuButton();
						rateApp();
					}
				});
		items.add(menuItem1);

        MenuItem menuItem2 = new MenuItem(R.drawable.bt_settings_invite_friends, getString(R.string.home_menu_lbl_invite_frineds),
                new MenuItem.MenuItemAction()
                {
                    @Override
                    public void onClick()
                    {
						mDrawerLayout.closeDrawer(GravityCompat.START);
                        SoundManager.getInstance().playIngameMenuButton();
                        invitFriendsFacebookRequest();
                    }
                });
        items.add(menuItem2);

		String text = getString(R.string.home_menu_lbl_signin_game_service);
		// The title reflects the sign-in state at build time; onSignInSucceeded and the sign-out
		// branch update it later.
		if(isSignedIn())
		{
			text = getString(R.string.home_menu_lbl_logout_game_service);
		}

		menuItemGameService = new MenuItem(R.drawable.bt_settings_googleplus,text, 
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						SoundManager.getInstance().playIngameMenuButton();
						mDrawerLayout.closeDrawer(GravityCompat.START);
						
						if (isSignedIn())
						{
							// After sign-out the preference is cleared, the title reset and the
							// reset section added back; showRetryMenuItem rebuilds the menu
							// because retryIsVisible was false while signed in.
							signOut();
							if (NFDApp.prefsDefault.getBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false))
							{
								NFDApp.editorDefault.putBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false).commit();
							}
							menuItemGameService.setTitle(getString(R.string.home_menu_lbl_signin_game_service));
							slidingMenuAdapter.notifyDataSetChanged();
							showRetryMenuItem();
							updateVisibilityGooglePlusIB();
						}
						else
						{
                            MyLog.d("GAME_SERVICE", "1 - beginUserInitiatedSignIn");
                            connectToGooglePlus();
						}

					}
				});
		items.add(menuItemGameService);
		// The Facebook like item is added only when the Facebook app package is installed and the
		// player is not flagged as Russian by SettingsManager.
		if (Utils.isAppInstalled("com.facebook.katana")
				&& !SettingsManager.isRussianPlayer())
		{
			MenuItem menuItem3 = new MenuItem(R.drawable.bt_settings_facebook, getString(R.string.like_94degrees),
					new MenuItem.MenuItemAction()
					{
						@Override
						public void onClick()
						{
							mDrawerLayout.closeDrawer(GravityCompat.START);
							SoundManager.getInstance().playIngameMenuButton();
							likePageApp("1433540653530930");
						}
					});
			items.add(menuItem3);
		}

		MenuItem menuItem3 = new MenuItem(R.drawable.bt_settings_twitter, getString(R.string.follow_94degrees),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						mDrawerLayout.closeDrawer(GravityCompat.START);
						SoundManager.getInstance().playIngameMenuButton();
						String twitterAccount = getString(R.string.variables_twitter_account);
						// Strips a leading @ from the account name; "@name" becomes "name".
						if (twitterAccount.startsWith("@"))
						{
							twitterAccount = twitterAccount.substring(1, twitterAccount.length());
						}
						
						followAccount(twitterAccount);
					}
				});
		items.add(menuItem3);

		slidingMenuAdapter = new SlidingMenuAdapter(this, R.layout.item_sliding_menu, items);
		return slidingMenuAdapter;
	}

	private SlidingMenuAdapter buildLanguageAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(1);

		Cursor cursor = null;
		try
		{
			// A failing query is caught and leaves the cursor null, which falls through to the
			// generic section title below.
			cursor = getContentResolver().query(Uri.parse(GameProvider.CONTENT_URI + "/localizationGet"),
					new String[] {"language", "region"},
					"_id = ?", new String[] {String.valueOf(SettingsManager.getIdLocalizationSelected())}, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		// Only the first matching row is used, formatted as language, a space and region in
		// parentheses.
		if (cursor != null && cursor.moveToNext())
		{
			String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
			String region = cursor.getString(cursor.getColumnIndexOrThrow("region"));
			sb.append(language);
			sb.append(" (");
			sb.append(region);
			sb.append(")");
		}
		else
		{
			sb.append(getString(R.string.home_menu_title_lbl_language));
		}
		if (cursor != null)
		{
			cursor.close();
		}
		languageSelectedStr = sb.toString();
		MenuItem menuItem = new MenuItem(R.drawable.bt_settings_langue, sb.toString(), new MenuItem.MenuItemAction()
		{
			@Override
			public void onClick()
			{
				mDrawerLayout.closeDrawer(GravityCompat.START);
				SoundManager.getInstance().playIngameMenuButton();
				LocalizationChooserDialog localizationChooserDialog = LocalizationChooserDialog.newInstance();
				localizationChooserDialog.show(getSupportFragmentManager(), "TAG_LOCALIZATION_DIALOG");
			}
		});
		items.add(menuItem);

		return new SlidingMenuAdapter(this, R.layout.item_sliding_menu, items);
	}

	private SlidingMenuAdapter buildRAZAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(1);

		MenuItem menuItem = new MenuItem(R.drawable.bt_settings_raz, getString(R.string.home_menu_lbl_raz),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						mDrawerLayout.closeDrawer(GravityCompat.START);
						SoundManager.getInstance().playIngameMenuButton();
						
						// The message embeds languageSelectedStr, so the user sees which
						// localization will be reset. The callback is attached before show.
						razConfirmationDialog = GeneralDialog.newInstance("",
								getString(R.string.popup_raz_lbl_confirmation_format, languageSelectedStr),
								getString(R.string.common_btn_no),
								getString(R.string.common_btn_yes),
								true,
								true,
								null);
						setCallBackRazConfirmationDialog();
						razConfirmationDialog.show(getSupportFragmentManager(), TAG_DIALOG_RAZ_CONFIRMATION);
					}
				});
		items.add(menuItem);

		return new SlidingMenuAdapter(this, R.layout.item_sliding_menu, items);
	}

	private SlidingMenuAdapter buildInfosAdapter()
	{
		List<MenuItem> items = new ArrayList<MenuItem>(1);

		MenuItem menuItem = new MenuItem(R.drawable.bt_settings_contact, getString(R.string.home_menu_lbl_contact),
				new MenuItem.MenuItemAction()
				{
					@Override
					public void onClick()
					{
						mDrawerLayout.closeDrawer(GravityCompat.START);
						SoundManager.getInstance().playIngameMenuButton();
						// Positional format arguments build a footer with version name and code,
						// localization id with language and region ISO codes, Android SDK level
						// and device model, placed after blank lines in the mail body.
						String message =
								String.format("<br/><br/><br/><br/>=================<br/>v: %1$s (%2$d)<br/>l: %3$d (%4$s_%5$s)<br/>s: %6$d<br/>m: %7$s<br/>=================",
										Utils.getVersionNameApp(),
										Utils.getVersionCodeApp(),
										SettingsManager.getIdLocalizationSelected(),
										SettingsManager.getLanguageIsoSelected(),
										SettingsManager.getRegionIsoSelected(),
										Build.VERSION.SDK_INT,
										Build.MODEL);
						String to = getString(R.string.variables_contact_email_address);
						String subject = getString(R.string.contact_email_subject_android);
						shareByMail(to, subject, message, null);
					}
				});
		items.add(menuItem);

		return new SlidingMenuAdapter(this, R.layout.item_sliding_menu, items);
	}

	private void setPinCounterAndTimer()
	{
		// splitToComponentTimes returns hours, minutes and seconds, in that order.
		int[] timer = PinsManager.splitToComponentTimes(PinsManager.getRemainingTimeBeforeRestoreAllPin());
		int hours = timer[0];
		int minutes = timer[1];
		int seconds = timer[2];
		String timerStr;
		// A countdown of zero restores all pins and shows the full label, and the runnable is not
		// posted again, so the loop stops here.
		if (hours == 0 && minutes == 0 && seconds == 0)
		{
			PlayerManager.restoreAllPins();
			timerStr = getResources().getString(R.string.common_lbl_full);
		}
		else
		{
			// Hours appear only when non-zero, and minutes and seconds are padded to two digits:
			// 1, 5, 7 gives 1:05:07, and 0, 12, 3 gives 12:03.
			StringBuilder sb = new StringBuilder();
			if (hours != 0)
			{
				sb.append(hours);
				sb.append(":");
			}
			if (minutes < 10)
			{
				sb.append(0);
			}
			sb.append(minutes);
			sb.append(":");
			if (seconds < 10)
			{
				sb.append(0);
			}
			sb.append(seconds);

			timerStr = sb.toString();

			mHandler.postDelayed(timerPinsRunnable, 1000);
		}

		pinTimer.setText(timerStr);
		pinCounter.setText(String.valueOf(PlayerManager.getPins()));
	}

	/**
	 * Rebuilds the menu only if the reset section is absent; buildMergeAdapter then includes it
	 * only if isSignedIn is false at that moment.
	 */
	public void showRetryMenuItem()
	{
		if (!retryIsVisible)
		{
			refreshListSlidingMenu();
		}
	}

	public void dismissRetryMenuItem()
	{
		if (retryIsVisible)
		{
			refreshListSlidingMenu();
		}
	}

	public void connectToGooglePlus()
	{
		beginUserInitiatedSignIn();
	}
	
	/**
	 * Counts matches that need the player's attention on a background thread, because it runs a
	 * provider query, and posts the result to the multiplayer button on the UI thread.
	 */
	private	void	countMatchThread()
	{
		Thread refreshListMatchThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ContentResolver contentResolver = getContentResolver();
				Uri uri = Uri.parse(GameProvider.CONTENT_URI + "/matchesGet");
				// The query returns one row per match and player pair, so a match spans several
				// rows.
				Cursor cursor = contentResolver.query(uri, null, null, null, null);

				MyLog.d("PARSE_CLOUD", "cursor.getCount() : " + cursor.getCount());

				ArrayList<Match> matchList = new ArrayList<Match>();
				Match match = null;
				while (cursor.moveToNext())
				{
					// On the first row the new match has no object id, so the comparison below
					// fails and a filled match is created.
					if (match == null)
					{
						match = new Match();
					}

					// A new match starts whenever _idMatch differs from the previous row's. Rows
					// of the same match must therefore be adjacent, or that match would be listed
					// twice.
					if (!cursor.getString(
							cursor.getColumnIndexOrThrow("_idMatch"))
							.equalsIgnoreCase(match.getObjectId()))
					{
						match = new Match();
						match.setObjectId(cursor.getString(
								cursor.getColumnIndexOrThrow("_idMatch")));
						match.setVersion(
								cursor.getInt(cursor.getColumnIndexOrThrow("version")));
						match.setLocaleId(cursor.getInt(
								cursor.getColumnIndexOrThrow("localeId")));
						match.setState(cursor.getInt(
								cursor.getColumnIndexOrThrow("state")));
						match.setUpdatedAt(cursor.getString(
								cursor.getColumnIndexOrThrow("updatedAt")));
						match.addGameDataZone(cursor.getString(
								cursor.getColumnIndexOrThrow("idGameData")),
								cursor.getInt(
										cursor.getColumnIndexOrThrow("idFigure")),
								cursor.getInt(
										cursor.getColumnIndexOrThrow("idZone")));
						match.setTurnWithJsonStr(
								cursor.getString(cursor.getColumnIndexOrThrow("turns")));
						match.setPendingTurn(cursor.getString(
								cursor.getColumnIndexOrThrow("pendingTurns")));
						match.setSlot(
								cursor.getInt(cursor.getColumnIndexOrThrow("slot")));
						match.setAlreadySee(
								cursor.getInt(cursor.getColumnIndexOrThrow("alreadySee")) == 1 ? true
										: false);
						matchList.add(match);

						MyLog.d(TAG, "match id : " + match.getObjectId() + " - match state : " + match.getState()
								+ " - have pending turn : " + (!TextUtils.isEmpty(match.getPendingTurn())));
					}
					// Each row adds its player to the current match, including the row that
					// created it.
					Player player = new Player();
					player.setObjectId(
							cursor.getString(cursor.getColumnIndexOrThrow("_idPlayer")));
					player.setUsername(
							cursor.getString(cursor.getColumnIndexOrThrow("username")));
					player.setFbId(
							cursor.getString(cursor.getColumnIndexOrThrow("fbId")));

					match.addPlayer(player);
				}
				cursor.close();

				int count = 0;
				for (Match listedMatch : matchList)
				{
					// A match counts if it is active and the player can play, or if it is
					// completed and not yet seen.
					if((!listedMatch.isCompleted() && listedMatch.canPlay())
						|| (listedMatch.isCompleted() && !listedMatch.isAlreadySee()))
					{
						count++;
					}
				}
				final int matchCount = count;
				countCurrentMatch = matchCount;
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mMultiBtn.setCountMatch(matchCount);
					}
				});
			}
		});
		refreshListMatchThread.start();
	}

	// Click on solo button
	public void soloOnClick(View v)
	{
		SoundManager.getInstance().playHomePlayButton();
		
		// Opens the challenge screen when the level is a positive multiple of 94 up to 940 and
		// that challenge is not won; level 188 checks challenge 2. The -1 default is not a
		// multiple, because -1 % 94.0f is -1.
		if(currentLevel % 94.0f == 0 &&  currentLevel / 94.0f <= 10 && !PlayerManager.isChallengeSoloWin(currentLevel / 94))
		{
			blockShowInterstitial = true;
			Intent startChallengeSoloIntent = new Intent(MainActivity.this, StartChallengeSoloActivity.class);
			startActivity(startChallengeSoloIntent);
		}
		else if(!makeUpdate)
		{
			blockShowInterstitial = true;
			Intent gameSoloIntent = new Intent(MainActivity.this, GameSoloActivity.class);
			startActivityForResult(gameSoloIntent, RC_GAME_ERROR);
		}
		else
		{
			showWaitingDialog();
			
			// Make update but user click on btn solo
			// We wait until push
			soloClicked = true;
		}
	}

	public void multiOnClick(View v)
	{
		SoundManager.getInstance().playHomePlayButton();
		blockShowInterstitial = true;

        // A server_status setting of false shows the maintenance dialog; the setting defaults to
        // true when it is absent.
        if(!NFDApp.prefsSettings.getBoolean("server_status", true))
        {
            serverDownDialog = GeneralDialog.newInstance("", getString(R.string.multi_server_maintenance), "", getString(R.string.common_ok), false, true, null);
			setCallBackServerDownDialog();
            serverDownDialog.show(getSupportFragmentManager(), TAG_DIALOG_SERVER_DOWN);
        }
        else if(ParseUser.getCurrentUser() == null)
		{
			multiConnectionDialog = MultiConnectionDialog.newInstance(this);
            multiConnectionDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONNECTION);
		}
		else
		{
            goToHomeMulti();
		}
	}

	public void trophiesOnClick(View v)
	{
		SoundManager.getInstance().playIngameMenuButton();
		blockShowInterstitial = true;

		if (isSignedIn())
		{
			startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
		}
		else
		{
			// Remembers the request so that onSignInSucceeded opens the achievements screen once
			// sign-in completes.
			signInGameServiceClicked = true;
			MyLog.d("GAME_SERVICE", "3 - beginUserInitiatedSignIn");
			GooglePlusConnectionDialog googlePlusConnectionDialog = GooglePlusConnectionDialog.newInstance();
			googlePlusConnectionDialog.show(getSupportFragmentManager(), "google_plus_connection_dialog");
		}

	}

	public void premiumStatsOnClick(View v)
	{
		SoundManager.getInstance().playIngameMenuButton();
		blockShowInterstitial = true;

		if (PlayerManager.isPremium())
		{
			Intent statsIntent = new Intent(MainActivity.this, StatsActivity.class);
			startActivity(statsIntent);
		}
		else
		{
			showStorePremiumView(null);
		}
	}

	public void rankingOnClick(View v)
	{
		SoundManager.getInstance().playIngameMenuButton();
		Intent leaderboardIntent = new Intent(MainActivity.this, LeaderboardActivity.class);
		startActivity(leaderboardIntent);
	}

	public void premiumOnClick(View v)
	{
		SoundManager.getInstance().playIngameMenuButton();
		showStorePremiumView(null);
	}

	@Override
	public void pinsOnClick(View v)
	{
		// Only with zero pins does the tap close the drawer and offer the no-pin dialog; every tap
		// also feeds clickCounter.
		if (PlayerManager.getPins() == 0)
		{
			SoundManager.getInstance().playIngameMenuButton();
			if(mDrawerLayout.isDrawerOpen(GravityCompat.START))
			{
				mDrawerLayout.closeDrawer(GravityCompat.START);
			}
			showNoPinDialog(false);
		}
		clickCounter();
	}

	public void uselessOnClick(View v)
	{
		// Intentionally does nothing.
	}

	public void parametersOnClick(View v)
	{
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
		{
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
		else
		{
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	public void signInGoogleOnClick(View v)
	{
		removeGoogleConnectionView(true);
		MyLog.d("GAME_SERVICE", "2 - beginUserInitiatedSignIn");
		connectToGooglePlus();
	}

	public void testSVGOnClick(View v)
	{
		Intent testIntent = new Intent(this, com.lorrolio.degrees.app.TestActivity.class);
		startActivity(testIntent);
	}

	/**
	 * Asks for a level number and writes it as the saved solo level for the selected localization
	 * with an empty game save.
	 */
	public void levelsOnClick(View v)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Levels");
		alert.setMessage("Choose level:");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{

				try
				{
					String value = input.getText().toString();
					int valueInt = Integer.parseInt(value);
					ContentValues contentValues = new ContentValues(3);
					contentValues.put("gameSave", "");
					contentValues.put("idLocalization",
							SettingsManager.getIdLocalizationSelected());
					// Stores the value minus one, because onLoadFinished adds one: typing 10
					// stores 9 and shows 10.
					contentValues.put("level", valueInt - 1);
					getContentResolver().update(Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveInsertOrUpdate"),
							contentValues,
							"idLocalization = ?",
							new String[] {String.valueOf(SettingsManager.getIdLocalizationSelected())});
					updateLevelNum(valueInt);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Canceled.
			}
		});

		alert.show();
	}

	@Override
	public void onSignInFailed()
	{
		super.onSignInFailed();
		// A failed sign-in clears the stored flag, shows the Google+ button again and restores the
		// reset section.
		if (NFDApp.prefsDefault.getBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false))
		{
			NFDApp.editorDefault.putBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false).commit();
		}
		updateVisibilityGooglePlusIB();

		showRetryMenuItem();
	}

	@Override
	public void onSignInSucceeded()
	{
		super.onSignInSucceeded();
		MyLog.d("GAME_SERVICE", "2 - onSignInSucceeded");

		// The title is read from isSignedIn rather than assumed, so it matches the client state.
		String text = getString(R.string.home_menu_lbl_signin_game_service);
		if(isSignedIn())
		{
			text = getString(R.string.home_menu_lbl_logout_game_service);
		}

		menuItemGameService.setTitle(text);
		slidingMenuAdapter.notifyDataSetChanged();
		
		if (!NFDApp.prefsDefault.getBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, false))
		{
			NFDApp.editorDefault.putBoolean(GOOGLE_PLUS_IS_SIGNED_IN_PREF, true).commit();
		}
		if (signInGameServiceClicked)
		{
			signInGameServiceClicked = false;
			startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
		}
		updateVisibilityGooglePlusIB();
		dismissRetryMenuItem();

		// Cloud sync and achievements need the loaded level; while currentLevel is still -1 they
		// wait for onLoadFinished, which calls syncToCloud itself.
		if (currentLevel != -1)
		{
			syncToCloud();
			if (AchievementsManager.haveAchievementToPost())
			{
				getGamesClient().loadAchievements(new OnAchievementsLoadedListener()
				{
					@Override
					public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer)
					{
						// Records the current steps of each incremental achievement, so the
						// increments computed below from currentLevel are relative to what the
						// server already holds.
						for (Achievement achievement : buffer)
						{
							if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
							{
								MyLog.d(TAG, achievement.getName() + " : " + achievement.getCurrentSteps());

								AchievementsManager.setStepsLevelAchievement(achievement.getAchievementId(),
										achievement.getCurrentSteps());
							}
						}

						// Update achievement database
						AchievementsManager.setAchievementIncrementSteps(
								getString(R.string.achievement_knowledgeable),
								AchievementsManager.getStepsLevelAchievementIncrement(
										getString(R.string.achievement_knowledgeable), currentLevel));
						AchievementsManager.setAchievementIncrementSteps(
								getString(R.string.achievement_intellectual),
								AchievementsManager.getStepsLevelAchievementIncrement(
										getString(R.string.achievement_intellectual), currentLevel));
						AchievementsManager.setAchievementIncrementSteps(getString(R.string.achievement_genious),
								AchievementsManager.getStepsLevelAchievementIncrement(
										getString(R.string.achievement_genious), currentLevel));

						AchievementsManager.postAllAchievements(MainActivity.this);
					}
				}, true);
			}
		}
	}

	@Override
	protected void syncToCloud()
	{
		// Runs only when signed in and the cloud state has not been loaded yet. It sets
		// makeUpdate, which makes soloOnClick wait. It stores currentLevel - 1, the same offset
		// the database row uses, then saves and loads back from the cloud.
		if (isSignedIn() && !mAlreadyLoadedState && this instanceof MainActivity)
		{
			makeUpdate = true;
			mCloudSaveManager.setLocLevel(SettingsManager.getIdLocalizationSelected(),
					currentLevel - 1);
			mCloudSaveManager.save();
			loadFromCloud();
		}
	}

    public void setSignInGameServiceClicked(boolean signInGameServiceClicked)
    {
        this.signInGameServiceClicked = signInGameServiceClicked;
    }

    @Override
    public void facebookConnectionOnClick()
    {
        SoundManager.getInstance().playIngameMenuButton();

        // Offline taps show an error and never open the Facebook login.
        if (!Utils.isOnline())
        {
            showCustomCroutonError(getString(R.string.common_connection_unavailable));
            return;
        }

        showWaitingDialog();

        ParseFacebookUtils.logIn(this, new LogInCallback()
        {
            @Override
            public void done(final ParseUser user, ParseException err)
            {
                dismissWaitingDialog();
                // A null user means the login was cancelled or failed; the waiting dialog is
                // already dismissed, so nothing else happens.
                if (user == null)
                {
                    MyLog.d("PARSE_FACEBOOK", "Uh oh. The user cancelled the Facebook login.");
                }
                else
                {
                    // Links the user to the installation and rewards the Facebook connection on
                    // every successful login, new or returning.
                    saveLinkUserToInstallation(user);
                    PlayerManager.rewardFacebookConnexion();
                    // A new user gets the Facebook id stored and goes to the sign-up screen in
                    // Facebook mode; a returning user has the rank requested and goes to
                    // multiplayer home.
                    if (user.isNew())
                    {
                        setFacebookId(user);
                        Intent intentLogInSignUp = new Intent(MainActivity.this, LogInSignUpActivity.class);
                        intentLogInSignUp.putExtra("facebook_tag", true);
                        startActivity(intentLogInSignUp);
                        dismissMultiConnectionDialog();
                    }
                    else
                    {
                        requestRank();
                        goToHomeMulti();
                    }
                }
            }
        });
    }

	private void setFacebookId(final ParseUser user)
	{
		Session session = Session.getActiveSession();
		if (session.isOpened())
		{
			// Requests the current user's Graph object and, on success, copies its id into the
			// facebookId field of the ParseUser, saved in the background.
			Request request = Request.newGraphPathRequest(session, "me", null);
			request.setCallback(new Request.Callback()
			{
				@Override
				public void onCompleted(Response response)
				{
					//Facebook id returned,
					if (response.getError() == null)
					{
						user.put("facebookId", response.getGraphObject().getProperty("id").toString());
						user.saveInBackground();
					}
				}
			});
			request.executeAsync();
		}
	}

    private void goToHomeMulti()
    {
        dismissMultiConnectionDialog();
        Intent intentHomeMulti = new Intent(MainActivity.this, HomeMultiActivity.class);
        startActivity(intentHomeMulti);
    }

    @Override
    public void pseudoConnectionOnClick()
    {
        SoundManager.getInstance().playIngameMenuButton();
        dismissMultiConnectionDialog();
        Intent intentLogInSignUp = new Intent(MainActivity.this, LogInSignUpActivity.class);
        // The login_tag extra selects the screen mode: true here for log in, false in
        // createPseudoOnClick for account creation.
        intentLogInSignUp.putExtra("login_tag", true);
        startActivity(intentLogInSignUp);
    }

    @Override
    public void createPseudoOnClick()
    {
        SoundManager.getInstance().playIngameMenuButton();
        dismissMultiConnectionDialog();
        Intent intentLogInSignUp = new Intent(MainActivity.this, LogInSignUpActivity.class);
        intentLogInSignUp.putExtra("login_tag", false);
        startActivity(intentLogInSignUp);
    }

    private void dismissMultiConnectionDialog()
    {
        // Null-checked because the dialog may never have been created; a NullPointerException
        // thrown while dismissing is caught and logged.
        if(multiConnectionDialog != null)
        {
			try
			{
				multiConnectionDialog.dismissAllowingStateLoss();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
        }
    }

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle)
	{
		final Uri uri;
		switch (loaderID)
		{
		case LOADER_LEVEL_SAVED_SOLO:
			uri = Uri.parse(GameProvider.CONTENT_URI + "/levelProgressionSaveGet");
			// Queries the saved solo progression with no projection, selection or sort order.
			return new CursorLoader(this, uri, null, null, null, null);
		default:
			throw new UnsupportedOperationException("loaderID unknown");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
	{
		switch (cursorLoader.getId())
		{
		case LOADER_LEVEL_SAVED_SOLO:
			// An empty or null cursor leaves level at 0, so a player with no save starts on level
			// 1.
			int level = 0;
			if (cursor != null && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst())
				{
					level = cursor.getInt(cursor
							.getColumnIndexOrThrow("level"));
				}
			}
			// The stored value is one less than the level shown: stored 9 gives currentLevel 10.
			// Cloud sync runs before the button update.
			currentLevel = level + 1;
			syncToCloud();
			updateLevelNum(currentLevel);
			break;
		default:
			throw new UnsupportedOperationException("loaderID unknown");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader)
	{

	}

	@Override
	public String getTagActivity()
	{
		return "MainActivity";
	}

	/**
	 * Copies the app database file from the data directory to the root of external storage under
	 * the same name, using FileChannel.transferFrom over the whole source size.
	 */
	private void exportDB()
	{
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
		String currentDBPath = "/data/com.lorrolio.degrees.app/databases/nfdDatabase.db";
		String backupDBPath = "nfdDatabase.db";
		File currentDB = new File(data, currentDBPath);
		File backupDB = new File(sd, backupDBPath);
		try
		{
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
			Toast.makeText(this, "DB Exported!", Toast.LENGTH_LONG).show();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a drawable and writes it as a PNG at quality 100 to the root of external storage.
	 */
	private void saveDrawable()
	{
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bt_partage);

		try
		{
			File f = new File(Environment.getExternalStorageDirectory() + File.separator + "bt_partage.png");
			f.createNewFile();
			FileOutputStream outStream = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	//secretMode : compteur de click pour gifter les coins au dev
	private void secretMode()
	{
		// Arms the sequence only when the pin count is exactly 50 and it is not already armed.
		if(PlayerManager.getPins() == 50 && !isSecretMode)
		{
			Toast.makeText(this, "First step...", Toast.LENGTH_SHORT).show();
			isSecretMode = true;
		}
	}
	
	private void clickCounter()
	{
		
		// Counting continues only while pins equal 50 and the sequence is armed; any other tap
		// disarms it and resets the count.
		if(PlayerManager.getPins() == 50 && isSecretMode)
		{
			currentTime = Calendar.getInstance().getTimeInMillis();
			
			// The first tap, or one within 1000 ms of the previous tap, counts while fewer than 29
			// taps are recorded. From 24 taps on, a toast shows the remaining count, such as 5 at
			// 24, reusing one Toast.
			if(((currentTime - prevTime) <= 1000  && nbClick < NB_CLICK) || nbClick == 0)
			{
				if(nbClick + 5 >= NB_CLICK)
				{
					if(toast == null)
					{
						toast = Toast.makeText(this, "you are now " + (NB_CLICK - nbClick) + " steps away from seeing the developer", Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						toast.setText("you are now " + (NB_CLICK - nbClick) + " steps away from seeing the developer");
					}
				}
				

				nbClick++;
				prevTime = currentTime;
			}
			else if(nbClick == 29)
			{
				Toast.makeText(this, "Android Developer : Sam Example (@sample_dev)", Toast.LENGTH_LONG).show();
				mDrawerLayout.closeDrawer(GravityCompat.START);
								
				// The 80-coin gift is granted once per install, guarded by the DEVELOPER_GIFT
				// preference written right after.
				if(!NFDApp.prefsDefault.getBoolean("DEVELOPER_GIFT", false))
				{
					PlayerManager.creditCoins(80);
					updateCoins();
					showCustomCroutonInfo("80 coins offered by the developer ! ;)");
					NFDApp.editorDefault.putBoolean("DEVELOPER_GIFT", true).commit();
					AchievementsManager.postAllStepsAchievements(this);
				}

				
				isSecretMode = false;
				nbClick = 0;
			}
			else
			{
				isSecretMode = false;
				nbClick = 0;
			}
			
			MyLog.d(TAG, "nbClick : " + nbClick);
		}
		else
		{
			isSecretMode = false;
			nbClick = 0;
		}
	}
}
