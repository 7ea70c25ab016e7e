/*
 * Turns a download-complete broadcast into one callback. It reads the download id from the intent,
 * looks it up with DownloadManager, builds a record from the first result row and closes the
 * cursor before calling onDownloadComplete.
 */
package com.calrirel.android.datamodel.comments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Receives DownloadManager's completion broadcast and hands the finished download's record to
 * onDownloadComplete. A download the manager no longer knows is not reported.
 */
public abstract class DownloadEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // -1 is returned when the intent carries no id, and such broadcasts are ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == -1) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadRecord record = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    record = new DownloadRecord(cursor);
                }
            } finally {
                // The cursor is closed even when building the record throws, and before the
                // subclass callback runs.
                cursor.close();
            }
        }
        if (record != null) {
            onDownloadComplete(context, record);
        }
    }

    public abstract void onDownloadComplete(Context context, DownloadRecord downloadState);
}
