/*
 * Null-aware getters over org.json. Each returns null, or the given default, when the key is
 * missing or holds JSON null. Otherwise it reads with the strict getter, which throws
 * JSONException when the value cannot be converted. Date and date-time strings are handed to
 * DateHelper for parsing.
 */
package com.calrirel.android.logging;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFields {

	public static Boolean optBoolean(JSONObject json, String key)
			throws JSONException {
		if (!json.isNull(key)) {
			return json.getBoolean(key);
		} else {
			return null;
		}
	}

	public static Date optDate(JSONObject json, String key)
			throws JSONException {
		if (!json.isNull(key)) {
			String str = json.getString(key);
			return DateHelper.parseJsonDate(str);
		} else {
			return null;
		}
	}

	public static Date optDateTime(JSONObject json, String key)
			throws JSONException {
		if (!json.isNull(key)) {
			String str = json.getString(key);
			return DateHelper.parseJsonDateTime(str);
		} else {
			return null;
		}
	}

	public static Integer optInt(JSONObject json, String key)
			throws JSONException {
		if (!json.isNull(key)) {
			return json.getInt(key);
		} else {
			return null;
		}
	}

	/**
	 * An empty string also comes back as null, so "" and a missing key look the same.
	 */
	public static String optNonEmptyString(JSONObject json, String key)
			throws JSONException {
		if (!json.isNull(key)) {
			String str = json.getString(key);
			return TextUtils2.emptyToNull(str);
		} else {
			return null;
		}
	}

	/**
	 * defVal is used only for missing or null keys; a present empty string is returned as it is.
	 */
	public static String optStringOrDefault(JSONObject json, String key,
			String defVal) throws JSONException {
		if (!json.isNull(key)) {
			return json.getString(key);
		} else {
			return defVal;
		}
	}

	public static String optString(JSONObject json, String key)
			throws JSONException {
		if (!json.isNull(key)) {
			return json.getString(key);
		} else {
			return null;
		}
	}
}
