/*
 * Maps a DownloadRecord to one state of a FileDownloadWidget and attaches click listeners that act
 * on that download. bindState picks the state from the record's status, and a failed record goes
 * to handleError, which splits insufficient space, a 403 reason and all other failures. The cancel
 * and retry listeners cancel the download through BaseDownloader and clear the notification tagged
 * DOWNLOAD_NOTIFICATION, whose id is the hash of the download id, before handing control back
 * through DownloadActions. Finished and failed downloads call prepareBinding before the widget
 * state is set.
 */
package com.calrirel.android.ui.controllers;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.calrirel.android.datamodel.comments.DownloadRecord;
import com.calrirel.android.ui.util.BaseDownloader;
import com.calrirel.android.ui.widgets.FileDownloadWidget;

/**
 * Binds the state of a download to a {@link FileDownloadWidget} and routes the widget's actions to the callbacks.
 * 
 * @param <T> the item passed back to the callbacks when a download is cancelled
 */
public class DownloadStateBinder<T> {

	public interface DownloadActions<T> {

		void prepareBinding();

		void onOpenFile(long downloadId, String localUri, String mediaType);

		void onRetry();

		void onCancel(T itemEditor);
	}

	private final FileDownloadWidget downloadWidget;
	private final DownloadActions<T> callbacks;

	public DownloadStateBinder(FileDownloadWidget downloadWidget, DownloadActions<T> callback) {
		this.downloadWidget = downloadWidget;
		this.callbacks = callback;
	}

	public void handleError(DownloadRecord download) {
		if (download.reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {

			// Must match the id used when the notification is cancelled elsewhere; Long.hashCode
			// xors the high and low 32 bits, so download id 5 gives 5.
			final int notificationId = Long.valueOf(download.id).hashCode();

			downloadWidget.setmInsufficientStorageErrorState(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel the notification.
					((NotificationManager) downloadWidget.getContext().getSystemService(
							Context.NOTIFICATION_SERVICE))
							.cancel("DOWNLOAD_NOTIFICATION",
									notificationId);
					// Opens the system downloads list so the user can free space; the flag lets
					// startActivity work even when the widget's context is not an Activity.
					Intent downloadManagerIntent = new Intent(
							DownloadManager.ACTION_VIEW_DOWNLOADS);
					downloadManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					downloadWidget.getContext().startActivity(downloadManagerIntent);
				}
			});
		}
		else if (download.reason == 403) {
			// A 403 reason cancels the download at once and shows the unauthorized state, with no
			// retry listener.
			BaseDownloader.cancelDownload(download.id);
			downloadWidget.setUnauthorizedState();
		}
		else {

			final long downloadId = download.id;
			final int notificationId = Long.valueOf(download.id).hashCode();
			downloadWidget.setFailedTryAgainState(new OnClickListener() {

				@Override
				public void onClick(View v) {

					BaseDownloader.cancelDownload(downloadId);
					((NotificationManager) downloadWidget.getContext().getSystemService(
							Context.NOTIFICATION_SERVICE))
							.cancel("DOWNLOAD_NOTIFICATION",
									notificationId);

					// Retry is reported only after the failed download and its notification have
					// been cleared.
					callbacks.onRetry();
				}
			});
		}
	}

	public void bindState(DownloadRecord download, final T item) {

		if (download != null) {
			// Any status not listed here leaves the widget unchanged.
			switch (download.status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				final long downloadId = download.id;

				final int notificationId = Long.valueOf(download.id).hashCode();
				OnClickListener cancelClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {

						BaseDownloader.cancelDownload(downloadId);
						((NotificationManager) downloadWidget.getContext().getSystemService(
								Context.NOTIFICATION_SERVICE))
								.cancel("DOWNLOAD_NOTIFICATION",
										notificationId);

						callbacks.onCancel(item);
					}
				};

				// Running shows progress, while paused and pending both show as queued, with the
				// same cancel listener.
				if (download.status == DownloadManager.STATUS_RUNNING) {
					downloadWidget.setInProgressState(cancelClickListener);
				}
				else {
					downloadWidget.setQueuedState(cancelClickListener);
				}

				break;
			case DownloadManager.STATUS_FAILED:
				callbacks.prepareBinding();
				handleError(download);

				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				callbacks.prepareBinding();
				// let the user open the downloaded file
				final long fileDownloadId = download.id;
				// Captured now, so the listener opens the file the record named at bind time.
				final String localUri = download.localUri;
				final String mediaType = download.mediaType;

				downloadWidget.setViewFileState(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callbacks.onOpenFile(fileDownloadId, localUri, mediaType);
					}
				});
				break;
			}
		}
		else {
			// no download yet; devices below API 14 get a separate state
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Below API level 14 the widget gets a state with no click listener.
				downloadWidget.setFileOnFileState();
			}
			else {
				// The start action reuses onRetry, since no download exists yet.
				downloadWidget.setReadyToDownloadState(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callbacks.onRetry();
					}
				});
			}
		}
	}

}
