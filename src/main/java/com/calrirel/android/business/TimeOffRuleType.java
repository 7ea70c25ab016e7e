/*
 * Time-off rule kinds decoded from an integer index, with Unknown as the catch-all for any value
 * outside the known range.
 */
package com.calrirel.android.business;

import android.util.Log;

import com.calrirel.android.logging.Log2;

public enum TimeOffRuleType {
	NoRule,
	Days,
	Weeks,
	
	/**
	 * Received an unrecognized rule type 
	 */
	Unknown;

	public static TimeOffRuleType fromIndex(final int i) {
		final TimeOffRuleType unknown = TimeOffRuleType.Unknown;
		// Unknown must stay the last constant: indices 0 to 2 map to NoRule, Days and Weeks, while
		// its own index 3, negatives and larger values all return Unknown.
		if (i < 0 || i >= unknown.ordinal()) {
			if (Log2.isLevelEnabled(Log.INFO)) {
				Log2.logInfo("Unrecognized TimeOffRuleType: "+i);
			}
			return unknown;
		}
		else {
			return values()[i];
		}
	}
}
