package com.calrirel.android.requisitioncounts;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.loader.RefreshableLoader;
import com.calrirel.android.manager.loaders.PendingLoadTracker;
import com.calrirel.android.session.RecruiterSession;

/**
 * Refreshable count loader that uses the recruiter session's current refresh as the source of events.
 */
public class ConfigCountLoader extends RefreshableLoader
{
	public ConfigCountLoader(Context context, Bundle args)
	{
		super(context, args);
	}


	/**
	 * Events come from the recruiter session's current refresh tracker.
	 */
	@Override
	protected PendingLoadTracker createSource()
	{
		return RecruiterSession.getInstance().getCurrentRefresh();
	}
}
