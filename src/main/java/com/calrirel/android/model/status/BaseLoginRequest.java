/*
 * Builds the login POST with email, password and an optional device id, and maps each way the
 * exchange can end to a ResultCode passed to a subclass's mapResult. The nested handler turns lost
 * connectivity into NOT_CONNECTED, a negative protocol comparison into WRONG_SERVER, and empty
 * bodies, HTTP errors, bad JSON and other I/O failures into UNKNOWN. A parsed reply instead passes
 * on the code and message from ApiResponse. For failed or wrong-server replies, logResponse dumps
 * request, request body, response info and JSON, but only when the verbose level is not enabled.
 */
package com.calrirel.android.model.status;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.HttpRequest;
import com.calrirel.android.http.request.PostRequest;
import com.calrirel.android.http.response.BaseResponseHandler;
import com.calrirel.android.http.response.JsonObjectResponseHandler;
import com.calrirel.android.logging.DeviceInfo;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.notifications.ApiResponse;
import com.calrirel.android.status.ResponseCallback;
import com.calrirel.android.status.ResponseCallback.ResultCode;

public abstract class BaseLoginRequest extends PostRequest {
	/**
	 * Kept so describeResponse can put the real password back after masking it.
	 */
	private final String password;
	/**
	 * Null until beforeConnect fills it; read by logResponse.
	 */
	private String responseBody = null;	
	
	protected BaseLoginRequest(String login, String password) {
		super(ApiUrls.getLoginUrl());
	
		putField("email", login);
		putField("password", password);
		this.password = password;
		// The deviceid field is sent only when the device name is non-empty.
		String deviceId = DeviceInfo.getDeviceName();
		if (!TextUtils2.isNullOrEmpty(deviceId)) {
			putField("deviceid", deviceId);
		}
	}

	@Override
	protected void beforeConnect(HttpsURLConnection connection) {
		super.beforeConnect(connection);
		// Captured before connecting so logResponse can log it beside the response.
		responseBody = describeExchange(connection);
	}
	
	@Override
	public void configure(HttpURLConnection connection)
			throws ProtocolException {
		super.configure(connection);
    	// A 90-second connect timeout and a 60-second read timeout, set after super.configure so
    	// they replace its values.
    	connection.setConnectTimeout(90000);
    	connection.setReadTimeout(60000);
	}
	
	/** 
	 * mask password for log
	 */
	@Override
	protected String describeResponse(HttpURLConnection connection) {
		// The password is replaced with stars only while the body is printed and then put back, so
		// the request still sends the real password; a JSONException returns its message instead
		// of the body.
		try {
			body.put("password", "********");
			String maskedBody = body.toString(2);
			body.put("password", password);
			return maskedBody;
		} catch (JSONException e) {
			return e.getMessage();
		}
	}

	protected abstract static class LoginResponseHandler extends JsonObjectResponseHandler {
			
		public LoginResponseHandler(HttpRequest request) {
			super(request);
		}
		
		@Override
		public ResponseStatus onNoConnectivity(IOException e) {
			// Lost connectivity reaches the subclass as NOT_CONNECTED with no message.
			mapResult(ResultCode.NOT_CONNECTED, null);
			return ResponseStatus.NO_CONNECTIVITY;
		}
		
		@Override
		public ResponseStatus onException(IOException e) {
			mapResult(ResultCode.UNKNOWN, null);
			// Any other I/O failure maps to UNKNOWN, while the returned status still comes from
			// the parent handler.
			return super.onException(e);
		}
		
		@Override
		public ResponseStatus handleEmpty(HttpURLConnection connection) {
			Log2.logVerbose("No JSON in login response");
			mapResult(ResultCode.UNKNOWN, null);
			return ResponseStatus.EXCEPTION;
		}
		
		@Override
		public ResponseStatus handleHttpError(HttpURLConnection connection, int httpCode) throws IOException {
			Log2.logVerbose("HTTP error: " + httpCode + " - "
					+ connection.getResponseMessage());
			mapResult(ResultCode.UNKNOWN, null);
			return ResponseStatus.HTTP_ERROR;
		}
		
		@Override
		public ResponseStatus onJsonError(JSONException e, String content) {
			Log2.logErrorWithCause("Bad JSON content for login response: "
					+ content, e);
			mapResult(ResultCode.UNKNOWN, null);
			return ResponseStatus.EXCEPTION;
		}
		
		@Override
		public ResponseStatus handleObject(HttpURLConnection connection,
				JSONObject jo) throws JSONException, IOException {
			// A negative result from compareProtocolVersion rejects the login as WRONG_SERVER,
			// with the version in the message, before the body is read as an ApiResponse.
			if (session.compareProtocolVersion() < 0) {
				Log2.logVerbose("Server Protocol Version is incorrect: "
						+ session.getProtocolVersion());
				// The full exchange is logged here only when the verbose level is not enabled.
				if (!Log2.isLevelEnabled(Log.VERBOSE)) {
					logResponse(connection, jo);
				}
				return mapResult(ResultCode.WRONG_SERVER,
						"Server Protocol Version is incorrect: "
								+ session.getProtocolVersion());
			} 
			ApiResponse response = new ApiResponse(jo);
			if (!response.isSuccess() && !Log2.isLevelEnabled(Log.VERBOSE)) {
				logResponse(connection, jo);
			}
			// The code and message from ApiResponse decide the result, and whatever mapResult
			// returns becomes this handler's status.
			return mapResult(response.getErrorCode(),
					response.getErrorMessage());
		}
		
		protected void logResponse(HttpURLConnection connection, JSONObject json) throws JSONException, IOException {
			Log2.logVerbose(session.describeRequest(connection));
			// The cast holds for the handlers shown, since each is built with its enclosing
			// BaseLoginRequest as session.
			Log2.logVerbose(((BaseLoginRequest) session).responseBody);
			BaseResponseHandler.logResponseInfo(connection);
			Log2.logVerbose(json.toString(2));
		}
		
		/**
		 * Subclasses store or translate the code; in handleObject their return value becomes the
		 * handler's status.
		 */
		protected abstract ResponseStatus mapResult(ResponseCallback.ResultCode resultCode,
				String message);
	}
}
