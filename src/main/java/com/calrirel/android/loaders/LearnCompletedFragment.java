/*
 * Lists completed courses for the manager through MgrCompletedCourseListLoader. The only sort
 * setting is a title-direction preference, read each time parameters are built.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.coursemanagement.MgrCompletedCourseListLoader;
import com.calrirel.android.coursemanagement.MgrCompletedCourseResult;
import com.calrirel.android.coursemanagement.MgrCompletedCourseRow;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;

public class LearnCompletedFragment extends
        ResultListFragment<MgrCompletedCourseListLoader, MgrCompletedCourseResult, MgrCompletedCourseRow> {

    public LearnCompletedFragment() {
        loaderId = 140;
    }

    @Override
    protected Bundle createParameters() {
        // Only the direction is configurable; no sort order preference is read, unlike the other
        // learn lists.
        final SortOrder sortDirection = PmPreferences
                .getSortDirection(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_BY_COURSE_SORT_BY_TITLE_DIRECTION);
        return MgrCompletedCourseListLoader.createArguments(UserContextManager.getManagerContext().getJobId(), sortDirection, forceReload);
    }

    @Override
    protected MgrCompletedCourseListLoader createLoader(Bundle parameters) {
        return new MgrCompletedCourseListLoader(getActivity(), parameters);
    }

}
