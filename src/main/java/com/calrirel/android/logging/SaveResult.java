/*
 * Unchangeable outcome of a save: the status plus the bare file name, without its directory.
 */
package com.calrirel.android.logging;

public class SaveResult {

	public static enum SaveStatus {
		OK, NOT_ENOUGH_INTERNAL_STORAGE_SPACE
	}

	public final SaveStatus status;

	public final String fileName;

	public SaveResult(SaveStatus status, String fileName) {
		this.status = status;
		this.fileName = fileName;
	}

}
