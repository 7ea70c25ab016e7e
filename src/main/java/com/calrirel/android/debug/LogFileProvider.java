/*
 * Serves files from the log folder to other apps as read-only content URIs, so a mail app can
 * attach a log kept in private storage. URIs come from buildUri. openFile and query both map the
 * URI path back to a file through resolveLogFile, which refuses anything outside the log folder.
 * Insert, delete and update do nothing.
 */
package com.calrirel.android.debug;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provider class that serves up archived log files
 */
public class LogFileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // No setup is needed, because every call resolves its path on demand.
        return true;
    }

    public static Uri buildUri(String path) {
        // The absolute file path is appended right after the authority, so getPath on the
        // resulting URI returns that path again.
        return Uri.parse("content://com.calrirel.android.LogFileProvider" + path);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolveLogFile(uri.getPath());
        // The requested mode is ignored, and files are always opened read-only.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static File resolveLogFile(String path) throws FileNotFoundException {
        if (path == null) {
            throw new FileNotFoundException("No path given");
        }
        try {
            // Both sides are canonicalized, so .. segments and symbolic links are resolved before
            // the prefix check.
            File base = LogFileHelper.getLogDirectory().getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            // Appending the separator also rejects the log folder itself and sibling folders whose
            // names merely start with logfiles. Example: the log folder followed by /../x
            // canonicalizes outside it and is refused.
            if (!file.getPath().startsWith(base.getPath() + File.separator)) {
                throw new FileNotFoundException(path);
            }
            return file;
        } catch (IOException e) {
            // Canonicalization errors are reported as not found, so callers handle a single
            // exception type.
            throw new FileNotFoundException(path);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selection_args, String sort_order) {
        String path = uri.getPath();
        String file_name = uri.getLastPathSegment();
        if (projection == null) {
            // A null projection returns both OpenableColumns: the display name and the size.
            projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        int num_fields = projection.length;
        Object[] row = new Object[num_fields];
        MatrixCursor retval = new MatrixCursor(projection);
        // Columns are filled back to front, and any column other than the two known ones stays
        // null.
        while (num_fields-- > 0) {
            String field_name = projection[num_fields];
            if (field_name.equals(OpenableColumns.DISPLAY_NAME)) {
                row[num_fields] = file_name;
            } else if (field_name.equals(OpenableColumns.SIZE)) {
                long size = 0L;
                try {
                    // A path outside the log folder or a missing file reports size 0 instead of
                    // failing the query.
                    File file = resolveLogFile(path);
                    size = file.exists() ? file.length() : 0L;
                } catch (FileNotFoundException e) {
                    size = 0L;
                }
                row[num_fields] = size;
            }
        }
        retval.addRow(row);
        return retval;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cusor.dir/vendor.logfile";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
