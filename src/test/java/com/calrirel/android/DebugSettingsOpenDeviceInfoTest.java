package com.calrirel.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calrirel.android.ui.activities.DebugSettingsActivity;
import com.calrirel.android.ui.activities.DeviceInfoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DebugSettingsOpenDeviceInfoTest extends CoreJobs {
    @Test
    public void debugSettingsOpenDeviceInfo() throws Exception {
        ShadowFirebaseInstanceId.token = "token-on-screen";
        Activity debug = open(new Intent(app(), DebugSettingsActivity.class));
        debug.findViewById(R.id.show_device_info).performClick();
        Activity info = next(debug);
        assertEquals(DeviceInfoActivity.class, info.getClass());
        assertTrue(((TextView) info.findViewById(R.id.deviceInfoText)).getText().toString().contains("FCM Token: token-on-screen"));
    }
}
