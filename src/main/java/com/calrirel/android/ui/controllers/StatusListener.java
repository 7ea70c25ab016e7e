/*
 * Receives each result code and message that ControllerStatusHolder.onResult forwards.
 */
package com.calrirel.android.ui.controllers;

import com.calrirel.android.status.ResponseCallback;

public interface StatusListener
{
	void onStatusChanged(ResponseCallback.ResultCode status, String message);
}
