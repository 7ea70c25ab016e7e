/*
 * Runs the login exchange only to check credentials, keeping the ResultCode and message for the
 * caller to read through getStatus and getMessage afterwards.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.status.ResponseCallback.ResultCode;

public class CredentialRequest extends BaseLoginRequest {
	/**
	 * Null until the handler calls mapResult.
	 */
	private ResultCode status;
	private String message;

	public CredentialRequest(String login, String password) {
		super(login, password);
	}
	public ResultCode getStatus() {
		return status;
	}
	
	public String getMessage() {
		return message;
	}
	
	@Override
	public ErrorListener createHandler() {
		return new CredentialResultHandler();
	}
	
	private class CredentialResultHandler extends LoginResponseHandler {

		public CredentialResultHandler() {
			super(CredentialRequest.this);
		}

		@Override
		protected ResponseStatus mapResult(ResultCode resultCode,
				String String) {
			status = resultCode;
			message = String;
			// Always reports OK, so every login outcome counts as a finished request; the real
			// outcome is kept in status.
			return ResponseStatus.OK;
		}
	}
}
