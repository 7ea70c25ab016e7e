/*
 * Keeps one lazily created store of shift offers in a SQLite table and plugs it into the shared
 * repository and refresh code. Its overrides supply what that code asks for. loadState registers a
 * listener with the manager context. createRequest queues a server fetch for a selector. expire
 * deletes offers whose shift has started. Two timers drive the daily refresh and the pruning.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.DailyTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityStore2;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.model.offer.BaseOfferDao;
import com.calrirel.android.model.offer.ShiftTable;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;

public final class ShiftOfferRepository extends BaseOfferDao<ShiftOffer> implements TableProvider, EntityStore2<ShiftOffer> {
	/**
	 * Set once by getInstance and reused for the rest of the process.
	 */
	private static ShiftOfferRepository instance = null;
	public static final String dateColumn = ShiftTable.SHIFT_START_DATE.name;

	/**
	 * On the first call it builds the repository and passes it through
	 * EntityRepository.openAndLoad, keeping whatever that returns; later calls return the same
	 * object.
	 */
	public static ShiftOfferRepository getInstance() {
		if (instance == null) {
			instance = EntityRepository.openAndLoad(new ShiftOfferRepository());
		}
		return instance;
	}

	/**
	 * private constructor to force singleton
	 */
	private ShiftOfferRepository() {
		// Private, so getInstance is the only way to get a repository; the table object passed up
		// defines the columns the base DAO reads and writes.
		super(ShiftOfferTable.getInstance());
	}
	
	@Override
	protected void loadState(SQLiteDatabase database) {
		super.loadState(database);
		// The listener is added only after the base state has been loaded from the database.
		UserContextManager.getManagerContext().addListener(selectorListener);
	}

	@Override
	public String getName() {
		return "MgrShiftOfferRepository";
	}
	
	@Override
	public String getPruneDateQuery() {
		// Finds the earliest shift start date in the table, named as_date; by SQL MIN rules an
		// empty table gives one row holding null.
		return "SELECT MIN(" + dateColumn + ") AS as_date FROM " + store.getTableName() + ";";
	}
	
	@Override
	public boolean isForceRefresh() {
		return true;
	}
	
	@Override
	public int expire(SQLiteDatabase database, RefreshTrigger triggerType) {
		// Deletes each row whose shift start is at or before now, and returns what deleteWhere
		// returns. Now is formatted by DateUtils.formatDateTimeValue, so stored dates must use
		// that same format for the comparison to hold.
		return deleteWhere(database, triggerType, dateColumn+"<=?", DateUtils.formatDateTimeValue(new Date()));
	}

	@Override
	public LoginFlow createRequest(String selectorId, LoadReason loadReason, boolean forceRefresh) {
		// The same task that was queued with the force flag is returned, so the caller can follow
		// that request.
		ShiftOfferReplaceTask task = new ShiftOfferReplaceTask(selectorId, loadReason);
		ApiRequestQueue.getInstance().submitWithFlag(task, forceRefresh);
		return task;
	}
	
	@Override
	public BackoffTimer getTable(SQLiteDatabase database) {
		// The refresh timer is a DailyTimer tied to the manager shift offer refresh action, with
		// this repository passed in.
		return new DailyTimer(database, TimerReceiver.TimerAction.ManagerShiftOfferRefresh, this);
	}

	@Override
	public EmployeePermission getService() {
		return EmployeePermission.ViewShiftOffers;
	}

	@Override
	public RefreshTimer getExpireTimer(SQLiteDatabase database) {
		// Pruning has its own timer, separate from the daily refresh timer, under the prune
		// action.
		return new RefreshTimer(database, TimerReceiver.TimerAction.ManagerShiftOfferPrune);
	}
}
