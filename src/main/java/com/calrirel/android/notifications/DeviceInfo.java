/*
 * Holds nine strings describing the device and the app, each addressed by a Field constant through
 * get and set. The constructor either fills them from device and application helpers or sets them
 * all to empty strings. matches compares two instances field by field.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.PmApplication;

public class DeviceInfo
{
	public enum Field
	{
		DEVICE_TOKEN,
		DEVICE_MANUFACTURER,
		DEVICE_MAKE,
		DEVICE_MODEL,
		DEVICE_FIRMWARE,
		DEVICE_SCREEN_RESOLUTION,
		DEVICE_APPLICATION_VERSION,
		DEVICE_APPLICATION_BUILD,
		DEVICE_APPLICATION_NAME;
	}
	
	private String appBuild;

	private String appName;
	private String appVersion;

	private String firmware;
	private String make;
	private String manufacturer;
	private String model;
	private String screenResolution;

	private String token;

	/**
	 * With aFlag false, every field is an empty string rather than null, so matches can call
	 * compareTo on each field without a null check.
	 */
	public DeviceInfo(final boolean aFlag)
	{
		if ( aFlag )
		{
			token = com.calrirel.android.logging.DeviceInfo.getDeviceName();
			manufacturer = com.calrirel.android.logging.DeviceInfo.getManufacturer();
			make = com.calrirel.android.logging.DeviceInfo.getDeviceType();
			model = com.calrirel.android.logging.DeviceInfo.getModel();
			firmware = com.calrirel.android.logging.DeviceInfo.getOsVersion();
			screenResolution = com.calrirel.android.logging.DeviceInfo.getScreenSize();
			appVersion = PmApplication.getVersionName();
			appBuild = PmApplication.getAppVersionCode();
			appName = PmApplication.getAppName();
		}
		else
		{
			token = "";
			manufacturer = "";
			make = "";
			model = "";
			firmware = "";
			screenResolution = "";
			appVersion = "";
			appBuild = "";
			appName = "";
		}
	}

	/**
	 * Each Field maps to exactly one field. The default branch returns an empty string and is
	 * reached only if Field gains a constant not listed here.
	 */
	public String get(final Field aField)
	{
		String result;
		switch (aField)
		{
			case DEVICE_APPLICATION_BUILD:
			{
				result = appBuild;
				break;
			}
			case DEVICE_APPLICATION_NAME:
			{
				result = appName;
				break;
			}
			case DEVICE_APPLICATION_VERSION:
			{
				result = appVersion;
				break;
			}
			case DEVICE_FIRMWARE:
			{
				result = firmware;
				break;
			}
			case DEVICE_MAKE:
			{
				result = make;
				break;
			}
			case DEVICE_MANUFACTURER:
			{
				result = manufacturer;
				break;
			}
			case DEVICE_MODEL:
			{
				result = model;
				break;
			}
			case DEVICE_SCREEN_RESOLUTION:
			{
				result = screenResolution;
				break;
			}
			case DEVICE_TOKEN:
			{
				result = token;
				break;
			}
			default:
			{
				result = "";
				break;
			}
		}
		return result;
	}

	/**
	 * True only when all nine fields hold equal text; compareTo returning 0 means the contents are
	 * equal. A null argument gives false. A null stored through set, in either instance, makes
	 * compareTo throw NullPointerException.
	 */
	public boolean matches(final DeviceInfo aValue)
	{
		return aValue != null
				&& token.compareTo(aValue.token) == 0
				&& manufacturer.compareTo(aValue.manufacturer) == 0
				&& make.compareTo(aValue.make) == 0
				&& model.compareTo(aValue.model) == 0
				&& firmware.compareTo(aValue.firmware) == 0
				&& screenResolution.compareTo(aValue.screenResolution) == 0
				&& appVersion.compareTo(aValue.appVersion) == 0
				&& appBuild.compareTo(aValue.appBuild) == 0
				&& appName.compareTo(aValue.appName) == 0;
	}

	/**
	 * Stores aValue exactly as given, including null. A Field constant not listed here is ignored
	 * without any error.
	 */
	public void set(final Field aField, final String aValue)
	{
		switch (aField)
		{
			case DEVICE_APPLICATION_BUILD:
			{
				appBuild = aValue;
				break;
			}
			case DEVICE_APPLICATION_NAME:
			{
				appName = aValue;
				break;
			}
			case DEVICE_APPLICATION_VERSION:
			{
				appVersion = aValue;
				break;
			}
			case DEVICE_FIRMWARE:
			{
				firmware = aValue;
				break;
			}
			case DEVICE_MAKE:
			{
				make = aValue;
				break;
			}
			case DEVICE_MANUFACTURER:
			{
				manufacturer = aValue;
				break;
			}
			case DEVICE_MODEL:
			{
				model = aValue;
				break;
			}
			case DEVICE_SCREEN_RESOLUTION:
			{
				screenResolution = aValue;
				break;
			}
			case DEVICE_TOKEN:
			{
				token = aValue;
				break;
			}
		}
	}
}
