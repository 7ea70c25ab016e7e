/*
 * Parses the reply to a shift update, which must contain UpdatedShiftId and a Roster object; a
 * missing key throws JSONException.
 */
package com.calrirel.android.roster;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of updating a roster shift.
 */
public class UpdateShiftResult {
    public final String updatedShiftId;
    public final Roster roster;

    public UpdateShiftResult(JSONObject obj) throws JSONException {
        updatedShiftId = obj.getString("UpdatedShiftId");
        roster = new Roster(obj.getJSONObject("Roster"));
    }
}
