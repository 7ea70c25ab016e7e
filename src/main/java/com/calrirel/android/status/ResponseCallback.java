/*
 * Callback for a result code with an optional error message.
 */
package com.calrirel.android.status;

public interface ResponseCallback {
	enum ResultCode {
		OK(0),
		AUTHENTICATION_FAILURE(1),
		ACTIVATION_REQUIRED(2),
		WRONG_SERVER(3),
		APP_UPDATE_REQUIRED(4),
		MISSING_PARAM(-4),
		NOT_CONNECTED(-3),
		SEE_SERVER_ERROR_MESSAGE(-2),
		UNKNOWN(-1),
		NOT_SET_YET(-100);
		
		private final int code;
		ResultCode(int code) {
			this.code = code;
		}
		/**
		 * Linear search over the codes; an unmatched code such as 7 maps to
		 * SEE_SERVER_ERROR_MESSAGE rather than failing.
		 */
		public static ResultCode fromCode(int code) {
			for (ResultCode ro : ResultCode.values()) {
				if (ro.getCode()==code) {
					return ro;
				}
			}
			return SEE_SERVER_ERROR_MESSAGE;
		}
		public int getCode() {
			return code;
		}
	}
	
	abstract void onResult(ResultCode resultCode, String errorMessage);
}
