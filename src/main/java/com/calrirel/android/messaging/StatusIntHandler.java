/*
 * Pairs a TaskState with an Integer, parsing them back from the constant name and the decimal
 * text.
 */
package com.calrirel.android.messaging;

public abstract class StatusIntHandler extends PairHandler<TaskState, Integer> {
	@Override
	public TaskState parseFirst(String value) {
		return TaskState.valueOf(value);
	}
	@Override
	public Integer parseSecond(String value) {
		return Integer.valueOf(value);
	}
}
