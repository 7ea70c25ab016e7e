/*
 * Builds the request that sets a status on one shift offer's response URL, sending the status
 * code, an optional note and a flag asking for updated data. The reply is parsed into a
 * ShiftOfferWithResponses for the current user.
 */
package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdateRequest extends ParsedRequest<ShiftOfferWithResponses> {
    public StatusUpdateRequest(String shiftKey, ShiftOfferResponseStatus status, String notes) {
        super(ApiUrls.getShiftOfferResponseUrl(shiftKey));
        // Sends getCode(), not the ordinal that StatusUpdateLoader keeps in its Bundle.
        putField("status", status.getCode());
        // Null and empty notes are both left out.
        if (!TextUtils2.isNullOrEmpty(notes))
            putField("note", notes);
        putField("ReturnUpdatedData", Boolean.TRUE);
    }

    @Override
    public ShiftOfferWithResponses parse(JSONObject json) throws JSONException {
        String myId = MeRepository.getInstance().getCurrent().getSelectorId();
        return new ShiftOfferWithResponses(json, myId);
    }
}
