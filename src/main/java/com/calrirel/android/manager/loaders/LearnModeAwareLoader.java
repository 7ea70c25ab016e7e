/*
 * Adds tracking of the learn mode preference to the window-days tracking, for loaders over the
 * course repository. The mode is recorded at the start of each refresh, and a change to either
 * preference is treated as relevant.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.coursemanagement.MgrCourseRepository;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LearnModeAwareLoader
	extends HomeWindowLoader<LoadResult>
{
	protected final AtomicReference<PmPreferences.LearnMode> lastLearnMode;

	public LearnModeAwareLoader(Context context, Bundle arguments)
	{
		super(context, MgrCourseRepository.getInstance(), arguments);
		// Holds null until the first refresh, so before then any learn mode notification counts as
		// a change.
		lastLearnMode = new AtomicReference<PmPreferences.LearnMode>();
	}

	@Override
	protected void onStartRefresh()
	{
		super.onStartRefresh();
		lastLearnMode.set(PmPreferences.getLearnMode());
	}

	@Override
	protected boolean isPreferenceRelevant(SharedPreferences preferences, String keyStr)
	{
		// The window-days result is kept, and the learn mode check can only turn it true, never
		// back to false.
		boolean result = super.isPreferenceRelevant(preferences, keyStr);

		if (keyStr.equals(PmPreferences.PrefKey.PREF_MGR_HOME_LEARN_MODE_SELECTION.name())) {
			PmPreferences.LearnMode currentMode = PmPreferences.getLearnMode();

			if (currentMode != lastLearnMode.getAndSet(currentMode)) {
				result = true;
			}
		}
		return result;
	}
}
