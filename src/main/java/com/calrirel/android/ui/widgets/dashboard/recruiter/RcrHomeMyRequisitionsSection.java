/*
 * Groups the pending, open and aging rows for the user's own requisitions under one titled
 * section. The rows are shown only to users with the MobileRecruiter recruiter permission.
 * refreshSection checks that permission and, if it is granted, binds all three rows from the
 * subsection layout. updateItemVisibility repeats the check later: it binds rows that are missing
 * or not visible, or hides visible rows and drops their references when access is gone. Each row
 * gets this section as its listener and the section's fragment.
 */
package com.calrirel.android.ui.widgets.dashboard.recruiter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.homesection.SectionView;

/**
 * The item fields are null until access is granted, and are nulled again when a visible row is
 * hidden for lack of access.
 */
public class RcrHomeMyRequisitionsSection extends SectionView {

    private RcrHomeMyPendingRequisitionsSectionItem myPendingItem;
    private RcrHomeMyOpenRequisitionsSectionItem myOpenItem;
    private RcrHomeMyAgingRequisitionsSectionItem myAgingItem;

    public RcrHomeMyRequisitionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createMyPendingItem() {
        // The cast requires the view with this id in the subsection layout to be of this type;
        // otherwise a ClassCastException is thrown. A missing id makes setup fail on null.
        myPendingItem = (RcrHomeMyPendingRequisitionsSectionItem) findViewById(R.id.home_my_reqs_pending);
        myPendingItem.setup(fragment);
        myPendingItem.setListener(this);
        myPendingItem.setShowWhenNoElements(true);
    }

    private void createMyOpenItem() {
        myOpenItem = (RcrHomeMyOpenRequisitionsSectionItem) findViewById(R.id.home_my_reqs_open);
        myOpenItem.setup(fragment);
        myOpenItem.setListener(this);
        myOpenItem.setShowWhenNoElements(true);
    }

    private void createMyAgingItem() {
        myAgingItem = (RcrHomeMyAgingRequisitionsSectionItem) findViewById(R.id.home_my_reqs_aging);
        myAgingItem.setup(fragment);
        myAgingItem.setListener(this);
        // The aging row is set not to show when it has no elements, while the pending and open
        // rows are set to show.
        myAgingItem.setShowWhenNoElements(false);
    }

    @Override
    public boolean hasContent() {
        // True when any row is non-null, visible and reports isErrorShown. False when no rows were
        // bound because the permission is absent.
        return (myPendingItem != null && myPendingItem.getVisibility() == View.VISIBLE && myPendingItem.isErrorShown()) || (myOpenItem != null && myOpenItem.getVisibility() == View.VISIBLE && myOpenItem.isErrorShown()) || (myAgingItem != null && myAgingItem.getVisibility() == View.VISIBLE && myAgingItem.isErrorShown());
    }

    @Override
    public int getSubsectionResourceId() {
        return R.layout.rcr_home_my_reqs_subsection;
    }

    public void refreshSection() {
        // This section checks MobileRecruiter, not the EditRequisition permission used by the
        // all-requisitions section. The title is set even when no rows are bound.
        boolean canAccess = UserContextManager.getRecruiterContext().hasPermission(RecruiterPermission.MobileRecruiter);

        if (canAccess) {
            createMyPendingItem();
            createMyOpenItem();
            createMyAgingItem();
        }

        setTitle(getResources().getString(R.string.my_requisitions));
    }

    // Creates missing items when the permission is granted and hides them when it is not
    public void updateItemVisibility() {
        boolean canAccess = UserContextManager.getRecruiterContext().hasPermission(RecruiterPermission.MobileRecruiter);

        // A row is rebound only with access and when it is null or not visible. Without access the
        // inner check blocks creation. Example: access granted and pending row null means it is
        // bound; access granted and row visible means it is left alone.
        if (!canAccess || myPendingItem == null || myPendingItem.getVisibility() != View.VISIBLE) {
            if (canAccess) {
                createMyPendingItem();
            }
        }
        if (!canAccess) {
            // Only a currently visible row is hidden and dropped. A row that is already hidden
            // keeps its reference.
            if (myPendingItem != null && myPendingItem.getVisibility() == View.VISIBLE) {
                myPendingItem.setVisibility(View.GONE);
                myPendingItem = null;
            }
        }

        // The open row follows the same rebind-or-hide rule as the pending row.
        if (!canAccess || myOpenItem == null || myOpenItem.getVisibility() != View.VISIBLE) {
            if (canAccess) {
                createMyOpenItem();
            }
        }
        if (!canAccess) {
            if (myOpenItem != null && myOpenItem.getVisibility() == View.VISIBLE) {
                myOpenItem.setVisibility(View.GONE);
                myOpenItem = null;
            }
        }

        // The aging row follows the same rule as the pending row.
        if (!canAccess || myAgingItem == null || myAgingItem.getVisibility() != View.VISIBLE) {
            if (canAccess) {
                createMyAgingItem();
            }
        }
        if (!canAccess) {
            if (myAgingItem != null && myAgingItem.getVisibility() == View.VISIBLE) {
                myAgingItem.setVisibility(View.GONE);
                myAgingItem = null;
            }
        }
    }
}
