/*
 * Immutable action item entity, built either from a server JSON object or from a row of the local
 * action_items table read through cached column indexes. Both constructors fill the same fields
 * and end by deriving blocking from the numeric type, so both sources agree on which items block.
 * ActionItemTable writes these fields to SQLite, and ActionItemListLoader, ActionItemLoader and
 * ActionItemRepository read them back.
 */
package com.calrirel.android.actionitems;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionItem extends Entity {
    public final int type;
    public final int blockingStatus;
    public final Date dueDate;
    public final Date expirationDate;
    public final Date creationDateTime;
    public final Date acknowledgedDateTime;
    public final String businessId;
    public final String businessName;
    public final String title;
    public final String description;
    public final String message;
    public final String link;
    public final boolean blocking;

    /**
     * Type, BlockingStatus, CreationDateTime and Title are required here, because getInt and
     * getString throw JSONException when a key is absent. The other keys go through the JsonFields
     * opt helpers for values that may be missing.
     */
    public ActionItem(JSONObject json) throws JSONException {
        super(json);
        type = json.getInt("Type");
        blockingStatus = json.getInt("BlockingStatus");
        dueDate = JsonFields.optDate(json, "DueDate");
        expirationDate = JsonFields.optDate(json, "ExpirationDate");
        creationDateTime = DateHelper.parseJsonDateTime(json.getString("CreationDateTime"));
        acknowledgedDateTime = JsonFields.optDateTime(json, "AcknowledgedDateTime");
        businessId = JsonFields.optString(json, "BusinessId");
        businessName = JsonFields.optString(json, "BusinessName");
        title = json.getString("Title");
        description = JsonFields.optString(json, "Description");
        message = JsonFields.optString(json, "Message");
        link = JsonFields.optString(json, "Link");
        // Derived from type rather than read, so it can never disagree with type. blockingStatus
        // is a separate stored value and does not feed it.
        blocking = isBlockingType(type);
    }

    /**
     * Reads each column by its position in cache, which must come from a cursor with the same
     * column layout. Nullable date columns pass through the OrDefault parsers with null as the
     * fallback, while creation_date_time uses parseSqlDate with no default.
     */
    public ActionItem(Cursor fromCursor, ActionItemColumnIndexes cache) {
        super(fromCursor, cache);
        this.type = fromCursor.getInt(cache.typeIndex);
        this.blockingStatus = fromCursor.getInt(cache.blockingStatusIndex);
        this.dueDate = DateHelper.parseSqlDateOnlyOrDefault(fromCursor.getString(cache.dueDateIndex), null);
        this.expirationDate = DateHelper.parseSqlDateOnlyOrDefault(fromCursor.getString(cache.expirationDateIndex), null);
        this.creationDateTime = DateHelper.parseSqlDate(fromCursor.getString(cache.creationDateTimeIndex));
        this.acknowledgedDateTime = DateHelper.parseSqlDateOrDefault(fromCursor.getString(cache.acknowledgedDateTimeIndex), null);
        this.businessId = fromCursor.getString(cache.businessIdIndex);
        this.businessName = fromCursor.getString(cache.businessNameIndex);
        this.title = fromCursor.getString(cache.titleIndex);
        this.description = fromCursor.getString(cache.descriptionIndex);
        this.message = fromCursor.getString(cache.messageIndex);
        this.link = fromCursor.getString(cache.linkIndex);
        blocking = isBlockingType(type);
    }

    /**
     * True only for types 0 through 3, and any other value, including negatives, is non-blocking.
     * For example, type 2 gives true and type 4 gives false. ActionItemRepository also uses this
     * when it counts blocking items straight from the table.
     */
    public static boolean isBlockingType(int type) {
        return (type == 0 || type == 1 || type == 2 || type == 3);
    }
}
