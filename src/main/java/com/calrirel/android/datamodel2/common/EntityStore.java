package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;

/**
 * Contains access methods for reading and writing single records
 * 
 * @param <E>
 *            record type
 * @param <C>
 *            column map
 */
public abstract class EntityStore<E extends TimedEntity, C extends ColumnMap> extends EntityTable<E, C> implements
        CachedTable.RowFactory<E, C> {

    public EntityStore(String tableName, SchemaListener... tables) {
        super(tableName, tables);
    }

    /**
     * Returns the fetched row; this store serves as its own row factory.
     */
    public E getById(String id) {
        return fetchByKey(id, this);
    }

    /**
     * Writes through deleteRow, which CompositeTable implements as replace or insert-or-replace.
     * The helper is closed in finally even if the write throws.
     */
    public void save(E record) {
        DatabaseHelper instance = DatabaseHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            deleteRow(db, record);
        } finally {
            instance.close();
        }
    }

    protected abstract void writeEntity(SQLiteDatabase db, E record);

    /**
     * Writes through writeEntity, with the same open and close pairing as save.
     */
    public void update(E record) {
        DatabaseHelper instance = DatabaseHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        try {
            writeEntity(db, record);
        } finally {
            instance.close();
        }
    }

}
