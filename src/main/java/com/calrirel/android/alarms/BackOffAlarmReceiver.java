/*
 * Repeating alarm receiver that stores its last run time in AppStateStore under the subclass key
 * and uses it to choose the first delay when the alarm is restarted. start cancels any scheduled
 * alarm, then schedules a new one after getNextDelay with the fixed interval; stop cancels it and
 * deletes the stored time. Each trigger records the run time and reads the back-off value carried
 * in the intent.
 */
package com.calrirel.android.alarms;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrirel.android.logging.Log2;
import com.calrirel.android.appstate.AppStateStore;

//
// Repeating alarm receiver that remembers its last run time.
//
public abstract class BackOffAlarmReceiver extends ScheduledReceiver {
    private static final String ALARM_BACKOFF_KEY = "BackOffTimeout";

    private final long intervalMs;
    private final long defaultDelayMs;
    private final long minDelayMs;
    private final long maxDelayMs;
    /**
     * Travels as the intent extra; after construction only restoreState changes it.
     */
    private long backOffTimeout;
    
    public BackOffAlarmReceiver(long intervalMs, long defaultDelayMs, long minDelayMs, long maxDelayMs) {
        this.intervalMs = intervalMs;
        this.defaultDelayMs = defaultDelayMs;
        this.minDelayMs = minDelayMs;
        this.maxDelayMs = maxDelayMs;
        this.backOffTimeout = 0;
    }

    public abstract String getKey();

    @Override
    public Intent createIntent(Context pContext) {
        Intent intent = super.createIntent(pContext);
        intent.putExtra(ALARM_BACKOFF_KEY, backOffTimeout);
        return intent;
    }

    @Override
    protected void restoreState(Context pContext, Intent pIntent) {
        // Recorded before the extra is read, so the stored run time is refreshed on every trigger.
        recordRun();
        backOffTimeout = pIntent.getLongExtra(ALARM_BACKOFF_KEY, 0);
    }

    public final long getNextDelay() {
        String key = getKey();
        long lastRun = (key != null)?AppStateStore.getInstance().getDateValue(key):0;
        long currentTime = System.currentTimeMillis();

        long delay;
        // With interval 60000, min 5000, max 60000 and a last run 50000 ms ago, the delay is
        // 10000; a last run 70000 ms ago gives -10000, raised to 5000. A lastRun of 0, as with a
        // null key, uses defaultDelayMs without clamping.
        if (lastRun == 0) {
            delay = defaultDelayMs;
        } else {
            // Back drop to make sure we aren't running too frequently
            delay = (lastRun + intervalMs) - currentTime;
            if (delay < minDelayMs) { delay = minDelayMs; }
            if (delay > maxDelayMs) { delay = maxDelayMs; }
        }

        return delay;
    }

    // A start function will both cancel any existing alarms and
    // start a new repeating alarm with gratuitous logging
    public void start() {
        AlarmScheduler.cancelAlarm(this);
        if (Log2.isLevelEnabled(Log.DEBUG)) { String name = getClass().getSimpleName(); Log2.logTrace("ALARM: " + name + " Starting"); }
        long delay = getNextDelay();
        AlarmScheduler.scheduleAlarm(this, delay, intervalMs);
    }
    public void stop() {
        if (Log2.isLevelEnabled(Log.DEBUG)) { String name = getClass().getSimpleName(); Log2.logTrace("ALARM: " + name + " Stopping"); }
        AlarmScheduler.cancelAlarm(this);

        String key = getKey();
        if ( key != null ) {
            AppStateStore.getInstance().deleteValue(key);
        }
    }

    public void recordRun() {
        String key = getKey();
        if ( key != null ) {
            AppStateStore.getInstance().saveDate(key, System.currentTimeMillis());
        }
    }
}
