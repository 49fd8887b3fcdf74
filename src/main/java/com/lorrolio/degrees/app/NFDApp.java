/*
 * Application object that holds the process-wide instance, the cached SharedPreferences files with
 * one shared editor each, and screen-state flags that other classes set and read. The constructor
 * records the instance. onCreate then calls getInstance so the preference fields are loaded before
 * Parse, Facebook-through-Parse and the push callback are set up and before the memory check runs.
 * The class also schedules, cancels and detects the AlarmManager alarm that starts PinsService
 * while the player's pins are below the default. It posts notifications only when no activity name
 * is recorded for notifications.
 */
package com.lorrolio.degrees.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lorrolio.degrees.app.model.PinsManager;
import com.lorrolio.degrees.app.model.PlayerManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.service.PinsService;
import com.lorrolio.degrees.app.utils.MyLog;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.PushService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

public class NFDApp extends Application {

	/**
	 * preferences
	 **/
	private static final String SETTINGS_PREFS_FILE = "settingsPrefs";
	private static final String PLAYER_PREFS_FILE = "playerPrefs";
	private static final String INAPP_PREFS_FILE = "inappPrefs";
	private static final String STATS_PREFS_FILE = "statsPrefs";
	private static final String INCENTIVE_ACTION_PREFS_FILE = "incentiveActionPrefs";
	private static final String ACHIEVEMENT_PREFS_FILE = "achievementPrefs";
	private static final String GAME_STATE_PREFS_FILE = "gameStatePrefs";

	/**
	 * Set by the constructor, so the instance the platform creates is the one getInstance returns.
	 */
	private static NFDApp m_Instance = null;
	/**
	 * Each preferences file gets one SharedPreferences and a single cached editor. Callers share
	 * that editor, so puts from different places stay pending together until one of them commits.
	 */
	public static SharedPreferences prefsDefault = null;
	public static SharedPreferences.Editor editorDefault = null;
	public static SharedPreferences prefsSettings = null;
	public static SharedPreferences.Editor editorSettings = null;
	public static SharedPreferences prefsPlayer = null;
	public static SharedPreferences.Editor editorPlayer = null;
	public static SharedPreferences prefsInapp = null;
	public static SharedPreferences.Editor editorInapp = null;
	public static SharedPreferences prefsStats = null;
	public static SharedPreferences.Editor editorStats = null;
	public static SharedPreferences prefsIncentiveAction = null;
	public static SharedPreferences.Editor editorIncentiveAction = null;
	public static SharedPreferences prefsAchievement = null;
	public static SharedPreferences.Editor editorAchievement = null;
	public static SharedPreferences prefsGameState = null;
	public static SharedPreferences.Editor editorGameState = null;

	/** Version and distributor **/
	public static final boolean IS_AMAZON_VERSION = false;

	/**
	 * A blank name for notifications means no activity is recorded, which is the only case in
	 * which createNotification posts.
	 */
	private String currentNameActivityForSound = "";
	private String currentNameActivityForNotif = "";
	private boolean currentWindowsFocus = false;

	public NFDApp() {
		m_Instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loads the preference fields, so prefsDefault is non-null for the memory check below.
		getInstance();
		MyLog.d("NFDAPP", "onCreate");

		/*
		 * Parse setup
		 */
		Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
		ParseFacebookUtils.initialize(getString(R.string.app_id_facebook));

		if (!IS_AMAZON_VERSION) {
			PushService.setDefaultPushCallback(this, MainActivity.class,
					R.drawable.ic_launcher);
		}

		// CHECK_MEMORY_DONE is only written in the low-memory branch, so on devices at or above
		// the limit the check runs again at each launch.
		if (prefsDefault.getBoolean(CHECK_MEMORY_DONE, false) == false) {
			// check memory to disable animations if the memory is inferior than 300 Mo
            long memsize = getTotalMemory();
			// The limit is 300 × 1024 × 1024 = 314,572,800 bytes. getTotalMemory returns -1 when
			// the read fails, which is also below it.
			if (memsize < 300 * 1024 * 1024) {
				editorDefault.putBoolean(ANIMATIONS_DISABLE, true);
                // ANIMATIONS_DISABLE was put on the same shared editor, so this one commit writes
                // both keys.
                editorDefault.putBoolean(CHECK_MEMORY_DONE, true).commit();
			}
		}
	}

