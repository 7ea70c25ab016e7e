/*
 * Builds an immutable business-unit record from a JSON object: its id, name, start and end
 * date-times, and time zone. The superclass constructor receives the same object first. A missing
 * required key makes getString throw JSONException, so construction fails and no partly filled
 * instance is returned.
 */
package com.calrirel.android.roster2;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TimeZones;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUnit extends Entity {

    public final String businessUnitId;
    public final String businessUnitName;
    public final TimeZone timeZone;
    public final Date startDate;
    public final Date endDate;

    public BusinessUnit(JSONObject json) throws JSONException {
        super(json);
        businessUnitId = json.getString("BusinessUnitId");
        businessUnitName = json.getString("BusinessUnitName");
        startDate = DateHelper.parseJsonDateTime(json.getString("StartDateTime"));
        endDate = DateHelper.parseJsonDateTime(json.getString("EndDateTime"));
        timeZone = TimeZones.timeZoneOrDefault(json.getString("TimeZone"));
    }
}
