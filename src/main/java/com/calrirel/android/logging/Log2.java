/*
 * Static front over a single DefaultLogBackend. startLogging reads the level from DebugPrefs,
 * initializes the backend and registers a preference listener that reads the level again on any
 * change; stopLogging removes that listener. The volatile level caches the android.util.Log
 * priority for the isXEnabled checks. Errors logged with a cause also have their stack trace
 * written line by line through logTrace.
 */
package com.calrirel.android.logging;

import android.content.SharedPreferences;
import android.util.Log;

import com.calrirel.android.debug.DebugPrefs;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

public final class Log2 {

	private static final LogBackend logger = new DefaultLogBackend();

	private static SharedPreferences.OnSharedPreferenceChangeListener sharedPrefsListener;

	/**
	 * Stays 0 until startLogging runs, and since Log priorities start at 2, every check below
	 * returns true until then.
	 */
	private static volatile int level;

	public static String readArchive() throws IOException, InterruptedException {
		return logger.readArchive();
	}

	public static void logTrace(String message) {
		logger.logTrace(message);
	}

	public static void logDebugWithCause(String message, Throwable cause) {
		logger.logDebugWithCause(message, cause);
	}

	public static void logVerbose(String message) {
		logger.logVerbose(message);
	}

	public static void logErrorWithCause(String message, Throwable cause) {
		logger.logErrorWithCause(message, cause);
		printThrowable(cause);
	}

	public static void logInfo(String message) {
		logger.logInfo(message);
	}

	public static void logStackTrace(String message) {
		try {
			// The thrown Throwable records the caller's stack, which is logged without any real
			// error having happened.
			throw new Throwable(message);
		} catch (Throwable ex) {
			printThrowable(ex);
		}
	}

	public static boolean isDebugEnabled() {
		// A priority is on when it is at or above level; with WARN (5), WARN and ERROR pass but
		// DEBUG (3) does not.
		return Log.DEBUG >= level;
	}

	public static boolean isErrorEnabled() {
		return Log.ERROR >= level;
	}

	public static boolean isLevelEnabled(final int level) {
		return level >= Log2.level;
	}

	public static boolean isVerboseEnabled() {
		return Log.VERBOSE >= level;
	}

	public static boolean isWarnEnabled() {
		return Log.WARN >= level;
	}

	private static void printThrowable(Throwable cause) {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		cause.printStackTrace(out);
		out.close();
		try {
			writer.close();
		} catch (IOException ignored) {
		}
		// Splitting on both \r and \n drops blank lines; tabs become four spaces.
		final StringTokenizer tokenizer = new StringTokenizer(
				writer.toString(), "\r\n");
		while (tokenizer.hasMoreTokens()) {
			final String token = "TRACE: " + tokenizer.nextToken();
			logger.logTrace(token.replace("\t", "    "));
		}
	}

	public static void startLogging() {
		level = DebugPrefs.getLogLevel();
		logger.initialize(level);
		final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				// Runs on a change to any preference key, not only the level.
				level = DebugPrefs.getLogLevel();
				logger.setLevel(level);
			}
		};
		DebugPrefs.registerListener(sharedPrefsListener = listener);
	}

	public static void stopLogging() {
		DebugPrefs.unregisterListener(sharedPrefsListener);
	}

	public static void logLong(String output) {
		// Each chunk ends at the last newline within the first 2048 chars. For 3000 chars with a
		// newline at 1500, the first 1501 chars are written and 1499 remain; with no newline in
		// that window, the rest goes out in one piece.
		while (output.length() > 2048) {
			String shortOut = output.substring(0, 2048);
			int secondLine = shortOut.lastIndexOf('\n');
			if (secondLine >= 0) {
				logger.writeLine(output.substring(0, secondLine + 1));
				output = output.substring(secondLine + 1);
			} else {
				break;
			}
		}
		logger.writeLine(output);
	}

	public static void logFatal(String message) {
		logger.logFatal(message);
	}

}
