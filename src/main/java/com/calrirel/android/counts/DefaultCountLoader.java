package com.calrirel.android.counts;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.manager.loaders.PendingLoadTracker;
import com.calrirel.android.loader.RefreshableLoader;
import com.calrirel.android.session.UserContextManager;

/**
 * Default implementation of refreshable count loader that uses current refresh as the source of events.
 */
public class DefaultCountLoader extends RefreshableLoader
{
	public DefaultCountLoader(Context context, Bundle args)
	{
		super(context, args);
	}


	/**
	 * Events come from the employee context's current refresh tracker.
	 */
	@Override
	protected PendingLoadTracker createSource()
	{
		return UserContextManager.getEmployeeContext().getCurrentRefresh();
	}
}
