/*
 * Creates two dated .gz log files, one stamped two days back and one stamped now. It schedules the
 * pruner's alarm and delivers it through fireAlarm. Only the older file must be deleted.
 */
package com.calrirel.android;

import com.calrirel.android.debug.LogFileHelper;
import com.calrirel.android.debug.LogFilePruner;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LogFilePrunerDeletesLogsOlderThanADayTest extends CoreJobs {
    @Test
    public void logFilePrunerDeletesLogsOlderThanADay() throws Exception {
        launch();
        File directory = LogFileHelper.getLogDirectory();
        directory.mkdirs();
        // 2 * 86400000 ms is two days, well past one day, so the outcome does not hinge on the
        // exact cutoff.
        File old = LogFileHelper.getDatedLogFile("diaglog", System.currentTimeMillis() - 2 * 86400000L, ".gz");
        File fresh = LogFileHelper.getDatedLogFile("diaglog", System.currentTimeMillis(), ".gz");
        assertTrue(old.createNewFile() && fresh.createNewFile());

        LogFilePruner.scheduleTimer();
        fireAlarm(LogFilePruner.class);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
