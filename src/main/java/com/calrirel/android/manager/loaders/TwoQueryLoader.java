/*
 * Base for loaders that combine two queries against two repositories. loadData opens the readable
 * database once, runs loadFirst with the first source's snapshot and loadSecond with dataStore's
 * snapshot, and merges the two results through combine. Each repository is locked only around its
 * own query. While the loader is registered, changes in dataStore reach changeObserver.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.business.Business2;

public abstract class TwoQueryLoader<R extends Result, R1 extends Result, R2 extends Result>
    extends HomeWindowLoader<R>
{
    protected final SelectorRepositoryBase<? extends Entity, Business2> dataStore;

    public TwoQueryLoader(Context context,
                          SelectorRepositoryBase<? extends Entity, Business2> source,
                          SelectorRepositoryBase<? extends Entity, Business2> dataStore,
                          Bundle arguments)
	{
		super(context, source, arguments);
        this.dataStore = dataStore;
    }

    @Override
    protected R loadData()
    {
        R result;
        DatabaseHelper dh = DatabaseHelper.getInstance();
        SQLiteDatabase db = dh.getReadableDatabase();

        try {
            R1 firstResult;

            // The first lock is released before the second is taken, so the two repository locks
            // are never held at the same time.
            source.lockLogged(this, "doLoadInBackground");
            try {
                firstResult = loadFirst(db, source.getSnapshot());
            } finally {
                source.unlockLogged(this, "doLoadInBackground");
            }

            R2 secondResult;

            // the second query is given the snapshot of the second source
            dataStore.lockLogged(this, "doLoadInBackground");
            try {
                secondResult = loadSecond(db, dataStore.getSnapshot());
            } finally {
                dataStore.unlockLogged(this, "doLoadInBackground");
            }
            result = combine(firstResult, secondResult);
        } finally {
            // Closing in finally runs even when a query or combine throws; the locks have already
            // been released by their own finally blocks.
            dh.close();
        }
        return result;

    }

    @Override
	protected void onObserverRegistered()
	{
		super.onObserverRegistered();

		dataStore.addObserver(changeObserver);
        dataStore.addDataObserver(changeObserver);
	}

	@Override
	protected void onObserverUnregistered()
	{
        // Removed in the reverse of the registration order, before super runs.
        dataStore.removeDataObserver(changeObserver);
        dataStore.removeObserver(changeObserver);
        super.onObserverUnregistered();
    }

    protected abstract R combine(R1 result1, R2 result2);

    protected abstract R1 loadFirst(SQLiteDatabase dh, ResultSnapshot snapshot);

    protected abstract R2 loadSecond(SQLiteDatabase dh, ResultSnapshot snapshot);

    @Override
    protected final R buildResult(SQLiteDatabase db, ResultSnapshot snapshot)
	{
		// loadData here never calls buildResult, and this override is final and throws, so
		// subclasses must work through loadFirst, loadSecond and combine.
		throw new UnsupportedOperationException();
	}
}
