/*
 * Loads an applicant's work history for display, first from the local store and then from the
 * server. The base loader supplies the stored WorkHistoryState through WorkHistoryStateDao.
 * beginFetch queues a WorkHistorySyncTask that later calls back with fresh data, and buildResult
 * turns whatever entity is held into the list result.
 */
package com.calrirel.android.workhistory;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.jobapplication.JobApplicationCursorColumns;
import com.calrirel.android.jobapplication.JobApplicationLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.Collections;

public class WorkHistoryFragment
    extends JobApplicationLoader<
          WorkHistoryState,
          JobApplicationCursorColumns,
          WorkHistoryStateDao,
          ListResult<WorkHistoryItem>> {

  private static final String ArgApplicantId = "id_2";

  /**
   * Adds the applicant id to the base loader's arguments under the same key the constructor reads,
   * so arguments built any other way leave applicantId null.
   */
  public static Bundle createArguments(final String applicantId, final String id) {
    final Bundle args = JobApplicationLoader.createArgs(id);
    args.putString(ArgApplicantId, applicantId);
    return args;
  }

  private final String applicantId;

  public WorkHistoryFragment(final Context context, final Bundle args) {
    super(context, WorkHistoryStateDao.INSTANCE, false, args);
    this.applicantId = args.getString(ArgApplicantId);

  }

  @Override
  protected void beginFetch() {
    ApiRequestQueue.getInstance()
        .submit(new WorkHistorySyncTask(this.applicantId, this.id, this));
  }

  @Override
  protected ListResult<WorkHistoryItem> fetchFromServer() {
    // Returned while the request is in flight: it carries the loading status and no list.
    return new ListResult<WorkHistoryItem>(SERVER_LOADING_STATUS);
  }

  @Override
  protected ListResult<WorkHistoryItem> buildResult(final SyncStatus status) {
    // With no entity loaded, or one whose entries are null, the result holds an empty list rather
    // than null.
    return new ListResult<WorkHistoryItem>(status, this.entity != null
        && this.entity.entries != null
        ? this.entity.entries
        : Collections.<WorkHistoryItem>emptyList());
  }

}
