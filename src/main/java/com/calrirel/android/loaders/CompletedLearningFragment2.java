/*
 * Loads the completed course assignments for the manager context's job id through
 * CompletedCourseAssignmentLoader, with the sort direction taken from the manager preference for
 * sorting those assignments by name.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.coursemanagement.CompletedCourseAssignmentList;
import com.calrirel.android.coursemanagement.CompletedCourseAssignmentLoader;
import com.calrirel.android.coursemanagement.CourseSummary;
import com.calrirel.android.session.UserContextManager;

/**
 * Fragment which loads completed training assignments.
 */
public class CompletedLearningFragment2 extends ResultListFragment<CompletedCourseAssignmentLoader, CompletedCourseAssignmentList, CourseSummary> {
  public CompletedLearningFragment2() {
    loaderId = 141;
  }

  @Override
  protected Bundle createParameters() {
    // The job id is read on every call, so a change of manager context is picked up by the next
    // load or refresh.
    String employeeId = UserContextManager.getManagerContext().getJobId();
    SortOrder sortOrder = PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_BY_ASSIGNMENT_SORT_BY_NAME_DIRECTION);
    
    // forceReload is the flag stored by the loadData call now in progress.
    return CompletedCourseAssignmentLoader.createArguments(employeeId, sortOrder, forceReload);
  }
  @Override
  protected CompletedCourseAssignmentLoader createLoader(Bundle args) {
    return new CompletedCourseAssignmentLoader(getActivity(), args);
  }
  
}
