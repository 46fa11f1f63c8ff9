/*
 * Describes a content Uri without document support. It reads the name and size from ContentQueries
 * columns and the type from the ContentResolver, afresh on each call.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class LegacyContentDocumentFile extends DocumentFileCompat {

    private Context context;
    private Uri uri;

    LegacyContentDocumentFile(final DocumentFileCompat parent, final Context context, final Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String getName() {
        return ContentQueries.getDisplayName(context, uri);
    }

    @Override
    public String getType() {
        return ContentQueries.getMimeType(context, uri);
    }

    @Override
    public long getLength() {
        // Gives 0 when the provider reports no size.
        return ContentQueries.getSize(context, uri);
    }

    @Override
    public boolean canRead() {
        // Readability is tested by opening and at once closing a stream; only IOException, which
        // includes FileNotFoundException, yields false.
        try {
            final InputStream is = openInputStream();
            is.close();
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        return context.getContentResolver().openInputStream(getUri());
    }

    @Override
    public String getExtension() {
        final String type = getType();
        // The extension is derived from the MIME type, not from the display name.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
