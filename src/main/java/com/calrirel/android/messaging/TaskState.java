/*
 * Task outcome states, sent between threads by constant name through StatusIntHandler.
 */
package com.calrirel.android.messaging;

public enum TaskState {
	SUCCESS,
	REQUEST_IN_PROGRESS,
	HTTP_ERROR,
	EXCEPTION,
	NO_CONNECTIVITY;
}
