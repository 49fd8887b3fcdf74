/*
 * Static helper that keeps the player's settings in the prefsSettings/editorSettings pair held by
 * NFDApp and reads or writes plain files. The selected localization id and its parent id, stored
 * by setIdLocalizationSelected, are the keys that parseSettingsFile and getReferenceIdLeaderboard
 * use for their lookups. Until an id is stored, both look up the key "0". parseSettingsFile takes
 * each value from the selected localization's object, then the parent's, then the JSON root, and
 * passes it on to PinsManager, LogManager, InappManager or the server status flag. The two file
 * methods read and write the app's private storage.
 */
package com.lorrolio.degrees.app.model;

import android.content.Context;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.model.app.InappItem;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
	
	public static final String SETTINGS_FILENAME = "settings";
	
	private static final String ID_LOCALIZATION_SELECTED_PREF = "idLocalization_selected"; 
	private static final String ID_PARENT_LOCALIZATION_SELECTED_PREF = "parent_idLocalization_selected"; 
	private static final String LANGUAGE_ISO_SELECTED_PREF = "language_iso_selected"; 
	private static final String REGION_ISO_SELECTED_PREF = "region_iso_selected";
	private static final String MUSIC_STATE_PREF = "music_state";
	private static final String EFFECT_STATE_PREF = "effect_state";
	private static final String NOTIF_STATE_PREF = "notif_state";
	private static final String VERSION_DATA_IN_DB = "version_data_in_db";
	/**
	 * Written only by parseSettingsFile, which stores true when no level of the JSON has "s";
	 * public so other classes can read the flag by this key.
	 */
	public static final String SERVER_STATUS = "server_status";
	public static final String DIVISEUR_SEGMENT = "diviseur_segment";
	private static final boolean DEFAULT_MUSIC_STATE = true;
	private static final boolean DEFAULT_EFFECT_STATE = true;
	private static final boolean DEFAULT_NOTIF_STATE = false;
	
	public static int getVersionDataInDB() {
		// Returns 0 when nothing has been stored yet, so a fresh install counts as out of date.
		return NFDApp.prefsSettings.getInt(VERSION_DATA_IN_DB, 0);
	}
	
	public static void updateVersionDataInDB() {
		// Stores the same 8 that updateDataIsNecessary compares against, so after this call that
		// check returns false; both numbers must change together.
		NFDApp.editorSettings.putInt(VERSION_DATA_IN_DB, 8).commit();
	}
	
	public static boolean updateDataIsNecessary() {
		// True for any stored version below 8, including the default 0.
		return (getVersionDataInDB()<8);
	}
	
	public static boolean localizationIsSelected() {
		// 0 means "nothing selected" because it is the default returned by
		// getIdLocalizationSelected.
		return (getIdLocalizationSelected()!=0);
	}
	
	public static int getIdLocalizationSelected() {
		return NFDApp.prefsSettings.getInt(ID_LOCALIZATION_SELECTED_PREF, 0);
	}
	
	public static int getParentIdLocalizationSelected(){
		MyLog.d("Settings", "getParentIdLocalizationSelected : "+NFDApp.prefsSettings.getInt(ID_PARENT_LOCALIZATION_SELECTED_PREF, 0));
		return NFDApp.prefsSettings.getInt(ID_PARENT_LOCALIZATION_SELECTED_PREF, 0);
	}
	
	/**
	 * Each int is committed on its own, so both ids are saved even if the later iso handling
	 * throws, as it does for a null iso.
	 */
	public static void setIdLocalizationSelected(int idLocalizationSelected,int parentIdLocalizationSelected,String iso) {
		NFDApp.editorSettings.putInt(ID_LOCALIZATION_SELECTED_PREF, idLocalizationSelected).commit();
		NFDApp.editorSettings.putInt(ID_PARENT_LOCALIZATION_SELECTED_PREF, parentIdLocalizationSelected).commit();
		MyLog.d("Settings", "parentIdLocalizationSelected : "+parentIdLocalizationSelected);
		
		// For "fr_CA" this gives ["fr", "CA"], so "fr" and "ca" are saved. "fr" saves only the
		// language, and "a_b_c" saves only "a". In both cases the region keeps its earlier value.
		// "_" splits to an empty array, so nothing is saved.
		String[] locale = iso.split("_");
		if (locale.length>0) {
			NFDApp.editorSettings.putString(LANGUAGE_ISO_SELECTED_PREF, locale[0].toLowerCase());
			if (locale.length==2) {
				NFDApp.editorSettings.putString(REGION_ISO_SELECTED_PREF, locale[1].toLowerCase());
			}
			NFDApp.editorSettings.commit();
		}
		
		// Runs after the new ids and iso values are committed, whether or not an iso was saved.
		ParseManager.sendAppInfoSelectedLevel();
	}
	
	public static String getLanguageIsoSelected() {
		return NFDApp.prefsSettings.getString(LANGUAGE_ISO_SELECTED_PREF, "");
	}
	
	public static String getRegionIsoSelected() {
		return NFDApp.prefsSettings.getString(REGION_ISO_SELECTED_PREF, "");
	}
	
	public static boolean isRussianPlayer() {
		// Case-insensitive, though setIdLocalizationSelected already stores the language in lower
		// case.
		return getLanguageIsoSelected().equalsIgnoreCase("ru");
	}
	
	/**
	 * Reads the whole asset and returns the value stored under the selected id as a string. For id
	 * 12 it looks up key "12". It returns "" when the key is absent or when reading or parsing
	 * fails.
	 */
	public static String getReferenceIdLeaderboard() {
	    String tContents = "";
		String result = "";
	    InputStream stream = null;
	    try {
		    stream = NFDApp.getInstance().getAssets().open("data/leaderboards.json");
		    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		    StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }
            result = out.toString();		    
		    JSONObject rootJSONObject = new JSONObject(result);
		    if (rootJSONObject.has(String.valueOf(getIdLocalizationSelected()))) {
			    tContents = rootJSONObject.getString(String.valueOf(getIdLocalizationSelected()));
		    }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on either exception, so the asset stream is closed even when
			// parsing fails.
			Utils.closeQuietly(stream);
		}
		return tContents;
	}
	
	public static boolean getMusicState() {
		return NFDApp.prefsSettings.getBoolean(MUSIC_STATE_PREF, DEFAULT_MUSIC_STATE);
	}
	
	/**
	 * Toggles by reading the current value, so the first call uses the default. Music and effects
	 * start true and become false. Notifications start false and become true.
	 */
	public static void changeMusicState() {
		NFDApp.editorSettings.putBoolean(MUSIC_STATE_PREF, !getMusicState()).commit();
	}
	
	public static boolean getEffectState() {
		return NFDApp.prefsSettings.getBoolean(EFFECT_STATE_PREF, DEFAULT_EFFECT_STATE);
	}
	
	public static void changeEffectState() {
		NFDApp.editorSettings.putBoolean(EFFECT_STATE_PREF, !getEffectState()).commit();
	}
	
	public static boolean getNotifState() {
		return NFDApp.prefsSettings.getBoolean(NOTIF_STATE_PREF, DEFAULT_NOTIF_STATE);
	}
	
	public static void changeNotifState() {
		NFDApp.editorSettings.putBoolean(NOTIF_STATE_PREF, !getNotifState()).commit();
	}
	
	public static int getDiviseurSegment() {
		// Returns 100 while the key is unset. Nothing here writes it; the key is public.
		return NFDApp.prefsSettings.getInt(DIVISEUR_SEGMENT, 100);
	}
	
	/**
	 * For each setting, the first of the three objects (selected, parent, root) that has the key
	 * wins. If selected id 5 lacks "p" but parent 2 has "p": 3, pins default to 3. Missing pin
	 * keys leave PinsManager untouched, while "l", "s" and inapp entries fall back to 100, true
	 * and paid. A JSONException, for example when a localization key holds a non-object, stops
	 * every later step.
	 */
	public static void parseSettingsFile(String jsonStr) {
		try {
			JSONObject jsonObjectRoot = new JSONObject(jsonStr);
			JSONObject jsonObjectIdLocalizationSelected = null;
			JSONObject jsonObjectParentIdLocalizationSelected = null;
			
			// An id with no object at the root leaves its object null, and the chains below skip
			// it.
			if (jsonObjectRoot.has(String.valueOf(getIdLocalizationSelected()))) {
				jsonObjectIdLocalizationSelected = jsonObjectRoot.getJSONObject(String.valueOf(getIdLocalizationSelected()));
			}
			if (jsonObjectRoot.has(String.valueOf(getParentIdLocalizationSelected()))) {
				jsonObjectParentIdLocalizationSelected = jsonObjectRoot.getJSONObject(String.valueOf(getParentIdLocalizationSelected()));
			}
			
			//Pins
			if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has("p")) {
				PinsManager.setDefaultPins(jsonObjectIdLocalizationSelected.getInt("p"));
			} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has("p")) {
				PinsManager.setDefaultPins(jsonObjectParentIdLocalizationSelected.getInt("p"));
			} else if (jsonObjectRoot.has("p")) {
				PinsManager.setDefaultPins(jsonObjectRoot.getInt("p"));
			}
			if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has("ipi")) {
				PinsManager.setDefaultPinsPackInapp(jsonObjectIdLocalizationSelected.getInt("ipi"));
			} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has("ipi")) {
				PinsManager.setDefaultPinsPackInapp(jsonObjectParentIdLocalizationSelected.getInt("ipi"));
			} else if (jsonObjectRoot.has("ipi")) {
				PinsManager.setDefaultPinsPackInapp(jsonObjectRoot.getInt("ipi"));
			}
			if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has("ipr")) {
				PinsManager.setDefaultPinsPackPremium(jsonObjectIdLocalizationSelected.getInt("ipr"));
			} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has("ipr")) {
				PinsManager.setDefaultPinsPackPremium(jsonObjectParentIdLocalizationSelected.getInt("ipr"));
			} else if (jsonObjectRoot.has("ipr")) {
				PinsManager.setDefaultPinsPackPremium(jsonObjectRoot.getInt("ipr"));
			}
			if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has("t")) {
				PinsManager.setDefaultTimeRestoreAllPins(jsonObjectIdLocalizationSelected.getInt("t"));
			} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has("t")) {
				PinsManager.setDefaultTimeRestoreAllPins(jsonObjectParentIdLocalizationSelected.getInt("t"));
			} else if (jsonObjectRoot.has("t")) {
				PinsManager.setDefaultTimeRestoreAllPins(jsonObjectRoot.getInt("t"));
			}
			
			//Current Log
			if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has("l")) {
				LogManager.savePercentageLogGame(jsonObjectIdLocalizationSelected.getInt("l"));
			} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has("l")) {
				LogManager.savePercentageLogGame(jsonObjectParentIdLocalizationSelected.getInt("l"));
			} else if (jsonObjectRoot.has("l")) {
				LogManager.savePercentageLogGame(jsonObjectRoot.getInt("l"));
			} else {
				LogManager.savePercentageLogGame(100);
			}
			
			//Server Status 
			if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has("s")) {
				NFDApp.editorSettings.putBoolean(SERVER_STATUS, jsonObjectIdLocalizationSelected.getBoolean("s")).commit();
			} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has("s")) {
				NFDApp.editorSettings.putBoolean(SERVER_STATUS, jsonObjectParentIdLocalizationSelected.getBoolean("s")).commit();
			} else if (jsonObjectRoot.has("s")) {
				NFDApp.editorSettings.putBoolean(SERVER_STATUS, jsonObjectRoot.getBoolean("s")).commit();
			} else {
				NFDApp.editorSettings.putBoolean(SERVER_STATUS, true).commit();
			}
			//Inapp Status
			for (String inappId : InappManager.getInappIds()) {
				if (jsonObjectIdLocalizationSelected!=null && jsonObjectIdLocalizationSelected.has(inappId) && jsonObjectIdLocalizationSelected.getJSONObject(inappId).
						has("op")) {
					InappItem inappItem = InappManager.getInappItem(inappId);
					inappItem.setFree(jsonObjectIdLocalizationSelected.getJSONObject(inappId).getString("op"));
				} else if (jsonObjectParentIdLocalizationSelected!=null && jsonObjectParentIdLocalizationSelected.has(inappId) && jsonObjectParentIdLocalizationSelected.getJSONObject(inappId).
						has("op")) {
					InappItem inappItem = InappManager.getInappItem(inappId);
					inappItem.setFree(jsonObjectParentIdLocalizationSelected.getJSONObject(inappId).getString("op"));
				} else  if (jsonObjectRoot.has(inappId) && jsonObjectRoot.getJSONObject(inappId).
						has("op")) {
					InappItem inappItem = InappManager.getInappItem(inappId);
					inappItem.setFree(jsonObjectRoot.getJSONObject(inappId).getString("op"));
				} else {
					// An id without "op" at any level is set back to paid, so a free flag from an
					// earlier parse does not persist.
					InappItem inappItem = InappManager.getInappItem(inappId);
					inappItem.setPaid();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logged after the try block, so it also shows the stored percentage when parsing stopped
		// early.
		MyLog.d("[SETTINGS]", "log :"+LogManager.getPercentageLogGame());
	}
	
	/**
	 * MODE_PRIVATE replaces any existing file. The content is encoded with the platform default
	 * charset, and every exception is caught and printed, so the caller gets no sign of failure.
	 */
	public static void writeFileInternalStorage(String fileName, String content) {
		FileOutputStream outputStream = null;
		try {
			outputStream = NFDApp.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStream.write(content.getBytes());
			// Explicit close so write errors surface inside the try; the finally call covers paths
			// where an exception came first.
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(outputStream);
		}
	}
	
	/**
	 * readLine drops line terminators and the lines are joined with no separator, so a file
	 * holding "a\nb" reads back as "ab". A missing file raises FileNotFoundException, an
	 * IOException, so the result is "".
	 */
	public static String readFileInternalStorage(String fileName) {
		StringBuilder sb = new StringBuilder();
		FileInputStream inputStream = null;
		try {
			inputStream = NFDApp.getInstance().openFileInput(fileName);
			// Decodes with the platform default charset, matching the plain getBytes() used when
			// writing.
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			while ((receiveString = bufferedReader.readLine()) != null) {
				sb.append(receiveString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(inputStream);
		}
		return sb.toString();
	}
}
