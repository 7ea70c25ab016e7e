/*
 * Keeps one process-wide, rank-ordered list of manager job application filters in memory for a
 * single key and mirrors each change into the manager_job_application_filter table. Each request
 * posts a Runnable to BackgroundQueue.secondaryQueue; the task changes the cache under the class
 * lock, writes to SQLite, then posts the listener callback to the main thread through a lazily
 * made Handler. count, indexOfFilterId and nextRank read the cache directly under the same lock.
 * Finds and swaps see only what a load or save has put in the cache, and clear resets it so the
 * next non-null key reloads.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.ManagerSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterRegistry {

    /**
     * The key whose rows the cache holds; it is null after clear, and a load with a null key also
     * leaves it null with an empty list.
     */
    private static String cachedUserId;
    /**
     * Kept ascending by rank: loads read rows in rank order and inserts re-sort. It is guarded by
     * the class lock that every static synchronized method takes.
     */
    private static List<ManagerJobApplicationFilter> cachedFilters = new ArrayList<>();
    /**
     * Created on first use by getMainHandler and dropped by clear, after which the next callback
     * makes a new one.
     */
    private static Handler mainHandler = null;

    /**
     * Key and list change together under the lock, so no reader sees the new key paired with the
     * old list.
     */
    private static synchronized void replaceCache(String newUserId, List<ManagerJobApplicationFilter> replacement) {
        cachedUserId =  newUserId;
        cachedFilters = replacement;
    }

    /**
     * Returns the filter's position in the cache after insertion, which SaveFilterTask reports to
     * its listener.
     */
    private static synchronized int addToCache(final ManagerJobApplicationFilter filter) {
        return insertFilter(cachedFilters, filter);
    }

    /**
     * A filter with rank -1 gets the rank after the current highest and is appended; any other
     * rank is kept, the filter added, the list re-sorted, and its position found. Both branches
     * sort cachedFilters whatever list is passed; addToCache passes the cache itself. Example:
     * with cache ranks 0, 1 and 4, a filter of rank 2 ends at index 2, and one of rank -1 gets
     * rank 5 at index 3.
     */
    public static synchronized int insertFilter(final List<ManagerJobApplicationFilter> list, final ManagerJobApplicationFilter filter){
        // a rank of -1 means the filter has no rank yet, so it goes to the end
        if (filter.rank == -1) {
            if (list.isEmpty()) {
                filter.rank = 0;
            } else {
                // Sorting first puts the highest rank last, so the new rank is one above it.
                FilterRegistry.sortCache();
                filter.rank = list.get(list.size() - 1).rank + 1;
            }
            list.add(filter);
            return (list.size() - 1);
        }

        list.add(filter);
        // Collections.sort is stable, so a filter whose rank equals existing ones ends up after
        // them.
        FilterRegistry.sortCache();
        // Compares references rather than equals, so the exact object just added is located,
        // scanning from the end where a new equal-rank entry sits.
        for (int index = list.size(); --index >= 0; ) {
            if (filter == list.get(index)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Scans from the end and stops at the first match, so only one entry with that id is removed;
     * an unknown id changes nothing.
     */
    private static synchronized void removeFromCache(String id) {
        for (int index = cachedFilters.size(); --index >= 0;) {
            final ManagerJobApplicationFilter filter = cachedFilters.get(index);
            if (filter.entityId.equals(id)) {
                cachedFilters.remove(index);
                break;
            }
        }
    }

    /**
     * The callback runs synchronously while the class lock is held, with index -1 and a null
     * filter when no entry matches.
     */
    private static synchronized void findInCache(String filterId, FindCallback callback) {
        for (int index = cachedFilters.size(); --index >= 0;) {
            final ManagerJobApplicationFilter filter = cachedFilters.get(index);
            if (filter.entityId.equals(filterId)) {
                callback.onResult(index, filter);
                return;
            }
        }
        callback.onResult(-1, null);
    }

    public static synchronized int count() {
        return cachedFilters.size();
    }

    /**
     * A new list holding the same filter objects, so a listener can iterate it while background
     * tasks change the cache, though edits to the filters themselves are shared.
     */
    private static synchronized List<ManagerJobApplicationFilter> copyCache() {
        return new ArrayList<ManagerJobApplicationFilter>(cachedFilters);
    }

    /**
     * A null key matches only a null cached key, so after clear a load with a null key does not
     * reload.
     */
    private synchronized static boolean isCurrentUser(String userId) {
        return (cachedUserId == null) ? (userId == null) : cachedUserId.equals(userId);
    }

    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // returns 0 when no filter has the given id
    public static synchronized int indexOfFilterId(String id) {
        int indexFilter = 0;
        // The argument and each entityId both pass through nullToEmpty before comparing, and the
        // first match from the front wins.
        final String nullToEmpty = TextUtils2.nullToEmpty(id);
        for (int i = 0; i < cachedFilters.size(); i++) {
            if (nullToEmpty.equals(TextUtils2.nullToEmpty(cachedFilters.get(i).entityId))) {
                indexFilter = i;
                break;
            }
        }
        return indexFilter;
    }

    /**
     * Gives one more than the highest rank, or 0 for an empty cache; negative ranks never raise
     * it. Example: ranks 0, 3, 1 make maxValue 1, then 4, then it stays 4.
     */
    public static synchronized int nextRank() {
        int maxValue = 0;
        for (int i = 0; i < cachedFilters.size(); i++) {
            final int temp = cachedFilters.get(i).rank;
            if (maxValue <= temp) {
                maxValue = temp + 1;
            }
        }
        return maxValue;
    }

    /**
     * Returns at once; the cache and database change later on the background queue, and
     * onFilterSaved follows on the main thread.
     */
    public static void saveFilter(ManagerJobApplicationFilter filter, FilterListener callback) {
        BackgroundQueue.secondaryQueue.post(new SaveFilterTask(filter, callback));
    }

    public static void updateFilter(ManagerJobApplicationFilter filter, FilterListener callback) {
        BackgroundQueue.secondaryQueue.post(new UpdateFilterTask(filter, callback));
    }

    /**
     * Both arguments are indexes into the cache, not rank values.
     */
    public static void swapRanks(int  firstItem, int secondItem, FilterListener callback) {
        BackgroundQueue.secondaryQueue.post(new SwapRanksTask(firstItem, secondItem, callback));
    }

    /**
     * Works on the caller's list without taking the class lock, matching by getSelectorId; it
     * replaces the first match and returns its index, or returns -1 and changes nothing when none
     * matches.
     */
    public static int replaceInList(List<ManagerJobApplicationFilter> managerJobApplicationFilters,
                                    ManagerJobApplicationFilter managerJobApplicationFilter)
    {
        int position = -1;
        for (int index = 0; index < managerJobApplicationFilters.size(); ++index){
            if (managerJobApplicationFilters.get(index).getSelectorId()
                    .equals(managerJobApplicationFilter.getSelectorId())
                    ) {
                managerJobApplicationFilters.set(index, managerJobApplicationFilter);
                position = index;
                break;
            }
        }
        return position;
    }

    public static void findFilter(String filterId, FilterListener callback) {
        BackgroundQueue.secondaryQueue.post(new FindFilterTask(filterId, callback));
    }

    public static void loadFilters(FilterListener callback) {
        // The session's job id is read here on the calling thread and becomes the key the task
        // compares against and queries with.
        final String jobId = ManagerSession.getInstance().getJobId();
        BackgroundQueue.secondaryQueue.post(new LoadFiltersTask(jobId, callback));
    }

    public static void deleteFilter(String filterId, FilterListener callback) {
        BackgroundQueue.secondaryQueue.post(new DeleteFilterTask(filterId, callback));
    }

    private static synchronized void sortCache() {
        // Ascending by rank; comparing with < and > instead of subtracting avoids int overflow for
        // widely spread ranks.
        Collections.sort(cachedFilters, new Comparator<ManagerJobApplicationFilter>() {
            @Override
            public int compare(ManagerJobApplicationFilter one, ManagerJobApplicationFilter two) {
                if (one.rank < two.rank) { return -1; }
                if (one.rank > two.rank) { return 1; }
                return 0;
            }
        });
    }

    /**
     * Resetting the key to null means the next load with any non-null key queries the database
     * again.
     */
    public static synchronized void clear() {
        cachedUserId = null;
        cachedFilters.clear();
        mainHandler = null;
    }

    /**
     * Every callback is invoked on the main thread through getMainHandler.
     */
    interface FilterListener {

        public void onFilterFound(int position, ManagerJobApplicationFilter managerJobApplicationFilter);

        public void onFiltersLoaded(List<ManagerJobApplicationFilter> managerJobApplicationFilterList);

        public void onRanksSwapped(int[] positions,
                                          ManagerJobApplicationFilter[] managerJobApplicationFilters);

        public void onFilterSaved(int index, ManagerJobApplicationFilter managerJobApplicationFilter);

        public void onFilterDeleted(String entityId);

        public void onFilterUpdated(ManagerJobApplicationFilter managerJobApplicationFilter);
    }

    /**
     * Lets findInCache hand back its result while still inside the lock.
     */
    static interface FindCallback {
        public void onResult(int index, ManagerJobApplicationFilter managerJobApplicationFilter);
    }

    /**
     * Reads only the cache and never queries the database.
     */
    public static final class FindFilterTask implements Runnable {
        private final String filterId;
        private final FilterListener listener;

        @Override
        public void run() {
            findInCache(filterId, new FindCallback() {
                @Override
                public void onResult(final int index, final ManagerJobApplicationFilter filter) {
                    if (listener != null) {
                        // Posting moves the listener call off the background thread onto the main
                        // thread, so listener code never runs while the class lock is held.
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFilterFound(index, filter);
                            }
                        });
                    }
                }
            });
        }

        private FindFilterTask(String filterId, FilterListener listener) {
            this.filterId = filterId;
            this.listener = listener;
        }
    }

    /**
     * Rebuilds the cache from the database only when its key differs from the cached one;
     * otherwise it just reports the current cache.
     */
    private static class LoadFiltersTask implements Runnable {
        private final String userId;
        private final FilterListener listener;

        public LoadFiltersTask(String userid, FilterListener listener) {
            userId = userid;
            this.listener = listener;
        }

        @Override
        public void run() {
            // no need to reload
            if (!isCurrentUser(userId)) {
                // A null key skips the query and leaves an empty cache.
                ArrayList<ManagerJobApplicationFilter> replacement = new ArrayList<ManagerJobApplicationFilter>();
                if (userId != null) {
                    final DatabaseHelper dbHelper = DatabaseHelper.getInstance();

                    final SQLiteDatabase db = dbHelper.getReadableDatabase();
                    try {
                        // Selects rows whose business unit id column equals the key, ordered by
                        // rank ascending, so the cache starts sorted without a sortCache call.
                        Cursor cursor = db.query("manager_job_application_filter", null,
                                ManagerJobApplicationFilterTable.businessUnitIdColumn + "=?",
                                new String[] {userId},
                                null,
                                null,
                                ManagerJobApplicationFilterTable.rankColumn.name + " ASC"
                        );
                        try {
                            // An empty result leaves the replacement empty, so the cache for this
                            // key becomes empty.
                            if (cursor.moveToFirst()) {
                                // Column positions are looked up once here and reused for every
                                // row.
                                final com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterCursor ca =
                                        FilterTable.INSTANCE.loadCache(cursor);
                                do {
                                    final ManagerJobApplicationFilter filter =
                                            new ManagerJobApplicationFilter(db, cursor, ca);
                                    replacement.add(filter);
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            cursor.close();
                        }
                    } finally {
                        /* Done using database for now. */
                        dbHelper.close();
                    }
                }
                // Reached only after every row is read; if the query or a row constructor throws,
                // the old cache and key stay and no listener is told.
                replaceCache(userId, replacement);
            }

            // The listener is told even when no reload happened.
            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The copy is made when the main thread runs this, so it shows the cache
                        // at delivery time, including changes made after this task finished.
                        listener.onFiltersLoaded(copyCache());
                    }
                });
            }
        }
    }

    /**
     * The cache entry goes first, so readers stop seeing the filter before its row is deleted; the
     * listener hears only after both steps.
     */
    public static final class DeleteFilterTask implements Runnable {
        private final String filterId;
        private final FilterListener listener;

        @Override
        public void run() {
            removeFromCache(filterId);

            final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.delete("manager_job_application_filter", IdTable.idColumn.name + "=?", new String[] { filterId });
            } finally {
                /* Done using database for now. */
                dbHelper.close();
            }

            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFilterDeleted(filterId);
                    }
                });
            }
        }

        private DeleteFilterTask(String filterId, FilterListener listener) {
            this.filterId = filterId;
            this.listener = listener;
        }
    }

    /**
     * Replaces any cached entry with the same entityId by the given filter, then rewrites its
     * stored row.
     */
    public static final class SaveFilterTask implements Runnable {
        private final ManagerJobApplicationFilter filter;
        private final FilterListener listener;

        @Override
        public void run() {
            removeFromCache(filter.entityId);
            // The index is taken before the database write and is the filter's rank-ordered
            // position at that moment; a rank of -1 is turned into a real rank here, before the
            // row is stored.
            final int index = addToCache(filter);

            final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // Deleting by id first means upsert writes the filter into a table that no longer
                // holds a row with its id.
                db.delete("manager_job_application_filter",
                        IdTable.idColumn.name + "=?",
                        new String[] {filter.entityId});
                FilterTable.INSTANCE.upsert(db, filter);
            } finally {
                /* Done using database for now. */
                dbHelper.close();
            }

            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFilterSaved(index, filter);
                    }
                });
            }
        }

        private SaveFilterTask(ManagerJobApplicationFilter filter, FilterListener listener) {
            this.filter = filter;
            this.listener = listener;
        }
    }

    public static final class SwapRanksTask implements Runnable {
        private final int[] rankPositions;
        private final FilterListener listener;

        /**
         * Reads cachedFilters without taking the lock itself; run calls it only from inside its
         * synchronized block. The text is built only when verbose logging is on.
         */
        private static void logRanks(String header) {
            if (Log2.isLevelEnabled(Log.VERBOSE)) {
                StringBuilder logstring = new StringBuilder(TextUtils2.nullToEmpty(header));
                logstring.append(TextUtils2.LINE_SEPARATOR);
                for (int i = 0; i < cachedFilters.size(); i++) {
                    ManagerJobApplicationFilter tempFilter = cachedFilters.get(i);
                    logstring.append("Name = ");
                    logstring.append(tempFilter.description);
                    logstring.append(" ; Rank = ");
                    logstring.append(tempFilter.rank);
                    logstring.append(TextUtils2.LINE_SEPARATOR);
                }
                Log2.logLong(logstring.toString());
            }
        }

        @Override
        public void run() {
            final ArrayList<ManagerJobApplicationFilter> swapped = new ArrayList<>();
            // The lock covers reading both filters, exchanging ranks and moving them, so no other
            // cache change can slip in between.
            synchronized (FilterRegistry.class) {
            logRanks("before switch");

            // An out-of-range position throws IndexOutOfBoundsException on the background thread
            // before any rank changes.
            final ManagerJobApplicationFilter filter1 = cachedFilters.get(rankPositions[0]);
            final ManagerJobApplicationFilter filter2 = cachedFilters.get(rankPositions[1]);

            swapped.add(filter1);
            swapped.add(filter2);

            // Each position keeps its old rank value while the objects trade places, so a sorted
            // cache stays sorted. Example: with positions 1 and 3 holding ranks 1 and 3, filter1
            // gets rank 3 and moves to index 3, and filter2 gets rank 1 and moves to index 1.
            int rankHolder = filter1.rank;
            filter1.rank = filter2.rank;
            filter2.rank = rankHolder;

            cachedFilters.set(rankPositions[0], swapped.get(1));
            cachedFilters.set(rankPositions[1], swapped.get(0));

            logRanks("after switch");
            }

            // The database write happens after the lock is released.
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            final SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                // Only the two changed filters are written, the first-position filter before the
                // second.
                FilterTable.INSTANCE.writeAll(db, swapped);
            } finally {
                /* Done using database for now. */
                dbHelper.close();
            }

            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        final ManagerJobApplicationFilter[] array =
                                new ManagerJobApplicationFilter[swapped.size()];
                        // The listener gets the positions as passed and the two filters in the
                        // order they held before the swap: the one from the first position, then
                        // the one from the second.
                        listener.onRanksSwapped(rankPositions, swapped.toArray(array));
                    }
                });
            }
        }

        private SwapRanksTask(int firstPosition, int secondPosition, FilterListener listener) {
            this.rankPositions = new int[2];
            rankPositions[0] = firstPosition;
            rankPositions[1] = secondPosition;
            this.listener = listener;
        }
    }

    private static final class UpdateFilterTask implements Runnable {

        private final ManagerJobApplicationFilter filter;
        private final FilterListener listener;

        @Override
        public void run() {
            // Unlike SaveFilterTask, no stored row is removed first; the row is
            // only upserted.
            removeFromCache(filter.entityId);
            // The new position is not kept, since onFilterUpdated carries no index; a rank of -1
            // still becomes a real rank here before the upsert.
            addToCache(filter);

            final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            final SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                FilterTable.INSTANCE.upsert(db, filter);
            } finally {
                dbHelper.close();
            }

            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFilterUpdated(filter);
                    }
                });
            }
        }

        private UpdateFilterTask(ManagerJobApplicationFilter filter, FilterListener listener) {
            this.filter = filter;
            this.listener = listener;
        }
    }
}
