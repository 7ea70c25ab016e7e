/*
 * Reports the state of a server refresh rather than local data. A refresh flag, read from the args
 * or set again by restoreState, makes the next loadData create a PendingLoadTracker and report
 * SERVER_LOAD_IN_PROGRESS. Later loads report in-progress while the tracker has pending work, and
 * the tracker's status after that. The started flag records whether an observer is registered, and
 * sourceObserver is attached to the tracker only while it is.
 */
package com.calrirel.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RegisteringLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.manager.loaders.PendingLoadTracker;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RefreshableLoader extends RegisteringLoader<Result>
{
	private final AtomicBoolean started = new AtomicBoolean(false);
	private PendingLoadTracker observedSource;
	/**
	 * Detaches itself on the first notification. It then calls unregisterObserver only if an
	 * observer is still registered, so a notice that arrives after unregistration does nothing
	 * more.
	 */
	private final Observer sourceObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			observable.deleteObserver(this);
			if (started.get())
			{
				unregisterObserver();
			}
		}
	};
	
	private static final String REFRESH_ARG = "refresh";
	private final AtomicBoolean refreshPending;

	protected abstract PendingLoadTracker createSource();

	public RefreshableLoader(Context context, Bundle args) 
	{
		super(context, args);
		refreshPending = new AtomicBoolean(args.getBoolean(REFRESH_ARG, false));
	}
	
	public static Bundle refreshBundle(boolean refresh)
	{
		Bundle args = new Bundle();
		args.putBoolean(REFRESH_ARG, refresh);
		return args;
	}
	
	@Override
	protected Result loadData() {
		Result return_result;
		// getAndSet clears the flag as it reads it, so one refresh request creates one tracker;
		// later reloads go to the branches below.
		if (refreshPending.getAndSet(false))
		{
			observedSource = createSource();
			if (started.get() && observedSource != null)
			{
				observedSource.addObserver(sourceObserver);
			}
			return_result = new Result(LoadState.SERVER_LOAD_IN_PROGRESS, RefreshTrigger.FOREGROUND_LOAD);
		}
		else if (observedSource != null && observedSource.hasPending())
		{
			return_result = new Result(LoadState.SERVER_LOAD_IN_PROGRESS, RefreshTrigger.FOREGROUND_LOAD);
		}
		else if (observedSource != null)
		{
			return_result = new Result(observedSource.status, RefreshTrigger.FOREGROUND_LOAD);
		}
		else
		{
			// No tracker was ever created, so there is nothing to wait for.
			return_result = new Result(LoadState.COMPLETE, RefreshTrigger.FOREGROUND_LOAD);
		}
		return return_result;
	}

	@Override
	public void restoreState(Bundle args) {
		super.restoreState(args);
		refreshPending.set(args.getBoolean(REFRESH_ARG, false));
	}

	
	@Override
	protected void onObserverRegistered() 
	{
		super.onObserverRegistered();
		started.set(true);
		if (observedSource != null)
		{
			observedSource.addObserver(sourceObserver);
		}
	}
	
	@Override
	protected void onObserverUnregistered() 
	{
		if (observedSource != null)
		{
			observedSource.deleteObserver(sourceObserver);
		}
		started.set(false);
		super.onObserverUnregistered();
	}
}
