/*
 * Lists milestones starting from the current moment, spanning the number of days in
 * PREF_MGR_HOME_WINDOW_DAYS. It extends MilestoneWindowLoader by resetting both the window and the
 * type mask each time observers are registered. The window-width preference is watched alongside
 * the type preference, and a real change to either one reports a change.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calrirel.android.logging.PmPreferences;

import java.util.Date;

/**
 * Provides a list of upcoming milestones, using the
 * PREF_MGR_HOME_WINDOW_DAYS as the window width and starting from
 * the current date.
 */
public class HomeMilestoneLoader extends MilestoneWindowLoader {

    public HomeMilestoneLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected void loadTypeMask() {
        super.loadTypeMask();
        windowDays.set(PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS));
        // The window restarts at the current moment on each registration. MilestoneWindowLoader
        // truncates it to local midnight when it queries.
        windowStart = new Date();
    }

    @Override
    protected boolean isTypeMaskChanged(SharedPreferences prefs, String key) {
        boolean result = super.isTypeMaskChanged(prefs, key);
        if (key.equals(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS.name())) {
            int newValue = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS);
            // Uses the same getAndSet comparison as the type mask, so only a real change of width
            // reports a change. windowStart is not moved here.
            if (newValue != windowDays.getAndSet(newValue)) {
                result = true;
            }
        }
        return result;
    }

}
