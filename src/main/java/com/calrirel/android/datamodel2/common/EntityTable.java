/*
 * A CompositeTable of entities with write helpers. writeList and writeAll hand their items to
 * upsertAll, while writeOne passes its single item to deleteRow. The constructor forwards the
 * table name and any extra SchemaListeners to CompositeTable.
 */
package com.calrirel.android.datamodel2.common;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;

/**
 * A CompositeTable that holds Entities
 */
public abstract class EntityTable<T extends Entity, C extends CursorColumns> extends CompositeTable<T, C> {

    public EntityTable(String tablename, SchemaListener... extraSchemas) {
        super(tablename, extraSchemas);
    }

    public void writeList(SQLiteDatabase db, List<T> items) throws SqlException {
        upsertAll(db, items);
    }

    public void writeAll(SQLiteDatabase db, Collection<T> items) throws SQLException {
        upsertAll(db, items);
    }

    public void writeOne(SQLiteDatabase db, T item) throws SqlException {
        deleteRow(db, item);
    }


}
