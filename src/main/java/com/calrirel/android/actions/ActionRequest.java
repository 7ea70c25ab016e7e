/*
 * Request whose URL is built from the local id, which the base class also receives.
 */
package com.calrirel.android.actions;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.BaseRequest;

public class ActionRequest extends BaseRequest {
    public ActionRequest(String localId) {
        super(ApiUrls.getTimeOffRequestUrl(localId), localId);
    }
}
