/*
 * POST request whose responses go through a RedirectHandler, with a name the caller can set and
 * read.
 */
package com.calrirel.android.model.status;

import com.calrirel.android.http.request.PostRequest;
import com.calrirel.android.http.response.ErrorListener;
import com.calrirel.android.http.response.RedirectHandler;
import com.calrirel.android.logging.TextUtils2;

public class NamedRequest extends PostRequest {
	private String name;
	public NamedRequest(String url) {
		super(url);
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Stores only the last path segment of the given URL, not the whole URL.
	 */
	public void setName(String url) {
		name = TextUtils2.lastPathSegment(url);
	}
	
	@Override
	public ErrorListener createHandler() {
		return new RedirectHandler(this);
	}
}
