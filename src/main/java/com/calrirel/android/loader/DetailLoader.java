/*
 * Loads the count of open action items. buildResult copies the snapshot's result into a LoadResult
 * and sets count from ActionItemRepository.getOpenCount, while DatabaseLoader supplies the
 * database, the lock and change observation on that repository.
 */
package com.calrirel.android.loader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.ResultSnapshot;

public class DetailLoader extends DatabaseLoader<Business2, LoadResult> {
	public DetailLoader(Context context, Bundle args)
	{
		super(context, ActionItemRepository.getInstance(), args);
		
	}

	@Override
	protected LoadResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot) 
	{
		LoadResult result = new LoadResult(snapshot.result);
		ActionItemRepository repository = ActionItemRepository.getInstance();
		result.count = repository.getOpenCount();
		return result;
	}
}
