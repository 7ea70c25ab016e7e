/*
 * Loads the employee's courses through CourseLoader, passing the course sort order from
 * preferences together with a matching sort direction. sortPreferenceFor picks the direction
 * preference for each sort order, so createParameters reads two preferences on every load.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.course.Course;
import com.calrirel.android.course.CourseList;
import com.calrirel.android.course.CourseLoader;
import com.calrirel.android.coursestatus.CourseSortOrder;

/**
 * List fragment for displaying the employee's learning courses.
 */
public class LearningListFragment extends ResultListFragment<CourseLoader, CourseList, Course> {

  /**
   * Title sorting uses the title direction preference; every other order, including null, falls
   * back to the due-date direction.
   */
  private static SortOrder sortPreferenceFor(CourseSortOrder sortOrder) {
    PmPreferences.PrefKey prefKey;
    if (sortOrder == CourseSortOrder.BY_COURSE_TITLE) {
      prefKey = PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_BY_TITLE_DIRECTION;
    } else {
      prefKey = PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_BY_DUE_DATE_DIRECTION;
    }

    return PmPreferences.getSortDirection(prefKey);
  }
  
  public LearningListFragment() {
    loaderId = 29;
  }
  
  @Override
  protected Bundle createParameters() {
    // The sort order is read first because it decides which direction preference is read next.
    CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_EMP_LEARN_SORT_ORDER);
    SortOrder sortDirection = sortPreferenceFor(sortOrder);
    return CourseLoader.createArguments(forceReload, sortOrder, sortDirection);
  }

  @Override
  protected CourseLoader createLoader(Bundle args) {
    return new CourseLoader(getActivity(), args);
  }
}
