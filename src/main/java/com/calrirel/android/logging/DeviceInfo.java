/*
 * Describes the running device for logging and diagnostics from Android's Build fields, app
 * resources, display metrics, the camera count and the package manager. The static methods keep no
 * state of their own. buildSummary gathers every Build field into one multi-line text and uses
 * getManufacturer, getModel and getRadioVersionString for three of them. getDeviceType,
 * getScreenSize and the null-context path of hasRearCamera read from PmApplication.getInstance(),
 * so they need that instance to exist before they are called.
 */
package com.calrirel.android.logging;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;

public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String buildSummary() {
        // Each field is written as "KEY = value" on its own line, with no separator after the
        // final USER entry. SDK_INT appears twice, once through String.valueOf and once through
        // "%d". UNRESOLVED is always the literal "unknown".
        return "VERSION.Codename = " + Build.VERSION.CODENAME + TextUtils2.LINE_SEPARATOR
                + "VERSION.Incremental = " + Build.VERSION.INCREMENTAL + TextUtils2.LINE_SEPARATOR
                + "VERSION.Release = " + Build.VERSION.RELEASE + TextUtils2.LINE_SEPARATOR
                + "VERSION.SDK = " + String.valueOf(Build.VERSION.SDK_INT) + TextUtils2.LINE_SEPARATOR
                + "VERSION.SDKInt = " + String.format("%d", Build.VERSION.SDK_INT) + TextUtils2.LINE_SEPARATOR
                + "UNRESOLVED = " + "unknown" + TextUtils2.LINE_SEPARATOR
                + "BOARD = " + Build.BOARD + TextUtils2.LINE_SEPARATOR
                + "BOOTLOADER = " + Build.BOOTLOADER + TextUtils2.LINE_SEPARATOR
                + "BRAND = " + Build.BRAND + TextUtils2.LINE_SEPARATOR
                + "DEVICE = " + Build.DEVICE + TextUtils2.LINE_SEPARATOR
                + "DISPLAY = " + Build.DISPLAY + TextUtils2.LINE_SEPARATOR
                + "FINGERPRINT = " + Build.FINGERPRINT + TextUtils2.LINE_SEPARATOR
                + "HARDWARE = " + Build.HARDWARE + TextUtils2.LINE_SEPARATOR
                + "HOST = " + Build.HOST + TextUtils2.LINE_SEPARATOR
                + "ID = " + Build.ID + TextUtils2.LINE_SEPARATOR
                + "MANUFACTURER = " + getManufacturer() + TextUtils2.LINE_SEPARATOR
                + "MODEL = " + getModel() + TextUtils2.LINE_SEPARATOR
                + "PRODUCT = " + Build.PRODUCT + TextUtils2.LINE_SEPARATOR
                + "RADIO = " + getRadioVersionString() + TextUtils2.LINE_SEPARATOR
                + "TAGS = " + Build.TAGS + TextUtils2.LINE_SEPARATOR
                + "TIME = " + String.format("%d", Build.TIME) + TextUtils2.LINE_SEPARATOR
                + "TYPE = " + Build.TYPE + TextUtils2.LINE_SEPARATOR
                + "USER = " + Build.USER;
    }

    public static String getDeviceType() {
        // The label comes only from the isTablet boolean resource: true gives "Android.Tablet",
        // and anything else gives "Android.Phone".
        if (PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet)) {
            return "Android.Tablet";
        }
        else {
            return "Android.Phone";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getScreenSize() {
        // The result is width first, then height, in pixels, for example "1080x1920".
        DisplayMetrics dm = PmApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceName() {
        // The device name is the token stored by PmPreferences, not a Build value.
        return PmPreferences.getDeviceToken();
    }

    private static String getRadioVersionString() {
        // Below API 14 the Build.RADIO field is read. From API 14 on, Build.getRadioVersion() is
        // called; the @TargetApi(14) on that helper allows the call.
        if(Build.VERSION.SDK_INT < 14) {
            return getRadioLegacy();
        } else {
            return getRadioVersion();
        }
    }

    @TargetApi(14)
    private static String getRadioVersion() {
        return Build.getRadioVersion();
    }

    private static String getRadioLegacy() {
        return Build.RADIO;
    }

    /**
     * Returns true if there is more than one camera, or if the single camera
     * is not a front-facing one. Returns false if there is no camera.
     */
    public static boolean hasRearCamera(Context context) {
        // With more than one camera the result is true without further checks, and with none it is
        // false. With exactly one camera, the result is true only if the device does not report
        // FEATURE_CAMERA_FRONT.
        int numberofCameras = Camera.getNumberOfCameras();
        if (numberofCameras > 1) {
            return true;
        } else if (numberofCameras == 0) {
            return false;
        } else {
            // Only one camera, so we need to determine if it's front facing
            Context applicationContext = (context == null) ?
                    PmApplication.getInstance().getApplicationContext() :
                    context;

            PackageManager packageManager = applicationContext.getPackageManager();

            return !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
    }
}
