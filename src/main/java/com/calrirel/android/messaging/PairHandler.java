/*
 * Sends two values through this Handler as strings and rebuilds them on the handler's thread with
 * the subclass's parse methods before calling onPair.
 */
package com.calrirel.android.messaging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class PairHandler<First, Second> extends Handler {
	public final void send(First value1, Second value2) {
		Message m = obtainMessage();
		Bundle b = new Bundle();
		// Both values go through toString, so a null value throws here, and each parse method must
		// read back what toString wrote.
		b.putString("P1",  value1.toString());
		b.putString("P2",  value2.toString());
		m.setData(b);
		sendMessage(m);
	}

	@Override
	public final void handleMessage(Message msg) {
		onPair(parseFirst(msg.getData().getString("P1")), parseSecond(msg.getData().getString("P2")));	
	}

	public abstract void onPair(First value1, Second value2);
	
	public abstract First parseFirst(String value1);
	
	public abstract Second parseSecond(String value2);
}
