/*
 * Contact from the contacts reply that also carries the ids of the business units it belongs to,
 * and writes them as link rows.
 */
package com.calrirel.android.model.employeecontact;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactWithBusinessUnits extends ContactBase {
    public final List<String> businessUnitIds;

    public ContactWithBusinessUnits(JSONObject map, boolean isManager) throws JSONException {
        super(map, isManager);
        // BusinessUnitIds is required; a missing array makes the constructor throw JSONException.
        JSONArray array = map.getJSONArray("BusinessUnitIds");
        int size = array.length();
        businessUnitIds = new ArrayList<String>(size);
        for (int i = 0; i < size; ++i) {
            businessUnitIds.add(array.getString(i));
        }
    }

    @Override
    public void writeChildRows(SQLiteDatabase transaction) {
        super.writeChildRows(transaction);
        // Links are keyed by entityId, the random UUID set in ContactBase.
        ContactBusinessUnitTable.INSTANCE.insertLinks(transaction, entityId, businessUnitIds);
    }
}
