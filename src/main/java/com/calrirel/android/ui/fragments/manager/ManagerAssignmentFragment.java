/*
 * Binds the list/detail base fragment to the open-assignment screens. A
 * ManagerAssignmentsListFragment lists rows, and an AssignmentDetailsFragment shows the row picked
 * by the list's selected sub id. The base class uses the find methods to reuse children of the
 * right type and the create methods when none exist. The tablet flag decides whether the
 * options-menu drawable is passed (otherwise -1) and whether the detail loads with a loader (phone
 * only). When details open in ManagerAssignmentDetailsActivity, the intent carries the id and a
 * list-to-details flag.
 */
package com.calrirel.android.ui.fragments.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.coursemanagement.CourseAssignmentRow2;
import com.calrirel.android.coursemanagement.CourseResult;
import com.calrirel.android.coursemanagement.MgrCompletedCourseGroup;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.activities.details.ManagerAssignmentDetailsActivity;
import com.calrirel.android.ui.fragments.details.AssignmentDetailsFragment;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.manager2.BaseSelectableListFragment;
import com.calrirel.android.ui.fragments.manager2.ManagerAssignmentsListFragment;

public class ManagerAssignmentFragment
        extends ListDetailFragment<CourseAssignmentRow2, CourseResult, MgrCompletedCourseGroup> {
    /**
     * Empty arguments are attached here, so later reads of getArguments() on this instance see a
     * Bundle instead of null.
     */
    public static ManagerAssignmentFragment newInstance() {
        ManagerAssignmentFragment fragment = new ManagerAssignmentFragment();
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
    public DataLoadFragment<CourseResult, MgrCompletedCourseGroup> findDetailsFragment(Fragment frg) {
        // A cast guarded by instanceof. Unrelated fragments yield null rather than throwing.
        return frg instanceof AssignmentDetailsFragment ? (AssignmentDetailsFragment) frg : null;
    }

    @Nullable
    @Override
    public BaseSelectableListFragment<CourseAssignmentRow2> findListFragment(Fragment frg) {
        return frg instanceof ManagerAssignmentsListFragment
                ? (ManagerAssignmentsListFragment) frg : null;
    }

    @Override
    protected DataLoadFragment<CourseResult, MgrCompletedCourseGroup> createDetailsFragment(Bundle
                                                                                                        args) {
        // The selected sub id is taken from the current list fragment, so the list must exist
        // before a detail is created.
        AssignmentDetailsFragment frag = AssignmentDetailsFragment.newInstance(
                getListFragment().getSelectedSubId(false),
                isTablet(), isTablet() ? R.drawable.show_options_menu_tablet: -1);
        frag.setUseLoader(!isTablet());
        return frag;
    }

    @Override
    protected BaseSelectableListFragment<CourseAssignmentRow2> createListFragment() {
        return ManagerAssignmentsListFragment.createInstance(isTablet(),
                isTablet() ? R.drawable.show_options_menu_tablet: -1);
    }

    @Override
    protected Class<? extends BaseActivity> getDetailsActivityClass(@Nullable Bundle optionalArgs) {
        return ManagerAssignmentDetailsActivity.class;
    }

    @Override
    protected View getItemClickView(View container) {
        // The click target is the row's name view when present. Without it, the method falls back
        // to returning the container.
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
