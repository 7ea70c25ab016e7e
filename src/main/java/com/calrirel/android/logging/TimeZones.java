package com.calrirel.android.logging;

import java.util.TimeZone;

/**
 * Helper methods to handle common cases of time zones.
 */
public final class TimeZones {

	/**
	 * Gets the time zone for the ID, or the device default time zone if none
	 * is returned.
	 * 
	 * @param id
	 *            Time zone ID
	 * @return Time zone as specified or device default
	 */
	public static TimeZone timeZoneOrDefault(String id) {
		// Returns a zone for any id; the device default is used only when the lookup yields null.
		TimeZone zone = TimeZone.getTimeZone(id);
		if (zone == null) {
			zone = TimeZone.getDefault();
		}
		return zone;
	}

}
