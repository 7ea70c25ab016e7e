package com.calrirel.android.model.status;

import com.calrirel.android.http.request.ObjectRequest;
import com.calrirel.android.notifications.SyncPayload;

/**
 * An object request returning a SyncPayload, with archive and sort flags.
 */
public abstract class ItemRequest<R extends SyncPayload> extends ObjectRequest<R> {
	public ItemRequest(String url) {
		super(url);
	}

	public abstract boolean isArchived();
	
	public abstract boolean isAscending();
}
