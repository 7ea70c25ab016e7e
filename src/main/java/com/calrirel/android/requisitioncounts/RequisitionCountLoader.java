/*
 * Provides a shared counter for open requisitions in the local requisition table, narrowed by an
 * opened-date comparison and optionally by the signed-in recruiter. The number of days comes from
 * an integer preference. onStartRefresh caches it in m_lastValue, and a preference change counts
 * as relevant only when that value actually changes, which also updates the cache. buildResult
 * creates the subclass result and fills its count through countAll, which by default calls
 * countRecords with the date filter on.
 */
package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.loader.PreferenceLoader;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.requisition.RequisitionTable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Super class of counter for requisitions.
 */
public abstract class RequisitionCountLoader<R extends LoadResult> extends PreferenceLoader<Business, R>
{
	/**
	 * Holds the cached day count that getDaysArgument reads and that onStartRefresh and
	 * isPreferenceRelevant write.
	 */
	protected final AtomicInteger m_lastValue = new AtomicInteger();
	/**
	 * The result being built on the loader's thread; the delivered one stays in lastResult.
	 */
	protected R m_lastResult;
	private final PrefKey m_preference;
	/**
	 * Holds the comparison appended after openedDate, such as "<=?" or ">=?". It must contain
	 * exactly one placeholder, because one date argument is bound for it.
	 */
	private final String m_filterClause;
	private final boolean m_filterByUser;


	/** Initializes new instance of loader */
	public RequisitionCountLoader(Context context, PrefKey preference, boolean filterByUser, String filterClause, Bundle args)
	{
		super(context, RequisitionRepository.getInstance(), args);
		m_preference = preference;
		m_filterClause = filterClause;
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
	protected void onStartRefresh()
	{
		m_lastValue.set(PmPreferences.getIntPref(m_preference));
	}


	@Override
	protected boolean isPreferenceRelevant(SharedPreferences sharedPreferences, String key)
	{
		boolean ret = key.equals(m_preference.name());
		if (ret)
		{
			int newValue = PmPreferences.getIntPref(m_preference);
			// getAndSet stores the new value and compares it with the old one in a single step.
			// Writing the same number, e.g. 30 over 30, is ignored, while a change from 30 to 45
			// is reported as relevant.
			ret = m_lastValue.getAndSet(newValue) != newValue;
		}

		return ret;
	}


	@Override
	protected R buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		m_lastResult = createResult(snapshot);

		// Without a filled snapshot or a selector, the count stays as createResult made it.
		if (snapshot.filled && source.getSelector() != null)
		{
			m_lastResult.count = countAll(db);
		}

		return m_lastResult;
	}


	/** Creates result of this loader. */
	protected abstract R createResult(ResultSnapshot snapshot);


	/** Returns the value to store in the result. */
	protected int countAll(SQLiteDatabase db)
	{
		return countRecords(db, true);
	}


	/** Counts open requisitions, optionally limited by the configured number of days. */
	protected int countRecords(SQLiteDatabase db, boolean filterDates)
	{
		// build the query
		StringBuilder s = new StringBuilder();
		s.append("SELECT COUNT(");
			s.append(IdTable.idColumn.name);
		s.append(") AS COUNT FROM ");
			s.append("recruiter_requisitions");
		s.append(" WHERE ");
			s.append(RequisitionTable.status);
		s.append("=");
			s.append(RequisitionStatus.Open.ordinal());
			
		if (filterDates)
		{
			// add filter by date
			s.append(" AND ");
				s.append(RequisitionTable.openedDate);
			s.append(m_filterClause);
		}

		if (m_filterByUser)
		{
			// add filter by recruiter
			s.append(" AND ");
				s.append(RequisitionTable.recruiterId);
			s.append("=?");
		}

		// The placeholder order follows the SQL, because the date clause is appended before the
		// recruiter clause. With both filters the SQL ends "openedDate<=? AND recruiterId=?" and
		// the array is {date, entityId}; with neither filter the array is null.
		String argument = filterDates ? getDaysArgument() : null;

		Cursor cursor = db.rawQuery(s.toString(),
				filterDates ?
					m_filterByUser ? 
						new String[] { argument, PmApplication.getSessionData().entityId } : 
						new String[] { argument }
					:
					m_filterByUser ? new String[] { PmApplication.getSessionData().entityId } : null
			);

		try
		{
			// return the count of matching requisitions cached locally
			return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("COUNT")) : 0;
		}
		finally
		{
			cursor.close();
		}
	}


	/** Returns the argument for SQL query. */
	protected String getDaysArgument()
	{
		// The day count is negated, so a preference of 30 is passed as offset -30.
		return DateHelper.formatDayOffsetYmd(-m_lastValue.get());
	}
}
