/*
 * Passes a result code and message to a ResponseCallback on the handler's thread; the code travels
 * as its enum name.
 */
package com.calrirel.android.messaging;

import com.calrirel.android.status.ResponseCallback;
import com.calrirel.android.status.ResponseCallback.ResultCode;

public class ResultCallbackHandler extends TypedMessageHandler<ResultCode, String> {
	private final ResponseCallback callback;
	
	public ResultCallbackHandler(ResponseCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onValue(ResultCode param, String value) {
		callback.onResult(param, value);
	}
	
	@Override
	public ResultCode parseParam(String name) {
		// valueOf throws IllegalArgumentException for a name that matches no constant.
		return ResultCode.valueOf(name);
	}
}
