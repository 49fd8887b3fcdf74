/*
 * Static helpers: version and installed-package lookups through the package manager of the NFDApp
 * singleton, saving and loading bitmaps in an external cache folder, in a private internal
 * directory or from assets, deleting cached images by name, an approximate text length count, and
 * date, text and network helpers. The saving and asset helpers catch I/O errors and signal failure
 * by a null return or not at all, rather than by throwing. Helpers that read NFDApp.getInstance
 * need that instance to exist when called.
 */
package com.lorrolio.degrees.app.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lorrolio.degrees.app.NFDApp;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Relative to the external storage root; saveBitmap, saveBitmapToJpeg, getFilePath and the
     * delete helpers all build the same folder from it, so a saved name can later be found and
     * removed.
     */
    private static final String PATH_IMG = "Android/data/com.lorrolio.degrees.app/cache";

    public static final String FILENAME_RECOMMENDATION_IMG = "recommendation.png";
    /**
     * These are String.format patterns whose leading parts, "game_win_", "game_help_" and
     * "challenge_solo_<id>_", are what the delete helpers match, so renaming them changes what
     * gets cleaned up.
     */
    public static final String FILENAME_GAME_WIN_IMG = "game_win_%d.png";
    public static final String FILENAME_GAME_HELP_IMG = "game_help_%d.png";
    public static final String FILENAME_CHALLENGE_SOLO_IMG = "challenge_solo_%d_%d.png";

    public static String getVersionNameApp() {
        String versionNameApp = "";
        try {
            // On lookup failure the empty string set above is returned.
            PackageInfo pInfo = NFDApp.getInstance().getPackageManager().getPackageInfo(NFDApp.getInstance().getPackageName(), 0);
            versionNameApp = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNameApp;
    }

    public static int getVersionCodeApp() {
        int versionCode = 0;
        try {
            PackageInfo pInfo = NFDApp.getInstance().getPackageManager().getPackageInfo(NFDApp.getInstance().getPackageName(), 0);
            // On lookup failure 0 is returned.
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = NFDApp.getInstance().getPackageManager();
        boolean installed = false;
        try {
            // Only whether this throws matters; the returned info is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean userHaveInstagram() {
        return isAppInstalled("com.instagram.android");
    }

    /**
     * Save bitmap to storage as PNG
     * @param filename Name of the file
     * @param bitmap Bitmap to save
     */
    public static void saveBitmap(String filename, Bitmap bitmap) {
        FileOutputStream outStream = null;
        try {
            // If the folder cannot be made, opening the stream throws FileNotFoundException, which
            // is printed, and no file is written.
            File mFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + PATH_IMG);
            if(!mFolder.exists()) {
                mFolder.mkdirs();
            }
            File f = new File(mFolder.getAbsolutePath() + File.separator + filename);
            // createNewFile does nothing for an existing file, and FileOutputStream then truncates
            // it, so an image of the same name is replaced.
            f.createNewFile();
            outStream = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the error paths, where the stream was opened but not yet closed.
            closeQuietly(outStream);
        }
    }

    /**
     * Save bitmap to storage as JPEG
     * @param filename Name of the file
     * @param bitmap Bitmap to save
     */
    public static void saveBitmapToJpeg(String filename, Bitmap bitmap) {
        FileOutputStream outStream = null;
        try {
            File mFolder = new File(Environment.getExternalStorageDirectory() + File.separator + PATH_IMG);
            if(!mFolder.exists()) {
                mFolder.mkdirs();
            }
            File f = new File(mFolder.getAbsolutePath() + File.separator + filename);
            f.createNewFile();
            outStream = new FileOutputStream(f);
            // JPEG at quality 80 is lossy, giving smaller files than the PNG saver.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outStream);
        }
    }

    /**
     * Save bitmap to internal storage
     * @param filename Name of the file
     * @param bitmap Bitmap to save
     * @return Path of the directory holding the file, or null when the save fails
     */
    public static String saveToInternalStorage(String filename, Bitmap bitmap){

        ContextWrapper cw = new ContextWrapper(NFDApp.getInstance());
        // getDir creates the private directory if needed; getInternalFilePath resolves the same
        // directory, so a file saved here can be found again by name.
        File directory = cw.getDir("imgSoloChallenge", Context.MODE_PRIVATE);
        File path = new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(fos);
        }
        // Returns the directory, not the file path, so callers must append the filename themselves
        // or use getInternalFilePath.
        return directory.getAbsolutePath();
    }

    /**
     * Get the bitmap stored at the given path
     *
     * @return Bitmap
     */
    public static Bitmap getBitmap(String path){
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Full path of a file in the external storage.
     *
     * @param filename Name of the file
     * @return Path of the file
     */
    public static String getFilePath(String filename) {
        // Only builds the path string, the same location saveBitmap writes to; existence is not
        // checked.
        return Environment.getExternalStorageDirectory() + File.separator + PATH_IMG + File.separator + filename;
    }

    /**
     * Full path of a file in the internal storage.
     *
     * @param filename Name of the file
     * @return Path of the file
     */
    public static String getInternalFilePath(String filename) {
        ContextWrapper cw = new ContextWrapper(NFDApp.getInstance());
        File directory = cw.getDir("imgSoloChallenge", Context.MODE_PRIVATE);
        File path = new File(directory, filename);
        return path.toString();
    }

    public static Bitmap getBitmapFromAsset(String strName) {
        AssetManager assets = NFDApp.getInstance().getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            istr = assets.open(strName);
            // The result stays null when the asset cannot be opened, since that IOException is
            // ignored, or when decodeStream cannot decode it.
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
        } finally {
            closeQuietly(istr);
        }
        return bitmap;
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Close errors are printed instead of thrown, so this can be called from finally
                // blocks; null is accepted and ignored.
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void deleteImg(String prefix) {
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + PATH_IMG);
        File[] files = root.listFiles();
        if(files != null) {
            for (int j = 0; j < files.length; j++) {
                // Uses contains, not startsWith, so the prefix may appear anywhere in the name;
                // delete results are ignored, and a missing folder makes listFiles return null, so
                // nothing happens.
                if (files[j].getName().contains(prefix)) {
                    files[j].delete();
                }
            }
        }
    }

    public static void deleteOldGameHelpImg() {
        deleteImg("game_help_");
    }

    public static void deleteOldGameWinImg() {
        deleteImg("game_win_");
    }

    /**
     * Delete every cached image that does not belong to the current Solo Challenge
     */
    public static void deleteOldSoloChallengeImg(int currentIdChallengeSolo) {
        File root = new File(Environment.getExternalStorageDirectory() + File.separator + PATH_IMG);
        File[] files = root.listFiles();
        if(files != null) {
            for (int j = 0; j < files.length; j++) {
                // Any file lacking the marker is deleted, including win, help and recommendation
                // images. Example with id 7: "challenge_solo_7_2.png" is kept, while
                // "challenge_solo_17_2.png" is deleted because "solo_17_" does not contain
                // "solo_7_".
                if (!files[j].getName().contains(String.format("challenge_solo_%d_", currentIdChallengeSolo))) {
                    files[j].delete();
                }
            }
        }
    }

    /**
     * Approximately count of character for the case of Twitter
     * @param text text
     * @return Count of character
     */
    public static int countCharacterForTwitter(String text) {
        int count = 0;
        final String URL_REGEX = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
        // Splitting on single whitespace characters means each run of n spaces yields n-1 empty
        // parts, which add no letters but one separator each.
        String[] parts = text.split("\\s");
        final Pattern pattern = Pattern.compile(URL_REGEX, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        for(String item : parts) {
            Matcher myMatcher = pattern.matcher(item);
            // A part containing a URL counts 23 (22 plus 1) whatever its own length.
            if (myMatcher.find()) {
                count += 22;
                MyLog.d("MainActivity", "url : " + item + " (+22)");
                if(item.startsWith("https")) {
                }
                count++;
            }
            else {
                count += item.length();
                MyLog.d("MainActivity", "word : " + item + " (+" + item.length() + ")");
            }
        }
        // count space
        count += parts.length-1;
        MyLog.d("MainActivity", "space : +" + (parts.length-1) + ")");

        return count;
    }

    public static long getUnixTimestampMillis() {
        return System.currentTimeMillis();
    }

    public static String dateToString(Date date) {
        String s = null;
        if (date != null) {
            // Uses the default locale and time zone; a new formatter per call means no
            // SimpleDateFormat is shared between threads.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            s = df.format(date);
        }
        return s;
    }

    /**
     * Method used to put 1st capitalize letter to specified string.
     * @param text Text to capitalize
     * @return The text with first letter capitalized
     */
    public static String capitalizeStr(String text) {
        if (text != null && text.length() > 0) {
            // The rest of the string is lowercased, so "hELLO" becomes "Hello"; null and empty
            // strings come back unchanged.
            text = text.toLowerCase();
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
        }
        return text;
    }

    /**
     * Check network
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) NFDApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which yields false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
