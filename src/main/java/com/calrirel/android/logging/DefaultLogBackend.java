package com.calrirel.android.logging;

import android.util.Log;

import com.calrirel.android.debug.LogFileHelper;

import java.io.File;
import java.io.IOException;

public class DefaultLogBackend implements LogBackend {

	private static final f.a.a.l logger = f.a.a.l.o("PMAPP");

	/**
	 * Set only by attachFileAppender, and stays null if the appender can't be created.
	 */
	private static DiagnosticFileAppender fileAppender;

	private static void attachFileAppender(f.a.a.l logger) {
		final f.a.a.o pattern = new f.a.a.o(
				"%d{ISO8601} - [%p::%c] - %m%n");
		try {
			fileAppender = new DiagnosticFileAppender(pattern,
					logFile(0).getAbsolutePath());
		} catch (IOException ignored) {
			return;
		}
		// Larger limits apply when external storage is mounted: 16 and 65536 (64 << 10), versus 4
		// and 16384 (16 << 10).
		if (LogFileHelper.isExternalStorageMounted()) {
			fileAppender.u(16);
			fileAppender.v(64 << 10);
		} else {
			fileAppender.u(4);
			fileAppender.v(16 << 10);
		}
		fileAppender.k(true);
		logger.a(fileAppender);
	}

	private static void attachLogcatAppender(f.a.a.l logger) {
		final LogcatAppender logcatAppender = new LogcatAppender();
		logger.a(logcatAppender);
	}

	/**
	 * Maps android.util.Log priorities. Log.DEBUG and any unrecognised value share the same level.
	 */
	private static f.a.a.j toLevel(int level) {
		f.a.a.j knownLevel;
		switch (level) {
		case Log.ERROR:
			knownLevel = f.a.a.j.i;
			break;
		case Log.WARN:
			knownLevel = f.a.a.j.j;
			break;
		case Log.INFO:
			knownLevel = f.a.a.j.k;
			break;
		case Log.VERBOSE:
			knownLevel = f.a.a.j.m;
			break;
		case Log.ASSERT:
			knownLevel = f.a.a.j.h;
			break;
		case Log.DEBUG:
		default:
			knownLevel = f.a.a.j.l;
			break;
		}
		return knownLevel;
	}

	/**
	 * Index 0 has no suffix: 0 gives "pmapp.log" and 2 gives "pmapp.log.2".
	 */
	public static File logFile(int rollingIndex) {
		final String suffix = rollingIndex == 0 ? "" : "." + rollingIndex;
		return LogFileHelper.getLogFile("pmapp.log" + suffix);
	}

	@Override
	public void logVerbose(String message) {
		logger.e(message);
	}

	@Override
	public String readArchive() throws IOException, InterruptedException {
		return fileAppender.buildArchive();
	}

	@Override
	public void initialize(final int level) {
		f.a.a.l rootLogger = f.a.a.l.p();
		f.a.a.j initialLevel = toLevel(level);
		attachLogcatAppender(rootLogger);
		attachFileAppender(rootLogger);
		rootLogger.m(initialLevel);
		// Chains to the previous default handler so existing crash handling still runs. A failure
		// while logging is swallowed so that chaining always happens.
		final Thread.UncaughtExceptionHandler previous = Thread
				.getDefaultUncaughtExceptionHandler();
		final Thread.UncaughtExceptionHandler wrappedPrevious = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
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
		logger.q(string);
	}

	@Override
	public void logDebugWithCause(String message, Throwable cause) {
		logger.d(message, cause);
	}

	@Override
	public void logErrorWithCause(String message, Throwable cause) {
		logger.f(message, cause);
	}

	@Override
	public void logInfo(String message) {
		logger.k(message);
	}

	@Override
	public void logFatal(String message) {
		logger.n(message);
	}

	@Override
	public void setLevel(int level) {
		// Acts on the root logger, the same one that initialize configured.
		f.a.a.l.p().m(toLevel(level));
	}

	@Override
	public void logTrace(String message) {
		logger.c(message);
	}

}
