/*
 * UUID helpers: an all-zero nil constant and random version-4 string IDs.
 */
package com.calrirel.android.logging;

import java.util.UUID;

public final class UuidUtils {

	public static final UUID NIL_UUID = new UUID(0, 0);

	public static String randomId() {
		return UUID.randomUUID().toString();
	}

}