	/**
	 * Double-checked creation of the instance, then lazy opening of each preferences file and
	 * editor. Each field is filled only while it is null, so repeated calls reuse the same
	 * objects. Mode 0 is MODE_PRIVATE.
	 */
	public static NFDApp getInstance() {
		if (m_Instance == null) {
			synchronized (NFDApp.class) {
				if (m_Instance == null) {
					new NFDApp();
				}
			}
		}
		if (prefsDefault == null) {
			prefsDefault = PreferenceManager.getDefaultSharedPreferences(m_Instance);
		}
		if (editorDefault == null) {
			editorDefault = prefsDefault.edit();
		}
		if (prefsSettings == null) {
			prefsSettings = m_Instance.getSharedPreferences(
					SETTINGS_PREFS_FILE, 0);
		}
		if (editorSettings == null) {
			editorSettings = prefsSettings.edit();
		}
		if (prefsPlayer == null) {
			prefsPlayer = m_Instance.getSharedPreferences(
					PLAYER_PREFS_FILE, 0);
		}
		if (editorPlayer == null) {
			editorPlayer = prefsPlayer.edit();
		}
		if (prefsInapp == null) {
			prefsInapp = m_Instance.getSharedPreferences(
					INAPP_PREFS_FILE, 0);
		}
		if (editorInapp == null) {
			editorInapp = prefsInapp.edit();
		}
		if (prefsStats == null) {
			prefsStats = m_Instance.getSharedPreferences(
					STATS_PREFS_FILE, 0);
		}
		if (editorStats == null) {
			editorStats = prefsStats.edit();
		}
		if (prefsIncentiveAction == null) {
			prefsIncentiveAction = m_Instance.getSharedPreferences(
					INCENTIVE_ACTION_PREFS_FILE, 0);
		}
		if (editorIncentiveAction == null) {
			editorIncentiveAction = prefsIncentiveAction.edit();
		}
		if (prefsAchievement == null) {
			prefsAchievement = m_Instance.getSharedPreferences(
					ACHIEVEMENT_PREFS_FILE, 0);
		}
		if (editorAchievement == null) {
			editorAchievement = prefsAchievement.edit();
		}
		if (prefsGameState == null) {
			prefsGameState = m_Instance.getSharedPreferences(
					GAME_STATE_PREFS_FILE, 0);
		}
		if (editorGameState == null) {
			editorGameState = prefsGameState.edit();
		}
		return m_Instance;
	}

	/**
	 * current key in share preference
	 */
	public static final String ANIMATIONS_DISABLE = "animation_disable_prefs";
    public static final String CHECK_MEMORY_DONE = "check_memory_prefs";

