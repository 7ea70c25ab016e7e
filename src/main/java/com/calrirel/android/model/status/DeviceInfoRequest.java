/*
 * Builds a StandardRequest for the device attributes URL that carries each DeviceInfo attribute
 * under a fixed lower-case key.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.notifications.DeviceInfo;

public class DeviceInfoRequest extends StandardRequest {
    public DeviceInfoRequest(DeviceInfo deviceInfo) {
        super(ApiUrls.getDeviceAttributesUrl());

        // The key strings are what is sent, so renaming one changes the request. Here "deviceid"
        // carries the DEVICE_TOKEN value, while DeviceRequest fills its own "deviceid" from
        // DeviceInfo.getDeviceName().
        putField("deviceid", deviceInfo.get(DeviceInfo.Field.DEVICE_TOKEN));
        putField("manufacturer", deviceInfo.get(DeviceInfo.Field.DEVICE_MANUFACTURER));
        putField("make", deviceInfo.get(DeviceInfo.Field.DEVICE_MAKE));
        putField("model", deviceInfo.get(DeviceInfo.Field.DEVICE_MODEL));
        putField("firmware", deviceInfo.get(DeviceInfo.Field.DEVICE_FIRMWARE));
        putField("screenresolution", deviceInfo.get(DeviceInfo.Field.DEVICE_SCREEN_RESOLUTION));
        putField("applicationversion", deviceInfo.get(DeviceInfo.Field.DEVICE_APPLICATION_VERSION));
        putField("applicationbuild", deviceInfo.get(DeviceInfo.Field.DEVICE_APPLICATION_BUILD));
        putField("applicationname", deviceInfo.get(DeviceInfo.Field.DEVICE_APPLICATION_NAME));
    }
}
