/*
 * Reads single values for a Uri from the ContentResolver and falls back to a default whenever the
 * query fails or yields nothing.
 */
package documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract.Document;
import android.util.Log;

/** Helpers for single-column ContentResolver queries on a Uri.
 * */
abstract class ContentQueries {

    public static String getDisplayName(final Context c, final Uri uri) {
        // Returns null when the display name cannot be read.
        return queryString(c, uri, Document.COLUMN_DISPLAY_NAME, null);
    }

    public static String getMimeType(final Context c, final Uri uri) {
        // Asks the resolver for the type directly instead of querying a column, so no default
        // applies.
        return c.getContentResolver().getType(uri);
    }

    public static long getSize(final Context c, final Uri uri) {
        // Returns 0 when the size is missing, null or unreadable, so 0 also stands for unknown.
        return queryLong(c, uri, Document.COLUMN_SIZE, 0);
    }

    // Convenience methods

    private static String queryString(final Context c, final Uri uri, final String colname, final String defaultValue) {
        // Declared outside the try so the finally block can close the cursor, even after an early
        // return.
        Cursor cur = null;
        try {
            final ContentResolver resolver = c.getContentResolver();
            cur = resolver.query(uri, new String[]{colname}, null, null, null);
            // An empty cursor fails moveToFirst and a null cell fails isNull, so both fall through
            // to the default; a null cursor makes moveToFirst throw, which the catch also turns
            // into the default.
            if (cur.moveToFirst() && !cur.isNull(0)) {
                return cur.getString(0);
            }
        } catch (final Exception e) {
            // Logged under DocumentFileCompat's name and then swallowed.
            Log.w(DocumentFileCompat.class.getSimpleName(), "Failed query: " + e);
        } finally {
            if (cur != null) cur.close();
        }
        return defaultValue;
    }

    private static long queryLong(final Context c, final Uri uri, final String colname, final long defaultValue) {
        Cursor cur = null;
        try {
            final ContentResolver resolver = c.getContentResolver();
            cur = resolver.query(uri, new String[]{colname}, null, null, null);
            if (cur.moveToFirst() && !cur.isNull(0)) {
                return cur.getLong(0);
            }
        } catch (final Exception e) {
            Log.w(DocumentFileCompat.class.getSimpleName(), "Failed query: " + e);
        } finally {
            if (cur != null) cur.close();
        }
        return defaultValue;
    }
}
