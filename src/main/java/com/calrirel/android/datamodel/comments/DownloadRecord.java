/*
 * Copies one row of a DownloadManager query cursor into plain fields: download id, status, local
 * URI and media type. It also copies the reason code, which is read only when the status is paused
 * or failed.
 */
package com.calrirel.android.datamodel.comments;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadRecord {
    public final long id;
    public final int status;
    public final String localUri;
    public final String mediaType;
    public final int reason;

    public DownloadRecord(Cursor cursor) {
        // Column positions are looked up by name from the cursor for every record built, so the
        // cursor must come from a DownloadManager query.
        id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        mediaType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));

        // Only paused and failed downloads carry a reason code.
        if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED)
            reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        else
            reason = 0;
    }
}
