/*
 * A loader whose source is the current refresh tracker of the manager user context, fetched each
 * time createSource runs.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.loader.RefreshableLoader;
import com.calrirel.android.session.UserContextManager;

public class ManagerHomeLoader
	extends RefreshableLoader
{
	public ManagerHomeLoader(Context context, Bundle arguments)
	{
		super(context, arguments);
	}

	@Override
	protected PendingLoadTracker createSource()
	{
		return UserContextManager.getManagerContext().getCurrentRefresh();
	}
}
