/*
 * Models one employee feed item; on save it first writes the child rows the base FeedItem writes,
 * then writes its business unit ids into the separate ids table.
 */
package com.calrirel.android.datamodel.empfeed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.feeditems.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpFeedItem extends FeedItem {
    public EmpFeedItem(JSONObject json) throws JSONException {
        super(json);
    }
    public EmpFeedItem(Cursor cursor,EmpFeedItemCursor cache) {
        super(cursor, cache);
    }
    @Override
    public void writeChildRows(SQLiteDatabase db) {
        super.writeChildRows(db);
        EmpFeedItemBusinessIdsTable.getInstance().insertBusinessUnits(db, this);
    }
}
