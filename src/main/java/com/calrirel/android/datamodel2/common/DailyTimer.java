/*
 * Schedules a refresh once per day in the time zone supplied by the provider, reusing the failure
 * backoff of its parent: a pending retry delay takes precedence, otherwise the next run falls just
 * after the next local midnight plus random jitter.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.business.Business2;

import java.util.Calendar;
import java.util.Random;

public class DailyTimer extends BackoffTimer {

    // Time zone provider
    private final SyncSource<? extends Entity, Business2> timeZoneProvider;
    private static final Random random = new Random();

    /**
     * Create a timer that repeats on 1 day
     * 
     * @param db
     * @param action
     */
    public DailyTimer(SQLiteDatabase db, TimerReceiver.TimerAction action,
            SyncSource<? extends Entity, Business2> timeZoneProvider) {
        super(db, action);
        this.timeZoneProvider = timeZoneProvider;
    }

    private long computeNextDailyTime() {
        Calendar cal = Calendar.getInstance(timeZoneProvider.getTimeZone());
        long now = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long today = cal.getTimeInMillis();
        long elapsed = (now - today);
        // periodMs is one day here, so the sum reduces to the delay until the next midnight plus
        // jitter under a quarter day; at 22:00 local time it yields 2 hours plus 0 to just under 6
        // hours.
        return today + elapsed - (elapsed % periodMs) + periodMs - now + random.nextInt((int) (periodMs / 4));
    }

    @Override
    public void restart(SQLiteDatabase db, long ignore) {
        this.lastRunMillis = System.currentTimeMillis();
        persist(db);
        schedule(computeNextDailyTime(), "Restart");
    }

    @Override
    public void start(long delay) {
        schedule(delay, "Start");
    }

    @Override
    public void scheduleNext() {
        if (nextRunMillis > 0) {
            start(nextRunMillis);
        } else {
            start(computeNextDailyTime());
        }
    }
}
