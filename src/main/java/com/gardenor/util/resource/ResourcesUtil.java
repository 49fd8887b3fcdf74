/*
 * Looks up resource values by name: framework dimensions through Resources.getIdentifier, app
 * resource ids by reading a static int field of an R-style class through reflection, and entry
 * names from ids.
 */
package com.gardenor.util.resource;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.gardenor.util.primitives.ReflectionUtil;

import java.lang.reflect.Field;

public class ResourcesUtil
{
	private static final String TAG = "ResourcesUtil";

	/**
	 * Can get the dimension used in Android Framework.<p/>
	 *
	 * <p>For example :</p>
	 *
	 * <pre>{@code android:dimen/status_bar_height}</pre>
	 */
	public static int getAndroidViewDimen(Context context, String identifier)
	{
		if(context == null)
			return -1;

		Resources resources = context.getResources();
		int id = resources.getIdentifier(identifier, "dimen", "android");
		// getIdentifier returns 0 when no such dimen exists, so 0 means not found, while -1 above
		// means there was no context.
		if (id > 0)
			return resources.getDimensionPixelSize(id);
		return 0;
	}

	public static int getResourceId(Class<?> rClass, String entryName)
	{
		Field field = ReflectionUtil.getField(rClass, entryName);
		if(field != null)
		{
			try
			{
				// Passing null reads a static field; a missing or inaccessible field falls through
				// to return 0.
				return field.getInt(null);
			}
			catch (IllegalAccessException e)
			{
				Log.w(TAG, "Unable to find resource with name " + entryName, e);
			}
		}
		return 0;
	}

	public static String getResourceNameFromId(Context context, int id)
	{
		if(context == null)
			return null;
		return context.getResources().getResourceEntryName(id);
	}
}
