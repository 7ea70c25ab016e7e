/*
 * Reads a server reply's Success flag, integer ErrorCode and ErrorMessage from a JSONObject into
 * final fields. If any of the three keys is missing or has the wrong type, the constructor throws
 * JSONException.
 */
package com.calrirel.android.notifications;

import com.calrirel.android.status.ResponseCallback.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse
{
	private final boolean success;
	private final ResultCode errorCode;
	private final String errorMessage;

	public ApiResponse(final JSONObject aResponse) throws JSONException
	{
		this.success = aResponse.getBoolean("Success");
		this.errorCode = ResultCode.fromCode(aResponse.getInt("ErrorCode"));
		this.errorMessage = aResponse.getString("ErrorMessage");
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}

	public ResultCode getErrorCode()
	{
		return errorCode;
	}

	public boolean isSuccess()
	{
		return success;
	}
}
