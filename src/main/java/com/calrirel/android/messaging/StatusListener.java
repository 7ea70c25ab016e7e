/*
 * Callback for a status update with an int detail, and for completion.
 */
package com.calrirel.android.messaging;

public interface StatusListener {
	void onStatus(TaskState state, int detail);
	void onDone();
}
