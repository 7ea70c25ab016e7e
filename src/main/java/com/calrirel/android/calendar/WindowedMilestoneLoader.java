/*
 * Milestone window loader whose start and length come from bundle arguments rather than from
 * preferences. createWindowArgs adds WINDOW_DAYS and WINDOW_START_DATE, the latter in epoch
 * milliseconds, to the business-unit arguments. The constructor, restoreState and
 * readBusinessUnitId each reread both keys, so the window follows whichever bundle was applied
 * last.
 */
package com.calrirel.android.calendar;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

/**
 * A detailed MilestoneWindowLoader that can be provided arguments directly
 * specifying the window location and size.
 */
public class WindowedMilestoneLoader extends MilestoneWindowLoader {

    public static Bundle createWindowArgs(
            String businessUnitId, Date windowStart, int windowDays,
            boolean refreshEnabled, boolean liveDataEnabled) {
        Bundle args = BusinessUnitLoader.createArguments(
                businessUnitId, refreshEnabled, liveDataEnabled);
        args.putInt("WINDOW_DAYS", windowDays);
        // The start is stored as milliseconds since the epoch and rebuilt with new Date when read
        // back.
        args.putLong("WINDOW_START_DATE", windowStart.getTime());
        return args;
    }

    public WindowedMilestoneLoader(Context context, Bundle args) {
        super(context, args);
        // A missing key reads as 0, which gives a zero-day window and a start at the epoch.
        windowDays.set(args.getInt("WINDOW_DAYS"));
        windowStart = new Date(args.getLong("WINDOW_START_DATE"));
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        windowDays.set(savedState.getInt("WINDOW_DAYS"));
        windowStart = new Date(savedState.getLong("WINDOW_START_DATE"));
    }

    @Override
    public void readBusinessUnitId(Bundle arguments) {
        super.readBusinessUnitId(arguments);
        windowDays.set(arguments.getInt("WINDOW_DAYS"));
        windowStart = new Date(arguments.getLong("WINDOW_START_DATE"));
    }

    public String getWindowStartText() {
        // Passes null as the zone argument, leaving zone handling to DateHelper.
        return DateHelper.formatDateInZone(windowStart, null);
    }

}
