/*
 * Counts locally cached requisitions in the pending status, either for all recruiters or only for
 * the signed-in one, depending on the flag the subclass passes. The query runs only when the
 * snapshot is filled and the repository has a selector; otherwise the result carries just the
 * snapshot. Expiry notifications from the repository go to the same change observer as ordinary
 * changes.
 */
package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.loader.DatabaseLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.requisition.RequisitionTable;

/**
 * Loader for counting pending staffing requisitions.
 */
public abstract class PendingRequisitionCountLoader extends DatabaseLoader<Business, LoadResult>
{
	/**
	 * When true, the query gains a recruiterId=? condition bound to the session's entity id.
	 */
	private final boolean m_filterByUser;


	public PendingRequisitionCountLoader(Context context, SelectorRepositoryBase<? extends Entity, Business> repository,
			boolean filterByUser, Bundle args)
	{
		super(context, repository, args);
		m_filterByUser = filterByUser;
	}


	@Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();
		source.addExpiryObserver(changeObserver);
	}


	@Override
	protected void onObserverUnregistered()
	{
		source.removeExpiryObserver(changeObserver);
		super.onObserverUnregistered();
	}



	@Override
	protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		LoadResult ret = new LoadResult(snapshot);

		// build the query
		if (snapshot.filled && source.getSelector() != null)
		{
			StringBuilder s = new StringBuilder();
			s.append("SELECT COUNT(");
				s.append(IdTable.idColumn.name);
			s.append(") AS COUNT FROM ");
				s.append("recruiter_requisitions");
			s.append(" WHERE ");
				s.append(RequisitionTable.status);
			s.append("=");
				// The status is compared by its enum ordinal as a literal, so it needs no bound
				// argument.
				s.append(RequisitionStatus.Pending.ordinal());

			if (m_filterByUser)
			{
				// add filter by recruiter
				s.append(" AND ");
					s.append(RequisitionTable.recruiterId);
				s.append("=?");
			}

			// The argument array must match the placeholders: one entry when filtering by user,
			// and null when the SQL has no placeholder at all.
			Cursor cursor = db.rawQuery(s.toString(),
					m_filterByUser ? new String[] { PmApplication.getSessionData().entityId } : null
				);

			try
			{
				// return the count of pending requisitions cached locally
				ret.count = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
			}
			finally
			{
				cursor.close();
			}
		}

		return ret;
	}
}
