/*
 * Narrows a roster list loader to a single calendar day in the business unit's time zone. The day
 * arrives as epoch milliseconds under "date" and is truncated to local midnight. It is kept as a
 * Date and as two formatted bounds one day apart, which queryForDay hands to the parent's page
 * query with the business unit id.
 */
package com.calrirel.android.roster2;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.WeekCalendarRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateRosterList<R extends BusinessUnit, RR extends WeekCalendarRepository<R>,
        RSV extends RosterItem, RLR extends ListResult<RSV>> extends RosterList<R, RR, RSV, RLR> {

    protected String startDateText;
    protected String endDateText;
    protected Date date;

    public DateRosterList(Context context, Bundle args, RR repository,
                          RosterListQuery<R, ? extends RosterEntry> table,
                          RosterSortQuery<RSV, RLR> query) {
        super(context, args, repository, table, query);
        long time = args.getLong("date");
        setDate(time);
    }

    public static Bundle createArguments(String businessUnitId, Date date,
                                         SortOrder sortOrder,
                                         com.calrirel.android.datamodel2.common.SortOrder
                                                 sortDirection,
                                         boolean forceReload) {
        Bundle args = RosterList.createArguments(businessUnitId, sortOrder, sortDirection,
                forceReload);
        args.putLong("date", date.getTime());
        return args;
    }

    /**
     * Uses the subclass's zone, so one instant can fall on different days for different units. For
     * example, 01:30 UTC in a zone five hours behind is 20:30 local, which resolves to midnight of
     * the previous day.
     */
    private Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance(timeZone());
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public void restoreState(Bundle args) {
        super.restoreState(args);
        long time = args.getLong("date");
        setDate(time);
    }

    protected String dateFilterClause(String businessUnitAlias,
                                      String rosterAlias) {
        // The three placeholders take the start bound, the end bound and the business unit id, in
        // that order. The range is inclusive below and exclusive above, so a shift starting
        // exactly at the next midnight belongs to the next day.
        return "(" +
                rosterAlias + "." + RosterTable.startDate + " >=? AND " +
                rosterAlias + "." + RosterTable.startDate + " <? AND " +
                businessUnitAlias + "." + BusinessUnitTable.businessUnitIdColumn + " =?)";
    }

    /**
     * Truncates the argument in the same zone before comparing, so any time within the selected
     * day matches.
     */
    public boolean isSelectedDate(Date date) {
        Calendar check = startOfDay(date.getTime());
        return check.getTime().equals(this.date);
    }

    protected RLR queryForDay(SyncStatus syncStatus, String businessUnitAlias,
                                        String rosterAlias) {
        return queryRosterPage(syncStatus, startDateText,
                dateFilterClause(businessUnitAlias, rosterAlias),
                startDateText, endDateText, businessUnitId);
    }

    protected void setDate(long time) {
        Calendar calendar = startOfDay(time);
        date = calendar.getTime();
        startDateText = DateUtils.formatDateTimeValue(date);
        // Calendar.add moves to the next calendar day's midnight and rolls over month and year
        // ends. Across a daylight-saving change the end bound is therefore 23 or 25 hours after
        // the start.
        calendar.add(Calendar.DATE, 1);
        endDateText = DateUtils.formatDateTimeValue(calendar.getTime());
    }

    protected abstract TimeZone timeZone();
}
