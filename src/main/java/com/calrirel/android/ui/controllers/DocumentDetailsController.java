/*
 * Shows a document attached to an action item and drives its download. inflateInto inflates the
 * layout and calls bind, which builds a DownloadStateBinder whose actions send open, retry and
 * cancel back to this controller, and then calls onStart. onStart registers a download-complete
 * receiver and a timer that rebinds the item every second on the UI thread. Each rebind looks up
 * the item's DownloadRecord and lets the binder draw the widget. onStop, or completion of the
 * tracked download, unregisters both.
 */
package com.calrirel.android.ui.controllers;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.actionitems.ActionItem;
import com.calrirel.android.datamodel.comments.DownloadEventReceiver;
import com.calrirel.android.datamodel.comments.DownloadRecord;
import com.calrirel.android.ui.callbacks.ControllerEventListener;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.util.BaseDownloader;
import com.calrirel.android.ui.util.DownloadedDocumentHelper;
import com.calrirel.android.ui.widgets.FileDownloadWidget;

import java.util.Timer;
import java.util.TimerTask;

public class DocumentDetailsController extends DetailsController
{
	private Timer updateTimer;

	private FileDownloadWidget downloadWidget;

	/**
	 * Id of the download started here. It is 0 when none is tracked and is compared against each
	 * completed download.
	 */
	private long downloadId = 0;

	private DownloadCompleteReceiver downloadReceiver;

	/**
	 * Guards startUpdates so the receiver and timer are created only once per start, even though
	 * both bind and the host may call onStart.
	 */
	private boolean receiverRegistered;

	/**
	 * While this is true, stopUpdates does nothing, so the binder's prepareBinding cannot stop
	 * updates of a started controller; pauseUpdates clears it first.
	 */
	private boolean resumed;

	private DownloadStateBinder<ActionItem> downloadPresenter;

	private ProgressBar progressBar;

