/*
 * Looks up the file-system path behind a content URI by reading the "_data" column of the first
 * matching row. It returns null when the query gives no cursor or no rows. The cursor is closed on
 * every path, and any exception is rethrown after closing.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class MediaPaths {
    public static String getPathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[] { "_data" };
        String path;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no "_data" column; the catch
                // below closes the cursor and rethrows.
                path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                cursor.close();
            }
            else {
                if (cursor != null) {
                    cursor.close();
                }
                path = null;
            }
            return path;
        }
        catch(Throwable e) {
            if(cursor != null) {
                cursor.close();
            }
    
            throw e;
        }
    }
}
