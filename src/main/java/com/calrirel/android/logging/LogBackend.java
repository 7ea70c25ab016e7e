/*
 * Operations Log2 forwards to; level arguments are android.util.Log priorities that the
 * implementation maps to its own levels.
 */
package com.calrirel.android.logging;

import java.io.IOException;

public interface LogBackend {

	void initialize(int level);

	void setLevel(int level);

	void logTrace(String message);

	void logDebugWithCause(String message, Throwable cause);

	void logVerbose(String message);

	void logErrorWithCause(String message, Throwable cause);

	void logInfo(String message);

	void logFatal(String message);

	void writeLine(String string);

	String readArchive() throws IOException, InterruptedException;
}
