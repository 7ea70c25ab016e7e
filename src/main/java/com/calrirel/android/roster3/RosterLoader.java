/*
 * Loads one roster shift by id along with the shifts of other people in the same business unit
 * that overlap it in time. While registered, the loader also observes ShiftOfferRepository in
 * addition to the roster repository. fetchEntity runs two queries on a readable database, closes
 * each cursor in its own finally block, and closes the helper in an outer finally.
 */
package com.calrirel.android.roster3;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RepositoryLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.roster2.RosterTable;
import com.calrirel.android.roster2.BusinessUnitTable;

import java.util.Iterator;
import java.util.List;

public class RosterLoader extends RepositoryLoader<Roster, RosterRepository, RosterLoadResult> {

    public RosterLoader(Context context, Bundle args) {
        super(context, args, RosterRepository.getInstance());
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        ShiftOfferRepository.getInstance().addObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        ShiftOfferRepository.getInstance().removeObserver(this);
        super.onObserverUnregistered();
    }

    @Override
    protected RosterLoadResult fetchEntity(String key, RefreshTrigger refreshTrigger) {
        // The status is captured before the queries run.
        SyncStatus status = repository.getLoadState();
        RosterLoadResult result = new RosterLoadResult(status, refreshTrigger);

        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // query for the specific roster shift we're looking to display details for
            String queryWhere = "emp_roster_shift." + IdTable.idColumn + "=?";
            // The key is the roster shift id.
            Cursor seedCursor = RosterRepository.queryRosterShifts(db, null, null, queryWhere, key);
            RosterEntry shift;
            try {
                shift = RosterRepository.readRosterEntry(seedCursor);
                // When no row matches, the loader returns early with a not-found result; the outer
                // finally still closes the helper.
                if (shift == null) {
                    result.setNotFound();
                    return result;
                }
            } finally {
                seedCursor.close();
            }
            result.selectedShift = shift;
            // hasPhoto comes from the current user's record, not from the shift row.
            shift.hasPhoto = MeRepository.getInstance().getCurrent().isPhotoPresent();

            // query other people's shifts in the same business unit that overlap the selected shift
            queryWhere = "((emp_roster." + BusinessUnitTable.businessUnitIdColumn + "=?) AND (emp_roster_shift." + RosterTable.personId + "!=?) AND (" +
                         "emp_roster_shift." + RosterTable.startDate + "<?) AND (emp_roster_shift." + RosterTable.endDate + ">?))";
            // SORT_FIRST puts the shifts with the same job title as the selected shift first
            String groupBy = "(CASE WHEN emp_roster_shift." + RosterTable.jobTitle + " = " + DateUtils.quoteString(shift.jobTitle) + " THEN 0 ELSE 1 END) SORT_FIRST ";
            // Rows with the selected job title come first, then rows are ordered by title and by
            // last and first name, ignoring case, and finally by person id. This keeps one
            // person's rows for one title together, which the loop below relies on.
            String sortBy = "SORT_FIRST ASC, emp_roster_shift." + RosterTable.jobTitle + " COLLATE NOCASE ASC, " +
                            "emp_roster_shift." + RosterTable.lastName + " COLLATE NOCASE ASC, emp_roster_shift." + RosterTable.firstName + " COLLATE NOCASE ASC," +
                            " emp_roster_shift." + RosterTable.personId + " ASC";
            // The arguments follow the placeholder order: business unit, excluded person, the
            // selected end (for start<?) and the selected start (for end>?).
            Cursor cursor = RosterRepository.queryRosterShifts(db, groupBy, sortBy, queryWhere, shift.businessUnit.businessUnitId, shift.personId, DateUtils.formatDateTimeValue(shift.endDate)
                    , DateUtils.formatDateTimeValue(shift.startDate));

            // distinct
            try {
                List<RosterEntry> shifts = RosterRepository.readRosterEntries(cursor);
                Iterator<RosterEntry> entryIterator = shifts.iterator();
                // Keeps only the first row of each run of equal person id and job title. For
                // example, rows (P1, Nurse), (P1, Nurse), (P2, Nurse) leave the first P1 row and
                // the P2 row.
                String lastPersonId = null;
                String lastJobTitle = null;
                while (entryIterator.hasNext()) {
                    RosterEntry entry = entryIterator.next();
                    if (entry.personId.equals(lastPersonId) && entry.jobTitle.equals(lastJobTitle)) {
                        entryIterator.remove();
                        continue;
                    }

                    lastPersonId = entry.personId;
                    lastJobTitle = entry.jobTitle;
                }
                result.shiftList = shifts;
            } finally {
                cursor.close();
            }

        } finally {
            // The helper is closed on every path, including the early not-found return.
            helper.close();
        }

        return result;
    }
}
