/*
 * Decides whether to remind the user about unacknowledged action items: shouldNag is true only
 * when at least one item is unacknowledged and more than staleThreshold milliseconds have passed
 * since the last reminder, and recordNag stamps a reminder as shown. Both values live in static
 * fields shared by every caller and are loaded lazily from preferences.
 */
package com.calrirel.android.ui.util;

import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.logging.PmPreferences;

public class ActionItemNagger
{
    private static long staleThreshold;
    private static long lastNagTime;


    /**
     * Overrides the preference value for this process; passing 0 makes the next shouldNag reload
     * it from preferences.
     */
    public static void setStaleThreshold(final long millis)
    {
        staleThreshold = millis;
    }


    public static boolean shouldNag()
    {
        int unacknowledgedCount = ActionItemRepository.getInstance().getUnacknowledgedCount();
        if (unacknowledgedCount > 0)
        {
            // Zero means "not loaded yet", so a stored value of 0 is read again from preferences
            // on every call.
            if (staleThreshold == 0)
                staleThreshold = PmPreferences.getLongPref(PmPreferences.PrefKey.PREF_STALE_THRESHOLD);
            if (lastNagTime == 0)
                lastNagTime = PmPreferences.getLongPref(PmPreferences.PrefKey.PREF_LAST_BLOCKING_ACTION_ITEM_NAG_TIME);
            long currentTimeMillis = System.currentTimeMillis();
            // Example: with a threshold of 3,600,000 and a last reminder 1,000,000 ms ago, the
            // difference is not greater, so the result is false.
            if (currentTimeMillis - lastNagTime > staleThreshold)
                return true;
        }
        return false;
    }


    /**
     * Updates the in-memory copy too, so shouldNag does not reread the older preference value.
     */
    private static void saveLastNagTime(final long millis)
    {
        lastNagTime = millis;
        PmPreferences.setLongPref(PmPreferences.PrefKey.PREF_LAST_BLOCKING_ACTION_ITEM_NAG_TIME, lastNagTime);
    }


    public static void recordNag()
    {
        saveLastNagTime(System.currentTimeMillis());
    }
}
