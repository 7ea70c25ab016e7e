/*
 * Shows a read-only text report of device, app, push-token and build details.
 */
package com.calrirel.android.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.DeviceInfo;
import com.calrirel.android.logging.TextUtils2;

public class DeviceInfoActivity extends BaseActivity {
    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // The title is changed only when the base class provides a title bar.
        if (titleBar != null) {
            titleBar.setSubtitleEnabled(false);
            titleBar.setTitle("Device info");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_info_activity);
        TextView infoView = (TextView) findViewById(R.id.deviceInfoText);
        // The report is built only if the layout contains the expected text view.
        if (infoView != null) {
            String lineSeparator = TextUtils2.LINE_SEPARATOR;
            // Every entry begins with a line separator, so the text starts with an empty line; any
            // null value is printed as the word null by string concatenation.
            infoView.setText(	  lineSeparator + "Device token: " + DeviceInfo.getDeviceName()
                        + lineSeparator + "Device manufacturer: " + DeviceInfo.getManufacturer()
                        + lineSeparator + "Device make: " + DeviceInfo.getDeviceType()
                        + lineSeparator + "Device model: "+ DeviceInfo.getModel()
                        + lineSeparator + "Firmware version: " + DeviceInfo.getOsVersion()
                        + lineSeparator + "Device resolution: " + DeviceInfo.getScreenSize()
                        + lineSeparator + "App version: " + PmApplication.getVersionName()
                        + lineSeparator + "App build: " + PmApplication.getAppVersionCode()
                        + lineSeparator + "App name: " + PmApplication.getAppName()
                        + lineSeparator + "FCM Token: " + FirebaseInstanceId.getInstance().getToken()
                        + lineSeparator + lineSeparator + " android.os.Build info"
                        + lineSeparator + "---------------------"
                        + lineSeparator + DeviceInfo.buildSummary()
            );
        }
    }

    /**
     * Does not call the superclass, so this screen adds no menu items of its own or from
     * BaseActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
