/*
 * Builds the manager home "Today" section from child items found in its layout, choosing which
 * ones to wire up from the manager's permissions. refreshSections sets up every item the current
 * permissions allow. updateSections compares permissions with what is already shown and adds or
 * hides items to match. Each setUp method finds its child by id, hands it the inherited fragment
 * and registers this section as its listener; hiding sets the child GONE and nulls its field.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.homesection.SectionView;

import java.util.Date;

/**
 * "Today" section on "Home" tab content page
 */
public class MgrHomeTodaySection extends SectionView {
    /**
     * Each field is null until its setUp method runs and goes back to null when updateSections
     * hides the item, so hasContent and updateSections test for null first.
     */
    private MgrHomeCurrentlyWorkingSectionItem currentlyWorkingItem;
    private MgrHomeTodayShiftOffersSectionItem shiftOffersItem;
    private MgrHomeTodayPendingTimeOffSectionItem pendingTimeOffItem;
    private MgrHomeTodayLearnContentOverdueSectionItem overdueLearnItem;
    private MgrHomeTodayLearnContentDueSectionItem dueLearnItem;
    private MgrHomeTodayI9OverdueSectionItem overdueI9Item;
    private MgrHomeTodayI9DueSectionItem dueI9Item;
    private MgrHomeTodayNewHiresSectionItem newHiresItem;
    private MgrHomeTodayBirthdaysAndAnniversariesSectionItem birthdaysItem;
    private MgrHomeActionItemsSectionItem actionItemsItem;

    public MgrHomeTodaySection(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getSubsectionResourceId() {
        return R.layout.manager_home_dashboard_today_subsection;
    }

    /**
     * True when at least one in-use item is visible and reports isErrorShown. An item never set
     * up, or hidden by updateSections, has a null field and is skipped.
     */
    @Override
    public boolean hasContent() {
        return (this.currentlyWorkingItem != null && this.currentlyWorkingItem.getVisibility() == View.VISIBLE && this.currentlyWorkingItem.isErrorShown())
                || (this.overdueLearnItem != null && this.overdueLearnItem.getVisibility() == View.VISIBLE && this.overdueLearnItem.isErrorShown())
                || (this.overdueI9Item != null && this.overdueI9Item.getVisibility() == View.VISIBLE && this.overdueI9Item.isErrorShown())
                || (this.shiftOffersItem != null && this.shiftOffersItem.getVisibility() == View.VISIBLE && this.shiftOffersItem.isErrorShown())
                || (this.pendingTimeOffItem != null && this.pendingTimeOffItem.getVisibility() == View.VISIBLE && this.pendingTimeOffItem.isErrorShown())
                || (this.dueLearnItem != null && this.dueLearnItem.getVisibility() == View.VISIBLE && this.dueLearnItem.isErrorShown())
                || (this.dueI9Item != null && this.dueI9Item.getVisibility() == View.VISIBLE && this.dueI9Item.isErrorShown())
                || (this.newHiresItem != null && this.newHiresItem.getVisibility() == View.VISIBLE && this.newHiresItem.isErrorShown())
                || (this.birthdaysItem != null && this.birthdaysItem.getVisibility() == View.VISIBLE && this.birthdaysItem.isErrorShown())
                || (this.actionItemsItem != null && this.actionItemsItem.getVisibility() == View.VISIBLE && this.actionItemsItem.isErrorShown());
    }

    /**
     * Builds the title from today's date and the window length stored in preferences, in the
     * manager's time zone. The offset passed is one less than the stored day count: 7 passes 6,
     * and 1 passes 0.
     */
    public void updateTitle() {
        final int days = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_HOME_WINDOW_DAYS);
        final String dateRange = DateTimeFormats.formatDateWithOffset(new Date(), UserContextManager.getManagerContext().getTimeZone(), days - 1);

        setTitle(getResources().getString(R.string.home_today, dateRange));
    }

