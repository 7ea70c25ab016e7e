/*
 * Describes the emp_roster_shift schema: the parent's roster columns plus an is_mine integer and a
 * foreign key from the roster id to emp_roster. bindValues writes is_mine directly after the
 * parent's values.
 */
package com.calrirel.android.roster3;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.IntegerColumn;

public class RosterShiftColumns
		        extends com.calrirel.android.roster2.RosterTable<RosterShift> {
	public static final IntegerColumn isMineColumn = new IntegerColumn("is_mine");

	public RosterShiftColumns(final String alias) {
		super(alias);

		addColumns(isMineColumn,
				new ForeignKeyColumn(rosterId, "emp_roster"));
	}

	@Override
	public int bindValues(final SQLiteStatement stat, final RosterShift shift) {
		// The parent's return value is treated as the next free position. For example, if it
		// returns 6, isMine is bound at 6 and 7 is returned for any later binder.
		int cnt = super.bindValues(stat, shift);
		bindBoolean(stat, cnt, shift.isMine);
		cnt++;

		return cnt;
	}
}
