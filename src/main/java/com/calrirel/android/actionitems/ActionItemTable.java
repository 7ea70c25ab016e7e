/*
 * Column layout and insert binding for the action_items table. The constructor registers the
 * twelve columns this table adds, and bindValues fills statement parameters in the same order,
 * starting from the index the base class returns. ActionItem's cursor constructor reads these
 * columns back through DateHelper for the date fields.
 */
package com.calrirel.android.actionitems;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.StringColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public class ActionItemTable extends IdTable<ActionItem> {
    public ActionItemTable(final String name) {
        super(name);
        // This order, with acknowledged_date_time before creation_date_time, must match the bind
        // order in bindValues. Reordering one without the other would store values in the wrong
        // columns.
        this.addColumns(this.type, this.blockingStatus, this.dueDate, this.expirationDate, this.acknowledgedDateTime,
                this.creationDateTime, this.businessId, this.businessName, this.title, this.description, this.message,
                this.link);
    }

    /**
     * Static column objects, so loaders and the repository can refer to column names without a
     * table instance.
     */
    public final static LongColumn type = new LongColumn("type");
    public final static LongColumn blockingStatus = new LongColumn("blocking_status");
    public final static StringColumn dueDate = new StringColumn("due_date");
    public final static StringColumn expirationDate = new StringColumn("expiration_date");
    public final static TextColumn creationDateTime = new TextColumn("creation_date_time");
    public final static TextColumn acknowledgedDateTime = new TextColumn("acknowledged_date_time");
    public final static PrefixedTextColumn businessId = new PrefixedTextColumn("business_id");
    public final static PrefixedTextColumn businessName = new PrefixedTextColumn("business_name");
    public final static PrefixedTextColumn title = new PrefixedTextColumn("title");
    public final static PrefixedTextColumn description = new PrefixedTextColumn("description");
    public final static PrefixedTextColumn message = new PrefixedTextColumn("message");
    public final static PrefixedTextColumn link = new PrefixedTextColumn("link");

    @Override
    public int bindValues(SQLiteStatement stmt, ActionItem value) {
        // The base binds its own columns and returns the next free parameter index. Each bind here
        // uses x and then advances it, and the final x is returned to the caller.
        int x = super.bindValues(stmt, value);
        stmt.bindLong(x++, value.type);
        stmt.bindLong(x++, value.blockingStatus);
        // Due and expiration dates are bound as dates, and the acknowledged and creation times as
        // timestamps. Of the object fields, only creationDateTime and title use non-nullable
        // binds.
        bindNullableDate(stmt, x++, value.dueDate);
        bindNullableDate(stmt, x++, value.expirationDate);
        bindNullableTimestamp(stmt, x++, value.acknowledgedDateTime);
        bindTimestamp(stmt, x++, value.creationDateTime);
        bindNullableString(stmt, x++, value.businessId);
        bindNullableString(stmt, x++, value.businessName);
        stmt.bindString(x++, value.title);
        bindNullableString(stmt, x++, value.description);
        bindNullableString(stmt, x++, value.message);
        bindNullableString(stmt, x++, value.link);
        return x;
    }
}
