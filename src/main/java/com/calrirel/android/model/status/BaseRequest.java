/*
 * DELETE request base that passes only its URL to the parent.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.http.request.DeleteRequest;

public abstract class BaseRequest extends DeleteRequest {
	public BaseRequest(String url, String resource) {
		super(url);
	}
}
