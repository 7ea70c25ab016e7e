/*
 * POST request that sets a requisition's status and parses the updated requisition from the
 * response. The device's default time zone id is always sent as OpenedDateTimeZoneId, whether or
 * not an opened date is given. Optional fields are left out when null. The two answers are also
 * left out when Unanswered, so the server receives no key for them in either case.
 */
package com.calrirel.android.recruiter.requisitions;

import java.util.Date;
import java.util.TimeZone;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.model.status.ParsedJsonRequest;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionStatusRequest extends ParsedJsonRequest<RequisitionDetails> {
    public RequisitionDetails requisition;

    public RequisitionStatusRequest(String requisitionId, RequisitionStatus status,
                                    Date changedDateTime, String openedDate,
                                    EmpAnswer startAcceptingWhenOpen,
                                    EmpAnswer stopAcceptingWhenClosed, String note) {
        super(ApiUrls.getRequisitionStatusUrl(requisitionId));
        putField("Status", status);
        putField("ChangedDateTime", DateHelper.formatIsoDateTimeAlias(changedDateTime));
        putField("OpenedDateTimeZoneId", TimeZone.getDefault().getID());
        if (openedDate != null) {
            putField("OpenedDate", openedDate);
        }
        if (startAcceptingWhenOpen != null && startAcceptingWhenOpen != EmpAnswer.Unanswered) {
            putField("StartAcceptingWhenOpen", startAcceptingWhenOpen.toString());
        }
        if (stopAcceptingWhenClosed != null && stopAcceptingWhenClosed != EmpAnswer.Unanswered) {
            putField("StopAcceptingWhenClosed", stopAcceptingWhenClosed.toString());
        }
        if (note != null) {
            putField("Note", note);
        }
    }

    @Override
    public RequisitionDetails parse(JSONObject json) throws JSONException {
        // The parsed requisition is kept in the public field as well as returned, so callers can
        // read it after parsing.
        requisition = new RequisitionDetails(json);
        return requisition;
    }
}
