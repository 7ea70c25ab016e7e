package com.calrirel.android.datamodel2.common;

import android.app.AlarmManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

public class BackoffTimer extends RefreshTimer {

    private final long baseDelayMs;
    private final long maxDelayMs;
    protected final long periodMs;
    private boolean retryFlag;

    /**
     * Create a timer that repeats on 1 day and doubles retries from 15 min up to 1 hour
     * 
     * @param db
     * @param action
     */
    public BackoffTimer(SQLiteDatabase db, TimerReceiver.TimerAction action) {
        // One-day period, 30 s default period passed to RefreshTimer, and retries from 15 minutes
        // capped at one hour.
        this(db, AlarmManager.INTERVAL_DAY, 30 * DateUtils.SECOND_IN_MILLIS, 15 * DateUtils.MINUTE_IN_MILLIS,
                AlarmManager.INTERVAL_HOUR, action);
    }

    private BackoffTimer(SQLiteDatabase db, long periodMs, long defaultPeriodMs, long baseDelayMs, long maxDelayMs,
            TimerReceiver.TimerAction action) {
        super(db, defaultPeriodMs, action);
        this.periodMs = periodMs;
        this.baseDelayMs = baseDelayMs;
        this.maxDelayMs = maxDelayMs;
        // retryFlag stays true until the first failure after creation, cancel or reset.
        this.retryFlag = true;
    }

    /**
     * Cancel the timer
     */
    @Override
    public void cancel() {
        retryFlag = true;
        super.cancel();
    }

    /**
     * Reset interval back to baseDelay
     * 
     * @param db
     */
    @Override
    public void reset(SQLiteDatabase db) {
        // Zeroing nextRunMillis makes the next retry start again from baseDelayMs.
        nextRunMillis = 0;
        retryFlag = true;
        super.reset(db);
    }

    /**
     * Reset the interval and restart the timer.
     */
    public void resetTimer(SQLiteDatabase db) {
        nextRunMillis = 0;
        retryFlag = true;
        restart(db, periodMs);
    }

    /**
     * Mark the timer for the next time it is run, that either:
     *   - Doubling an existing delay
     *   - Starting a new delay
     * 
     * Consecutive retries are doubled from baseDelayMs to maxDelayMs.
     * 
     * @return true if this is the first failure since the timer was created, cancelled or reset
     */
    public boolean retryAfterFailure(SQLiteDatabase db, RefreshTrigger reason) {
        boolean isOffline = retryFlag;
        retryFlag = false;
        // A foreground load always restarts from the base delay instead of continuing the backoff.
        if (nextRunMillis == 0 || reason == RefreshTrigger.FOREGROUND_LOAD) {
            nextRunMillis = baseDelayMs;
        } else {
            // Doubles up to the cap: 15, 30, 60, then 60 minutes.
            if (nextRunMillis < maxDelayMs) {
                nextRunMillis *= 2;
                if (nextRunMillis > maxDelayMs) {
                    nextRunMillis = maxDelayMs;
                }
            }
        }
        // Persisted before scheduling so the stored delay matches the one scheduled.
        persist(db);
        schedule(nextRunMillis, "Retry");
        return isOffline;
    }

    public void scheduleNext() {
        // Zero means no retry is pending, so the normal period is used.
        start(nextRunMillis > 0 ? nextRunMillis : periodMs);
    }

}
