/*
 * Builds the manager home "Upcoming" section from four child items, wiring up each one whose
 * permission the manager holds. The section is titled only when at least one item is visible.
 * refreshSections sets up all allowed items, and updateSections also hides and nulls items whose
 * permission is gone. Both finish with updateTitle, which must run after the item changes so the
 * title matches them.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.homesection.SectionView;

public class MgrHomeUpcomingSection extends SectionView {
    /**
     * A null field means the item was never set up or was hidden by updateSections.
     */
    private MgrHomeUpcomingShiftOffersSectionItem upcomingShiftOffersItem;
    private MgrHomeUpcomingPendingTimeOffSectionItem upcomingPendingTimeOffItem;
    private MgrHomeUpcomingLearnContentDueSectionItem upcomingLearnDueItem;
    private MgrHomeUpcomingI9SectionItem upcomingI9Item;

    public MgrHomeUpcomingSection(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSubsectionResourceId() {
        return R.layout.manager_home_dashboard_upcoming_subsection;
    }

    /**
     * An item counts only if it is in use, visible and reporting isErrorShown; a null or hidden
     * item is skipped.
     */
    @Override
    public boolean hasContent() {
        return (this.upcomingShiftOffersItem != null && this.upcomingShiftOffersItem.getVisibility() == View.VISIBLE && this.upcomingShiftOffersItem.isErrorShown())
                || (this.upcomingPendingTimeOffItem != null && this.upcomingPendingTimeOffItem.getVisibility() == View.VISIBLE && this.upcomingPendingTimeOffItem.isErrorShown())
                || (this.upcomingLearnDueItem != null && this.upcomingLearnDueItem.getVisibility() == View.VISIBLE && this.upcomingLearnDueItem.isErrorShown())
                || (this.upcomingI9Item != null && this.upcomingI9Item.getVisibility() == View.VISIBLE && this.upcomingI9Item.isErrorShown());
    }

    /**
     * Only adds items. It never hides one whose permission is gone, and it reruns setup on items
     * already shown.
     */
    public void refreshSections() {
        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewShiftOffers)) {
            setUpUpcomingShiftOffers();
        }
        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewTimeOffs)) {
            setUpUpcomingPendingTimeOff();
        }
        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn)) {
            setUpUpcomingLearnDue();
        }
        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewI9Status)) {
            setUpUpcomingI9();
        }

        updateTitle();
    }

    /**
     * For each item, a held permission plus a missing or hidden item sets it up, and a lost
     * permission plus a visible item hides it and nulls the field. Any other combination, such as
     * a hidden item whose permission is gone, is left alone.
     */
    public void updateSections() {
        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewShiftOffers) && (this.upcomingShiftOffersItem == null || this.upcomingShiftOffersItem.getVisibility() != View.VISIBLE)) {
            setUpUpcomingShiftOffers();
        } else if (!UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewShiftOffers) && (this.upcomingShiftOffersItem != null && this.upcomingShiftOffersItem.getVisibility() == View.VISIBLE)) {
            // The view is hidden before the reference is dropped, since a null field can no longer
            // reach it.
            this.upcomingShiftOffersItem.setVisibility(View.GONE);
            this.upcomingShiftOffersItem = null;
        }

        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewTimeOffs) && (this.upcomingPendingTimeOffItem == null || this.upcomingPendingTimeOffItem.getVisibility() != View.VISIBLE)) {
            setUpUpcomingPendingTimeOff();
        } else if (!UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewTimeOffs) && (this.upcomingPendingTimeOffItem != null && this.upcomingPendingTimeOffItem.getVisibility() == View.VISIBLE)) {
            this.upcomingPendingTimeOffItem.setVisibility(View.GONE);
            this.upcomingPendingTimeOffItem = null;
        }

        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn) && (this.upcomingLearnDueItem == null || this.upcomingLearnDueItem.getVisibility() != View.VISIBLE)) {
            setUpUpcomingLearnDue();
        } else if (!UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn) && (this.upcomingLearnDueItem != null && this.upcomingLearnDueItem.getVisibility() == View.VISIBLE)) {
            this.upcomingLearnDueItem.setVisibility(View.GONE);
            this.upcomingLearnDueItem = null;
        }

        if (UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewI9Status) && (this.upcomingI9Item == null || this.upcomingI9Item.getVisibility() != View.VISIBLE)) {
            setUpUpcomingI9();
        } else if (!UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewI9Status) && (this.upcomingI9Item != null && this.upcomingI9Item.getVisibility() == View.VISIBLE)) {
            this.upcomingI9Item.setVisibility(View.GONE);
            this.upcomingI9Item = null;
        }

        updateTitle();
    }

    /**
     * The layout must hold this id with this class, or the cast or the setup call throws. Every
     * Upcoming item is set to show even with no elements.
     */
    private void setUpUpcomingShiftOffers() {
        this.upcomingShiftOffersItem = (MgrHomeUpcomingShiftOffersSectionItem) findViewById(R.id.home_upcoming_section_shift_offers);
        this.upcomingShiftOffersItem.setup(this.fragment);
        this.upcomingShiftOffersItem.setListener(this);
        this.upcomingShiftOffersItem.setShowWhenNoElements(true);
    }

    private void setUpUpcomingPendingTimeOff() {
        this.upcomingPendingTimeOffItem = (MgrHomeUpcomingPendingTimeOffSectionItem) findViewById(R.id.home_upcoming_section_pending_time_off);
        this.upcomingPendingTimeOffItem.setup(this.fragment);
        this.upcomingPendingTimeOffItem.setListener(this);
        this.upcomingPendingTimeOffItem.setShowWhenNoElements(true);
    }

    private void setUpUpcomingLearnDue() {
        this.upcomingLearnDueItem = (MgrHomeUpcomingLearnContentDueSectionItem) findViewById(R.id.home_upcoming_section_learn_due);
        this.upcomingLearnDueItem.setup(this.fragment);
        this.upcomingLearnDueItem.setListener(this);
        this.upcomingLearnDueItem.setShowWhenNoElements(true);
    }

    private void setUpUpcomingI9() {
        this.upcomingI9Item = (MgrHomeUpcomingI9SectionItem) findViewById(R.id.home_upcoming_section_i9);
        this.upcomingI9Item.setup(this.fragment);
        this.upcomingI9Item.setListener(this);
        this.upcomingI9Item.setShowWhenNoElements(true);
    }

    /**
     * Visibility is read from the child views, so items hidden by updateSections drop out of the
     * test, and with no visible item the title is set to null. Example: if only the I-9 item is
     * visible, the section still gets the Upcoming title.
     */
    private void updateTitle() {
        if ((this.upcomingShiftOffersItem != null && this.upcomingShiftOffersItem.getVisibility() == View.VISIBLE)
                || (this.upcomingPendingTimeOffItem != null && this.upcomingPendingTimeOffItem.getVisibility() == View.VISIBLE)
                || (this.upcomingLearnDueItem != null && this.upcomingLearnDueItem.getVisibility() == View.VISIBLE)
                || (this.upcomingI9Item != null && this.upcomingI9Item.getVisibility() == View.VISIBLE)) {
            setTitle(getResources().getString(R.string.home_upcoming));
        } else {
            setTitle(null);
        }
    }
}
