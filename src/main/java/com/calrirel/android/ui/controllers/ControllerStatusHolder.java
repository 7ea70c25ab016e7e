/*
 * Keeps the last ResultCode passed to onResult, which is NOT_SET_YET until the first call, and
 * forwards each result with its message to one optional StatusListener; a listener set later only
 * sees later results.
 */
package com.calrirel.android.ui.controllers;

import com.calrirel.android.status.ResponseCallback;

public class ControllerStatusHolder implements ResponseCallback
{
	private ResultCode status;

	private StatusListener listener;

	public ControllerStatusHolder()
	{
		listener = null;
		this.status = ResultCode.NOT_SET_YET;
	}

	public void onResult(ResultCode _status, String message)
	{
		this.status = _status;

		if (listener != null)
		{
			listener.onStatusChanged(_status, message);
		}
	}

	public ResultCode getStatus()
	{
		return this.status;
	}

	public void setListener(StatusListener listener)
	{
		this.listener = listener;
	}
}
