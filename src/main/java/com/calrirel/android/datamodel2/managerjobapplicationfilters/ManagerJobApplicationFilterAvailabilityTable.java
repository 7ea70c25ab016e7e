/*
 * Defines the availability entry table: the day-of-week columns from the superclass, an
 * availability_id column, and a parent column declared as a foreign key to
 * manager_job_application_filter. bindValues fills an insert statement from one entry.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel2.managerjobapplications.DaysOfWeekTable;

public class ManagerJobApplicationFilterAvailabilityTable extends
		DaysOfWeekTable<ManagerJobApplicationFilterAvailability> {

	public static final PrefixedTextColumn availabilityIdColumn = new PrefixedTextColumn(
			"availability_id");

	public ManagerJobApplicationFilterAvailabilityTable(String name) {
		super(name);
		addColumns(availabilityIdColumn, new ForeignKeyColumn(ChildTable.parentColumn,
				"manager_job_application_filter"));
	}

	/**
	 * The superclass binds the day columns and returns the next free position. The availability id
	 * goes there, and the position after it is returned so further values can follow.
	 */
	@Override
	public int bindValues(SQLiteStatement s,
			ManagerJobApplicationFilterAvailability v) {
		int pos = super.bindDaysOfWeek(s, v);
		s.bindString(pos++, v.availabilityId);
		return pos;
	}

}
