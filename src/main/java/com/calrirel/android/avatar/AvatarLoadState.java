package com.calrirel.android.avatar;

/**
 * Outcome the avatar fetcher records for each requested avatar ID.
 */
public enum AvatarLoadState {
	/** The avatar image loaded successfully. */
	LOADED,

	/** The avatar image does not exist for the given ID. */
	NOT_FOUND,

	/**
	 * An error occurred while trying to load the avatar image.
	 */
	ERROR
}
