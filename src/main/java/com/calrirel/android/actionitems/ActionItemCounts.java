/*
 * Cached summary record for the action item repository, holding counts of blocking, open and
 * unacknowledged items plus one item id. The four values travel through the CachedRecord string
 * extra slots: the getters turn them into strings for storage, and the cursor constructor parses
 * them back, so slot order must match in both directions. ActionItemRepository recomputes and
 * persists these values.
 */
package com.calrirel.android.actionitems;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;

public class ActionItemCounts extends CachedRecord {

    public ActionItemCounts(String id) {
        super(id, true, true);
        blockingCount = 0;
        openCount = 0;
        unacknowledgedCount = 0;
        lastItemId = null;
    }

    public int blockingCount;
    public int openCount;
    public int unacknowledgedCount;
    public String lastItemId;

    @Override
    public String getStringExtra1() {
        return Integer.toString(blockingCount);
    }

    @Override
    public String getStringExtra2() {
        return Integer.toString(openCount);
    }

    @Override
    public String getStringExtra3() {
        return Integer.toString(unacknowledgedCount);
    }

    @Override
    public String getStringExtra4() {
        return lastItemId;
    }

    @Override
    public void reset(boolean forceRefresh, boolean clearLocallyChanged) {
        blockingCount = 0;
        openCount = 0;
        unacknowledgedCount = 0;
        lastItemId = null;
        super.reset(forceRefresh, clearLocallyChanged);
    }

    public ActionItemCounts(Cursor fromCursor, CachedRecordColumns cache) {
        super(fromCursor, cache);
        // A null slot reads as 0. A slot holding non-numeric text would make Integer.valueOf throw
        // NumberFormatException.
        blockingCount = fromCursor.isNull(cache.stringExtra1Index) ? 0 : Integer.valueOf(fromCursor.getString(cache.stringExtra1Index));
        openCount = fromCursor.isNull(cache.stringExtra2Index) ? 0 : Integer.valueOf(fromCursor.getString(cache.stringExtra2Index));
        unacknowledgedCount = fromCursor.isNull(cache.stringExtra3Index) ? 0 : Integer.valueOf(fromCursor.getString(cache.stringExtra3Index));
        // Kept exactly as stored, so a null slot stays null.
        lastItemId = fromCursor.getString(cache.stringExtra4Index);
    }
}
