/*
 * Logs in with the saved user name and password and turns each ResultCode into a ResponseStatus,
 * saving auth cookies on success and recording whether an error or cancellation happened.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.PmApplication;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.status.ResponseCallback.ResultCode;

public class LoginRequest extends BaseLoginRequest {
	/**
	 * Set by a cancellation or by any rejection code, and never cleared here.
	 */
	private boolean errorSeen;

	public LoginRequest() {
		super(PmPreferences.getUserName(), PmPreferences.getPassword());
	}

	@Override
	public void setCancelled(boolean cancelled) {
		// Only cancelling sets the flag; setCancelled(false) leaves it as it was.
		if (cancelled) {
			errorSeen = true;
		}
		super.setCancelled(cancelled);
	}
	
	public boolean hadError() {
		return errorSeen;
	}

	@Override
	public ErrorListener createHandler() {
		return new LoginStatusMapper();
	}
	
	private class LoginStatusMapper extends LoginResponseHandler {

		public LoginStatusMapper() {
			super(LoginRequest.this);
		}

		@Override
		protected ResponseStatus mapResult(ResultCode resultCode,
				String errorMessage) {
			ResponseStatus status;
			switch (resultCode) {
			case OK:
				// Cookies are saved only on OK, before success is reported.
				PmApplication.saveFedAuthCookies();
				status = ResponseStatus.OK;
				break;
			// These five codes are server rejections: each counts as an HTTP error and marks
			// errorSeen.
			case AUTHENTICATION_FAILURE:
			case ACTIVATION_REQUIRED:
			case MISSING_PARAM:
			case SEE_SERVER_ERROR_MESSAGE:
			case WRONG_SERVER:
				status = ResponseStatus.HTTP_ERROR;
				errorSeen = true;
				break;
			case NOT_CONNECTED:
				status = ResponseStatus.NO_CONNECTIVITY;
				break;
			default: 
				// UNKNOWN and any other code keep a result already recorded on the request,
				// falling back to HTTP_ERROR when there is none.
				status = LoginRequest.this.getRequestResult()!=null ? LoginRequest.this.getRequestResult() : ResponseStatus.HTTP_ERROR;
			}
			return status;
		}
		
	}
}
