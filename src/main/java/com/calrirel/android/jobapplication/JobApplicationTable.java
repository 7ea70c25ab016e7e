/*
 * Table definition that adds a last update time and the sync status columns after the parent's
 * columns. bindValues fills them for full row writes. updateRecord rewrites only the time and
 * status of an existing row, matched by id, and logs and ignores constraint failures.
 */
package com.calrirel.android.jobapplication;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel2.common.StatusColumns;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.TextColumn;

public class JobApplicationTable<E extends JobApplication> extends ChildTable<E> {
	public static final TextColumn LAST_UPDATE_TIME = new TextColumn("last_update_time");
	/**
	 * %s is replaced with the table name per call. The placeholders must keep the order
	 * updateRecord binds them in: time first, then the status columns, then the id.
	 */
	private static final String updateSql = "UPDATE %s SET "
			+ LAST_UPDATE_TIME + "=?,"
			+ StatusColumns.placeholders
			+ " WHERE " + IdTable.idColumn + "=?;";

	protected JobApplicationTable(String tableName) {
		super(tableName);
		addColumns(LAST_UPDATE_TIME);
		addColumns(StatusColumns.getColumns());
	}

	/**
	 * Binds the JobApplication columns after the parent's values.
	 */
	@Override
	public int bindValues(SQLiteStatement stmt, E obj) {
		int currentOffset = super.bindValuesWithParent(stmt, obj);
		bindNullableTimestamp(stmt, currentOffset, obj.lastUpdateTime);
		// The timestamp takes currentOffset, so the status starts one index later; bindStatus
		// returns the next free index, which this method passes on.
		return StatusColumns.bindStatus(stmt, currentOffset + 1, obj.status);
	}

	public void updateRecord(SQLiteDatabase database, E app) {
		SQLiteStatement replaceStmt = database.compileStatement(String.format(updateSql, name));
		bindNullableTimestamp(replaceStmt, 1, app.lastUpdateTime);
		// bindStatus returns the index after the last status value, which is the WHERE id
		// placeholder, so the id is bound there.
		replaceStmt.bindString(StatusColumns.bindStatus(replaceStmt, 2, app.status), app.entityId);

		try {
			replaceStmt.execute();
		} catch (SQLiteConstraintException e) {
			if (Log2.isErrorEnabled()) {
				String msg = String.format("Ignoring SQLConstraintException: ManagerJobApplication, Id: %s, %s", app.entityId, e.getMessage());
				Log2.logVerbose(msg);
				Log2.logStackTrace(e.getMessage());
			}
		} finally {
			// The compiled statement is closed on every path, including after a swallowed
			// exception.
			replaceStmt.close();
		}
	}
}
