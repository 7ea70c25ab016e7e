/*
 * Request to the employee contacts endpoint. parseResult turns the JSON reply into one flat list:
 * each entry of ManagerContacts flagged as a manager, then each entry of EmployeeContacts flagged
 * as not.
 */
package com.calrirel.android.model.employeecontact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ObjectRequest;

public class ContactListParser extends ObjectRequest<List<ContactWithBusinessUnits>> {

    public ContactListParser() {
        super(ApiUrls.getEmpContactsUrl());
    }

    private static void parseContactArray(JSONObject root,
                                          List<ContactWithBusinessUnits> list,
                                          String arrayName, boolean isManager)
            throws JSONException {
        // getJSONArray throws JSONException when the array is missing, which aborts the whole
        // parse.
        JSONArray items = root.getJSONArray(arrayName);
        int count = items.length();
        for (int i = 0; i < count; ++i) {
            list.add(new ContactWithBusinessUnits(items.getJSONObject(i), isManager));
        }
    }

    @Override
    protected List<ContactWithBusinessUnits> parseResult(JSONObject root) throws JSONException {
        ArrayList<ContactWithBusinessUnits> list = new ArrayList<ContactWithBusinessUnits>();
        // Managers are added first, so the list holds managers and then employees, each group in
        // reply order.
        parseContactArray(root, list, "ManagerContacts", true);
        parseContactArray(root, list, "EmployeeContacts", false);
        return list;
    }
}
