/*
 * Maps integer resource codes to resource kinds. fromCode returns the constant whose code matches;
 * an unmatched code, for example 2 or 3, is logged and yields UNKNOWN rather than null.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.logging.Log2;

public enum ResourceType {
	UNKNOWN(0),
    SCHEDULE(1),
    SHIFT_OFFER(4),
    TIME_OFF_REQUEST(5),
    FEED_ITEM(6);

    public static ResourceType fromCode(final int aCode) {
		for (final ResourceType type : values()) {
			if (type.code == aCode) {
				return type;
			}
		}

		Log2.logVerbose("Unknown ResourceType: " + aCode);
		return UNKNOWN;
	}

	/**
     * The Integer Code associated with this enum.
     */
    private final int code;

    ResourceType(final int aCode) {
        code = aCode;
    }
}
