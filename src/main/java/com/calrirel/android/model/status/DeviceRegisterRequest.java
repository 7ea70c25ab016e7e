/*
 * Builds a DeviceRequest for ApiUrls.getUnregisterNotificationUrl() that carries the given device
 * token.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.api.ApiUrls;

public class DeviceRegisterRequest extends DeviceRequest {
    public DeviceRegisterRequest(String deviceToken) {
        super(ApiUrls.getUnregisterNotificationUrl(), deviceToken);
    }
}
