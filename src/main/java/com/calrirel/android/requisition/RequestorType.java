/*
 * Maps Unspecified, Internal and External to UNKNOWN, KNOWN and OTHER; any other string, null
 * included, throws JSONException.
 */
package com.calrirel.android.requisition;

import org.json.JSONException;

public enum RequestorType {
	KNOWN
	,OTHER
	,UNKNOWN
	;
	
	public static RequestorType parse(String s) throws JSONException {
		if("Unspecified".equals(s)) return UNKNOWN; 
		if("Internal".equals(s)) return KNOWN; 
		if("External".equals(s)) return OTHER; 
		throw new JSONException("Unrecognized RequestorType: " + s);
	}
}
