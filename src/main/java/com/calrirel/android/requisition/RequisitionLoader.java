/*
 * Base request for a page of requisitions, addressed by sync key and earliest update, with both
 * trailing URL arguments fixed at 0.
 */
package com.calrirel.android.requisition;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ObjectRequest;

public abstract class RequisitionLoader<R extends Requisition, RR extends RequisitionPage<R>> extends ObjectRequest<RR> {

    protected RequisitionLoader(String syncKey, String earliestUpdate) {
        super(ApiUrls.getRequisitionsUrl(syncKey, earliestUpdate, 0, 0));
    }
}
