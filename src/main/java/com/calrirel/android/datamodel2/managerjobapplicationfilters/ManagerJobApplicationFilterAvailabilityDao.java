/*
 * Reads and deletes the availability entries of filters in their own table. One shared instance
 * builds a column helper per cursor and one entry per row, and the filter's cursor constructor
 * loads its entries through findByFilter. The two static methods delete rows through subqueries on
 * the filter table: one by a condition the caller supplies, the other for entries whose
 * availability no longer exists.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.CompositeTable;
import com.calrirel.android.logging.Log2;

import java.util.List;

public final class ManagerJobApplicationFilterAvailabilityDao extends
		CompositeTable<ManagerJobApplicationFilterAvailability, ManagerJobApplicationFilterAvailabilityCursor> implements
		CachedTable.RowFactory<ManagerJobApplicationFilterAvailability, ManagerJobApplicationFilterAvailabilityCursor> {

	public static final ManagerJobApplicationFilterAvailabilityDao instance = new ManagerJobApplicationFilterAvailabilityDao();
	public static final String TABLE_NAME = "manager_job_application_filter_availability";

	/**
	 * Schema and binding for this table, returned by getRepository.
	 */
	private static final ManagerJobApplicationFilterAvailabilityTable table = new ManagerJobApplicationFilterAvailabilityTable(
			TABLE_NAME);

	private ManagerJobApplicationFilterAvailabilityDao() {
		super(TABLE_NAME);
	}

	@Override
	public EntityTable<ManagerJobApplicationFilterAvailability> getRepository() {
		return table;
	}

	@Override
	protected ManagerJobApplicationFilterAvailabilityCursor createCache(Cursor c) {
		return new ManagerJobApplicationFilterAvailabilityCursor(c);
	}

	@Override
	public ManagerJobApplicationFilterAvailability createRow(SQLiteDatabase db,
			Cursor c, ManagerJobApplicationFilterAvailabilityCursor rc) {
		return new ManagerJobApplicationFilterAvailability(c, rc);
	}

	/**
	 * Returns the entries whose parent is filterId; the filter's cursor constructor passes null
	 * for orderBy.
	 */
	public List<ManagerJobApplicationFilterAvailability> findByFilter(
			SQLiteDatabase db, String orderBy, String filterId) {
		return listByParentOrdered(db, this, orderBy, filterId);
	}

	/**
	 * Deletes the entries of every filter matched by queryString, which is inserted into the
	 * subquery as raw SQL with no bound arguments.
	 */
	public static void deleteByFilter(SQLiteDatabase db, String queryString) {
		final StringBuilder where = new StringBuilder();
		where.append(ChildTable.parentColumn);
		where.append(" IN (SELECT ");
		where.append(IdTable.idColumn);
		where.append(" FROM ");
		where.append("manager_job_application_filter");
		where.append(" WHERE ");
		where.append(queryString);
		where.append(");");

		final int nDeleted = db.delete(TABLE_NAME, where.toString(), null);
		// Logs only when rows were deleted and verbose logging is on.
		if (nDeleted > 0 && Log2.isVerboseEnabled()) {
			Log2.logLong(String.format("ME_DATA_REFRESH: deleted %d rows from %s",
					nDeleted, TABLE_NAME));
		}
	}

	/**
	 * Deletes entries that belong to filters of businessUnitId and whose availability id has no
	 * row in business_availability; entries of other business units are left alone.
	 */
	public static void deleteStale(SQLiteDatabase db, String businessUnitId) {

		final StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE EXISTS (SELECT 1 FROM ");
		sql.append("manager_job_application_filter");
		sql.append(" WHERE ");
		sql.append("manager_job_application_filter");
		sql.append('.');
		sql.append(ManagerJobApplicationFilterTable.businessUnitIdColumn.name);
		sql.append(" =? AND ");
		sql.append("manager_job_application_filter");
		sql.append('.');
		sql.append(IdTable.idColumn.name);
		sql.append(" = ");
		sql.append(TABLE_NAME);
		sql.append('.');
		sql.append(ChildTable.parentColumn.name);
		sql.append(") AND NOT EXISTS (SELECT 1 FROM ");
		sql.append("business_availability");
		sql.append(" WHERE ");
		sql.append("business_availability");
		sql.append('.');
		sql.append(IdTable.idColumn.name);
		sql.append(" = ");
		sql.append(TABLE_NAME);
		sql.append('.');
		sql.append(ManagerJobApplicationFilterAvailabilityTable.availabilityIdColumn.name);
		sql.append(')');

		// businessUnitId binds the single placeholder.
		db.execSQL(sql.toString(), new String[] { businessUnitId });

	}
}