    /**
     * Wires up every item the current permissions allow and never hides any; removing items after
     * a permission is lost is left to updateSections. Each setUp call finds its view again and
     * reruns setup, so calling this twice repeats that work.
     */
    public void refreshSections() {
        updateTitle();

        // The currently-working item is gated by hasAnyPermission over both the roster and
        // time-off permissions, not by ViewRoster alone.
        final boolean rosterPermission = UserContextManager.getManagerContext().hasAnyPermission(
                new EmployeePermission[] {EmployeePermission.ViewRoster, EmployeePermission.ViewTimeOffs}, true);
        final boolean shiftOffsPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewShiftOffers);
        final boolean timeOffPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewTimeOffs);
        final boolean hasTimeOffRosterOrShiftOffPermission = (rosterPermission ||
                shiftOffsPermission || timeOffPermission) ? true : false;
        final boolean learnPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn);
        final boolean i9Permission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewI9Status);
        final boolean newHiresPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewContacts);

        if (rosterPermission) {
            setUpCurrentlyWorking();
        }
        if (shiftOffsPermission) {
            setUpShiftOffers();
        }
        if (timeOffPermission) {
            setUpPendingTimeOff();
        }
        if (learnPermission) {
            setUpDueLearn();
            setUpOverdueLearn();

            //If time off, shift offer, or roster permissions are not enabled, this section should be shown even if
            // the workload is 0
            if (!hasTimeOffRosterOrShiftOffPermission) {
                this.dueLearnItem.setShowWhenNoElements(true);
            }
        }
        if (i9Permission) {
            setUpDueI9();
            setUpOverdueI9();

            //If they also don't have Learn permission, the due I-9 item is shown
            // even if there are no items pending.
            if (!hasTimeOffRosterOrShiftOffPermission && !learnPermission) {
                this.dueI9Item.setShowWhenNoElements(true);
            }
        }
        if (newHiresPermission) {
            setUpNewHires();
            setUpBirthdays();
        }
        // Action items have no permission check and are set up on every refresh.
        setUpActionItems();
    }

    /**
     * Brings the items in line with permissions that may have changed since the last call. If a
     * permission is held and its item is null or not visible, the item is set up. If the
     * permission is gone and the item is visible, the item is set GONE and its field nulled so
     * hasContent ignores it. A non-null but hidden item whose permission is gone is left as it is.
     */
    public void updateSections() {
        final boolean rosterPermission = UserContextManager.getManagerContext().hasAnyPermission(
                new EmployeePermission[] {EmployeePermission.ViewRoster, EmployeePermission.ViewTimeOffs}, true);
        final boolean shiftOffsPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewShiftOffers);
        final boolean timeOffPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewTimeOffs);
        final boolean hasTimeOffRosterOrShiftOffPermission = (rosterPermission ||
                shiftOffsPermission || timeOffPermission) ? true : false;
        final boolean learnPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn);
        final boolean i9Permission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewI9Status);
        final boolean newHiresPermission = UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewContacts);

        // Big block of if statements to handle every possible change in permissions
        if (rosterPermission && (this.currentlyWorkingItem == null || this.currentlyWorkingItem.getVisibility() != View.VISIBLE)) {
            setUpCurrentlyWorking();
        } else if (!rosterPermission && (this.currentlyWorkingItem != null && this.currentlyWorkingItem.getVisibility() == View.VISIBLE)) {
            // Hiding comes before nulling because once the field is null, nothing here can reach
            // the view to hide it.
            this.currentlyWorkingItem.setVisibility(View.GONE);
            this.currentlyWorkingItem = null;
        }

        if (shiftOffsPermission && (this.shiftOffersItem == null || this.shiftOffersItem.getVisibility() != View.VISIBLE)) {
            setUpShiftOffers();
        } else if (!shiftOffsPermission && (this.shiftOffersItem != null && this.shiftOffersItem.getVisibility() == View.VISIBLE)) {
            this.shiftOffersItem.setVisibility(View.GONE);
            this.shiftOffersItem = null;
        }

        if (timeOffPermission && (this.pendingTimeOffItem == null || this.pendingTimeOffItem.getVisibility() != View.VISIBLE)) {
            setUpPendingTimeOff();
        } else if (!timeOffPermission && (this.pendingTimeOffItem != null && this.pendingTimeOffItem.getVisibility() == View.VISIBLE)) {
            this.pendingTimeOffItem.setVisibility(View.GONE);
            this.pendingTimeOffItem = null;
        }

        if (learnPermission && (this.dueLearnItem == null || this.dueLearnItem.getVisibility() != View.VISIBLE)) {
            setUpDueLearn();
            // The show-when-empty rule is applied only when the item is set up here. An item that
            // is already visible keeps its earlier setting even if the scheduling permissions have
            // since changed.
            if (!hasTimeOffRosterOrShiftOffPermission) {
                this.dueLearnItem.setShowWhenNoElements(true);
            }
        } else if (!learnPermission && (this.dueLearnItem != null && this.dueLearnItem.getVisibility() == View.VISIBLE)) {
            this.dueLearnItem.setVisibility(View.GONE);
            this.dueLearnItem = null;
        }

        if (learnPermission && (this.overdueLearnItem == null || this.overdueLearnItem.getVisibility() != View.VISIBLE)) {
            setUpOverdueLearn();
        } else if (!learnPermission && (this.overdueLearnItem != null && this.overdueLearnItem.getVisibility() == View.VISIBLE)) {
            this.overdueLearnItem.setVisibility(View.GONE);
            this.overdueLearnItem = null;
        }

        if (i9Permission && (this.dueI9Item == null || this.dueI9Item.getVisibility() != View.VISIBLE)) {
            setUpDueI9();
            // As with due learn, this is checked only on a fresh setup. Because it also needs
            // learn to be absent, gaining learn later does not clear the flag on an I-9 item that
            // is already visible.
            if (!hasTimeOffRosterOrShiftOffPermission && !learnPermission) {
                this.dueI9Item.setShowWhenNoElements(true);
            }
        } else if (!i9Permission && (this.dueI9Item != null && this.dueI9Item.getVisibility() == View.VISIBLE)) {
            this.dueI9Item.setVisibility(View.GONE);
            this.dueI9Item = null;
        }

        if (i9Permission && (this.overdueI9Item == null || this.overdueI9Item.getVisibility() != View.VISIBLE)) {
            setUpOverdueI9();
        } else if (!i9Permission && (this.overdueI9Item != null && this.overdueI9Item.getVisibility() == View.VISIBLE)) {
            this.overdueI9Item.setVisibility(View.GONE);
            this.overdueI9Item = null;
        }

        // New hires and birthdays follow a different pattern. A visible item is not set up again,
        // but its show-when-empty flag is recomputed from lacksViewPermissions on every call. With
        // the permission held, any other state, including a non-null hidden item, gets a full
        // setup.
        if (newHiresPermission && (this.newHiresItem != null && this.newHiresItem.getVisibility() == View.VISIBLE)) {
            this.newHiresItem.setShowWhenNoElements(UserContextManager.getManagerContext().lacksViewPermissions(true));
        } else if (newHiresPermission) {
            setUpNewHires();
        } else if (!newHiresPermission && (this.newHiresItem != null && this.newHiresItem.getVisibility() == View.VISIBLE)) {
            this.newHiresItem.setVisibility(View.GONE);
            this.newHiresItem = null;
        }
        // Same three-way choice as for new hires, driven by the same contacts permission.
        if (newHiresPermission && (this.birthdaysItem != null && this.birthdaysItem.getVisibility() == View.VISIBLE)) {
            this.birthdaysItem.setShowWhenNoElements(UserContextManager.getManagerContext().lacksViewPermissions(true));
        } else if (newHiresPermission) {
            setUpBirthdays();
        } else if (!newHiresPermission && (this.birthdaysItem != null && this.birthdaysItem.getVisibility() == View.VISIBLE)) {
            this.birthdaysItem.setVisibility(View.GONE);
            this.birthdaysItem = null;
        }

        // Action items are set up again on every update, with no permission test.
        setUpActionItems();
    }

    /**
     * The subsection layout must hold this id with this class; otherwise the cast throws, or a
     * null lookup makes the setup call throw. Unlike most Today items, this one is always shown
     * when it has no elements.
     */
    private void setUpCurrentlyWorking() {
        this.currentlyWorkingItem = (MgrHomeCurrentlyWorkingSectionItem) findViewById(R.id.home_today_section_currently_working);
        this.currentlyWorkingItem.setup(this.fragment);
        this.currentlyWorkingItem.setListener(this);
        this.currentlyWorkingItem.setShowWhenNoElements(true);
    }

    private void setUpShiftOffers() {
        this.shiftOffersItem = (MgrHomeTodayShiftOffersSectionItem) findViewById(R.id.home_today_section_shift_offers);
        this.shiftOffersItem.setup(this.fragment);
        this.shiftOffersItem.setListener(this);
    }

    private void setUpPendingTimeOff() {
        this.pendingTimeOffItem = (MgrHomeTodayPendingTimeOffSectionItem) findViewById(R.id.home_today_section_pending_time_off);
        this.pendingTimeOffItem.setup(this.fragment);
        this.pendingTimeOffItem.setListener(this);
    }

    private void setUpOverdueLearn() {
        this.overdueLearnItem = (MgrHomeTodayLearnContentOverdueSectionItem) findViewById(R.id.home_today_section_overdue_learn);
        this.overdueLearnItem.setup(this.fragment);
        this.overdueLearnItem.setListener(this);
    }

    private void setUpDueLearn() {
        this.dueLearnItem = (MgrHomeTodayLearnContentDueSectionItem) findViewById(R.id.home_today_section_due_learn);
        this.dueLearnItem.setup(this.fragment);
        this.dueLearnItem.setListener(this);
    }

    private void setUpOverdueI9() {
        this.overdueI9Item = (MgrHomeTodayI9OverdueSectionItem) findViewById(R.id.home_today_section_overdue_i9);
        this.overdueI9Item.setup(this.fragment);
        this.overdueI9Item.setListener(this);
    }

    private void setUpDueI9() {
        this.dueI9Item = (MgrHomeTodayI9DueSectionItem) findViewById(R.id.home_today_section_due_i9);
        this.dueI9Item.setup(this.fragment);
        this.dueI9Item.setListener(this);
    }

    /**
     * Show-when-empty here comes from lacksViewPermissions, the same value updateSections
     * reapplies to a visible item.
     */
    private void setUpNewHires() {
        this.newHiresItem = (MgrHomeTodayNewHiresSectionItem) findViewById(R.id.home_today_section_new_hires);
        this.newHiresItem.setup(this.fragment);
        this.newHiresItem.setListener(this);
        this.newHiresItem.setShowWhenNoElements(UserContextManager.getManagerContext().lacksViewPermissions(true));
    }

    private void setUpBirthdays() {
        this.birthdaysItem = (MgrHomeTodayBirthdaysAndAnniversariesSectionItem) findViewById(R.id.home_today_section_birthdays_anniversaries);
        this.birthdaysItem.setup(this.fragment);
        this.birthdaysItem.setListener(this);
        this.birthdaysItem.setShowWhenNoElements(UserContextManager.getManagerContext().lacksViewPermissions(true));
    }

    private void setUpActionItems() {
        this.actionItemsItem = (MgrHomeActionItemsSectionItem) findViewById(R.id.home_today_section_action_items);
        this.actionItemsItem.setup(this.fragment);
        this.actionItemsItem.setListener(this);
    }

}
