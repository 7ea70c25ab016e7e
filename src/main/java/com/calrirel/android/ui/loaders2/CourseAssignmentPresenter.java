/*
 * Loads a course's assignment details through BaseLoaderController with a CourseLoader. The course
 * id from load is combined with the current sort order and direction from PmPreferences to form
 * the arguments. The loader's entity id is what load compares on the next call to decide whether
 * to restart.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.coursemanagement.CourseLoader;
import com.calrirel.android.coursemanagement.CourseResult;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class CourseAssignmentPresenter extends BaseLoaderController<CourseResult>
        implements LoaderManager.LoaderCallbacks<CourseResult>
{
    public CourseAssignmentPresenter(Fragment fragment, int loaderId, ListEditListener<CourseResult> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Loader<CourseResult> createLoader(Bundle args)
    {
        return new CourseLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String courseId, boolean forceRefresh)
    {
        // The sort order is fetched fresh on every call, so a preference change takes effect on
        // the next load.
        CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_ORDER);
        // BY_DUE_DATE selects the due-date direction key, and every other order falls back to the
        // title direction key.
        return (CourseLoader.buildArguments(courseId, sortOrder, PmPreferences.getSortDirection((sortOrder == CourseSortOrder.BY_DUE_DATE) ? PmPreferences.PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_DUE_DATE_DIRECTION : PmPreferences.PrefKey.PREF_MGR_LEARN_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION)));
    }

    @Override
    protected String getCacheKey()
    {
        // load checks this against the requested course id ignoring case, so "C7" and "c7" count
        // as a match.
        return ((CourseLoader) getLoader()).getEntityId();
    }

    /**
     * On load's reuse path this pushes the new arguments, sort included, into the current loader
     * before forceLoad.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((CourseLoader) getLoader()).restoreArgs(args);
    }
}
