/*
 * Connects the generic list/detail fragment to the completed-assignment screens. It supplies a
 * ManagerAssignmentsCompletedListFragment as the list and a CompletedAssignmentDetailsFragment as
 * the detail, chosen by the list's selected sub id. The find methods let the base class recognise
 * existing children by type, and the create methods build new ones. On a tablet both children get
 * the tablet options-menu drawable and the detail does not use a loader; otherwise -1 is passed
 * for the drawable and the detail uses a loader.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.CompletedCourseResult;
import com.calrirel.android.coursemanagement.CourseSummary;
import com.calrirel.android.coursemanagement.MgrAssignmentGroup;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerAssignmentCompletedDetailsActivity;
import com.calrirel.android.ui.fragments.details.CompletedAssignmentDetailsFragment;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerAssignmentsCompletedListFragment;

public class ManagerAssignmentCompletedFragment
        extends ListDetailFragment<CourseSummary, CompletedCourseResult, MgrAssignmentGroup> {
    /**
     * An empty Bundle is set as arguments so that getArguments() on an instance from this factory
     * returns a Bundle rather than null.
     */
    public static ManagerAssignmentCompletedFragment newInstance() {
        ManagerAssignmentCompletedFragment fragment = new ManagerAssignmentCompletedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected Intent createDetailsIntent(Intent parentIntent, String id, Bundle optionalArgs) {
        parentIntent.putExtra("id", id);
        parentIntent.putExtra("list_to_details", true);
        return parentIntent;
    }

    @Nullable
    @Override
    public DataLoadFragment<CompletedCourseResult, MgrAssignmentGroup> findDetailsFragment(Fragment frg) {
        // Any other fragment type gives null, which tells the caller that no matching detail child
        // was found.
        return frg instanceof CompletedAssignmentDetailsFragment ? (CompletedAssignmentDetailsFragment) frg : null;
    }

    @Nullable
    @Override
    public BaseSelectableListFragment<CourseSummary> findListFragment(Fragment frg) {
        return frg instanceof ManagerAssignmentsCompletedListFragment
                ? (ManagerAssignmentsCompletedListFragment) frg : null;
    }

    @Override
    protected DataLoadFragment<CompletedCourseResult, MgrAssignmentGroup> createDetailsFragment(Bundle
                                                                                                        args) {
        // The id is read from the list fragment when the detail is built, so a list fragment must
        // already be available at this point or the call fails.
        CompletedAssignmentDetailsFragment frag = CompletedAssignmentDetailsFragment.newInstance(
                getListFragment().getSelectedSubId(false),
                isTablet(), isTablet() ? R.drawable.show_options_menu_tablet: -1);
        frag.setUseLoader(!isTablet());
        return frag;
    }

    @Override
    protected BaseSelectableListFragment<CourseSummary> createListFragment() {
        return ManagerAssignmentsCompletedListFragment.createInstance(isTablet(),
                isTablet() ? R.drawable.show_options_menu_tablet: -1);
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(@Nullable Bundle optionalArgs) {
        return ManagerAssignmentCompletedDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View container) {
        // The view with id name is the preferred click target. When a row has no such view, the
        // whole row container is returned instead.
        View clickView = container.findViewById(R.id.name);
        if (clickView != null) {
            container = clickView;
        } else {
            // the base result is not used; the container itself is returned
            super.getItemClickView(container);
        }
        return container;
    }
}
