package com.calrirel.android.model.status;

import com.calrirel.android.logging.DeviceUtil;

public abstract class DeviceRequest extends NamedRequest {
    /**
     * Every device request carries deviceid, devicetoken and platform "Android" before any
     * subclass params.
     */
    protected DeviceRequest(String urlStr, String deviceToken) {
        super(urlStr);
        putParam("deviceid", DeviceUtil.getDeviceName());
        putParam("devicetoken", deviceToken);
        putParam("platform", "Android");
    }
}
