/*
 * Loads a list of action items from the local action_items table, either acknowledged (completed)
 * items or open ones, depending on the completed flag in the loader arguments. buildCachedResult
 * runs the matching raw SQL query and turns each row into an ActionItem through one shared column
 * index cache. It then wraps the list with the sync status it was given.
 */
package com.calrirel.android.actionitems;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionItemListLoader extends ListBasedLoader<ActionItem, ActionItemRepository, ActionItem, ListResult<ActionItem>> {

    private final boolean completedOnly;

    public ActionItemListLoader(Context context, Bundle args) {
        super(context, args, ActionItemRepository.getInstance());
        // Missing arguments fall back to the open list.
        this.completedOnly = args != null && args.getBoolean("completed");
    }

    @Override
    protected ListResult<ActionItem> buildResult(SyncStatus syncStatus, List<ActionItem> list) {
        return new ListResult<ActionItem>(syncStatus, list);
    }

    /**
     * Completed items are those with an acknowledged time, ordered by newest acknowledgement
     * first.
     */
    private static String buildCompletedQuery() {
        return "SELECT * FROM action_items WHERE " + ActionItemTable.acknowledgedDateTime.name + " IS NOT NULL" +
                " ORDER BY " + ActionItemTable.acknowledgedDateTime.name + " DESC";
    }

    /**
     * Open items have no acknowledged time and either no expiration date or one greater than the
     * bound parameter. They are ordered by higher blocking_status first, then dated items before
     * undated ones (the IS NULL term is 0 for rows with a due date), then earliest due date, then
     * newest creation.
     */
    private static String buildOpenQuery() {
        return "SELECT * FROM action_items WHERE " + ActionItemTable.acknowledgedDateTime.name + " IS NULL" +
                " AND (" + ActionItemTable.expirationDate.name + " IS NULL OR " + ActionItemTable.expirationDate.name + ">?) " +
                "ORDER BY " + ActionItemTable.blockingStatus.name + " DESC," + ActionItemTable.dueDate.name +
                " IS NULL ASC," + ActionItemTable.dueDate.name + " ASC," + ActionItemTable.creationDateTime.name + " DESC";
    }

    @Override
    protected ListResult<ActionItem> buildCachedResult(SyncStatus syncStatus) {
        List<ActionItem> list = new ArrayList<ActionItem>();
        String queryText = this.completedOnly ? buildCompletedQuery() : buildOpenQuery();
        DatabaseHelper database = DatabaseHelper.getInstance();
        SQLiteDatabase db = database.getReadableDatabase();
        // Only the open query contains a ? placeholder, so only that query gets today's formatted
        // start of day. An item whose stored expiration text equals that formatted date fails the
        // strict > test and is left out.
        String[] args = this.completedOnly ? null : new String[]{DateUtils.formatDate(DateHelper.startOfDayPlus(0))};
        try {
            Cursor cursor = db.rawQuery(queryText, args);
            try {
                if (cursor.moveToFirst()) {
                    // Column positions are looked up once per query and reused for every row.
                    ActionItemColumnIndexes cache = new ActionItemColumnIndexes(cursor);
                    do {
                        list.add(new ActionItem(cursor, cache));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            // The helper is closed after each query, even when the query or row parsing throws.
            database.close();
        }
        return buildResult(syncStatus, list);
    }

    /**
     * forceRefresh and immediate go into the base refreshable arguments, and completedOnly is
     * stored under the key the constructor reads.
     */
    public static Bundle createArguments(boolean forceRefresh, boolean immediate, boolean completedOnly) {
        Bundle result = RefreshableLoader.createArgs(forceRefresh, immediate);
        result.putBoolean("completed", completedOnly);
        return result;
    }
}
