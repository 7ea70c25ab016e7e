/*
 * Builds the server request that responds to a shift offer, sending the shift key, optional notes
 * and a flag asking for updated data. The reply is parsed into a ShiftOfferWithResponses for the
 * current user.
 */
package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;
import com.calrirel.android.business.MeRepository;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferResponseRequest extends ParsedRequest<ShiftOfferWithResponses> {
    public ShiftOfferResponseRequest(String shiftKey, String notes) {
        super(ApiUrls.getShiftOffersBaseUrl());
        putField("ShiftKey", shiftKey);
        // Null notes leave the field out, but an empty string is still sent.
        if (notes != null) putField("Notes", notes);
        putField("ReturnUpdatedData", Boolean.TRUE);
    }

    @Override
    public ShiftOfferWithResponses parse(JSONObject json) throws JSONException {
        // The current user's selector id decides isOffered and myStatus on the parsed offer.
        String myId = MeRepository.getInstance().getCurrent().getSelectorId();
        return new ShiftOfferWithResponses(json, myId);
    }
}
