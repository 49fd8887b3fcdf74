/*
 * Runs the app's data setup on a worker thread while a waiting dialog is shown. onPreExecute
 * starts a timer and shows the dialog; doInBackground loads static data into the database, records
 * the data version, copies bundled settings and picks a localization; onPostExecute refreshes the
 * menu, starts the level query, hides the dialog and logs the elapsed time. The activity is held
 * only through a WeakReference set by link and cleared by detach, so each step re-reads it and
 * skips UI work once it is gone.
 */
package com.lorrolio.degrees.app.task;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorrolio.degrees.app.MainActivity;
import com.lorrolio.degrees.app.database.DBHelper;
import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.DataParserManager;
import com.lorrolio.degrees.app.model.SettingsManager;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.utils.Chrono;
import com.lorrolio.degrees.app.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;

public class InitGameDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * Starts as null, so link must be called before execute or onPreExecute and detach fail on it.
     */
    private WeakReference<MainActivity> mActivity =  null;
    /**
     * Created in onPreExecute and read in onPostExecute, which brackets the whole background run.
     */
    private Chrono chrono;

    @Override
    protected void onPreExecute() {
        chrono = new Chrono();
        chrono.start();
        MainActivity activity = mActivity.get();
        if(activity != null) {
            activity.showWaitingDialog();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If the activity has already gone, all setup is skipped; onPostExecute still runs and
        // logs the time.
        MainActivity activity = mActivity.get();
        if(activity != null) {
            try {
                /** Init static configuration in DB */
                DataParserManager.initDataParser(activity);

                /** Update version of the data text */
                SettingsManager.updateVersionDataInDB();

                /** The settings come with the app until a newer file replaces them */
                if(!activity.getFileStreamPath(SettingsManager.SETTINGS_FILENAME).exists()) {
                    // The copy runs only while no internal settings file exists, so a file written
                    // later is never overwritten here.
                    InputStream settings = activity.getAssets().open("data/settings.json");
                    // The "\\A" delimiter makes next() return the whole stream as one token;
                    // closing the Scanner also closes the asset stream.
                    Scanner scanner = new Scanner(settings, "UTF-8").useDelimiter("\\A");
                    try {
                        SettingsManager.writeFileInternalStorage(SettingsManager.SETTINGS_FILENAME, scanner.next());
                    } finally {
                        scanner.close();
                    }
                }

                // Not selection of localization yet
                if(!SettingsManager.localizationIsSelected()) {
                    // When the query returns a null cursor, no localization is chosen in this run.
                    Cursor cursor = activity.getContentResolver().query(
                            Uri.parse(GameProvider.CONTENT_URI + "/localizationGet"),
                            null, null, null, null);
                    if (cursor != null) {

                        ArrayList<Localization> localizations = new ArrayList<>(cursor.getCount());
                        try {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
                            String region = cursor.getString(cursor.getColumnIndexOrThrow("region"));
                            String iso = cursor.getString(cursor.getColumnIndexOrThrow("iso"));
                            int order = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
                            int idParentBase = cursor.getInt(cursor.getColumnIndexOrThrow("parent_base"));

                            Localization localization = new Localization(id, language, region, iso);
                            localization.setOrder(order);
                            localization.setIdParentBase(idParentBase);

                            localizations.add(localization);
                        }
                        } finally {
                            cursor.close();
                        }

                        String localLanguage = Locale.getDefault().getLanguage();
                        String localRegion = Locale.getDefault().getCountry();
                        String defaultLanguage = "en";

                        // Zero means "not found" for the ids, so a row whose _id is 0 could never
                        // be chosen.
                        int baseLocId = 0;
                        int locId = 0;
                        int defaultLocId = 0;
                        String baseIso = "";
                        String bestIso = "";
                        String defaultIso = "";

                        // Find if the localization exists by searching in the other.
                        for (Localization l : localizations) {
                            // An iso of "fr" splits into one part, a base language; "fr_CA" splits
                            // into two, language plus region. Branches are tried in order, so when
                            // the device language is itself "en" the plain "en" row becomes the
                            // base, not the default; with duplicate rows the last one read wins.
                            String[] isoArray = l.getIso().split("_");
                            if(isoArray.length == 1 && isoArray[0].equalsIgnoreCase(localLanguage)) {
                                baseLocId = l.getId();
                                baseIso = l.getIso();
                            }
                            else if(isoArray.length == 1 && isoArray[0].equalsIgnoreCase(defaultLanguage)) {
                                defaultLocId = l.getId();
                                defaultIso = l.getIso();
                            }
                            // Detection of language and region exactly the same as the location of the smartphone
                            else if(isoArray.length == 2 && isoArray[0].equalsIgnoreCase(localLanguage)
                                    && isoArray[1].equalsIgnoreCase(localRegion)) {
                                locId = l.getId();
                                bestIso = l.getIso();
                            }
                        }

                        // Priority is exact language and region, then base language, then "en"; if
                        // none matches, nothing is set. Example with rows en=1, fr=2, fr_CA=3: a
                        // fr_CA device stores (3, 2, "fr_CA"), and a de_DE device stores (1, 1,
                        // "en"). With an exact match but no base row, 0 is passed as the base id.
                        if(locId != 0) {
                            SettingsManager.setIdLocalizationSelected(locId, baseLocId, bestIso);
                        }
                        else {
                            if(baseLocId != 0) {
                                SettingsManager.setIdLocalizationSelected(baseLocId, baseLocId, baseIso);
                            }
                            else if(defaultLocId != 0) {
                                SettingsManager.setIdLocalizationSelected(defaultLocId, defaultLocId, defaultIso);
                            }
                        }
                    }
                }

            } catch (IOException e) {
                // I/O and JSON errors are only printed; onPostExecute then runs as after a normal
                // finish.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                // Drops and recreates every data table, so the next launch rebuilds the data from
                // scratch.
                DBHelper oh = new DBHelper(activity);
                SQLiteDatabase db = oh.getWritableDatabase();
                oh.removeAllDataTable(db);
                oh.initDatabaseTable(db);
                db.close();
                oh.close();
                // The toast is posted with runOnUiThread because this code runs on the worker
                // thread.
                activity.finish();
                activity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        "Sorry. An error occurred. Please try again.",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
            } catch (SQLiteException e) {
                // Any other SQLite failure gets the same reset; this catch must follow the
                // constraint one because SQLiteConstraintException extends SQLiteException.
                e.printStackTrace();
                DBHelper oh = new DBHelper(activity);
                SQLiteDatabase db = oh.getWritableDatabase();
                oh.removeAllDataTable(db);
                oh.initDatabaseTable(db);
                db.close();
                oh.close();
                activity.finish();
                activity.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        "Sorry. An error occurred. Please try again.",
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread; the menu is refreshed before the level query starts, and the
        // dialog is dismissed last.
        MainActivity activity = mActivity.get();
        if(activity != null) {
            activity.refreshListSlidingMenu();

            activity.startLevelQuery();

            activity.dismissWaitingDialog();
        }
        // The timer is stopped and logged whether or not the activity still exists.
        chrono.stop();
        MyLog.d("TASK_LOADING", chrono.printMilliSec());
    }

    public void link(MainActivity pActivity) {
        // Replaces any earlier reference, so calling it again points the remaining steps at a new
        // activity.
        mActivity = new WeakReference<>(pActivity);
    }

    public void detach() {
        // After this, get() returns null and the remaining steps skip their UI work; link must
        // have been called first.
        mActivity.clear();
    }
}
