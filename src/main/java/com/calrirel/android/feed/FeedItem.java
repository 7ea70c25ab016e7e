/*
 * Feed item that adds a textEs value, read from the Text_es JSON key or from the message_es cursor
 * column. After the base child rows, it writes its business unit links into
 * FeedItemBusinessIdsTable.
 */
package com.calrirel.android.feed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem extends com.calrirel.android.feeditems.FeedItem {

	private final String textEs;

	public FeedItem(JSONObject obj) throws JSONException {
		super(obj);
		textEs = JsonFields.optString(obj, "Text_es");
	}

	@Override
	public void writeChildRows(SQLiteDatabase db) {
		super.writeChildRows(db);
		FeedItemBusinessIdsTable.getInstance().insertBusinessUnits(db, this);
	}

	public String getTextEs() {
		return textEs;
	}

	public FeedItem(Cursor cursor, FeedItemCursor schema) {
		super(cursor, schema);
		textEs = cursor.getString(schema.messageEsIndex);
	}
}
