/*
 * Caches the cursor index of the date_created column; the index is -1 when the cursor lacks that
 * column.
 */
package com.calrirel.android.requisition;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public class RequisitionChildColumns extends IndexedRecord {
	
	public final int dateCreatedIndex;

	public RequisitionChildColumns(Cursor cr) {
		super(cr);
		dateCreatedIndex = cr.getColumnIndex(RequisitionChildTable.DATE_CREATED_COLUMN.name);	
	}

}
