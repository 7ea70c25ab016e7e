/*
 * Defines the extra columns of the shift offer response table and binds a response's values to
 * them after the base offer columns. The table links each row to its shift offer through a foreign
 * key on the shift offer ID column referencing mgr_shift_offer.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class ShiftOfferResponseSchema extends com.calrirel.android.model.offer.ShiftOfferTable<ShiftOfferResponse> {

	public static final LongColumn scheduledMinutesColumn = new LongColumn("scheduled_minutes");
	public static final LongColumn employeeLevelOrderColumn = new LongColumn("employee_level_order");
	public static final PrefixedTextColumn employeeLevelNameColumn = new PrefixedTextColumn("employee_level_name");
	public static final LongColumn overtimeLimitColumn = new LongColumn("overtime_limit");
	public static final LongColumn acaLimitColumn = new LongColumn("aca_limit");

	public ShiftOfferResponseSchema(final String tableName) {
		super(tableName);

		addColumns(scheduledMinutesColumn, employeeLevelOrderColumn, employeeLevelNameColumn, overtimeLimitColumn, acaLimitColumn,
				new ForeignKeyColumn(com.calrirel.android.model.offer.ShiftOfferTable.shiftOfferIdColumn, "mgr_shift_offer"));
	}

	@Override
	public int bindValues(final SQLiteStatement statement, final ShiftOfferResponse entity) {
		// super.bindValues returns the next free parameter index. The five binds below follow the
		// order in which addColumns registers the columns, and the returned index is the next free
		// one.
		int index = super.bindValues(statement, entity);

		statement.bindLong(index++, entity.scheduledMinutes);
		statement.bindLong(index++, entity.employeeLevelOrder);
		bindNullableString(statement, index++, entity.employeeLevelName);
		// The raw thresholds are stored, not the limits, so 0 stays 0 and ShiftOfferResponse maps
		// it back to Integer.MAX_VALUE when it reads the row.
		statement.bindLong(index++, entity.overtimeThresholdMinutes);
		statement.bindLong(index++, entity.acaThresholdMinutes);

		return index;
	}
}
