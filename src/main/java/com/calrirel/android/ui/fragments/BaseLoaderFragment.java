/*
 * Base fragment that records at attach whether the device is a tablet, keeps the useLoader flag
 * across instance-state save and restore under the key "useLoader", and hands out one lazily
 * created Handler. Pending posts on that Handler are dropped when the view is destroyed. showError
 * turns a failed Result into one message request to FragmentCallbacks. The content-visibility
 * helpers show or hide the view, with or without animation.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.ui.util.ViewUtils;

import java.net.HttpURLConnection;

/**
 * Base fragment that keeps the tablet flag, the "useLoader" state and a lazily created handler.
 */
public abstract class BaseLoaderFragment extends LoggingFragment
{
	protected boolean isTablet;
	protected boolean pendingLoad;
	private boolean useLoader;
	private Handler handler;


	/**
	 * Built on first use and reused afterwards. The no-argument Handler binds to the calling
	 * thread's Looper, so the first call must come from a thread that has one, normally the main
	 * thread.
	 */
	protected Handler getHandler()
	{
		if (handler == null)
		{
			handler = new Handler();
		}
		return handler;
	}


	protected void showError(Result result, FragmentCallbacks listener)
	{
		// No errors are shown for foreground actions.
		if (result.getSource() == RefreshTrigger.FOREGROUND_ACTION)
		{
			return;
		}

		// These defaults apply to every error type other than OK. They also apply to an HTTP_ERROR
		// whose status is not 403. For example, a 500 still sends the generic processing message
		// with the tag "base_generic_processing".
		String analyticsTag = "base_generic_processing";
		int primaryMessage = R.string.generic_processing_request_message;
		int buttonLabelRes = R.string.ok_no_action;
		switch (result.getErrorType())
		{
		case OK:
			analyticsTag = null;
			// A zero message makes the check below skip the callback, so an OK result sends
			// nothing.
			primaryMessage = 0;
			buttonLabelRes = 0;
			break;
		case HTTP_ERROR:
			// Only an HTTP error whose getStatusCode() is 403 gets the permissions message. Any
			// other value keeps the defaults.
			switch (result.getStatusCode())
			{
			case HttpURLConnection.HTTP_FORBIDDEN:
				// Forbidden: tell the user that permissions are missing.
				analyticsTag = "base_no_permissions";
				primaryMessage = R.string.no_permissions;
				buttonLabelRes = R.string.refresh_me_data;
				break;
			}
			break;
		}

		// Example: an HTTP_ERROR with status 403 sends no_permissions, the refresh_me_data button
		// and the tag "base_no_permissions". A null listener gets nothing.
		if (listener != null && primaryMessage != 0)
		{
			listener.onFragmentRequestSent(this, primaryMessage, buttonLabelRes, analyticsTag);
		}

	}


	protected boolean isUseLoader()
	{
		return useLoader;
	}


	public void setUseLoader(boolean useLoader)
	{
		this.useLoader = useLoader;
	}


	/** Shows or hides main content of this fragment. */
	protected void setContentVisible(boolean contentVisible)
	{
		// Always takes the animated path.
		setContentVisibleAnimated(contentVisible, true);
	}


	/** Shows or hides main content of this fragment. */
	protected void setContentVisibleAnimated(boolean contentVisible, boolean animated)
	{
		if (getView() != null)
		{
			// The invisible_container child is set directly in both modes. Only the root view is
			// animated or switched at once.
			View container = getView().findViewById(R.id.invisible_container);
			if (container != null)
			{
				container.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
			}
			if (animated)
			{
				if (contentVisible)
				{
					ViewUtils.showViewsWithOrigin(getView(), null, ViewUtils.RevealOrigin.Middle);
				}
				else
				{
					ViewUtils.animateVisibilityWithOrigin(getView(), null, ViewUtils.RevealOrigin.Middle, false);
				}
			}
			else
			{
				getView().setVisibility(contentVisible ? View.VISIBLE : View.GONE);
			}
		}
	}


	@Override
	public void onAttach(Context context)
	{
		// Read on every attach, before super.onAttach runs, so the flag is set before onCreate and
		// before any loading that checks it.
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		super.onAttach(context);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restored only when saved state exists. A fresh fragment keeps the value passed to
			// setUseLoader, or false.
			useLoader = savedInstanceState.getBoolean("useLoader");
		}
	}


	@Override
	public void onDestroyView()
	{
		if (handler != null)
		{
			// Passing null removes every pending callback and message. Runnables posted through
			// getHandler, which read getView, therefore never run after the view is gone. The
			// Handler itself is kept for reuse.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("useLoader", useLoader);
		super.onSaveInstanceState(outState);
	}

}
