package com.calrirel.android.datamodel.comments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Receives the download manager's completion broadcast and hands the finished download's record
 * to onDownloadComplete. A download that is no longer known to the manager is not reported.
 */
public abstract class DownloadEventReceiver extends BroadcastReceiver {

    public abstract void onDownloadComplete(Context context, DownloadRecord download);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        DownloadRecord download = null;
        try {
            if (cursor.moveToFirst()) {
                download = new DownloadRecord(cursor);
            }
        } finally {
            cursor.close();
        }
        if (download != null) {
            onDownloadComplete(context, download);
        }
    }
}
