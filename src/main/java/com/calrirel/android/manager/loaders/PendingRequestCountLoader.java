/*
 * Produces two numbers for the manager home screen from two repositories. count holds the distinct
 * people on a rostered shift at this moment, taken from the roster repository. position holds the
 * distinct people with a time-off request in the ManagerApprove status that overlaps today, taken
 * from the time-off repository. TwoQueryLoader runs loadFirst and loadSecond, each under its own
 * repository's lock, and hands both results to combine, which chooses one load state for the pair.
 * Expiry notifications from the roster repository also reach changeObserver.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.roster2.BusinessUnitTable;
import com.calrirel.android.roster2.RosterTable;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.shiftoffer.TimeOffRequestTable;

import java.util.Calendar;
import java.util.Date;

public class PendingRequestCountLoader
    extends TwoQueryLoader<CountedResult, LoadResult, LoadResult>
{
	public PendingRequestCountLoader(Context context, Bundle arguments)
	{
		super(context, ManagerRosterRepository.getInstance(), TimeOffRequestRepository.getInstance(), arguments);
	}

    @Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();

		source.addExpiryObserver(changeObserver);
	}

    @Override
	protected void onObserverUnregistered()
	{
		// Removed before super runs, reversing the order used at registration.
		source.removeExpiryObserver(changeObserver);
		super.onObserverUnregistered();
	}

    @Override
    protected CountedResult combine(LoadResult staffedTodayResult, LoadResult pendingRequestResult)
    {
        CountedResult result;

        // The state follows a fixed priority: an in-progress first result wins, then an
        // in-progress second result, then an error in the first result, and otherwise the second
        // result's state. For example, a first ERROR with a second IN_PROGRESS gives IN_PROGRESS,
        // and a first COMPLETE with a second ERROR gives ERROR.
        if ((staffedTodayResult.getStatus() == LoadState.IN_PROGRESS) ||
            (staffedTodayResult.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS)) {
            result = new CountedResult(staffedTodayResult);
        } else if ((pendingRequestResult.getStatus() == LoadState.IN_PROGRESS) ||
                   (pendingRequestResult.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS)) {
            result = new CountedResult(pendingRequestResult);
        } else if (staffedTodayResult.getStatus() == LoadState.ERROR) {
            result = new CountedResult(staffedTodayResult);
        } else {
            result = new CountedResult(pendingRequestResult);
        }

        // The numbers are copied after the state is chosen, so both counts are present whatever
        // state was picked.
        result.count = staffedTodayResult.count;
        result.position = pendingRequestResult.count;
        return result;
    }

    @Override
    protected LoadResult loadFirst(SQLiteDatabase database, ResultSnapshot snapshot)
    {
        LoadResult result = new LoadResult(snapshot);

        if (snapshot.filled) {
            Business2 business = source.getSelector();

            if (business != null) {
                // The same instant is bound to both comparisons, so a shift counts when it started
                // at or before now and ends after now; an 8:00 to 16:00 shift counts at 8:00 but
                // not at 16:00.
                String nowValue = DateUtils.formatDateTimeValue(new Date());
                // DISTINCT on the person id makes a person with two overlapping shifts count once,
                // and the business unit argument limits the rows to the selected business.
                String query =
                    "SELECT COUNT(DISTINCT " +
                        RosterTable.personId +
                        ") AS COUNT FROM mgr_roster_shift JOIN mgr_roster ON " +
                        RosterTable.rosterId +
                        "=mgr_roster." +
                        IdTable.idColumn +
                        " WHERE " +
                        BusinessUnitTable.businessUnitIdColumn +
                        "=? AND mgr_roster_shift." +
                        RosterTable.startDate +
                        "<=? AND mgr_roster_shift." +
                        RosterTable.endDate +
                        ">? AND " +
                        RosterTable.personId +
                        "!='00000000-0000-0000-0000-000000000000'";
                Cursor cursor = database.rawQuery(query, new String[]{ business.getSelectorId(), nowValue, nowValue });

                try {
                    result.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
	}

    @Override
	protected LoadResult loadSecond(SQLiteDatabase database, ResultSnapshot snapshot)
	{
		LoadResult result = new LoadResult(snapshot);

		if (snapshot.filled) {
            Business2 business = source.getSelector();

			if (business != null) {
                // The window here is fixed at one day rather than windowDays: midnight today to
                // midnight tomorrow in the business's zone.
                Calendar calendar = Calendar.getInstance(business.getTimeZone());
                String startDate;
                String endDate;

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                startDate = DateUtils.formatDateTime(calendar.getTime());
                calendar.add(Calendar.DATE, 1);
                endDate = DateUtils.formatDateTime(calendar.getTime());

                // A request overlaps the day when it ends after the day starts and starts before
                // the day ends, so one running from 22:00 yesterday to 02:00 today is counted. The
                // business comes from the roster source, while the snapshot comes from the
                // time-off repository.
                Cursor cursor = database.rawQuery(
                    "SELECT COUNT(DISTINCT " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.PERSON_ID +
                        ") AS COUNT FROM mgr_time_off_request" +
                        " WHERE " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.BUSINESS_UNIT_ID +
                        "=? AND " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.END_DATE_TIME +
                        ">? AND " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_TIME +
                        "<? AND " +
                        com.calrirel.android.shiftoffer.ShiftOfferTable.STATUS +
                        "=" +
                        RequestStatus.ManagerApprove.ordinal(),
                    new String[]{ business.getSelectorId(), startDate, endDate });

				try {
					result.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}
}
