/*
 * Loads the employee's completed courses with a CompletedCourseLoader. Each time arguments are
 * built, the stored sort order is read from preferences and its matching stored sort direction is
 * looked up. Both go to the loader together with the inherited forceReload flag.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.course.CompletedCourse;
import com.calrirel.android.course.CompletedCourseList;
import com.calrirel.android.course.CompletedCourseLoader;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;

/******************************************************************************************************************
 *
 * List of courses assigned to this employee that are in completed state.
 *
 ******************************************************************************************************************/
public class CompletedLearningFragment extends ResultListFragment<CompletedCourseLoader, CompletedCourseList, CompletedCourse>
{
    /******************************************************************************************************************
     *
     * Fragment - ctors / field finders / overrides
     *
     ******************************************************************************************************************/
    public CompletedLearningFragment()
    {
        super();
        // Set in the constructor, before any lifecycle callback.
        loaderId = 30;
    }

    /**
     * Helper method to find the stored sort direction for the completed_courses list
     */
    private static SortOrder getSortPreference(CourseSortOrder sortOrder)
    {
        // Only the completion-date order has its own direction key; every other value, null
        // included, falls through to the title direction key.
        if (sortOrder == CourseSortOrder.BY_COMPLETED_DATE) {
            return PmPreferences.getSortDirection(
                    PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SORT_BY_COMPLETION_DATE_DIRECTION);
        } else {
            return PmPreferences.getSortDirection(
                    PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SORT_BY_TITLE_DIRECTION);
        }
    }

    @Override
    protected Bundle createParameters()
    {
        // Preferences are read on each call, so a changed sort order or direction takes effect on
        // the next load.
        CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(
                PmPreferences.PrefKey.PREF_EMP_LEARN_COMPLETED_SORT_ORDER);
        SortOrder sortDirection = getSortPreference(sortOrder);
        return CompletedCourseLoader.createArguments(sortOrder, sortDirection, forceReload);
    }

    @Override
    protected CompletedCourseLoader      createLoader(Bundle args)
    {
        return new CompletedCourseLoader(getActivity(), args);
    }
}// CompletedLearningFragment
