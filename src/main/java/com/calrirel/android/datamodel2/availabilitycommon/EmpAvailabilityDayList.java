/*
 * Flattens a server JSON response into one list of EmpAvailabilityDay objects across all business
 * units of one person. Each day is given the person id and the id and name of its unit.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import com.calrirel.android.datamodel2.empavailability.EmpAvailabilityDay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpAvailabilityDayList extends ArrayList<EmpAvailabilityDay> {

    public EmpAvailabilityDayList(JSONObject json) throws JSONException {
        // Every key read here is required; a missing key throws JSONException and the list is
        // never returned.
        String employeeId = json.getString("PersonId");
        JSONArray jsonBusinessUnits = json.getJSONArray("BusinessUnits");
        // Empty BusinessUnits or Availabilities arrays give fewer days, down to an empty list.
        int numBusinessUnits = jsonBusinessUnits.length();
        for (int i = 0; i < numBusinessUnits; ++i) {
            JSONObject jsonBusinessUnit = jsonBusinessUnits.getJSONObject(i);
            String businessUnitId = jsonBusinessUnit.getString("BusinessUnitId");
            String businessUnitName = jsonBusinessUnit.getString("BusinessUnitName");
            JSONArray jsonDays = jsonBusinessUnit.getJSONArray("Availabilities");
            int numDays = jsonDays.length();
            for (int j = 0; j < numDays; ++j) {
                // Days keep server order, grouped by business unit in the order the units appear.
                EmpAvailabilityDay day = new EmpAvailabilityDay(jsonDays.getJSONObject(j), employeeId,
                        businessUnitId, businessUnitName);
                add(day);
            }
        }
    }

}
