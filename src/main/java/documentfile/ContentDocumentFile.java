/*
 * Describes a document-provider Uri and answers each query through DocumentsContractQueries, using
 * the stored Context and Uri on every call with nothing cached.
 */
package documentfile;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Requires API 19; DocumentFileCompat.fromUri creates it only at that level and only when
 * isDocumentUri accepts the Uri.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class ContentDocumentFile extends DocumentFileCompat {

    private Context context;
    private Uri uri;

    ContentDocumentFile(final DocumentFileCompat parent, final Context context, final Uri uri) {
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
        return DocumentsContractQueries.getName(context, uri);
    }

    @Override
    public String getType() {
        return DocumentsContractQueries.getType(context, uri);
    }

    @Override
    public long getLength() {
        return DocumentsContractQueries.getLength(context, uri);
    }

    @Override
    public boolean canRead() {
        return DocumentsContractQueries.canRead(context, uri);
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        // Opened through the ContentResolver; the caller owns the stream and must close it.
        return context.getContentResolver().openInputStream(getUri());
    }

    @Override
    public String getExtension() {
        // The extension is derived from the MIME type rather than from the name, so it depends on
        // MimeTypeMap knowing an extension for that type.
        final String type = getType();
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
