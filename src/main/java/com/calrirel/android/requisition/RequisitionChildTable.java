/*
 * Child table that adds a date_created text column. bindStatement binds the parent-linked values
 * first, then createdDate at the offset they return, and returns one past the index it used.
 */
package com.calrirel.android.requisition;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.TextColumn;

public class RequisitionChildTable<T extends RequisitionChild> extends ChildTable<T> {

	public static final TextColumn DATE_CREATED_COLUMN = new TextColumn("date_created");

	public RequisitionChildTable(String tableName) {
		super(tableName);
		addColumns(	DATE_CREATED_COLUMN );
	}

	public int bindStatement(SQLiteStatement stmt, T message) {
		int offset = super.bindValuesWithParent(stmt, message);
		bindTimestamp(stmt, offset++, message.createdDate);
		return offset;
	}

}
