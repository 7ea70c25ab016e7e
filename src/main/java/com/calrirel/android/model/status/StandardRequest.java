/*
 * A PostRequest whose response goes to an EmptyResponseHandler. DeviceInfoRequest builds on it by
 * only adding fields.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.http.request.PostRequest;
import com.calrirel.android.http.response.EmptyResponseHandler;
import com.calrirel.android.http.response.ErrorListener;

public class StandardRequest extends PostRequest {
    public StandardRequest(String urlStr) {
        super(urlStr);
    }

    @Override
    public ErrorListener createHandler() {
        return new EmptyResponseHandler(this);
    }
}
