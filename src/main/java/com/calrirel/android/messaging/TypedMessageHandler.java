/*
 * Sends the parameter as a string in the message Bundle while the value waits in the pending slot,
 * then rebuilds both on the handler's thread for onValue.
 */
package com.calrirel.android.messaging;

import android.os.Bundle;
import android.os.Message;

public abstract class TypedMessageHandler<P, T> extends PendingValueHandler<T> {
	public final void sendValue(P param, T value) {
		Message m = obtainMessage();
		Bundle b = new Bundle();
		b.putString("P1", param.toString());
		m.setData(b);
		// Stored before sendMessage so the value is in place before handleMessage can run and call
		// takeValue.
		storeValue(value);
		sendMessage(m);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		String name = msg.getData().getString("P1");
		P param = parseParam(name);
		T value = takeValue();
		onValue(param, value);
	}
	
	public abstract void onValue(P param, T value);

	public abstract P parseParam(String name);
}
