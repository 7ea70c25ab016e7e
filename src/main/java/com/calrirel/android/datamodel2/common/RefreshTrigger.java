package com.calrirel.android.datamodel2.common;

/**
 *  Why a refresh was triggered
 */
public enum RefreshTrigger{
	/**
	 * SyncStatus reads this enum back by ordinal, so new values go only at the end.
	 */
	FOREGROUND_LOAD,
	REFRESH_TIMER,
	PUSH,
	PRUNE,
	EXPIRE,
	FROM_DB,
	SYSTEM,
	FOREGROUND_ACTION
}
