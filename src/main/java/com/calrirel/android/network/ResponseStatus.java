/*
 * Transport-level outcome of a request.
 */
package com.calrirel.android.network;

public enum ResponseStatus {
	OK,
	EXCEPTION,
	NO_CONNECTIVITY,
	HTTP_ERROR;
	
	public static ResponseStatus fromIndex(int index) {
		// Maps an ordinal back to a constant, so reordering constants changes the mapping; a
		// negative or too-large index becomes IllegalArgumentException.
		try {
			return ResponseStatus.values()[index];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("No PmResponseStatus with value: "+index);
		}
	}
}
