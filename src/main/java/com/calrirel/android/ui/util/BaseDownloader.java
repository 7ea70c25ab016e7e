/*
 * Queues file downloads with the system DownloadManager for a typed input. download asks the
 * subclass for the URL, folder, relative path, title and description, then enqueueDownload builds
 * the request and returns the id that DownloadManager assigns, which cancelDownload later accepts.
 * findDownloadByUri looks up an existing download by its URI. The constructor resolves the title
 * and description format strings once, and subclasses fill them in with String.format.
 */
package com.calrirel.android.ui.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.BootstrapTask;
import com.calrirel.android.datamodel.comments.DownloadRecord;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Base class for files fetched through the system DownloadManager. Subclasses supply the URL
 * (getUrl), the destination path relative to Downloads (getPath), the folder to create, and
 * the notification texts.
 */
public abstract class BaseDownloader<T>
{
    protected final String titleFormat;
    protected final String descriptionFormat;


    protected abstract String getPath(final T input);

    /**
     * Keeps the dot: "report.pdf" gives ".pdf", and a name with no dot gives an empty string.
     */
    protected static String extensionOf(final String file)
    {
        int dotIndex = file.lastIndexOf('.');
        if (dotIndex < 0)
            return "";
        return file.substring(dotIndex);
    }


    protected abstract String getTitle(final T input);


    protected abstract String getDescription(final T input);


    protected abstract String getUrl(final T input);


    protected abstract String getFolder();


    protected static String identity(final String input)
    {
        return input;
    }


    /**
     * Runs an unfiltered query, so every download DownloadManager knows about is scanned in turn
     * until the first row whose URI string equals the argument.
     */
    protected static DownloadRecord findDownloadByUri(final String uri)
    {
        PmApplication app = PmApplication.getInstance();
        DownloadManager downloadManager = (DownloadManager)app.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        try
        {
            while (cursor.moveToNext())
            {
                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                if (uri.equals(uriString))
                    return new DownloadRecord(cursor);
            }
        }
        finally
        {
            cursor.close();
        }

        // Null means no download with this URI exists.
        return null;
    }


    public static void cancelDownload(final long downloadId)
    {
        PmApplication app = PmApplication.getInstance();
        DownloadManager downloadManager = (DownloadManager)app.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(downloadId);
    }


    /**
     * Kept as a separate method so the API 11 call is reached only behind the SDK check in
     * enqueueDownload.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setNotificationVisible(final DownloadManager.Request lastRequest)
    {
        lastRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }
    

    private static long enqueueDownload(
        final String url,
        final String fileFolder,
        final String fileName,
        final CharSequence title,
        final CharSequence description)
    {
        Uri uri = Uri.parse(url);
        PmApplication app = PmApplication.getInstance();
        DownloadManager downloadManager = (DownloadManager)app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        String fedAuthCookie = PmPreferences.getFedAuthCookie();
        String fedAuth1Cookie = PmPreferences.getFedAuth1Cookie();
        // Without both cookies the request is still enqueued, only without a Cookie header, while
        // a BootstrapTask is queued to obtain them.
        if (TextUtils2.isNullOrEmpty(fedAuthCookie) || TextUtils2.isNullOrEmpty(fedAuth1Cookie))
        {
            ApiRequestQueue.getInstance().submit(new BootstrapTask());
        }
        else
        {
            final String cookie = "FedAuth=" + fedAuthCookie + "; FedAuth1=" + fedAuth1Cookie;
            request.addRequestHeader("Cookie", cookie);
        }
        
        // The subfolder under the public Downloads directory is created before the destination is
        // set; fileName is resolved relative to Downloads, so it is expected to start with this
        // folder.
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File subfolder = new File(downloadsFolder, fileFolder);
        if (!subfolder.exists())
            subfolder.mkdirs();
        
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setTitle(title);
        request.setDescription(description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setNotificationVisible(request);

        // The returned id identifies this download for cancelDownload.
        return downloadManager.enqueue(request);
    }


    public long download(final T input)
    {
        String url = getUrl(input);
        String fileFolder = getFolder();
        String fileName = getPath(input);
        String title = getTitle(input);
        String description = getDescription(input);
        return enqueueDownload(url, fileFolder, fileName, title, description);
    }


    /**
     * Produces year_month_day_hour_minute_second with two-digit fields after the year; for example
     * month 3, day 7 and hour 9 become "03", "07" and "09".
     */
    protected static String formatTimestamp(final Date timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);

        StringBuilder buf = new StringBuilder();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH)+1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        // Years beyond four digits are all capped to one fixed latest timestamp string.
        if (year > 9999)
            return "9999_12_31_23_59_59";
        buf.append(year);
        buf.append('_');
        if (month < 10)
            buf.append('0');
        buf.append(month);
        buf.append('_');
        if (day < 10)
            buf.append('0');
        buf.append(day);
        buf.append('_');
        if (hour < 10)
            buf.append('0');
        buf.append(hour);
        buf.append('_');
        if (minute < 10)
            buf.append('0');
        buf.append(minute);
        buf.append('_');
        if (second < 10)
            buf.append('0');
        buf.append(second);
        return buf.toString();
    }


    /**
     * Format strings are read from resources here, once per instance, and kept in the final fields
     * for the subclasses' getTitle and getDescription.
     */
    protected BaseDownloader(final int titleResourceId, final int descriptionResourceId)
    {
        PmApplication app = PmApplication.getInstance();
        titleFormat = app.getString(titleResourceId);
        descriptionFormat = app.getString(descriptionResourceId);
    }
}
