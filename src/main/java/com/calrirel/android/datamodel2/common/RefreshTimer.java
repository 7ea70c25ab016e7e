/*
 * Persists a timer's last-run time in the refresh_timer table and schedules its alarm through
 * TimerAlarm. The constructor loads the saved row for entityId. restart records now as the last
 * run, saves it and schedules; start only schedules, shortening the requested delay by the time
 * already elapsed since the last run, and raising a shortened delay to at least the default
 * interval.
 */
package com.calrirel.android.datamodel2.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;

import java.util.Date;

public class RefreshTimer extends Entity
{
    protected long lastRunMillis;
    protected long nextRunMillis;

    private final long defaultIntervalMillis;

    private final TimerReceiver.TimerAction action;

    public void restart(SQLiteDatabase db, long offsetMillis)
    {
        // The run time is saved before scheduling, so a later start measures elapsed time from
        // this moment.
        lastRunMillis = System.currentTimeMillis();
        persist(db);
        schedule(offsetMillis, "Restart");
    }

    public void startAt(Date targetTime)
    {
        this.start(targetTime.getTime() - System.currentTimeMillis());
    }

    public void start(long requestedOffsetMillis)
    {
        // Example with default 45000: a request of 60000 with the last run 30000 ms ago gives
        // 30000, raised to 45000; last run 10000 ms ago gives 50000; lastRunMillis 0 keeps 60000,
        // and so does a request that would not be shortened, even one below the default.
        long useOffset = requestedOffsetMillis;

        if (lastRunMillis != 0)
        {
            long relativeOffset = (lastRunMillis + requestedOffsetMillis) - System.currentTimeMillis();

            if (relativeOffset < requestedOffsetMillis)
            {
                if (relativeOffset < defaultIntervalMillis)
                {
                    useOffset = defaultIntervalMillis;
                }
                else
                {
                    useOffset = relativeOffset;
                }
            }
        }

        schedule(useOffset, "Start");
    }

    protected void schedule(long offsetMillis, String operation)
    {
        new TimerAlarm(action, entityId).schedule(offsetMillis, operation);
    }

    public void cancel()
    {
        new TimerAlarm(action, entityId).cancel();
    }

    public RefreshTimer(SQLiteDatabase db, TimerReceiver.TimerAction timerAction)
    {
        this(db, 45000, timerAction);
    }

    public RefreshTimer(SQLiteDatabase db, long defaultIntervalMillis, TimerReceiver.TimerAction timerAction)
    {
        super(timerAction.toString());

        this.defaultIntervalMillis = defaultIntervalMillis;

        this.action = timerAction;

        Cursor c = db.query("refresh_timer",
                new String[]{RefreshTable.lastRefresh.name, RefreshTable.backOff.name},
                IdTable.idColumn + "=?", new String[]{entityId}, null, null, null);
        try
        {
            if (c.moveToFirst())
            {
                lastRunMillis = c.getLong(c.getColumnIndex(RefreshTable.lastRefresh.name));
                nextRunMillis = c.getLong(c.getColumnIndex(RefreshTable.backOff.name));
            }
            else
            {
                // No saved row means never run, which makes start use the requested offset
                // unchanged.
                lastRunMillis = 0;
                nextRunMillis = 0;
            }
        }
        finally
        {
            c.close();
        }
    }

    public void reset(SQLiteDatabase db)
    {
        lastRunMillis = 0;
        persist(db);
    }

    protected void persist(SQLiteDatabase db)
    {
        // Replaces this timer's row: the old one is removed through RefreshTimerTable before
        // current values are inserted, with nextRunMillis written as it stands.
        RefreshTimerTable.getInstance().deleteRow(db, this);

        ContentValues values = new ContentValues();
        values.put(String.valueOf(IdTable.idColumn), entityId);
        values.put(RefreshTable.lastRefresh.name, lastRunMillis);
        values.put(RefreshTable.backOff.name, nextRunMillis);
        db.insert("refresh_timer", null, values);
    }
}
