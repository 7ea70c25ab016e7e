/*
 * Loads the list of shift offers for a region from the local cache and sorts it by one of six user
 * choices. Only approved or open offers dated after now, in the selected departments, are
 * returned. The sort order, direction and department list come from a Bundle built by
 * createArguments, and the constructor and restoreState read them back with the same keys. While
 * an observer is registered, the loader also listens to the repository, so any data change posts a
 * content change.
 */
package com.calrirel.android.g.shiftoffer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.FilterClauses;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.model.offer.ShiftTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ShiftOfferListLoader extends ListBasedLoader<ShiftOffer, ShiftOfferRepository, ShiftOffer, ShiftOfferListResult> {
    public enum ListSortOrder {BY_SHIFT_DATE, BY_SUBMITTED_DATE, BY_JOB_TITLE, BY_JOB_CODE, BY_FIRST_LAST, BY_LAST_FIRST}

    // Approved or open offers for shifts after the given date
    private static final String offerFilter = "("
            + "(" + ShiftTable.STATUS + "=" + ShiftOfferStatus.APPROVED.ordinal() + " OR "
            + ShiftTable.STATUS + "=" + ShiftOfferStatus.OPEN.ordinal() + ") AND "
            + ShiftOfferRepository.dateColumn + " > ?)";
    /**
     * Stored and restored as ordinals, so reordering constants changes what saved arguments mean.
     */
    private ListSortOrder sortOrder;
    private SortOrder sortDirection;
    /**
     * May be null when no list was passed; it is handed unchanged to FilterClauses.buildFilter.
     */
    private List<String> depts;

    public ShiftOfferListLoader(Context context, Bundle args) {
        super(context, args, ShiftOfferRepository.getInstance());
        this.sortOrder = ListSortOrder.values()[args.getInt("sort_order")];
        this.sortDirection = SortOrder.values()[args.getInt("sort_direction")];
        this.depts = args.getStringArrayList("departments");
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        this.sortOrder = ListSortOrder.values()[state.getInt("sort_order")];
        this.sortDirection = SortOrder.values()[state.getInt("sort_direction")];
        this.depts = state.getStringArrayList("departments");
    }

    public static Bundle createArguments(String regionId, ListSortOrder sortOrder, SortOrder direction, ArrayList<String> filteredDepartments, boolean forceReload) {
        Bundle args = BusinessUnitLoader.createArguments(regionId, forceReload, false);
        args.putInt("sort_order", sortOrder.ordinal());
        args.putInt("sort_direction", direction.ordinal());
        args.putStringArrayList("departments", filteredDepartments);
        return args;
    }

    @Override
    protected ShiftOfferListResult buildResult(SyncStatus status, List<ShiftOffer> list) {
        return new ShiftOfferListResult(status, list);
    }

    @Override
    protected ShiftOfferListResult buildCachedResult(SyncStatus result) {
        List<ShiftOffer> offers = new ArrayList<ShiftOffer>();

        // The current date-time is bound to the filter's only placeholder, so the date comparison
        // drops offers whose date column is not later than now.
        String today = DateUtils.formatDateTimeValue(new Date());

        String param = null;
        // Ascending adds nothing because SQLite sorts ascending by default, while descending
        // appends DESC after each column. For example, BY_JOB_CODE descending reads job code
        // COLLATE NOCASE DESC, shift start DESC, shift end DESC.
        final String order = sortDirection == SortOrder.ASC ? "" : " DESC";
        switch (sortOrder) {
            case BY_SHIFT_DATE:
                // Offers are grouped by start day first; within a day, the exact start time, end
                // time and submitted time break ties.
                param = ShiftTable.SHIFT_START_DAY_LOCAL + order + ", "
                        + ShiftTable.SHIFT_START_DATE + order + ", "
                        + ShiftTable.SHIFT_END_DATE + order + ", "
                        + ShiftTable.SUBMITTED_DATE + " " + order;
                break;
            case BY_SUBMITTED_DATE:
                param = ShiftTable.SUBMITTED_DAY_LOCAL + order + ", "
                        + ShiftTable.SHIFT_START_DATE + " " + order + ", "
                        + ShiftTable.SHIFT_END_DATE + " " + order + ", "
                        + ShiftTable.SUBMITTED_DATE + order;
                break;
            case BY_JOB_TITLE:
                param = ShiftTable.JOB_TITLE + " COLLATE NOCASE" + order + ", " + ShiftTable.SHIFT_START_DATE + " " + order + ", " + ShiftTable.SHIFT_END_DATE + " " + order;
                break;
            case BY_JOB_CODE:
                param = ShiftTable.JOB_CODE + " COLLATE NOCASE" + order + ", " + ShiftTable.SHIFT_START_DATE + " " + order + ", " + ShiftTable.SHIFT_END_DATE + " " + order;
                break;
            case BY_FIRST_LAST:
                param = ShiftTable.FIRST_NAME + " COLLATE NOCASE" + order + ", " + ShiftTable.LAST_NAME + " COLLATE NOCASE" + order + ", " + ShiftTable.SHIFT_START_DATE + " " + order + ", " + ShiftTable.SHIFT_END_DATE + " " + order;
                break;
            case BY_LAST_FIRST:
                param = ShiftTable.LAST_NAME + " COLLATE NOCASE" + order + ", " + ShiftTable.FIRST_NAME + " COLLATE NOCASE" + order + ", " + ShiftTable.SHIFT_START_DATE + " " + order + ", " + ShiftTable.SHIFT_END_DATE + " " + order;
                break;
        }

        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // The department clause is appended directly after offerFilter with no separator, so
            // its text must carry its own leading connector or be empty; only the date is bound as
            // an argument.
            Cursor cursor = db.query("mgr_shift_offer", null, offerFilter + FilterClauses.buildFilter(ShiftOfferTable2.departmentNameColumn.name, depts), new String[]{today}, null, null, param);
            try {
                // moveToFirst returns false on an empty result, which leaves the list empty rather
                // than null.
                if (cursor.moveToFirst()) {
                    ShiftOfferTable table = ShiftOfferTable.getInstance();
                    // Indexes are resolved once and reused for every row of this cursor.
                    ShiftOfferColumnIndexes columnIndexes = table.loadCache(cursor);
                    do {
                        offers.add(new ShiftOffer(cursor, columnIndexes));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }

        return buildResult(result, offers);
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        // Pairs with the removal in onObserverUnregistered, which runs before the parent's
        // teardown.
        repository.addDataObserver(dataObserver);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeDataObserver(dataObserver);
        super.onObserverUnregistered();
    }

    /**
     * Ignores which data changed and posts a content change for any repository update.
     */
    private final Observer dataObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            postOnContentChange();
        }
    };
}
