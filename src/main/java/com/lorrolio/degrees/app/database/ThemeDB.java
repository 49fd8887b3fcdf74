/*
 * Defines the theme table and writes themes together with their localization links in two ways.
 * insertThemeList sends the theme rows in one bulkInsert, then hands the collected
 * LocalizationTheme links to LocalizationThemeDB. getInsertOperationsTheme only builds an ordered
 * list of ContentProviderOperation inserts and returns it without running them. checkColumns
 * limits query projections to the three theme columns.
 */
package com.lorrolio.degrees.app.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lorrolio.degrees.app.database.provider.GameProvider;
import com.lorrolio.degrees.app.model.game.Localization;
import com.lorrolio.degrees.app.model.game.Theme;
import com.lorrolio.degrees.app.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ThemeDB
{
	public static final String TAG = "ThemeDB";
	public static final String THEME_TABLE_NAME = "themeTable";
	public static final String ID_COLUMN = BaseColumns._ID;
	public static final String TITLE_COLUMN = "title";
	public static final String IS_FREE_COLUMN = "is_free";
	

	/**
	 * Unlike the other tables in this package, this statement has no IF NOT EXISTS, so SQLite
	 * reports an error if it runs when themeTable already exists.
	 */
	public static final String THEME_TABLE_CREATE = "CREATE TABLE " + THEME_TABLE_NAME + " ("
													+ ID_COLUMN + " INTEGER PRIMARY KEY, " 
													+ TITLE_COLUMN + " TEXT, "
													+ IS_FREE_COLUMN + " INTEGER);";





	/**
	 * Each theme adds one row plus one LocalizationTheme per entry in its localization list, so a
	 * theme with three localizations yields three links. All theme rows are sent first, then all
	 * links, so links follow the themes they name.
	 */
	public static void insertThemeList(Context context, List<Theme> listThemes)
	{
		ContentValues[] arrayContentValues = new ContentValues[listThemes.size()];
		int indexContentValues = 0;

		ArrayList<LocalizationTheme> listLT = new ArrayList<LocalizationTheme>();
		
		for (Theme t : listThemes) {
			int id = t.getId();
			String title = t.getTitle();
			boolean isPremium = t.isPremium();
			List<Localization> listL = t.getLocalizations();
			
			int isFree;
			ContentValues values = new ContentValues(3);
			values.put(ID_COLUMN, id);
			values.put(TITLE_COLUMN, title);
			isFree = (isPremium ? 1 : 0);
			values.put(IS_FREE_COLUMN, isFree);
			arrayContentValues[indexContentValues++] = values;
			
			for (Localization l : listL)
			{
				LocalizationTheme lt = new LocalizationTheme(l.getId(), id);
				listLT.add(lt);
			}
		}

		context.getContentResolver().bulkInsert(Uri.parse(GameProvider.CONTENT_URI + "/themeInsert"), arrayContentValues);
		LocalizationThemeDB.insertLocalizationThemeList(context, listLT);
	}
	
	
	/**
	 * Builds one insert per theme, each followed at once by one insert per localization of that
	 * theme. Themes with 2 and 1 localizations therefore give 2+1+1+1 = 5 operations, in that
	 * interleaved order.
	 */
	public static ArrayList<ContentProviderOperation> getInsertOperationsTheme(Context context, List<Theme> listThemes)
	{
		ArrayList<ContentProviderOperation> arrayOperations = new ArrayList<ContentProviderOperation>();
		
		for (Theme t : listThemes) {
			int id = t.getId();
			String title = t.getTitle();
			boolean isPremium = t.isPremium();
			List<Localization> listL = t.getLocalizations();
						
			MyLog.d(TAG, id + " - " + title + " - " + isPremium);
			
			int isFree = (isPremium ? 1 : 0);
			arrayOperations.add(ContentProviderOperation.newInsert(Uri.parse(GameProvider.CONTENT_URI + "/themeInsert"))
					.withValue(ID_COLUMN, id)
					.withValue(TITLE_COLUMN, title)
					.withValue(IS_FREE_COLUMN, isFree)
					.build());
			
			for (Localization l : listL)
			{
				MyLog.d(TAG, " --> localization : " + l.getId());
				
				// The link columns are given here as the literal names idLocalization and idTheme,
				// not as constants.
				arrayOperations.add(ContentProviderOperation.newInsert(Uri.parse(GameProvider.CONTENT_URI + "/localizationThemeInsert"))
						.withValue("idLocalization", l.getId())
						.withValue("idTheme", id)
						.build());
			}
		}

		return arrayOperations;
	}
	

	
	/**
	 * A null projection passes. {"title","is_free"} passes, while any name outside _id, title and
	 * is_free throws IllegalArgumentException.
	 */
	public static void checkColumns(String[] projection) {
		String[] available = { ID_COLUMN, TITLE_COLUMN, IS_FREE_COLUMN };
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}
	
}
