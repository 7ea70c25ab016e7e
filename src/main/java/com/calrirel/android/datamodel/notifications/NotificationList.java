/*
 * Typed list result pairing a sync status with joined notifications, as NotificationLoader builds
 * it.
 */
package com.calrirel.android.datamodel.notifications;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class NotificationList extends ListResult<JoinedNotification> {

	public NotificationList(SyncStatus status, List<JoinedNotification> records) {
		super(status, records);
	}

}
