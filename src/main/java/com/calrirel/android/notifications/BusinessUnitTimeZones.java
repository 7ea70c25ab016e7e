package com.calrirel.android.notifications;

import android.util.Log;

import com.calrirel.android.business.Business;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.logging.Log2;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Based on the EmployeeProfile, create a lookup that resolves a business unit identifier to its corresponding TimeZone 
 *
 */
public class BusinessUnitTimeZones {

	/**
	 * If two businesses share a unit id, the unit read last wins.
	 */
	private final Map<String, TimeZone> timeZonesByUnit = new HashMap<String, TimeZone>();

	public BusinessUnitTimeZones(final EmployeeProfile theEmployeeProfile)
	{
		for (final Business aBusiness : theEmployeeProfile.getBusinesses())
		{
			for (final Business2 aUnit : aBusiness.getBusinessUnits())
			{
				// A unit with a null time zone stores null, which resolveTimeZone treats the same
				// as a missing unit.
				timeZonesByUnit.put(aUnit.getSelectorId(), aUnit.getTimeZone());
			}
		}
	}

	/**
	 * Lookup into the Map and resolve the correct TimeZone for the specified BUID.
	 * 
	 * @param theBusinessUnitIdRef BusinessUnitId to locate TimeZone 
	 * @param theDefaultTimeZone default if lookup fails
	 * @return TimeZone that corresponds to the BUID
	 */
	public TimeZone resolveTimeZone(final String theBusinessUnitIdRef, final TimeZone theDefaultTimeZone)
	{
		TimeZone aResult = timeZonesByUnit.get(theBusinessUnitIdRef);

		// Falls back to theDefaultTimeZone, which may itself be null. With a default, the miss is
		// logged verbosely. Without one, it is traced only when Log2.isLevelEnabled(3).
		if ( aResult == null )
		{
			if ( theDefaultTimeZone != null )
			{
				Log2.logVerbose("No TimeZone found for BusinessUnitId: " + theBusinessUnitIdRef
						+ ", using " + theDefaultTimeZone.getDisplayName());
			}
			else if (Log2.isLevelEnabled(Log.DEBUG))
			{
				Log2.logTrace("No TimeZone found for BusinessUnitId: " + theBusinessUnitIdRef);
			}
			
			aResult = theDefaultTimeZone;
		}
		
		return aResult;
	}

}
