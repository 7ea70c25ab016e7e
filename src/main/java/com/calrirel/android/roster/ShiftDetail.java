/*
 * Parses a shift's detail JSON into its employee level, its version id and its list of available
 * employees.
 */
package com.calrirel.android.roster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;

public class ShiftDetail {
    private final List<ShiftOfferResponse> availableEmployees;
    private final int levelOrder;
    private final String levelName;
    private final String versionId;

    public ShiftDetail(JSONObject object) throws JSONException {
        // getInt and getString throw JSONException when a key is missing, so the whole object
        // fails to build. Only EmployeeLevelName may be null.
        levelOrder = object.getInt("EmployeeLevelOrder");
        levelName = object.isNull("EmployeeLevelName")
                ? null
                : object.getString("EmployeeLevelName");
        versionId = object.getString("ShiftVersionId");

        // Each entry of AvailableEmployees becomes a ShiftOfferResponse, in array order. An empty
        // array gives an empty list, while a missing array throws.
        availableEmployees = new ArrayList<ShiftOfferResponse>();
        JSONArray response = object.getJSONArray("AvailableEmployees");
        int limit = response.length();
        for (int n = 0; n < limit; n++){
            availableEmployees.add(new ShiftOfferResponse(response.getJSONObject(n), null, false));
        }
    }

    public List<ShiftOfferResponse> getAvailableEmployees() {
        return availableEmployees;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getLevelOrder() {
        return levelOrder;
    }

    public String getVersionId() {
        return versionId;
    }
}
