package com.calrirel.android.model.status;

import com.calrirel.android.http.request.ObjectRequest;
import com.calrirel.android.notifications.SyncPayload;

/**
 * An object request returning a SyncPayload, with all-rosters and course-list flags.
 */
public abstract class ItemRequest<R extends SyncPayload> extends ObjectRequest<R> {
	public ItemRequest(String url) {
		super(url);
	}

	public abstract boolean includesAllRosters();
	
	public abstract boolean includesCourseList();
}
