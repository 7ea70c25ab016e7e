/*
 * Immutable base for comment records: text, creation time, and the author's id and names, on top
 * of KeyedModel. One constructor parses a JSON object, with the parent id supplied separately. The
 * other reads a stored row using a CommentCursor's cached column positions.
 */
package com.calrirel.android.datamodel.comments;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.KeyedModel;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Comment extends KeyedModel {

    protected Comment(JSONObject obj, String parentId) throws JSONException {
        super(obj, parentId);
        // JSONObject.getString throws JSONException when a key is missing, so the whole comment
        // fails to build if any of these five fields is absent.
        text = obj.getString("Text");
        createdDateTime = DateHelper.parseJsonDateTime(obj.getString("CreatedDateTime"));
        createdById = obj.getString("CreatedById");
        createdByFirstName = obj.getString("CreatedByFirstName");
        createdByLastName = obj.getString("CreatedByLastName");
    }

    protected Comment(Cursor c, CommentCursor i) {
        super(c, i);
        text = c.getString(i.textIndex);
        // The stored column holds text that CommentTableBase writes with formatIsoDateTime; it is
        // read back here with parseSqlDate rather than the JSON parser.
        createdDateTime = DateHelper.parseSqlDate(c.getString(i.createdDateTimeIndex));
        createdById = c.getString(i.createdByIdIndex);
        createdByFirstName = c.getString(i.createdByFirstNameIndex);
        createdByLastName = c.getString(i.createdByLastNameIndex);
    }

    public final String text;
    public final Date createdDateTime;
    public final String createdById;
    public final String createdByFirstName;
    public final String createdByLastName;
}
