/*
 * Base for device requests: besides the given URL, it always adds the device name, the caller's
 * token and a fixed "Android" platform field, in that order.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.logging.DeviceInfo;

public abstract class DeviceRequest extends NamedRequest {
    protected DeviceRequest(String urlStr, String deviceToken) {
        super(urlStr);
        putField("deviceid", DeviceInfo.getDeviceName());
        putField("devicetoken", deviceToken);
        putField("platform", "Android");
    }
}
