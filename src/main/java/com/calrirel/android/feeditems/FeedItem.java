/*
 * Feed entry with author, text, creation date and the business units it belongs to, built from
 * server JSON or from a database row. The JSON form reads every field, including the
 * BusinessUnitIds array, and throws JSONException if a key is missing; the cursor form reads only
 * the item row and starts with an empty unit list that callers fill through addBusinessUnitId.
 * FeedItemValues holds one item-to-unit link for the link table.
 */
package com.calrirel.android.feeditems;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.DbCreatable;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem extends Entity {
    public final String author;
    public final String text;
    public final Date creationDate;
    public final List<String> businessUnitIds;

    public FeedItem(JSONObject json) throws JSONException {
        super(json);
        this.author = json.getString("Author");
        this.text = json.getString("Text");
        // The JSON date form is parsed here, whereas the cursor constructor uses parseSqlDate for
        // the stored form.
        this.creationDate = DateHelper.parseJsonDateTime(json.getString("CreationDateTime"));

        JSONArray jsonArray = json.getJSONArray("BusinessUnitIds");
        // The ids are copied into a new ArrayList so that addBusinessUnitId can append to it.
        businessUnitIds = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            businessUnitIds.add(jsonArray.getString(i));
        }
    }

    public void addBusinessUnitId(String id) {
        businessUnitIds.add(id);
    }

    public String getAuthor() {
        return author;
    }

    public List<String> getBusinessUnitIds() {
        return businessUnitIds;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getText() {
        return text;
    }

    public FeedItem(Cursor cursor, FeedItemCursorColumns columns) {
        super(cursor, columns);
        this.author = cursor.getString(columns.authorIndex);
        this.text = cursor.getString(columns.messageIndex);
        this.creationDate = DateHelper.parseSqlDate(cursor.getString(columns.dateCreatedIndex));
        this.businessUnitIds = new ArrayList<String>();
    }

    public static class FeedItemValues implements DbCreatable {
        public String feedItemId;
        public String businessUnitId;

        @Override
        public void writeChildRows(SQLiteDatabase sqLite) {
        }
    }
}
