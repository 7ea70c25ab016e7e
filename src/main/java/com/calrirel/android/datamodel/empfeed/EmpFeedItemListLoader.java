/*
 * Loads the employee feed list from one SQL join of feed items and their business unit ids,
 * optionally limited by item count and by age in days. The limits come from the Bundle built by
 * createLimitArgs and are read again on restoreState. While an observer is registered, each expiry
 * notice from EmpFeedItemRepository posts a content change so the list is rebuilt. Items cut by
 * the count limit are reported as the result's overflow count.
 */
package com.calrirel.android.datamodel.empfeed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.ViewLoader;
import com.calrirel.android.feeditems.BusinessUnitTable;
import com.calrirel.android.feeditems.FeedItemTable;
import com.calrirel.android.logging.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EmpFeedItemListLoader extends ViewLoader<EmpFeedItem,EmpFeedItemRepository,EmpFeedItem,EmpFeedItemListResult> {
    private static final String COUNT_LIMIT = "count_limit";
    private static final String DAYS_LIMIT = "days_limit";

    /**
     * Kept as a field so the same instance can be removed in onObserverUnregistered.
     */
    protected final Observer updateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            postOnContentChange();
        }
    };
    /**
     * Maximum number of distinct feed items returned; 0, the default when the key is absent, means
     * no limit.
     */
    private int countLimit;
    private int daysLimit;

    public EmpFeedItemListLoader(Context context, Bundle args) {
        super(context, args, EmpFeedItemRepository.getInstance());
        countLimit = args.getInt(COUNT_LIMIT, 0);
        daysLimit = args.getInt(DAYS_LIMIT, 0);
    }

    public static Bundle createRefreshArgs(boolean forced) {
        Bundle args = new Bundle();
        args.putBoolean("refresh", forced);
        return args;
    }

    /**
     * Builds on the refresh arguments so one Bundle carries all three values; pass 0 for a limit
     * to turn it off.
     */
    public static Bundle createLimitArgs(boolean forced,
                                         int countLimit, int daysLimit) {
        Bundle args = createRefreshArgs(forced);
        args.putInt(COUNT_LIMIT, countLimit);
        args.putInt(DAYS_LIMIT, daysLimit);
        return args;
    }

    @Override
    public void restoreState(Bundle args) {
        // Limits are re-read so queries after a restore use the bounds in args, with 0 (no limit)
        // when a key is missing.
        super.restoreState(args);
        countLimit = args.getInt(COUNT_LIMIT, 0);
        daysLimit = args.getInt(DAYS_LIMIT, 0);
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        EmpFeedItemRepository.getInstance().addExpiryObserver(updateObserver);
    }

    @Override
    protected void onObserverUnregistered() {
        EmpFeedItemRepository.getInstance().removeExpiryObserver(updateObserver);
        super.onObserverUnregistered();
    }

    @Override
    protected EmpFeedItemListResult buildListResult(SyncStatus syncStatus, List<EmpFeedItem> items) {
        return new EmpFeedItemListResult(syncStatus, items, 0);
    }

    /**
     * Rows come back one per feed item and business unit pair, and because this is an inner JOIN,
     * an item with no business unit rows is not returned at all.
     */
    @Override
    protected EmpFeedItemListResult buildCachedResult(SyncStatus syncStatus) {
        StringBuilder query = new StringBuilder("SELECT " +
                IdTable.idColumn + ", " +
                FeedItemTable.authorColumn + ", " +
                FeedItemTable.dateCreatedColumn + ", " +
                FeedItemTable.messageColumn + ", " +
                BusinessUnitTable.feedItemIdColumn + ", " +
                BusinessUnitTable.businessUnitIdColumn +
                " FROM emp_feed_item JOIN emp_feed_item_business_ids ON " +
                IdTable.idColumn + "=" +
                BusinessUnitTable.feedItemIdColumn);
        if (daysLimit > 0) query.append(" WHERE " + FeedItemTable.dateCreatedColumn + ">=?");
        // Sorting by feed item id after date keeps all rows of one item together even when several
        // items share a creation time, which the grouping loop relies on.
        query.append(" ORDER BY " +
                FeedItemTable.dateCreatedColumn + " DESC, " +
                BusinessUnitTable.feedItemIdColumn);

        // With a days limit n, startOfDayPlus receives -(n-1): n = 3 passes -2 and n = 1 passes 0.
        // The cutoff is formatted as ISO text and compared as text in SQL.
        String[] args = daysLimit > 0 ?
                new String[] {DateHelper.formatIsoDateTime(DateHelper.startOfDayPlus(-(daysLimit-1)))}
                : null;
        DatabaseHelper dbh = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbh.getReadableDatabase();
        List<EmpFeedItem> items = new ArrayList<EmpFeedItem>();
        final int overflow;
        try {
            Cursor c = db.rawQuery(query.toString(), args);
            try {
                if (c.moveToFirst()) {
                    EmpFeedItemCursor cache = new EmpFeedItemCursor(c);
                    EmpFeedItem current = null;
                    String feedItemId = null;
                    int index = 0;
                    int skipped = 0;
                    // One row per business unit: a new item starts whenever the feed item id changes
                    do {
                        String newId = c.getString(cache.feedItemIdIndex);
                        if (!newId.equals(feedItemId)) {
                            feedItemId = newId;
                            // index counts items already kept. With countLimit 2 and items A, B,
                            // C, A and B move index to 1 and 2, then C finds 2 >= 2, is counted as
                            // skipped, and its business unit rows are dropped.
                            int nextIndex = index + 1;
                            if (countLimit != 0 && index >= countLimit) {
                                skipped++;
                                current = null;
                            } else {
                                // The item is built from the first row of its group; later rows
                                // with the same id only add business unit ids.
                                current = new EmpFeedItem(c, cache);
                                items.add(current);
                                index = nextIndex;
                            }
                        }
                        if (current != null) current.addBusinessUnitId(c.getString(cache.businessUnitIdIndex));
                    } while (c.moveToNext());
                    overflow = skipped;
                } else {
                    overflow = 0;
                }
            } finally {
                c.close();
            }
        } finally {
            dbh.close();
        }
        return new EmpFeedItemListResult(syncStatus, items, overflow);
    }
}
