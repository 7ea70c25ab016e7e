/*
 * Clears stored data inside a database transaction and keeps a lazily loaded, lock-guarded cache
 * of the notification token held in AppStateStore. initialize must run before clearStoredData or
 * getController, because it is what assigns the database and controller fields.
 */
package com.calrirel.android.notifications;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.avatar.AvatarCache;
import com.calrirel.android.appstate.AppStateStore;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DatabaseSchema;
import com.calrirel.android.ui.controllers.ActivityStackManager;

public class SyncRepository
{
	private ActivityStackManager controller;
	private DatabaseHelper database;

	private final Object lock = new Object();
	private boolean cacheLoaded;
	private String cachedValue;

	/**
	 * Clears the tables and the avatar cache within one transaction, and the helper is closed
	 * afterwards even on failure. If either step throws, the transaction is not marked successful,
	 * so the table deletions roll back.
	 */
	public void clearStoredData(final boolean aFlag)
	{
		final SQLiteDatabase db = database.getWritableDatabase();
		try
		{
			db.beginTransaction();
			try
			{
				DatabaseSchema.clearTables(db, aFlag);
				AvatarCache.getInstance().deleteAll();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		finally
		{
			database.close();
		}
	}

	public void clearCache()
	{
		synchronized (lock)
		{
			cacheLoaded = true;
			cachedValue = null;
			AppStateStore.getInstance().clearNotificationToken();
		}
	}

	/**
	 * Reads the store only on the first call. Later calls return the cached value, which may be
	 * null. clearCache and setCachedValue also set cacheLoaded, so after either of them the store
	 * is not read again.
	 */
	public String getCachedValue()
	{
		synchronized (lock)
		{
			if ( !cacheLoaded )
			{
				cachedValue = AppStateStore.getInstance().getNotificationToken();
				cacheLoaded = true;
			}
			return cachedValue;
		}
	}

	public ActivityStackManager getController()
	{
		return controller;
	}

	public void initialize()
	{
		database = DatabaseHelper.getInstance();
		controller = ActivityStackManager.getInstance();
	}

	public void release()
	{
	}

	public void setCachedValue(final String aValue)
	{
		synchronized (lock)
		{
			cachedValue = aValue;
			cacheLoaded = true;
			AppStateStore.getInstance().saveNotificationToken(aValue);
		}
	}
}
