/*
 * Serves as the single repository of I9 records, tied to the mgr_i9_status table through
 * I9StatusTable. It supplies a daily timer for scheduled refreshes. When a refresh is requested
 * for a business unit key, it submits an I9StatusRefresher to the API request queue. It also names
 * the ViewI9Status permission and the repository name.
 */
package com.calrirel.android.i9;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.DailyTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.logging.PmPreferences;

public class I9StatusManager extends TypedRepository<I9Record> implements TableProvider
{
	private static I9StatusManager instance;
	/**
	 * Creates, opens and loads the repository on the first call; synchronized so that concurrent
	 * first calls share one instance.
	 */
	public static synchronized I9StatusManager getInstance()
	{
		if (instance == null)
			instance = EntityRepository.openAndLoad(new I9StatusManager());
		return instance;
	}
	
	protected I9StatusManager()
	{
		super(I9StatusTable.INSTANCE);
	}

	@Override
	public BackoffTimer getTable(SQLiteDatabase database)
	{
		return new DailyTimer(database, TimerReceiver.TimerAction.ManagerI9StatusRefresh, this);
	}

	@Override
	public boolean isForceRefresh()
	{
		return true;
	}

	@Override
	public LoginFlow createRequest(String key, LoadReason reason, boolean force)
	{
		// The overdue date limit preference is read when each request is created, so a changed
		// setting applies to the next refresh. The queued refresher itself is returned to the
		// caller.
		I9StatusRefresher refresher = new I9StatusRefresher(key, PmPreferences.getI9OverdueDateLimit(), reason);
		ApiRequestQueue.getInstance().submitWithFlag(refresher, force);
		return refresher;
	}

	@Override
	public EmployeePermission getService()
	{
		return EmployeePermission.ViewI9Status;
	}

	@Override
	public String getName()
	{
		return "MgrI9StatusRepository";
	}
}
