/*
 * Counts milestone rows that fall in a window of whole days starting at today's midnight, for
 * subclasses that supply the SQL and the result type. onStartRefresh copies the user's
 * enabled-milestone preference into typeMask before each refresh. buildResult intersects that mask
 * with the subclass mask from getTypeMask, builds a start and end date in the manager's time zone,
 * and passes both to queryCounts. A preference change triggers a reload only when the stored mask
 * actually differs.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.manager.loaders.HomeWindowLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loader that provides counts for the upcoming N days of records in
 * the database.  The time window used for the counts is obtained
 * from HomeWindowLoader.
 */
public abstract class BaseMilestoneCountLoader<R extends Result>
        extends HomeWindowLoader<R> {

    /**
     * Enabled-milestone bits last read from preferences. They are written by onStartRefresh and
     * isPreferenceRelevant and read by buildResult.
     */
    protected final AtomicInteger typeMask = new AtomicInteger();

    public BaseMilestoneCountLoader(Context context, Bundle args) {
        super(context, EmployeeRepository.getInstance(), args);
    }

    @Override
    protected R buildResult(SQLiteDatabase database, ResultSnapshot snapshot) {
        // Only types that are both enabled by the user and handled by the subclass are counted.
        // For example, a user mask of 0b0110 and a subclass mask of 0b0011 give 0b0010. A zero
        // mask, or a snapshot that is not yet filled, returns emptyCounts without touching the
        // database.
        int maskToUse = typeMask.get() & getTypeMask();
        if (maskToUse != 0 && snapshot.filled) {
            TimeZone timeZone = UserContextManager.getManagerContext().getTimeZone();
            Calendar startDate = Calendar.getInstance(timeZone);
            // Both ends are truncated to midnight, so the window covers whole days whatever the
            // current time of day.
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            startDate.set(Calendar.MILLISECOND, 0);
            Calendar endDate = Calendar.getInstance(timeZone);
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.MILLISECOND, 0);
            // The end is exclusive, because the shown subclasses compare with >= start and < end.
            // With windowDays 7 the days counted are today plus the next six.
            endDate.add(Calendar.DAY_OF_MONTH, windowDays.get());
            return queryCounts(
                    database, snapshot,
                    DateHelper.formatIsoDate(startDate.getTime()),
                    DateHelper.formatIsoDate(endDate.getTime()),
                    maskToUse);
        } else {
            return emptyCounts(snapshot);
        }
    }

    protected abstract R queryCounts(
            SQLiteDatabase cursorDatabase,
            ResultSnapshot snapshot,
            String startDate, String endDate,
            int typeMask);

    protected abstract R emptyCounts(ResultSnapshot snapshot);

    protected abstract int getTypeMask();

    @Override
    protected void onStartRefresh() {
        super.onStartRefresh();
        // Reread before each refresh so that buildResult sees the current preference.
        typeMask.set(PmPreferences.getContactEnabledMilestones());
    }

    @Override
    protected boolean isPreferenceRelevant(SharedPreferences prefs, String key) {
        boolean relevant = super.isPreferenceRelevant(prefs, key);
        if (key.equals(PmPreferences.PrefKey.PREF_MGR_CONTACT_ENABLED_MILESTONES.name())) {
            int newValue = PmPreferences.getContactEnabledMilestones();
            // getAndSet both stores the new mask and compares it with the old one, so rewriting
            // the key with the same value does not force a reload.
            if (newValue != typeMask.getAndSet(newValue)) {
                relevant = true;
            }
        }
        return relevant;
    }

}
