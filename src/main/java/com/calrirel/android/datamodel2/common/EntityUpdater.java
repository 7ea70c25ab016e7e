/*
 * Defines a table of timed entities whose last-update column and status columns follow the id
 * table's own columns, and binds them in that order. updateEntity rewrites only those columns for
 * one id. It compiles the statement on each call, and it logs and ignores a constraint violation.
 */
package com.calrirel.android.datamodel2.common;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.TextColumn;
import com.calrirel.android.logging.Log2;

/**
 * Table of timed entities that can update a row's timestamp and status by id
 */
public class EntityUpdater<E extends TimedEntity> extends IdTable<E>{

	public static final TextColumn lastUpdateColumn = new TextColumn("last_update_time");

	/**
	 * Formatted with the table name when used; parameters run timestamp, then status columns, then
	 * id.
	 */
	private final static String updateSql = "UPDATE %s SET "+lastUpdateColumn+"=?,"+StatusColumns.placeholders+" WHERE "+IdTable.idColumn+"=?;";

	protected EntityUpdater(String tableName) {
		super(tableName);
		addColumns(lastUpdateColumn);
		addColumns(StatusColumns.getColumns());
	}

	public int bindEntity(SQLiteStatement stmt, E entity) {
		// Super returns the next free index, which takes the timestamp; the status columns follow,
		// and bindStatus's result is the next free index.
		int index = super.bindValues(stmt, entity);
		bindNullableTimestamp(stmt, index, entity.timestamp);
		index = StatusColumns.bindStatus(stmt, index+1, entity.status);
		return index;
	}

	/**
	 * Update only the timestamp and status of the row with the entity's id
	 * @param db
	 * @param entity
	 */
	public void updateEntity(SQLiteDatabase db, E entity) {
		SQLiteStatement stmt = db.compileStatement(String.format(updateSql, name));
		// SQLite bind parameters are 1-based, so the timestamp is parameter 1 and the id takes the
		// index after the status columns.
		int index = 1;
		bindNullableTimestamp(stmt, index, entity.timestamp);
		index = StatusColumns.bindStatus(stmt, index+1, entity.status);
		stmt.bindString(index, entity.entityId);
		try {
			stmt.execute();
		}catch(SQLiteConstraintException ex) {
			if(Log2.isErrorEnabled()) {
				Log2.logVerbose(String.format("Ignoring SQLConstraintException: %s, Id: %s, %s", "ManagerJobApplication", entity.entityId, ex.getMessage()));
				Log2.logStackTrace(ex.getMessage());
			}
		}finally {
			stmt.close();
		}
	}

}
