/*
 * Builds the body of a time off submission, sends it to the time off requests URL and parses the
 * reply into a TimeOffSubmitResponse. The formatted start and end are kept so describeRequest can
 * append the business unit and the range, giving for example "<base> BU1 <start>-<end>".
 */
package com.calrirel.android.actions;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TextUtils2;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Submits a single time off request.
 * 
 */
public class TimeOffSubmitRequest extends ParsedRequest<TimeOffSubmitResponse> {

    private final String businessUnitId;
    private final String startDateTime;
    private final String endDateTime;

    @Override
    public String describeRequest(HttpURLConnection connection) {
        return super.describeRequest(connection)
                + " "
                + businessUnitId
                + " " + startDateTime + "-" + endDateTime;
    }
    
    public TimeOffSubmitRequest(String businessUnitId, Date startDate, Date endDate,
            String note) {
        super(ApiUrls.getTimeOffRequestsBaseUrl());
        this.businessUnitId = businessUnitId;
        putField("BusinessUnitId", businessUnitId);
        this.startDateTime = DateHelper.formatIsoDateTimeAlias(startDate);
        putField("StartDateTime", this.startDateTime);
        this.endDateTime = DateHelper.formatIsoDateTimeAlias(endDate);
        putField("EndDateTime", this.endDateTime);
        // A null or empty note leaves the Note field out entirely.
        if (!TextUtils2.isNullOrEmpty(note))
            putField("Note", note);
        // ReturnUpdatedData is sent as true on every request.
        putField("ReturnUpdatedData", Boolean.TRUE);
    }

    @Override
    public TimeOffSubmitResponse parse(JSONObject data) throws JSONException {
        return new TimeOffSubmitResponse(data);
    }

}
