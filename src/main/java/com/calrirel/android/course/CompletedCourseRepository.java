/*
 * Keeps the single repository of the employee's completed courses, backed by CompletedCourseTable,
 * and starts server refreshes that request courses completed since the start of the day seven days
 * ago. It also supplies the permission key, timers and name that the shared repository machinery
 * asks for.
 */
package com.calrirel.android.course;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityRepository2;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

public class CompletedCourseRepository extends EntityRepository2<CompletedCourse> implements CacheStore, TableProvider {

  private static CompletedCourseRepository instance;

  protected CompletedCourseRepository() {
    super(CompletedCourseTable.instance);
  }

  public static String formatSevenDaysAgo() {
    return DateHelper.formatIsoDate(DateHelper.startOfDayPlus(-7));
  }

  /**
   * The instance is assigned only after openAndLoad returns, so if loading throws, the field stays
   * null and the next call tries again; meanwhile the lock keeps other callers waiting.
   */
  public static synchronized CompletedCourseRepository getInstance() {
    if (instance == null) {
      CompletedCourseRepository created = new CompletedCourseRepository();
      EntityRepository.openAndLoad(created);
      instance = created;
    }
    return instance;
  }

  @Override
  protected void fetchEntities(SQLiteDatabase db, final RefreshTrigger trigger) {
    clearSecondary();
    super.fetchEntities(db, trigger);
  }

  @Override
  public ManagerPermission getKey() {
    return ManagerPermission.ViewLearn;
  }

  @Override
  public Date getLastRefresh(SQLiteDatabase db) {
    // Reports the start of the next day as the last refresh time.
    return DateHelper.startOfDayPlus(1);
  }

  @Override
  public LoginFlow startServerRefresh(final LoadReason reason, boolean inProgress, boolean resuming) {
    String sevenDaysAgo = formatSevenDaysAgo();
    EmpCompletedCourseRefresher refreshRequest = new EmpCompletedCourseRefresher(sevenDaysAgo, reason);
    // The resuming flag is passed to the queue with the request, and the request itself is
    // returned as the LoginFlow the caller tracks.
    ApiRequestQueue.getInstance().submitWithFlag(refreshRequest, resuming);
    return refreshRequest;
  }

  @Override
  public RefreshTimer getRefreshState(SQLiteDatabase db) {
    return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeCourseListUIUpdater);
  }

  @Override
  public BackoffTimer getTable(SQLiteDatabase db) {
    return new BackoffTimer(db, TimerReceiver.TimerAction.EmployeeCompletedCourseRefresh);
  }

  @Override
  public String getName() {
    return "EmpCompletedCourseRepository";
  }
}
