package com.calrirel.android.logging;

import android.util.Log;

/**
 * Sends LogEvents to logcat for debugging.
 */
public class LogcatAppender extends org.apache.log4j.AppenderSkeleton {

	public LogcatAppender() {
		this.setLayout(new org.apache.log4j.PatternLayout("%m%n"));
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

	@Override
	protected void append(org.apache.log4j.spi.LoggingEvent event) {
		final String message = getLayout().format(
				event);
		final org.apache.log4j.spi.ThrowableInformation info = event.getThrowableInformation();
		final Throwable t = info != null ? info.getThrowable() : null;
		// Only these six codes reach logcat; any other code is dropped. t is null when event.getThrowableInformation()
		// returns null.
		switch (event.getLevel().toInt()) {
		case 20000:
			Log.i("PMAPP", message, t);
			break;
		case 5000:
			Log.v("PMAPP", message, t);
			break;
		case 10000:
			Log.d("PMAPP", message, t);
			break;
		case 30000:
			Log.w("PMAPP", message, t);
			break;
		case 40000:
			Log.e("PMAPP", message, t);
			break;
		case 50000:
			Log.wtf("PMAPP", message, t);
			break;
		}
	}

}
