/*
 * Extends DatabaseLoader so that, while an observer is registered, relevant shared-preference
 * changes also refresh it. Subclasses decide which keys are relevant and what to do when
 * observation starts. Registration adds the listener after the base subscriptions and then calls
 * onStartRefresh; unregistration removes the listener before removing the base subscriptions.
 */
package com.calrirel.android.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.Selector;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.logging.PmPreferences;

public abstract class PreferenceLoader<S extends Selector, R extends Result> extends DatabaseLoader<S, R> {
	/**
	 * Held in a field so the same instance is passed to both register and unregister.
	 */
	protected final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
			= new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key)
			{
				if (isPreferenceRelevant(sharedPreferences, key))
				{
					// On the main thread the loader reloads at once through forceLoad; on any
					// other thread it calls unregisterObserver instead.
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						forceLoad();
					}
					else
					{
						unregisterObserver();
					}
				}
			}
		};
	
	public PreferenceLoader(Context context, 
			SelectorRepositoryBase<? extends Entity, S> source, Bundle args)
	{
		super(context, source, args);
	}

	protected abstract boolean isPreferenceRelevant(SharedPreferences sharedPreferences,
			String key);

	@Override
	protected void onObserverRegistered() {
		super.onObserverRegistered();
		PmPreferences.registerPrefListener(preferenceListener);
		onStartRefresh();
	}

	protected abstract void onStartRefresh();

	@Override
	protected void onObserverUnregistered() {
		PmPreferences.unregisterPrefListener(preferenceListener);
		super.onObserverUnregistered();
	}
}
