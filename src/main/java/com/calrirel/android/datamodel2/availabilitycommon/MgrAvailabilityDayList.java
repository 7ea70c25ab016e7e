/*
 * Builds a list of MgrAvailabilityDay objects from a server JSON response for one employee and one
 * business unit, giving each day the same employee id and unit id and name.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import com.calrirel.android.datamodel2.mgravailability.MgrAvailabilityDay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgrAvailabilityDayList extends ArrayList<MgrAvailabilityDay> {

    public MgrAvailabilityDayList(JSONObject json) throws JSONException {
        // The id is read from EmployeeId, where the employee list reads PersonId. All four keys
        // are required, and a missing one throws JSONException.
        String employeeId = json.getString("EmployeeId");
        String businessUnitId = json.getString("BusinessUnitId");
        String businessUnitName = json.getString("BusinessUnitName");
        JSONArray jsonDays = json.getJSONArray("Availabilities");
        int numDays = jsonDays.length();
        // Days are added in array order; an empty Availabilities array gives an empty list.
        for (int j = 0; j < numDays; ++j) {
            MgrAvailabilityDay day = new MgrAvailabilityDay(jsonDays.getJSONObject(j), employeeId,
                        businessUnitId, businessUnitName);
                add(day);
            }
    }

}
