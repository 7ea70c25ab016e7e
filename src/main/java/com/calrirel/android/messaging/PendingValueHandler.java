package com.calrirel.android.messaging;

import android.os.Handler;

/**
 * Holds a value passed beside the message; it is cleared once the last
 * pending message has taken it.
 */
public abstract class PendingValueHandler<T> extends Handler {
	private final Object lock = new Object();
	private int refCount;
	private T value;
	
	/**
	 * Each take drops one count. The value is cleared only when the count reaches zero.
	 */
	protected T takeValue() {
		synchronized (lock) {
			T seen = value;
			--refCount;
			if (refCount==0) {
				value = null;
			}
			return seen;
		}
	}
	
	protected void storeValue(T newValue) {
		synchronized (lock) {
			value = newValue;
			++refCount;
		}
	}
}