    /**
     * start pin service for restore pins
     */
    public void startPinsService(){
        // Schedules only while pins are below the default. ELAPSED_REALTIME_WAKEUP counts from
        // boot and can wake the device. Example: with 60 seconds remaining, the alarm fires 62,000
        // ms from now, 2 seconds after the restore time.
        if (PlayerManager.getPins() < PinsManager.getDefaultPins()) {
            MyLog.d("PINS", "startPinsService");
            final Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, PinsManager
                    .getRemainingTimeBeforeRestoreAllPin());
            Intent intent = new Intent(m_Instance, PinsService.class);
            final PendingIntent pintent = PendingIntent.getService(
                    m_Instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final AlarmManager alarm = (AlarmManager) m_Instance
                    .getSystemService(Context.ALARM_SERVICE);
            // The same intent with request code 0 matches any earlier PendingIntent, so cancelling
            // first leaves a single pending alarm; FLAG_UPDATE_CURRENT reuses that PendingIntent.
            alarm.cancel(pintent);
            // schedule pins service at precise time
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + (PinsManager
                            .getRemainingTimeBeforeRestoreAllPin() + 2) * 1000,
                    pintent);
        }
    }

    /**
     * stop pin service
     */
    public void stopPinsService(){
        MyLog.d("PINS", "stopPinsService");
        final Intent intent = new Intent(m_Instance, PinsService.class);
        // With FLAG_NO_CREATE the call returns null instead of creating a PendingIntent, so
        // nothing is cancelled when none exists. Cancelling the PendingIntent itself, not only the
        // alarm, makes alarmIsLaunched report false afterwards.
        PendingIntent pintent = PendingIntent.getService(m_Instance, 0,
                intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pintent != null){
            final AlarmManager alarm = (AlarmManager) m_Instance
                    .getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pintent);
            pintent.cancel();
        }
    }

    /**
     * check whether the pins alarm is already set
     */
    public boolean alarmIsLaunched(){
        boolean alarmIsLaunched = false;
        final Intent intent = new Intent(m_Instance, PinsService.class);
        // Reports whether a matching PendingIntent exists, one that startPinsService creates and
        // stopPinsService cancels. It does not query AlarmManager for the alarm itself.
        PendingIntent pintent = PendingIntent.getService(m_Instance, 0,
                intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pintent != null){
            alarmIsLaunched = true;
        }
        if (alarmIsLaunched){
            MyLog.d("PINS", "Alarm is already active");
        }

        return alarmIsLaunched;
    }

    public void createNotification(String titleNotif, String contentNotif){
        final boolean notifState = SettingsManager.getNotifState();

        // Posts only when notifications are enabled in settings and the recorded activity name is
        // blank; a name of only whitespace also counts as blank.
        if (notifState && currentNameActivityForNotif.trim().length() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(m_Instance)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(titleNotif)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentNotif))
                    .setContentText(contentNotif)
                    .setContentIntent(pIntent);
            NotificationManager notificationManager = (NotificationManager) m_Instance.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder.setAutoCancel(true);
            // Vibration pattern: no delay, vibrate 500 ms, pause 250 ms, vibrate 500 ms.
            notificationBuilder.setVibrate(new long[]{0, 500, 250, 500});
            // The fixed id 0 makes each new notification replace the previous one; auto-cancel
            // removes it when tapped.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

	/**
	 * Reads the first line of /proc/meminfo, such as "MemTotal: 2048000 kB", splits it on
	 * whitespace and converts the kB figure in fields[1] to bytes: 2048000 × 1024 = 2,097,152,000.
	 * Returns -1 on an I/O error.
	 */
	private long getTotalMemory() {
		String[] fields;
		long totalMemory;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			fields = reader.readLine().split("\\s+");
			// Multiplying by 1024L does the arithmetic in long, so byte totals above the int range
			// do not overflow.
			totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
			reader.close();
		} catch (IOException e) {
			return -1;
		}
		return totalMemory;
	}

	public String getCurrentNameActivityForSound() {
		return currentNameActivityForSound;
	}

	public void setCurrentNameActivityForSound(String currentNameActivityForSound) {
		this.currentNameActivityForSound = currentNameActivityForSound;
	}

	public String getCurrentNameActivityForNotif() {
		return currentNameActivityForNotif;
	}

	public void setCurrentNameActivityForNotif(String currentNameActivityForNotif) {
		this.currentNameActivityForNotif = currentNameActivityForNotif;
	}

	public boolean isCurrentWindowsFocus() {
		return currentWindowsFocus;
	}

	public void setCurrentWindowsFocus(boolean currentWindowsFocus) {
		this.currentWindowsFocus = currentWindowsFocus;
	}

	/**
	 * Reads a boolean resource, so the answer comes from resource qualifiers rather than from
	 * measuring the screen.
	 */
	public boolean isTablet() {

		return getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * True only for ConnectionResult.SUCCESS; every other status counts as unavailable.
	 */
	public boolean isGooglePlayServiceAvailable() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		return status == ConnectionResult.SUCCESS;
	}


	/**
	 * Holds whatever setIsAppInForeground last stored; no code in this class changes it otherwise.
	 */
	private boolean mIsAppInForeground = false;
	public boolean isAppInForeground() {
		return mIsAppInForeground;
	}

	public void setIsAppInForeground(boolean isAppInForeground) {
		mIsAppInForeground = isAppInForeground;
	}
}
