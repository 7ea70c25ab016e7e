/*
 * Holds the number of days in the home window for the manager home loaders. The value is read from
 * the PREF_MGR_HOME_WINDOW_DAYS preference at the start of each refresh. A change to that
 * preference is reported as relevant only when the new value differs from the one held.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.loader.PreferenceLoader;
import com.calrirel.android.business.Business2;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class HomeWindowLoader<R extends Result>
    extends PreferenceLoader<Business2, R>
{
	protected final AtomicInteger windowDays;

	public HomeWindowLoader(Context context, SelectorRepositoryBase<? extends Entity, Business2> source, Bundle arguments)
	{
		super(context, source, arguments);
		// Stays at 1 until the first refresh reads the preference.
		windowDays = new AtomicInteger(1);
	}

	@Override
	protected void onStartRefresh()
	{
		windowDays.set(PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS));
	}

	@Override
	protected boolean isPreferenceRelevant(SharedPreferences preferences, String keyStr)
	{
		boolean result;

		if (keyStr.equals(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS.name())) {
			int windowDaysValue = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS);
			// getAndSet stores the new value and returns the old one in a single step, so a repeat
			// notification carrying the same value returns false and is treated as not relevant.
			result = windowDaysValue != windowDays.getAndSet(windowDaysValue);
		} else {
			result = false;
		}
		return result;
	}
}
