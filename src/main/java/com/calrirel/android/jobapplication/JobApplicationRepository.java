/*
 * Base repository for job application rows. Each write opens the shared writable database and
 * closes the helper in a finally block, even if the write throws. findEntity looks a row up by
 * requisition id, using this class as its own row factory. updateEntity passes the row to the
 * subclass's writeEntity, and storeEntity removes the entity's row through deleteRow.
 */
package com.calrirel.android.jobapplication;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.common.SchemaListener;
import com.calrirel.android.appstate.DatabaseHelper;

public abstract class JobApplicationRepository <E extends JobApplication, C extends JobApplicationCursorColumns>
		extends EntityTable<E, C> implements CachedTable.RowFactory<E, C> {

	public JobApplicationRepository(String tableName, SchemaListener... schemaListeners) {
		super(tableName, schemaListeners);
	}

	/**
	 * Subclasses decide how a full entity is written; the database is already open and is closed
	 * by the caller.
	 */
	protected abstract void writeEntity(SQLiteDatabase database, E entity);

	public E findEntity(String jobRequisitionId) {
		return fetchByKey(jobRequisitionId, this);
	}
	
	public void storeEntity(E entity) {
		DatabaseHelper app = DatabaseHelper.getInstance();
		SQLiteDatabase database = app.getWritableDatabase();
		try {
			deleteRow(database, entity);
		} finally {
			app.close();
		}
	}

	public void updateEntity(E entity) {
		DatabaseHelper app = DatabaseHelper.getInstance();
		SQLiteDatabase database = app.getWritableDatabase();
		try {
			writeEntity(database, entity);
		} finally {
			app.close();
		}
	}
}
