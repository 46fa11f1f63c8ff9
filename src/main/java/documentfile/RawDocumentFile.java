/*
 * Wraps a java.io.File and answers every query from the file system or from the file name.
 */
package documentfile;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class RawDocumentFile extends DocumentFileCompat {

    private File file;

    RawDocumentFile(final DocumentFileCompat parent, final File file) {
        super(parent);
        this.file = file;
    }

    /**
     * Example: "Report.PDF" gives the extension "pdf" before lookup; a name with no dot or an
     * unmapped extension yields application/octet-stream.
     */
    private static String getMimeTypeFromName(final String name) {
        final int lastDot = name.lastIndexOf('.');
        if (lastDot >= 0) {
            final String extension = name.substring(lastDot + 1).toLowerCase();
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getType() {
        if (file.isDirectory()) {
            // Directories get no MIME type here.
            return null;
        } else {
            return getMimeTypeFromName(file.getName());
        }
    }

    @Override
    public long getLength() {
        // File.length gives 0 for a missing file, so 0 does not prove the file is empty.
        return file.length();
    }

    @Override
    public boolean canRead() {
        return file.canRead();
    }

    @Override
    public InputStream openInputStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public String getExtension() {
        String name = file.getName();
        String extension = "";

        int i = name.lastIndexOf('.');
        // i > 0 skips a leading dot, so ".profile" gives "" while "archive.tar.gz" gives "gz";
        // case is kept, unlike in getMimeTypeFromName.
        if (i > 0) {
            extension = name.substring(i + 1);
        }

        return extension;
    }
}
