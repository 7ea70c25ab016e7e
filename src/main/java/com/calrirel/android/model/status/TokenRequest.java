/*
 * Builds a DeleteRequest for the URL that ApiUrls derives from the given notification token.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.DeleteRequest;

public class TokenRequest extends DeleteRequest {
    public TokenRequest(String token) {
        super(ApiUrls.getNotificationRegistrationUrl(token));
    }
}
