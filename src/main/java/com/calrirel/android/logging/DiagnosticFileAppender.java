package com.calrirel.android.logging;

import com.calrirel.android.debug.LogFileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Adds a background gzip step after rollOver(). compressLock keeps that step and buildArchive from
 * running at the same time.
 */
public class DiagnosticFileAppender extends org.apache.log4j.RollingFileAppender {

	/**
	 * Single permit. It is held from rollOver() until the compressor thread finishes, or for the whole of
	 * buildArchive.
	 */
	private final Semaphore compressLock = new Semaphore(1);

	private final String tempFilePath;

	private final String rolledFilePath;

	public DiagnosticFileAppender(org.apache.log4j.Layout layout, String filename)
			throws IOException {
		super(layout, filename);
		this.tempFilePath = fileName + ".tmp";
		this.rolledFilePath = fileName + ".1";
	}

	/**
	 * Gzips rolledFilePath into tempFilePath and then swaps it in. An IOException during the copy
	 * leaves the rolled file untouched.
	 */
	private void compressPrevious() {
		final File idfile = new File(rolledFilePath);
		final File tmpfile = new File(tempFilePath);
		try {
			final FileInputStream inputStream = new FileInputStream(idfile);
			try {
				final GZIPOutputStream outputStream = new GZIPOutputStream(
						new FileOutputStream(tmpfile));
				try {
					final byte[] buffer = new byte[16 << 10];
					int liveCopyIn = 0;
					do {
						liveCopyIn = inputStream.read(buffer);
						if (liveCopyIn > 0) {
							outputStream.write(buffer, 0, liveCopyIn);
						}
					} while (liveCopyIn > 0);
				} finally {
					outputStream.close();
				}
			} finally {
				inputStream.close();
			}
			// Both streams are closed first, so the gzip trailer is complete before the swap.
			idfile.delete();
			tmpfile.renameTo(idfile);
		} catch (final IOException ignored) {
		}
	}

	@Override
	public void rollOver() {
		boolean shouldRoll;
		// Waits up to 10 s for a running compression. On timeout it waits for that compression to end,
		// then super.rollOver() still runs, but no compressor starts.
		try {
			shouldRoll = compressLock.tryAcquire(10, TimeUnit.SECONDS);
		} catch (final InterruptedException ignored) {
			// When interrupted, super.rollOver() is not called at all.
			return;
		}
		if (shouldRoll) {
			super.rollOver();
			final Thread runner = new Thread(new Runnable() {

				@Override
				public void run() {
					// The permit is released only here, so it stays held until compression ends.
					try {
						compressPrevious();
					} finally {
						compressLock.release();
					}
				}

			});
			// Daemon, so a pending compression never keeps the process alive.
			runner.setDaemon(true);
			runner.setName("Log File Compressor");
			runner.start();
		} else {
			compressLock.acquireUninterruptibly();
			try {
				super.rollOver();
			} finally {
				compressLock.release();
			}
		}
	}

	public String buildArchive() throws IOException, InterruptedException {
		compressLock.acquire();
		try {
			final File outFile = LogFileHelper.getDatedLogFile("diaglog",
					System.currentTimeMillis(), ".gz");
			final GZIPOutputStream outputStream = new GZIPOutputStream(
					new FileOutputStream(outFile));
			try {
				final byte[] buffer = new byte[16 << 10];
				// Files are copied from the highest index down to 0. Index 0 is read plain; the
				// others are read through gzip.
				for (int i = getMaxBackupIndex(); i >= 0; i--) {
					File inFile = DefaultLogBackend.logFile(i);
					if (!inFile.exists()) {
						continue;
					}
					InputStream inputStream = new FileInputStream(inFile);
					if (i > 0) {
						try {
							// If the gzip header can't be read, copying restarts from the start of
							// the plain file.
							inputStream = new GZIPInputStream(inputStream);
						} catch (final IOException ignored) {
							inputStream.close();
							inputStream = new FileInputStream(inFile);
						}
					}
					try {
						int liveCopyIn = 0;
						do {
							liveCopyIn = inputStream.read(buffer);
							if (liveCopyIn > 0) {
								outputStream
										.write(buffer, 0, liveCopyIn);
							}
						} while (liveCopyIn > 0);
					} finally {
						inputStream.close();
					}
				}
				// Device info follows all log data. Closing this writer also closes outputStream.
				final PrintWriter deviceWriter = new PrintWriter(outputStream);
				try {
					LogFileHelper.writeDeviceInfo(deviceWriter);
				} finally {
					deviceWriter.close();
				}
				return outFile.getAbsolutePath();
			} finally {
				outputStream.close();
			}
		} finally {
			compressLock.release();
		}
	}

}
