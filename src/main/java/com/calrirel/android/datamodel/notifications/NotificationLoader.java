/*
 * Loads the active joined notifications for display through ViewLoader, backed by
 * NotificationRepository. It also listens to ShiftOfferRepository, because each shift offer
 * notification embeds the offer row and its actionable flag depends on the offer's status.
 */
package com.calrirel.android.datamodel.notifications;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.datamodel2.common.ViewLoader;

import java.util.List;

public class NotificationLoader extends ViewLoader<NotificationRecord, NotificationRepository, JoinedNotification, NotificationList> {

	public NotificationLoader(Context context, Bundle args) {
		super(context, args, NotificationRepository.getInstance());
	}

	@Override
	protected void onObserverRegistered() {
		super.onObserverRegistered();
		// Added after the base registration and removed before the base unregistration, so the two
		// observer lifetimes nest.
		ShiftOfferRepository.getInstance().addObserver(this);
	}

	@Override
	protected void onObserverUnregistered() {
		ShiftOfferRepository.getInstance().removeObserver(this);
		super.onObserverUnregistered();
	}
	@Override
	protected NotificationList buildListResult(SyncStatus status, List<JoinedNotification> records) {
		return new NotificationList(status, records);
	}

	@Override
	protected NotificationList buildCachedResult(SyncStatus status) {
		// Each cached result reruns the joined query, so it already excludes expired rows.
		final List<JoinedNotification> records = NotificationRepository.queryActiveNotifications();
		return buildListResult(status, records);
	}

}
