/*
 * Answers matched by exact constant name; an unknown name becomes a JSONException so JSON parsing
 * fails in one way.
 */
package com.calrirel.android.requisition;

import org.json.JSONException;

public enum EmpAnswer {
	Unanswered
	,No
	,Yes
	;
	
	public static EmpAnswer parse(String s) throws JSONException {
		try {
			return valueOf(s);
		} catch(IllegalArgumentException ex) {
			throw new JSONException("Unrecognized Answer: " + s);	
		}
	}
}
