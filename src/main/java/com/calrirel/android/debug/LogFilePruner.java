/*
 * Alarm receiver that deletes diagnostic log files whose timestamp is more than a day old.
 * scheduleTimer and cancelTimer each build a new instance and call start or stop on it. getKey
 * returns the same constant for every instance. The constructor passes 3,600,000 ms and 65,000 ms
 * values to BackOffAlarmReceiver.
 */
package com.calrirel.android.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.calrirel.android.alarms.BackOffAlarmReceiver;

import java.io.File;
import java.io.FilenameFilter;

public class LogFilePruner extends BackOffAlarmReceiver {
    public static void scheduleTimer() {
        LogFilePruner pruner = new LogFilePruner();
        pruner.start();
    }

    public static void cancelTimer() {
        LogFilePruner pruner = new LogFilePruner();
        pruner.stop();
    }

    public LogFilePruner() {
        super(60 * 60 * 1000L, 65 * 1000L, 65 * 1000L, 60 * 60 * 1000L);
    }

    @Override
    public void onTrigger(Context context, Intent intent) {
        // 86,400,000 ms is 24 hours. The cutoff uses the same 17-digit format as the file names,
        // so the two compare as strings.
        String cutoff = LogFileHelper.formatTimestamp(System.currentTimeMillis() - 86400000L);
        File directory = LogFileHelper.getLogDirectory();
        if (directory.exists()) {
            // Select log files whose timestamp is older than one day
            File[] files = directory.listFiles(new FilenameFilter() {
                @SuppressLint("DefaultLocale")
                @Override
                public boolean accept(File dir, String filename) {
                    boolean should_delete = false;
                    String lower = filename.toLowerCase();
                    // The prefix check ignores case, but the timestamp is cut from the original
                    // name. The prefix has the same length either way.
                    if (lower.startsWith("diaglog.")) {
                        int dot = filename.indexOf('.', 8);
                        if (dot != -1) {
                            String date = filename.substring(8, dot);
                            // A timestamp that sorts before the cutoff is older than one day.
                            // Unlike in pruneOldLogs, names without a second dot are kept here.
                            if (cutoff.compareTo(date) > 0) {
                                should_delete = true;
                            }
                        }
                    }
                    return should_delete;
                }
            });
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public String getKey() {
        return "logfile_pruner";
    }
}
