/*
 * Loads the milestones whose dates fall in a window of whole days, joined with employee names and
 * photo flags, and turns each row into a MilestoneListItem. Subclasses set windowStart and
 * windowDays before a load. buildCachedResult snapshots both values, truncates the start to
 * midnight in the manager's time zone, and queries the types enabled in typeMask. Rows come back
 * ordered by date, type, category and name. With no current job id the list is empty.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.logging.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A loader that will return a time-ordered list of milestones when
 * refreshed.  The start and length of the time window are set by
 * subclasses.
 */
public class MilestoneWindowLoader
        extends ObservingMilestoneLoader<MilestoneListItem, MilestoneWindowResult> {

    /**
     * Defaults to one day. windowStart has no default and must be set before a load that has a job
     * id, because it is passed to Calendar.setTime.
     */
    protected final AtomicInteger windowDays = new AtomicInteger(1);
    protected Date windowStart;

    public MilestoneWindowLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected MilestoneWindowResult buildResult(SyncStatus syncStatus, List<MilestoneListItem> items) {
        // Uses the current field values, unlike buildCachedResult, which works from its own
        // snapshot.
        return new MilestoneWindowResult(syncStatus, items, windowStart, windowDays.get());
    }

    @Override
    protected MilestoneWindowResult buildCachedResult(SyncStatus syncStatus) {
        // The fields are copied once, so the query range and the returned result describe the same
        // window even if the fields are reassigned during the query.
        Date windowStart = this.windowStart;
        int windowDays = this.windowDays.get();
        List<MilestoneListItem> items = new ArrayList<>();
        // Whether avatars are shown is decided once per load and applied to every item.
        boolean showAvatar = MeRepository.getInstance().getCurrent()
                .isAvatarsEnabled(UserContextManager.getManagerContext().getJobId());
        String managerId = UserContextManager.getManagerContext().getJobId();
        // Without a job id no query runs, and an empty list is still returned together with the
        // window.
        if (managerId != null) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase database = helper.getReadableDatabase();
            try {
                TimeZone timeZone = UserContextManager.getManagerContext().getTimeZone();
                Calendar startDay = Calendar.getInstance(timeZone);
                startDay.setTime(windowStart);
                // Truncating to midnight makes a windowStart taken in the middle of a day include
                // that whole day.
                startDay.set(Calendar.HOUR_OF_DAY, 0);
                startDay.set(Calendar.MINUTE, 0);
                startDay.set(Calendar.SECOND, 0);
                startDay.set(Calendar.MILLISECOND, 0);
                Calendar endDay = Calendar.getInstance(timeZone);
                endDay.setTime(windowStart);
                endDay.set(Calendar.HOUR_OF_DAY, 0);
                endDay.set(Calendar.MINUTE, 0);
                endDay.set(Calendar.SECOND, 0);
                endDay.set(Calendar.MILLISECOND, 0);
                // The end is exclusive because the query uses <. With windowDays 3 from day D, the
                // window covers D, D+1 and D+2. With windowDays 0, start equals end and no rows
                // match.
                endDay.add(Calendar.DAY_OF_MONTH, windowDays);
                String startDate = DateHelper.formatIsoDate(startDay.getTime());
                String endDate = DateHelper.formatIsoDate(endDay.getTime());
                // The inner join drops milestones that have no matching employee row. Within a
                // day, rows group by type and then category, and the case-insensitive first and
                // last names order the rows inside each group.
                String query =
                        "SELECT mgr_milestone.*," +
                        "employee." + ContactTable.firstNameColumn + "," +
                        "employee." + ContactTable.lastNameColumn + "," +
                        "employee." + ContactTable.hasPhotoColumn + " " +
                        "FROM mgr_milestone " +
                        "JOIN employee " +
                        "ON employee." + IdTable.idColumn.name + "=mgr_milestone." +
                        MilestoneTable.employeeIdColumn.name + " " +
                        "WHERE " +
                        MilestoneTable.dateColumn.name + ">=? AND " +
                        MilestoneTable.dateColumn.name + "<? AND " +
                        MilestoneTable.typeColumn.name + " IN " + MilestoneType.describeMask(typeMask.get()) + " " +
                        "ORDER BY " +
                        MilestoneTable.dateColumn.name + " ASC," +
                        MilestoneTable.typeColumn.name + " ASC," +
                        MilestoneTable.categoryColumn.name + " ASC," +
                        ContactTable.firstNameColumn.name + " COLLATE NOCASE ASC," +
                        ContactTable.lastNameColumn.name + " COLLATE NOCASE ASC;";
                Cursor cursor = database.rawQuery(query, new String[] { startDate, endDate });
                try {
                    if (cursor.moveToFirst()) {
                        // Indexes are resolved once from the cursor and reused for every row.
                        EmployeeJoinColumns indexes = new EmployeeJoinColumns(cursor);
                        do {
                            items.add(new MilestoneListItem(cursor, indexes, managerId, showAvatar));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                helper.close();
            }
        }
        // Returns the snapshotted window, not the current field values.
        return new MilestoneWindowResult(syncStatus, items, windowStart, windowDays);
    }

}
