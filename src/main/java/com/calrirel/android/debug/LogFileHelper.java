/*
 * Manages diagnostic log files in a logfiles folder under the app's files directory: naming them
 * by timestamp, pruning old ones and mailing an archive. emailLog runs createLogFile on a
 * background thread, which saves an archive through Log2 and then prunes. It then builds a send
 * intent on the main thread and attaches the file either directly or through LogFileProvider. The
 * timestamp format is fixed width, so sorting file names as strings also sorts them by time.
 * pruneOldLogs and LogFilePruner both rely on that.
 */
package com.calrirel.android.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.DeviceInfo;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class LogFileHelper {
    // Keeps the five newest log files and deletes badly named ones
    public static void pruneOldLogs() {
        File directory = getLogDirectory();
        if (directory.exists() && directory.isDirectory()) {
            List<String> files = new ArrayList<>();
            for (File file : directory.listFiles()) {
                if (file.isFile()) {
                    String name = file.getName();
                    // Only names starting with diaglog. are considered, and other files in the
                    // folder are left alone.
                    if (name.startsWith("diaglog.")) {
                        // Position 8 is just past the prefix, so the segment up to the next dot is
                        // the timestamp. A name with no second dot is deleted.
                        int dot = name.indexOf('.', 8);
                        if (dot == -1) {
                            file.delete();
                        } else {
                            String date = name.substring(8, dot);
                            // Any non-digit in that segment deletes the file. An empty segment
                            // passes the check and is kept.
                            for (char c : date.toCharArray()) {
                                if (!Character.isDigit(c)) {
                                    file.delete();
                                    date = null;
                                    break;
                                }
                            }
                            if (date != null) {
                                files.add(name);
                            }
                        }
                    }
                }
            }
            if (files.size() > 5) {
                // The oldest names sort first. Example: seven files give index 2, and the loop
                // deletes entries 1 and 0, leaving five.
                Collections.sort(files);
                int index = files.size() - 5;
                while (index-- > 0) {
                    getLogFile(files.get(index)).delete();
                }
            }
        }
    }

    public static File getLogFile(String filename) {
        File directory = getLogDirectory();
        return new File(directory, filename);
    }

    public static File getDatedLogFile(String type, long when, String extension) {
        // With type diaglog this yields diaglog. followed by 17 digits and the extension, the form
        // both pruners parse. An extension without a leading dot leaves no second dot, and
        // pruneOldLogs then deletes the file.
        return getLogFile(type + "." + formatTimestamp(when) + extension);
    }

    @SuppressLint("SdCardPath")
    public static File getLogDirectory() {
        File files = PmApplication.getInstance().getFilesDir();
        // When getFilesDir returns null, a hard-coded app data path is created and used instead.
        if (files == null) {
            files = new File("/data/data/com.calrirel.android/files");
            files.mkdirs();
        }
        // The logfiles folder itself is not created here. createLogFile calls mkdirs before
        // writing.
        return new File(files, "logfiles");
    }

    public static String formatTimestamp(long when) {
        // The pattern yyyyMMddHHmmssSSS gives 17 digits, from the year down to milliseconds.
        DateFormat formatter = DateHelper.utcDateFormat("yyyyMMddHHmmssSSS");
        return formatter.format(new Date(when));
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private static String createLogFile() throws IOException, InterruptedException {
        if (Log2.isLevelEnabled(Log.INFO)) {
            Log2.logInfo("Log being saved");
        }
        // The folder must exist before Log2 writes the archive. Pruning runs afterward, so the new
        // file is counted among the five kept.
        LogFileHelper.getLogDirectory().mkdirs();
        String file_name = Log2.readArchive();
        LogFileHelper.pruneOldLogs();
        return file_name;
    }

    public static void emailLog(final Context context, final String package_name, final String activity_name) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Any failure is logged and turned into a null path. onPostExecute then notes
                    // the error in the mail body instead of attaching a file.
                    return LogFileHelper.createLogFile();
                } catch (Exception e) {
                    Log2.logErrorWithCause("Exception saving log file", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                String user_name = PmPreferences.getUserName();
                String subject = TextUtils2.isNullOrEmpty(user_name) ? context.getResources().getString(R.string.debug_log_subject_no_user) : String.format(context.getResources().getString(R.string.debug_log_subject_user), user_name);
                String body = context.getResources().getString(R.string.debug_log_body);
                String selector = context.getResources().getString(R.string.debug_log_select_email_app);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"applogs@vendor.example"});
                long file_size = 0;
                // A null path leaves the size at 0, which still fills the body's format argument.
                if (path != null) {
                    file_size = (new File(path)).length();
                }
                if (TextUtils2.isNullOrEmpty(path)) {
                    body += "\r\nError creating log file";
                } else {
                    if (isExternalStorageMounted()) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    } else {
                        // buildUri appends the absolute path, and the provider checks that the
                        // path lies inside the log folder before opening it.
                        intent.putExtra(Intent.EXTRA_STREAM, LogFileProvider.buildUri(path));
                    }
                }
                // The error note is appended before formatting, so the size argument still fills
                // the body's own placeholder.
                intent.putExtra(Intent.EXTRA_TEXT, String.format(body, file_size));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.setType("text/plain");
                // When both a package and an activity are given, the intent goes straight to that
                // activity. If either is null, the user picks an app from a chooser.
                if (package_name != null && activity_name != null) {
                    intent.setClassName(package_name, activity_name);
                    context.startActivity(intent);
                } else {
                    context.startActivity(Intent.createChooser(intent, selector));
                }
            }
        };
        task.execute((Void[])null);
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        try {
            PrintWriter pw = new PrintWriter(sw);
            try {
                // The trace is read before either writer is closed. A close failure on the
                // StringWriter is only printed.
                throwable.printStackTrace(pw);
                return sw.toString();
            } finally {
                pw.close();
            }
        } finally {
            try {
                sw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void writeDeviceInfo(PrintWriter writer) {
        writer.println("--------------------------");

        // The user name appears only when someone is logged in.
        writer.println("User: " + (PmPreferences.isLoggedIn() ? PmPreferences.getUserName() : "not-logged-in"));
        writer.println("Device token: " + DeviceInfo.getDeviceName());
        writer.println("Device manufacturer: " + DeviceInfo.getManufacturer());
        writer.println("Device make: " + DeviceInfo.getDeviceType());
        writer.println("Device model: " + DeviceInfo.getModel());
        writer.println("Firmware version: " + DeviceInfo.getOsVersion());
        writer.println("Device resolution: " + DeviceInfo.getScreenSize());
        writer.println("App version: " + PmApplication.getVersionName());
        writer.println("App versionCode: " + PmApplication.getAppVersionCode());
        writer.println("App build number: 0");
        writer.println("App name: " + PmApplication.getAppName());
        writer.println("Device time: " + DateHelper.nowUtcString());
        writer.println("Device time zone: " + TimeZone.getDefault().getDisplayName());
        writer.println("FCM token: " + FirebaseInstanceId.getInstance().getToken());

        writer.println("-----Device Info----------");
        writer.println(DeviceInfo.buildSummary());

        Log2.isLevelEnabled(Log.VERBOSE);
    }
}
