/*
 * Typed list of business unit day views, filling one weekday slot of a week result.
 */
package com.calrirel.android.datamodel2.empavailability;

import java.util.ArrayList;

public class EmpAvailabilityDayList extends ArrayList<EmpAvailabilityBusinessUnitDayView> {
}
