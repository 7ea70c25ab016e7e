/*
 * Singleton repository for manager time-off requests stored in mgr_time_off_request through
 * TimeOffRequestTable. Fetches are ShiftOfferSyncTask requests submitted to ApiRequestQueue.
 * Before rows are stored or filtered, the local start date and submitted day are derived from each
 * business unit's time zone, because the list loader sorts by them. Expiry depends on status:
 * pending requests go once their start time passes, and all others go once their end time passes.
 * readLastPruned applies the same split to find the earliest such date. A daily timer drives
 * refresh and a separate timer drives pruning.
 */
package com.calrirel.android.shiftoffer;

import static com.calrirel.android.shiftoffer.ShiftOfferTable.END_DATE_TIME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.START_DATE_TIME;
import static com.calrirel.android.shiftoffer.ShiftOfferTable.STATUS;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.DailyTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.ExpirableTable;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.StatusSnapshot;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.logging.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class TimeOffRequestRepository extends TypedRepository<ShiftOffer> implements TableProvider, ExpirableTable {

  private static TimeOffRequestRepository instance = null;

  private TimeOffRequestRepository() {
    super(TimeOffRequestTable.getInstance());
  }

  /**
   * The first call constructs the repository and keeps what openAndLoad returns. Later calls
   * return that stored instance.
   */
  public static TimeOffRequestRepository getInstance() {
    if (instance == null) {
      TimeOffRequestRepository repo = new TimeOffRequestRepository();
      instance = EntityRepository.openAndLoad(repo);
    }
    return instance;
  }

  @Override
  public boolean isForceRefresh() {
    return true;
  }

  /**
   * When we have both pending requests and non-pending requests to prune,
   * we choose the earliest MIN(time).
   */
  @Override
  public Date readLastPruned(SQLiteDatabase db) {
    // The pending minimum uses START_DATE_TIME and the non-pending minimum uses END_DATE_TIME,
    // matching the expire where clause. An empty group gives null, so the other date is returned,
    // and both empty gives null. If the earliest pending start is before the earliest non-pending
    // end, the pending date wins.
    Date pendingPruned = queryDate(db, "SELECT MIN(" + START_DATE_TIME + ")" +
        " AS as_date FROM mgr_time_off_request WHERE " + STATUS + "==" + RequestStatus.Pending.ordinal() + ";");
    Date nonPendingPruned = queryDate(db, "SELECT MIN(" + END_DATE_TIME + ")" +
        " AS as_date FROM mgr_time_off_request WHERE " + STATUS + "!=" + RequestStatus.Pending.ordinal() + ";");
    if (pendingPruned == null) {
      return nonPendingPruned;
    } else if (nonPendingPruned == null) {
      return pendingPruned;
    } else if (pendingPruned.before(nonPendingPruned)) {
      return pendingPruned;
    }
    return nonPendingPruned;
  }

  @Override
  protected void fetchEntities(SQLiteDatabase db, RefreshTrigger refreshTrigger) {
    super.fetchEntities(db, refreshTrigger);

    // After the base fetch, the current state is captured in a StatusSnapshot held in
    // refreshController.
    refreshController = new StatusSnapshot(state);
  }

  @Override
  protected List<ShiftOffer> filterEntities(List<ShiftOffer> rawList,
                                            Date lastPruned) {
    String lastBUId = null;
    Calendar cal = null;
    // The time zone is looked up only when the business unit id differs from the previous offer's.
    // Units A, A, B cost two lookups, and A, B, A cost three. Offers are changed in place, and the
    // same list is returned.
    for (ShiftOffer offer : rawList) {
      if (lastBUId == null || !lastBUId.equals(offer.getBusinessUnitId())) {
        lastBUId = offer.getBusinessUnitId();
        cal = Calendar.getInstance(MeRepository.getInstance().getTimeZone(lastBUId));
      }
      cal.setTime(offer.getStartDateTime());
      offer.setStartDateLocal(DateHelper.formatYmd(cal));
      cal.setTime(offer.getSubmittedDateTime());
      offer.setSubmittedDayLocal(DateHelper.formatYmd(cal));
    }
    return rawList;
  }

  @Override
  public String getName() {
    return "MgrTimeOffRequestRepository";
  }

  @Override
  public String getPruneDateQuery() {
    // unused because we override getNextPruneDate
    throw new UnsupportedOperationException("This should not be called because we override getNextPruneData(SQLiteDatabase db)");
  }

  /**
   * @return the number of rows purged.
   */
  @Override
  public int expire(SQLiteDatabase db, RefreshTrigger caller) {
    // Both placeholders receive the same current time. Pending rows go once their start time has
    // been reached, and any other status goes once its end time has been reached.
    String where =
        "(" + STATUS + "=" + RequestStatus.Pending.ordinal() + " AND " + START_DATE_TIME + "<=?)"
        + " OR " +
        "(" + STATUS + "!=" + RequestStatus.Pending.ordinal() + " AND " + END_DATE_TIME + "<=?)";
    String todayFormatted = DateUtils.formatDateTimeValue(new Date());
    return deleteWhere(db, caller, where, todayFormatted, todayFormatted);
  }

  @Override
  public BackoffTimer getTable(SQLiteDatabase db) {
    // Refresh runs on a daily schedule under the ManagerTimeOffRefresh action.
    return new DailyTimer(db, TimerReceiver.TimerAction.ManagerTimeOffRefresh, this);
  }

  @Override
  public RefreshTimer getExpireTimer(SQLiteDatabase db) {
    // Pruning runs under a separate ManagerTimeOffPrune timer action.
    return new RefreshTimer(db, TimerReceiver.TimerAction.ManagerTimeOffPrune);
  }

  @Override
  public EmployeePermission getService() {
    // Access to this data is tied to the ViewTimeOffs permission.
    return EmployeePermission.ViewTimeOffs;
  }

  @Override
  public LoginFlow createRequest(String group, LoadReason reason, boolean forPaging) {
    // The task is both queued, with forPaging passed as the queue flag, and returned, so the
    // caller holds the same request that was submitted.
    ShiftOfferSyncTask task = new ShiftOfferSyncTask(group, reason);
    ApiRequestQueue.getInstance().submitWithFlag(task, forPaging);
    return task;
  }

  @Override
  public void replaceEntity(RefreshResult result, ShiftOffer baseEntity, LoadReason loadReason) {
    // The local day fields must be set before super.replaceEntity so they are stored with the row. The list
    // sorts by those columns.
    applyTimeZone(baseEntity);
    super.replaceEntity(result, baseEntity, loadReason);
  }

  /**
   * Performs the same local-day conversion as filterEntities for one entity, building a fresh
   * Calendar each time. It changes and returns the given object.
   */
  private static ShiftOffer applyTimeZone(ShiftOffer baseEntity) {
    Calendar cal = Calendar.getInstance(MeRepository.getInstance().getTimeZone(baseEntity.getBusinessUnitId()));
    cal.setTime(baseEntity.getStartDateTime());
    baseEntity.setStartDateLocal(DateHelper.formatYmd(cal));
    cal.setTime(baseEntity.getSubmittedDateTime());
    baseEntity.setSubmittedDayLocal(DateHelper.formatYmd(cal));
    return baseEntity;
  }
}
