/*
 * Base for loaders that read SQLite under a selector repository's lock. loadData opens the shared
 * readable database, locks source, passes the source's snapshot to the subclass's buildResult,
 * then releases the lock and closes the helper. While an observer is registered, changeObserver
 * listens to both the source's selector notifications and its data notifications, and it answers
 * either one by calling unregisterObserver.
 */
package com.calrirel.android.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.RegisteringLoader;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.Selector;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;

import java.util.Observable;
import java.util.Observer;

public abstract class DatabaseLoader <S extends Selector, R extends Result>
				extends RegisteringLoader<R> 
{
	protected final SelectorRepositoryBase<? extends Entity, S> source;
	
	public DatabaseLoader(Context context, 
			SelectorRepositoryBase<? extends Entity, S> source, Bundle args)
	{
		super(context, args);
		this.source = source;
	}
	
	@Override
	protected R loadData()
	{

		R return_result;
		DatabaseHelper helper = DatabaseHelper.getInstance();
		SQLiteDatabase db = helper.getReadableDatabase();
		try
		{
			// The lock is taken after the database opens and released before the helper closes, so
			// buildResult runs with both held; each finally undoes its own step even if
			// buildResult throws.
			source.lockLogged(this, "doLoadInBackground");
			try
			{
				return_result = buildResult(db, source.getSnapshot());
			}
			finally
			{
				source.unlockLogged(this, "doLoadInBackground");
			}
		}
		finally
		{ 
			helper.close();
		}
		return return_result;
	}
	
	/**
	 * Builds the result from the database and the selector snapshot.
	 * @return Data fetched from db
	 */
	protected abstract R buildResult(SQLiteDatabase db, ResultSnapshot snapshot);

	/**
	 * One instance serves both subscriptions, so the same object can be removed from each. Any
	 * change notification leads to unregisterObserver, whatever its data.
	 */
	protected final Observer changeObserver = new Observer()
	{
		@Override
		public void update(Observable observable, Object data)
		{
			unregisterObserver();
		}
	};
	@Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();
		
		source.addObserver(changeObserver);
		source.addDataObserver(changeObserver);
	}
	@Override
	protected void onObserverUnregistered()
	{
		source.removeDataObserver(changeObserver);
		source.removeObserver(changeObserver);
		super.onObserverUnregistered();
	}
	
}
