package com.calrirel.android.model.status;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.notifications.DeviceInfo;

public class DeviceInfoRequest extends StandardRequest {
    /**
     * Each device attribute is sent as its own param. Here deviceid carries the DEVICE_TOKEN
     * field, whereas DeviceRequest sends the device name under the same key.
     */
    public DeviceInfoRequest(DeviceInfo deviceInfo) {
        super(ApiUrls.getDeviceAttributesUrl());

        putParam("deviceid", deviceInfo.getValue(DeviceInfo.Field.DEVICE_TOKEN));
        putParam("manufacturer", deviceInfo.getValue(DeviceInfo.Field.DEVICE_MANUFACTURER));
        putParam("make", deviceInfo.getValue(DeviceInfo.Field.DEVICE_MAKE));
        putParam("model", deviceInfo.getValue(DeviceInfo.Field.DEVICE_MODEL));
        putParam("firmware", deviceInfo.getValue(DeviceInfo.Field.DEVICE_FIRMWARE));
        putParam("screenresolution", deviceInfo.getValue(DeviceInfo.Field.DEVICE_SCREEN_RESOLUTION));
        putParam("applicationversion", deviceInfo.getValue(DeviceInfo.Field.DEVICE_APPLICATION_VERSION));
        putParam("applicationbuild", deviceInfo.getValue(DeviceInfo.Field.DEVICE_APPLICATION_BUILD));
        putParam("applicationname", deviceInfo.getValue(DeviceInfo.Field.DEVICE_APPLICATION_NAME));
    }
}
