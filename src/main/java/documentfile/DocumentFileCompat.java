/*
 * Gives one read-only view over either a file or a content Uri. fromUri picks the implementation
 * by scheme and platform level, and fromFile wraps a File directly. The subclasses supply the
 * name, type, length, readability, extension and an input stream. The copyTo methods build on
 * openInputStream, streaming the bytes out and closing both streams.
 */
package documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DocumentFileCompat {

    private final DocumentFileCompat parent;

    protected DocumentFileCompat(final DocumentFileCompat parent) {
        this.parent = parent;
    }

    public static DocumentFileCompat fromFile(final File file) {
        // Performs no directory check, unlike the file-scheme branch of fromUri.
        return new RawDocumentFile(null, file);
    }

    public static DocumentFileCompat fromUri(final Context context, final Uri uri) {
        final String scheme = uri.getScheme();
        final int version = Build.VERSION.SDK_INT;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // A content Uri is handled as a document only on API 19 or later and only when
            // isDocumentUri accepts it; any other content Uri gets the legacy variant.
            if (version >= Build.VERSION_CODES.KITKAT && isDocumentUri(context, uri)) {
                return new ContentDocumentFile(null, context, uri);
            } else {
                return new LegacyContentDocumentFile(null, context, uri);
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            final File file = new File(uri.getPath());
            // A path that does not exist passes this check and still yields a RawDocumentFile.
            if (file.exists() && file.isDirectory()) {
                throw new IllegalArgumentException("Cannot create a DocumentFileCompat for a directory");
            } else {
                return new RawDocumentFile(null, file);
            }
        } else {
            // Any scheme other than content or file, including a null scheme, ends here.
            throw new IllegalArgumentException("Could not create a DocumentFileCompat for scheme:" + scheme);
        }
    }

    public static boolean isDocumentUri(final Context context, final Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return DocumentsContractQueries.isDocumentUri(context, uri);
        }
        return false;
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract String getType();

    public abstract long getLength();

    public abstract boolean canRead();

    public abstract InputStream openInputStream() throws FileNotFoundException;

    public abstract String getExtension();

    public void copyTo(final OutputStream os) throws FileNotFoundException {
        // copyStream closes the given stream as well as the input, so os cannot be written to
        // afterwards.
        final InputStream is = openInputStream();
        copyStream(is, os);
    }

    public void copyTo(final File file) throws FileNotFoundException {
        // Creates or truncates the target before the source is opened, and closes it again when
        // the source cannot be opened.
        final FileOutputStream os = new FileOutputStream(file);
        try {
            copyTo(os);
        } catch (final FileNotFoundException e) {
            try {
                os.close();
            } catch (final IOException ignored) {
            }
            throw e;
        }
    }

    private static void copyStream(final InputStream is, final OutputStream os) {
        try {
            byte[] buffer = new byte[8 * 1024];
            try {
                // The loop ends when read returns -1 at the end of the stream.
                for (int count; (count = is.read(buffer)) > 0; ) {
                    os.write(buffer, 0, count);
                }
            } finally {
                is.close();
                // Flushing first lets buffered bytes reach the file descriptor before sync forces
                // them to storage.
                os.flush();
                if (os instanceof FileOutputStream) {
                    ((FileOutputStream) os).getFD().sync();
                }
                os.close();
            }
        } catch (final IOException e) {
            // The IOException keeps its type but is not declared, so callers of copyTo can receive
            // it unannounced.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // At the call T is inferred as RuntimeException and the erased cast never fails, so the
        // original throwable is thrown as is; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
