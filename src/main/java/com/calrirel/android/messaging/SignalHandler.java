/*
 * Posts an empty message and calls onMessage with no data when this Handler processes it on its
 * thread.
 */
package com.calrirel.android.messaging;

import android.os.Handler;
import android.os.Message;

public abstract class SignalHandler extends Handler {
	public final void send() {
		sendMessage(obtainMessage());
	}
	
	@Override
	public final void handleMessage(Message msg) {
		onMessage();
	}

	public abstract void onMessage();
}
