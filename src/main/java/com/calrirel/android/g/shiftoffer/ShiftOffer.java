/*
 * Models a shift offer row that can be built from a server JSON object or from a local database
 * cursor. It adds an employee level, a department and a response count to the shared shift fields.
 * The JSON path requires the level order and gives the department fields empty-string defaults.
 * The cursor path reads all five extra columns through precomputed indexes. Equality and hashing
 * cover these five fields on top of the parent's, so a cached copy can be compared with a freshly
 * fetched one.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.model.offer.Shift;
import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOffer extends Shift {
    /**
     * Package-visible and not final so a subclass in this package can fill it; the JSON
     * constructor here leaves it at 0.
     */
    int responseCount;

    public final int employeeLevelOrder;
    public final String employeeLevelName;
    public final String departmentName;
    public final String departmentCode;

    public ShiftOffer(JSONObject json) throws JSONException {
        super(json);

        // getInt throws JSONException when the key is missing or not numeric, so the whole offer
        // fails to parse.
        employeeLevelOrder = json.getInt("EmployeeLevelOrder");
        employeeLevelName = JsonFields.optString(json, "EmployeeLevelName");
        departmentName = JsonFields.optStringOrDefault(json, "DepartmentName", "");
        departmentCode = JsonFields.optStringOrDefault(json, "DepartmentCode", "");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShiftOffer))
            return false;
        ShiftOffer other = (ShiftOffer) o;
        if (super.equals(other)
                && responseCount == other.responseCount
                && employeeLevelOrder == other.employeeLevelOrder
                && (employeeLevelName == null ? other.employeeLevelName == null : employeeLevelName.equals(other.employeeLevelName))
                && (departmentName == null ? other.departmentName == null : departmentName.equals(other.departmentName))
                && (departmentCode == null ? other.departmentCode == null : departmentCode.equals(other.departmentCode))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + responseCount;
        result = 31 * result + employeeLevelOrder;
        result = 31 * result + (employeeLevelName != null ? employeeLevelName.hashCode() : 0);
        result = 31 * result + (departmentName != null ? departmentName.hashCode() : 0);
        result = 31 * result + (departmentCode != null ? departmentCode.hashCode() : 0);
        return result;
    }

    public String getEmployeeLevelName() {
        return employeeLevelName;
    }

    public int getResponseCount() {
        return responseCount;
    }

    /**
     * The indexes must match this cursor's column layout, and the cursor must already be
     * positioned on the row to read.
     */
    public ShiftOffer(Cursor cursor, ShiftOfferColumnIndexes indexes) {
        super(cursor, indexes);

        responseCount = cursor.getInt(indexes.responseCountIndex);
        employeeLevelOrder = cursor.getInt(indexes.employeeLevelOrderIndex);
        employeeLevelName = cursor.getString(indexes.employeeLevelNameIndex);
        departmentName = cursor.getString(indexes.departmentNameIndex);
        departmentCode = cursor.getString(indexes.departmentCodeIndex);
    }
}
