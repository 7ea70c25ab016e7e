/*
 * Loads the cached I9 status list for display, filtered and sorted as the argument bundle asks.
 * createArguments packs the business unit, a status mask, two overdue flags and the sort choice
 * into a bundle, and the constructor and restoreState read the same keys back. buildCachedResult
 * turns these into WHERE and ORDER BY clauses on mgr_i9_status and makes an I9Record from each
 * row. While the base loader has an observer registered, this loader also observes I9StatusManager
 * and calls unregisterObserver on any change.
 */
package com.calrirel.android.i9;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.session.UserContextManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class I9StatusListLoader extends ListBasedLoader<I9Record, I9StatusManager, I9Record, I9StatusList>
{
	/**
	 * Two SortOrder types are read: the nested one picks the sort keys and the common one the
	 * direction. Both are stored as ordinals, so a missing key reads as 0 and picks the first
	 * constant.
	 */
	public I9StatusListLoader(Context context, Bundle args)
	{
		super(context, args, I9StatusManager.getInstance());

		sortOrder = SortOrder.values()[args.getInt("sort_order")];
		sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[args.getInt("sort_direction")];
		filter = args.getInt("filter");
		includeOverdue = args.getBoolean("include_overdue");
		includeNotOverdue = args.getBoolean("include_not_overdue");
	}

	public static Bundle createArguments(String businessUnitId, SortOrder sortOrder, com.calrirel.android.datamodel2.common.SortOrder sortDirection, EnumSet<I9Status> filter, boolean includeOverdue, boolean includeNotOverdue, boolean forceReload, boolean staleCache)
	{
		Bundle args = BusinessUnitLoader.createArguments(businessUnitId, forceReload, staleCache);
		// A null filter is stored as the all-statuses mask, which buildCachedResult treats as no
		// status filter.
		args.putInt("filter", (filter != null) ? I9Status.toMask(filter) : allStatusesMask);
		args.putBoolean("include_overdue", includeOverdue);
		args.putBoolean("include_not_overdue", includeNotOverdue);
		args.putInt("sort_order", sortOrder.ordinal());
		args.putInt("sort_direction", sortDirection.ordinal());
		return args;
	}

	/**
	 * All nine constants set gives 511, bits 0 to 8.
	 */
	private static final int allStatusesMask = I9Status.toMask(EnumSet.allOf(I9Status.class));
	public SortOrder sortOrder;
	private com.calrirel.android.datamodel2.common.SortOrder sortDirection;
	private int filter;
	private boolean includeOverdue;
	private boolean includeNotOverdue;

	@Override
	public void restoreState(Bundle args)
	{
		// Rereads every field after the base state, using the same keys as createArguments.
		super.restoreState(args);

		sortOrder = SortOrder.values()[args.getInt("sort_order")];
		sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[args.getInt("sort_direction")];
		filter = args.getInt("filter");
		includeOverdue = args.getBoolean("include_overdue");
		includeNotOverdue = args.getBoolean("include_not_overdue");
	}

	@Override
	protected void onObserverRegistered()
	{
		// Added after the base registration and removed before the base unregistration, so the
		// repository is observed only inside that window.
		super.onObserverRegistered();

		repository.addDataObserver(observer);
	}

	@Override
	protected void onObserverUnregistered()
	{
		repository.removeDataObserver(observer);

		super.onObserverUnregistered();
	}

	private final Observer observer = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			unregisterObserver();
		}
	};

	@Override
	protected I9StatusList buildResult(SyncStatus syncStatus, List<I9Record> items)
	{
		return new I9StatusList(syncStatus, items);
	}

	@Override
	protected I9StatusList buildCachedResult(SyncStatus syncStatus)
	{
		final List<I9Record> items = new ArrayList<I9Record>();

		// With neither flag set, no query runs and the result is an empty list.
		if (includeOverdue || includeNotOverdue)
		{
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
			SQLiteDatabase database = databaseHelper.getReadableDatabase();
			try
			{
				final String directionSql = (sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC) ? " ASC" : " DESC";
				String whereSql = ""; // Note space included for easier concatenation, etc.
				// A row passes if its status shares any bit with the filter. With filter 18
				// (WAITING_FOR_EMPLOYEE 2 plus COMPLETE 16), the test is status & 18 != 0.
				if (filter != allStatusesMask)
					whereSql += " WHERE (" + I9Table.STATUS + " & " + filter + " != 0)";
				// Applies only when exactly one flag is set; with both set, no date clause is
				// added.
				if (includeNotOverdue != includeOverdue)
				{
					// Today's date is taken in the manager context's time zone, not in the device
					// default.
					final String limitDate = DateHelper.formatYmd(Calendar.getInstance(UserContextManager.getManagerContext().getTimeZone()));
					// ACTIVE_E_VERIFY_CASE is ordinal 3, so its mask is 8. Overdue-only keeps rows
					// without that bit whose complete-by date is before today. Not-overdue-only
					// keeps rows with the bit, or with a date of today or later, so the two
					// clauses split the rows between them. The date test compares text values.
					whereSql += (whereSql.isEmpty() ? " WHERE (" : " AND (") + I9Table.STATUS + " & " + I9Status.ACTIVE_E_VERIFY_CASE.getMask() + (includeNotOverdue ? "!=0 OR " : "=0 AND ") + I9Table.COMPLETE_BY_DATE + (includeOverdue ? " < '" : " >='") + limitDate + "')";
				}

				String sortSql = null;
				// Every choice sorts on three keys with the same direction on each, and names
				// compare with COLLATE NOCASE so letter case does not change the order.
				switch (sortOrder)
				{
					case BY_COMPLETE_BY_DATE_FIRST_LAST:
						sortSql = " ORDER BY " + I9Table.COMPLETE_BY_DATE + directionSql + ", " + I9Table.FIRST_NAME + " COLLATE NOCASE" + directionSql + ", " + I9Table.LAST_NAME + " COLLATE NOCASE" + directionSql;
						break;
					case BY_COMPLETE_BY_DATE_LAST_FIRST:
						sortSql = " ORDER BY " + I9Table.COMPLETE_BY_DATE + directionSql + ", " + I9Table.LAST_NAME + " COLLATE NOCASE" + directionSql + ", " + I9Table.FIRST_NAME + " COLLATE NOCASE" + directionSql;
						break;
					case BY_FIRST_NAME:
						sortSql = " ORDER BY " + I9Table.FIRST_NAME + " COLLATE NOCASE" + directionSql + ", " + I9Table.LAST_NAME + " COLLATE NOCASE" + directionSql + ", " + I9Table.COMPLETE_BY_DATE + directionSql;
						break;
					case BY_LAST_NAME:
						sortSql = " ORDER BY " + I9Table.LAST_NAME + " COLLATE NOCASE" + directionSql + ", " + I9Table.FIRST_NAME + " COLLATE NOCASE" + directionSql + ", " + I9Table.COMPLETE_BY_DATE + directionSql;
						break;
				}

				String prevId = null;
				final String sql = "SELECT * FROM mgr_i9_status" + whereSql + sortSql;

				Cursor cursor = database.rawQuery(sql, null);
				I9ColumnIndexes cols = I9StatusTable.INSTANCE.loadCache(cursor);
				try
				{
					if (cursor.moveToFirst())
					{
						do
						{
							// Consecutive rows with the same id as the last record are collapsed
							// into that record. The first row always starts a record because
							// prevId is null.
							if (!cursor.getString(cols.columnIndex).equals(prevId))
							{
								// The entity is built as an I9Record, so the cast below holds.
								Entity entity = new I9Record(cursor, cols);
								prevId = entity.getSelectorId();
								items.add((I9Record) entity);
							}
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					cursor.close();
				}
			}
			finally
			{
				// Runs after the inner finally has already closed the cursor.
				databaseHelper.close();
			}
		}

		return buildResult(syncStatus, items);
	}

	/**
	 * Picks the sort keys. It is stored in the bundle as an ordinal, so reordering the constants
	 * changes what saved bundles select.
	 */
	public enum SortOrder
	{
		BY_COMPLETE_BY_DATE_FIRST_LAST,
		BY_COMPLETE_BY_DATE_LAST_FIRST,
		BY_FIRST_NAME,
		BY_LAST_NAME;
	}
}
