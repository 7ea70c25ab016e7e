/*
 * Requests a roster list for a business code, start date, day count and grouping flag, and turns
 * each JSON item into a Roster.
 */
package com.calrirel.android.roster;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class RosterRequest extends ListRequest<Roster> {
    public RosterRequest(String businessCode, Date periodStart, int days, boolean grouped) {
        super(ApiUrls.getRosterUrl(businessCode, periodStart, days, grouped));
    }

    @Override
    public Roster parseItem(JSONObject json) throws JSONException {
        return new Roster(json);
    }
}
