/*
 * Groups the pending, open and aging rows for all requisitions under one titled section. The rows
 * are shown only to users with the EditRequisition recruiter permission. refreshSection checks
 * that permission and, if it is granted, binds all three rows from the subsection layout.
 * updateItemVisibility runs the same check later: it binds rows that are missing or not visible,
 * or hides them and drops their references when the permission is absent. Each row gets this
 * section as its listener and the section's fragment.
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
 * The three item fields stay null until the permission is granted, so every use of them checks for
 * null first.
 */
public class RcrHomeAllRequisitionsSection extends SectionView {

    private RcrHomeAllPendingRequisitionsSectionItem allPendingItem;
    private RcrHomeAllOpenRequisitionsSectionItem allOpenItem;
    private RcrHomeAllAgingRequisitionsSectionItem allAgingItem;

    public RcrHomeAllRequisitionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createAllPendingItem() {
        // The cast requires the view with this id in the subsection layout to be of this item
        // type; otherwise a ClassCastException is thrown. If the id is not found, setup fails on
        // null.
        allPendingItem = (RcrHomeAllPendingRequisitionsSectionItem) findViewById(R.id.home_all_reqs_pending);
        allPendingItem.setup(fragment);
        allPendingItem.setListener(this);
        allPendingItem.setShowWhenNoElements(true);
    }

    private void createAllOpenItem() {
        allOpenItem = (RcrHomeAllOpenRequisitionsSectionItem) findViewById(R.id.home_all_reqs_open);
        allOpenItem.setup(fragment);
        allOpenItem.setListener(this);
        allOpenItem.setShowWhenNoElements(true);
    }

    private void createAllAgingItem() {
        allAgingItem = (RcrHomeAllAgingRequisitionsSectionItem) findViewById(R.id.home_all_reqs_aging);
        allAgingItem.setup(fragment);
        allAgingItem.setListener(this);
        // Unlike the pending and open rows, the aging row is set not to show when it has no
        // elements.
        allAgingItem.setShowWhenNoElements(false);
    }

    @Override
    public boolean hasContent() {
        // True when at least one row is non-null, visible and reports isErrorShown. A row that is
        // null, hidden or without that flag contributes nothing, so the result is false when the
        // permission is absent and no rows were bound.
        return (allPendingItem != null && allPendingItem.getVisibility() == View.VISIBLE && allPendingItem.isErrorShown()) || (allOpenItem != null && allOpenItem.getVisibility() == View.VISIBLE && allOpenItem.isErrorShown()) || (allAgingItem != null && allAgingItem.getVisibility() == View.VISIBLE && allAgingItem.isErrorShown());
    }

    @Override
    public int getSubsectionResourceId() {
        return R.layout.rcr_home_all_reqs_subsection;
    }

    public void refreshSection() {
        // The rows are bound only under this permission. The title is set in both cases, so a user
        // without it still gets a titled section with no rows.
        boolean canAccess = UserContextManager.getRecruiterContext().hasPermission(RecruiterPermission.EditRequisition);

        if (canAccess) {
            createAllPendingItem();
            createAllOpenItem();
            createAllAgingItem();
        }

        setTitle(getResources().getString(R.string.all_requisitions));
    }

    // Creates missing items when the permission is granted and hides them when it is not
    public void updateItemVisibility() {
        boolean canAccess = UserContextManager.getRecruiterContext().hasPermission(RecruiterPermission.EditRequisition);

        // A row is rebound only when access is granted and the row is null or not visible. With no
        // access the inner check fails, so nothing is created. Example: access granted and pending
        // row visible means no rebind; access granted and row null means it is bound.
        if (!canAccess || allPendingItem == null || allPendingItem.getVisibility() != View.VISIBLE) {
            if (canAccess) {
                createAllPendingItem();
            }
        }
        if (!canAccess) {
            // A hidden row keeps its reference. Only a row that is visible at this point is set to
            // GONE and has its field nulled, so that hasContent stops counting it.
            if (allPendingItem != null && allPendingItem.getVisibility() == View.VISIBLE) {
                allPendingItem.setVisibility(View.GONE);
                allPendingItem = null;
            }
        }

        // The open row follows the same rebind-or-hide rule as the pending row.
        if (!canAccess || allOpenItem == null || allOpenItem.getVisibility() != View.VISIBLE) {
            if (canAccess) {
                createAllOpenItem();
            }
        }
        if (!canAccess) {
            if (allOpenItem != null && allOpenItem.getVisibility() == View.VISIBLE) {
                allOpenItem.setVisibility(View.GONE);
                allOpenItem = null;
            }
        }

        // The aging row follows the same rule as the pending row.
        if (!canAccess || allAgingItem == null || allAgingItem.getVisibility() != View.VISIBLE) {
            if (canAccess) {
                createAllAgingItem();
            }
        }
        if (!canAccess) {
            if (allAgingItem != null && allAgingItem.getVisibility() == View.VISIBLE) {
                allAgingItem.setVisibility(View.GONE);
                allAgingItem = null;
            }
        }
    }
}
