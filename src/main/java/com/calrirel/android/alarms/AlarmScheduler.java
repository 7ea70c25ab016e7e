/*
 * Schedules and cancels repeating wall-clock alarms whose broadcast targets the receiver's own
 * class, using each receiver's createIntent and request code 0 for both operations so the same
 * alarm is matched.
 */
package com.calrirel.android.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;

import java.util.Date;

public class AlarmScheduler {
    static void cancelAlarm(ScheduledReceiver pReceiver) {
        Context context = PmApplication.getInstance();

        // FLAG_NO_CREATE only looks up a matching pending intent; null means none is scheduled, so
        // nothing is cancelled.
        PendingIntent existing = PendingIntent.getBroadcast(context, 0, pReceiver.createIntent(context), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (existing != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(existing);
            existing.cancel();
        }
    }

    static void scheduleAlarm(BackOffAlarmReceiver pReceiver, long pDelay, long pInterval) {
        Context context = PmApplication.getInstance();
        long triggerAt = System.currentTimeMillis() + pDelay;
        String name = pReceiver.getClass().getSimpleName();
        if (Log2.isLevelEnabled(Log.DEBUG)) { Log2.logTrace("ALARM: " + name + " Scheduled in " + DateHelper.formatDuration(pDelay) + " at " + DateHelper.formatUtc(new Date(triggerAt)) + ", interval " + DateHelper.formatDuration(pInterval)); }
        PendingIntent timeout = PendingIntent.getBroadcast(context, 0, pReceiver.createIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; FLAG_CANCEL_CURRENT above makes the new intent's extras
        // apply, and the first broadcast fires at triggerAt, for example now plus 10000 ms, then
        // every pInterval ms.
        am.setRepeating(AlarmManager.RTC, triggerAt, pInterval, timeout);
    }
}
