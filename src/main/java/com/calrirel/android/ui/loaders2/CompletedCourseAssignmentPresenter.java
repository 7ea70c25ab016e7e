/*
 * Loads an entity's completed course assignments through BaseLoaderController, backed by
 * CompletedCourseLoader. Each time load builds arguments it reads the saved sort order and sort
 * direction from PmPreferences, so a changed preference applies on the next load. The loader's
 * entity id lets load choose between restarting the loader and reusing it.
 */
package com.calrirel.android.ui.loaders2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.coursemanagement.CompletedCourseLoader;
import com.calrirel.android.coursemanagement.CompletedCourseResult;
import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.ListEditListener;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class CompletedCourseAssignmentPresenter extends BaseLoaderController<CompletedCourseResult>
        implements LoaderManager.LoaderCallbacks<CompletedCourseResult>
{
    public CompletedCourseAssignmentPresenter(Fragment fragment, int loaderId, ListEditListener<CompletedCourseResult> listener)
    {
        super(fragment, loaderId, listener);
    }

    @Override
    protected Loader<CompletedCourseResult> createLoader(Bundle args)
    {
        return new CompletedCourseLoader(fragment.getActivity(), args);
    }

    @Override
    protected Bundle createArgs(String entityId, boolean forceRefresh)
    {
        // Read on every call rather than cached, so the order used is whatever is stored when load
        // runs.
        CourseSortOrder sortOrder = PmPreferences.getLearnSortOrder(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_ORDER);
        // The direction key follows the order. BY_COMPLETED_DATE uses the completion-date
        // direction, and any other order uses the title direction.
        return (CompletedCourseLoader.buildArguments(entityId, sortOrder, PmPreferences.getSortDirection((sortOrder == CourseSortOrder.BY_COMPLETED_DATE) ? PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_COMPLETION_DATE_DIRECTION: PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_ASSIGNMENT_DETAILS_SORT_BY_TITLE_DIRECTION)));
    }

    @Override
    protected String getCacheKey()
    {
        // load compares this, ignoring case, with the next entity id, so "AB12" and "ab12" count
        // as the same id.
        return ((CompletedCourseLoader) getLoader()).getEntityId();
    }

    /**
     * Called on load's reuse path so the existing loader takes the fresh sort arguments before
     * forceLoad.
     */
    @Override
    protected void restoreState(Bundle args)
    {
        ((CompletedCourseLoader) getLoader()).restoreArgs(args);
    }
}
