package com.calrirel.android.data.shiftoffer;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.BaseRequest;

/** Performs an action on the resource with the given ID. */
public class TimeOffActionRequest extends BaseRequest {

    /**
     * The same string builds the resource URL and is passed again as the second argument.
     */
    public TimeOffActionRequest(String url) {
        super(ApiUrls.getShiftOfferResourceUrl(url), url);
    }
}
