/*
 * Static helpers for a document Uri. Name, type and length are forwarded unchanged to
 * ContentQueries, and canRead combines a permission check with the type query. The private
 * constructor means the class is never instantiated.
 */
package documentfile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

/**
 * Metadata of a document Uri (API 19+): the same single-column queries as ContentQueries, plus
 * the read grant the caller holds on it.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
final class DocumentsContractQueries {

    private DocumentsContractQueries() {
    }

    static boolean isDocumentUri(final Context c, final Uri uri) {
        return DocumentsContract.isDocumentUri(c, uri);
    }

    static String getName(final Context c, final Uri uri) {
        return ContentQueries.getDisplayName(c, uri);
    }

    static String getType(final Context c, final Uri uri) {
        return ContentQueries.getMimeType(c, uri);
    }

    static long getLength(final Context c, final Uri uri) {
        return ContentQueries.getSize(c, uri);
    }

    /**
     * Readable when this app holds a read grant and the provider knows the document's type.
     */
    static boolean canRead(final Context c, final Uri uri) {
        // Checks the calling process, or this app when no IPC call is in progress, for a read
        // grant on the Uri. Without a grant, nothing is queried.
        if (c.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // A grant alone isn't enough: a null or empty type from the query counts as unreadable.
        return !TextUtils.isEmpty(getType(c, uri));
    }
}
