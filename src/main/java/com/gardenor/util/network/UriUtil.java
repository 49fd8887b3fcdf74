package com.gardenor.util.network;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public final class UriUtil {

    private static final String TAG = "UriUtil";

    private UriUtil() {}

    /**
     * The file path behind uri: the path of a file URI, or the data column a content provider
     * gives for it.
     *
     * @return null when uri names no file
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Unable to query the file path of " + uri, e);
            }
        }
        return null;
    }
}
