/*
 * Runs the work history request inside the login flow and hands the outcome back to the fragment
 * that queued the task.
 */
package com.calrirel.android.workhistory;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;

public class WorkHistorySyncTask extends BaseLoginFlow {

  private final String applicantId;
  private final WorkHistoryRequest request;
  private final WorkHistoryFragment fragment;

  public WorkHistorySyncTask(final String hostUrl, final String applicantId,
                             final WorkHistoryFragment fragment) {
    this.request = new WorkHistoryRequest(hostUrl, applicantId);
    this.fragment = fragment;
    this.applicantId = applicantId;
  }

  @Override
  public void onAppUpdateRequired() {
    this.fragment.onError();
  }

  @Override
  public LoginFlow.LoginOutcome attemptLogin(final RequestState state) {
    final LoginFlow.LoginOutcome result = this.request.run(state);
    // When handleOutcome takes care of the result, the task returns with no state built, so the
    // fragment gets no onResult for this attempt.
    if (this.handleOutcome(result)) {
      return result;
    }

    // The state is built before the callback, so its entries are already sorted by DATE_ORDER when
    // the fragment gets them.
    final WorkHistoryState workHistoryState = new WorkHistoryState(this.applicantId,
        this.applicantId,
        this.request.buildResult(),
        this.request.getItems());

    this.fragment.onResult(this.request.buildResult(), workHistoryState);

    return result;
  }

}
