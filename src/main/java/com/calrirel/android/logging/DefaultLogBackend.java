/*
 * Sends log calls to log4j. initialize attaches a logcat appender and a rolling diagnostic file
 * appender to the root logger, sets the root level from an android.util.Log priority, and installs
 * a default uncaught-exception handler that logs and then passes on to the one it replaced.
 * Messages go through the "PMAPP" logger, which reaches the root appenders. The static
 * fileAppender is shared with readArchive, so initialize has to run before an archive is built.
 */
package com.calrirel.android.logging;

import android.util.Log;

import com.calrirel.android.debug.LogFileHelper;

import java.io.File;
import java.io.IOException;

public class DefaultLogBackend implements LogBackend {

	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("PMAPP");

	/**
	 * Set by attachFileAppender; stays null if building the appender throws IOException.
	 */
	private static DiagnosticFileAppender fileAppender;

	private static void attachFileAppender(org.apache.log4j.Logger logger) {
		final org.apache.log4j.PatternLayout pattern = new org.apache.log4j.PatternLayout(
				"%d{ISO8601} - [%p::%c] - %m%n");
		try {
			fileAppender = new DiagnosticFileAppender(pattern,
					logFile(0).getAbsolutePath());
		} catch (IOException ignored) {
			return;
		}
		// 64 << 10 is 65536 bytes, so a mounted external store keeps 16 backups of 64 KiB each,
		// and otherwise 4 backups of 16 KiB each.
		if (LogFileHelper.isExternalStorageMounted()) {
			fileAppender.setMaxBackupIndex(16);
			fileAppender.setMaximumFileSize(64 << 10);
		} else {
			fileAppender.setMaxBackupIndex(4);
			fileAppender.setMaximumFileSize(16 << 10);
		}
		// Each event is written through to the file rather than held in a buffer.
		fileAppender.setImmediateFlush(true);
		logger.addAppender(fileAppender);
	}

	private static void attachLogcatAppender(org.apache.log4j.Logger logger) {
		final LogcatAppender logcatAppender = new LogcatAppender();
		logger.addAppender(logcatAppender);
	}

	private static org.apache.log4j.Level toLevel(int level) {
		org.apache.log4j.Level knownLevel;
		// DEBUG and any unlisted value both map to log4j DEBUG.
		switch (level) {
		case Log.ERROR:
			knownLevel = org.apache.log4j.Level.ERROR;
			break;
		case Log.WARN:
			knownLevel = org.apache.log4j.Level.WARN;
			break;
		case Log.INFO:
			knownLevel = org.apache.log4j.Level.INFO;
			break;
		case Log.VERBOSE:
			knownLevel = org.apache.log4j.Level.TRACE;
			break;
		case Log.ASSERT:
			knownLevel = org.apache.log4j.Level.FATAL;
			break;
		case Log.DEBUG:
		default:
			knownLevel = org.apache.log4j.Level.DEBUG;
			break;
		}
		return knownLevel;
	}

	public static File logFile(int rollingIndex) {
		// Index 0 is the live pmapp.log and index 3 is pmapp.log.3, the suffix RollingFileAppender
		// gives its backups; buildArchive walks these names.
		final String suffix = rollingIndex == 0 ? "" : "." + rollingIndex;
		return LogFileHelper.getLogFile("pmapp.log" + suffix);
	}

	@Override
	public void logVerbose(String message) {
		logger.error(message);
	}

	@Override
	public String readArchive() throws IOException, InterruptedException {
		return fileAppender.buildArchive();
	}

	@Override
	public void initialize(final int level) {
		org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
		org.apache.log4j.Level initialLevel = toLevel(level);
		attachLogcatAppender(rootLogger);
		attachFileAppender(rootLogger);
		// The level is set after both appenders are attached.
		rootLogger.setLevel(initialLevel);
		final Thread.UncaughtExceptionHandler previous = Thread
				.getDefaultUncaughtExceptionHandler();
		final Thread.UncaughtExceptionHandler wrappedPrevious = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// Errors while logging are swallowed so the previous handler still receives the
				// exception.
				try {
					Log2.logErrorWithCause("Uncaught Exception", e);
				} catch (final Throwable ignored) {
				}
				previous.uncaughtException(t, e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(wrappedPrevious);
	}

	@Override
	public void writeLine(String string) {
		logger.trace(string);
	}

	@Override
	public void logDebugWithCause(String message, Throwable cause) {
		logger.debug(message, cause);
	}

	@Override
	public void logErrorWithCause(String message, Throwable cause) {
		logger.error(message, cause);
	}

	@Override
	public void logInfo(String message) {
		logger.info(message);
	}

	@Override
	public void logFatal(String message) {
		logger.warn(message);
	}

	@Override
	public void setLevel(int level) {
		// PMAPP has no level set in this code, so it inherits this root level.
		org.apache.log4j.Logger.getRootLogger().setLevel(toLevel(level));
	}

	@Override
	public void logTrace(String message) {
		logger.debug(message);
	}

}