	private void bindInProgressWidget()
	{
		resumeUpdates();

		downloadId = DownloadedDocumentHelper.instance.download(getItem());

		final long id = downloadId;

		// Long.hashCode folds the id to an int as (int)(id ^ (id >>> 32)), so id 42 gives 42.
		// openDownloadedFile derives the same value to cancel the same notification.
		final int notificationId = Long.valueOf(id).hashCode();

		downloadWidget.setInProgressState(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancels the download and its notification, then rebinds so the widget shows the
				// resulting record state.
				BaseDownloader.cancelDownload(id);

				NotificationManager notificationManager = (NotificationManager) PmApplication
						.getInstance().getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);

				notificationManager.cancel(
						"DOWNLOAD_NOTIFICATION",
						notificationId);

				bindItem(getItem());
			}
		});
	}

	private void startDownloadOrRequestPermission()
	{
		// Check if the permission to write to external storage has been granted
		if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			// The permission has been already granted - just start the download
			bindInProgressWidget();
		}
		else
		{
			// The permission has not been granted yet
			// Redirect to the app permission activity
			if (getCallbacks() != null)
			{
				getCallbacks().onControllerItemClicked(DocumentDetailsController.this, -1, -1, -1,
					"action_item_details_request_permission_write_to_storage");
			}
		}
	}

	private void bindItem(ActionItem item)
	{
		// Items without a link show the no-file state; otherwise the record found for the item
		// decides the widget state through the binder.
		if (item.link != null)
		{
			DownloadRecord state = DownloadedDocumentHelper.instance
					.findDownload(item);

			downloadPresenter.bindState(state, item);
		}
		else
			downloadWidget.setNoFileState();

		// The loading indicator shown in bind is hidden once any state has been drawn.
		downloadWidget.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private void resumeUpdates()
	{
		resumed = true;
		startUpdates();
	}

	private void startUpdates()
	{
		if (!receiverRegistered)
		{
			downloadReceiver = new DownloadCompleteReceiver();
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			getActivity().registerReceiver(downloadReceiver, filter);

			updateTimer = new Timer("TimeUpdateTimer");
			UpdateTimerTask task = new UpdateTimerTask();
			// The first tick comes after 500 ms and then one every 1000 ms, on the timer's own
			// thread.
			updateTimer.scheduleAtFixedRate(task, 500, 1000);
		}
	}

	private void pauseUpdates()
	{
		resumed = false;
		stopUpdates();
	}

	private void stopUpdates()
	{
		if (!this.resumed)
		{
			if (updateTimer != null)
			{
				updateTimer.cancel();
				updateTimer = null;
			}

			if (downloadReceiver != null && receiverRegistered)
			{
				getActivity().unregisterReceiver(downloadReceiver);
				receiverRegistered = false;
				downloadReceiver = null;
			}
		}
	}

	private void openDownloadedFile(final long downloadId,
			final String filename, String mimeType)
	{
		int notificationId = Long.valueOf(downloadId).hashCode();

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// The filename is parsed as a URI string and paired with the given MIME type for the
		// viewer.
		Uri uri = Uri.parse(filename);
		intent.setDataAndType(uri, mimeType);

		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(
				"DOWNLOAD_NOTIFICATION", notificationId);

		try
		{
			getActivity().startActivity(intent);
		}
		catch (ActivityNotFoundException ex)
		{
			if (getCallbacks() != null) {
				//Extract extension from the filename
				final String extension;
				// For example, "report.pdf" gives "pdf"; with no dot, the MIME type is shown in
				// the error prompt instead.
				final int extensionStartIndex = filename.lastIndexOf('.');
				if(extensionStartIndex != -1)
				{
					extension = filename.substring(extensionStartIndex + 1,
							filename.length());
				}
				else
					extension = mimeType;

				final String errorMessage = String.format(
						PmApplication.getInstance().getString(
								R.string.error_no_viewer_for_file), extension);
				
				getCallbacks().onControllerPrompt(this, R.string.view_document,
						errorMessage, "no_viewer_for_document");
			}
		} 
	}

	@Override
	protected void bind(ControllerEventListener callbacks,
			BaseActivity activity, View content)
	{
		super.bind(callbacks, activity, content);

		downloadWidget = (FileDownloadWidget) content
				.findViewById(R.id.download_document_widget);

		progressBar = (ProgressBar) content.findViewById(R.id.loading_indicator);
		progressBar.setVisibility(View.VISIBLE);

		downloadPresenter = new DownloadStateBinder<ActionItem>(downloadWidget,
				new DownloadStateBinder.DownloadActions<ActionItem>()
				{

					@Override
					public void prepareBinding()
					{
						stopUpdates();
					}


					@Override
					public void onOpenFile(long downloadId, String filename,
										   String mimeType)
					{
						openDownloadedFile(downloadId, filename, mimeType);
					}

					@Override
					public void onRetry()
					{
						startDownloadOrRequestPermission();
					}

					@Override
					public void onCancel(ActionItem state)
					{
						bindItem(state);
					}

				});

		// Binding therefore starts updates and draws the current item right away.
		onStart();
	}

	@Override
	public void inflateInto(ControllerEventListener callbacks,
			BaseActivity activity, LayoutInflater inflater, ViewGroup container)
	{
		inflater.inflate(R.layout.action_item_details_document, container, true);
		bind(callbacks, activity, container);
	}

	@Override
	public void onStop()
	{
		pauseUpdates();

		super.onStop();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		resumeUpdates();

		ActionItem item = getItem();

		if (item != null)
		{
			bindItem(item);
		}
	}

	private class UpdateTimerTask extends TimerTask
	{

		UpdateTimerTask()
		{
		}

		@Override
		public void run()
		{
			final Activity activity = getActivity();
			// After clearActivity the task skips the tick.
			if (activity == null)
			{
				return;
			}

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ActionItem state = getItem();
					
					if (state != null)
					{
						bindItem(state);
					}
				}
			});
		}
	}

	private class DownloadCompleteReceiver extends DownloadEventReceiver
	{
		public void onDownloadComplete(Context context,
				DownloadRecord downloadState)
		{
			// Completions of other downloads are ignored.
			if (downloadState.id == downloadId)
			{
				// Stops the timer and receiver and sets resumed to false before the final rebind.
				pauseUpdates();
				downloadId = 0;

				ActionItem item = getItem();

				if (item != null)
					bindItem(item);
			}

		}
	}
}
