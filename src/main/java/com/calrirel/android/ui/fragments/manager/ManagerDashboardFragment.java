/*
 * Hosts the manager home dashboard as the single content fragment and routes taps on its sections
 * to matching top-level screens. onCreateView registers this fragment as the content fragment's
 * section listener. onSectionClicked then writes the filter, sort and tab preferences the chosen
 * section implies, and only afterwards starts the target activity with a transition, so those
 * values are already stored when the target starts. Leaving tears the content fragment down before
 * the base class runs its own leave logic, and a refresh request is forwarded as a refreshing
 * state on the content fragment.
 */
package com.calrirel.android.ui.fragments.manager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.g.shiftoffer.ShiftOfferListLoader;
import com.calrirel.android.shiftoffer.TimeOffListLoader;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.activities.base.TopLevelActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerRosterActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerShiftOffersPhoneActivity;
import com.calrirel.android.ui.activities.toplevel.nontab.ManagerTimeOffsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerI9sActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerLearnActivity;
import com.calrirel.android.ui.activities.toplevel.tab.ManagerMilestonesTodayListActivity;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeBaseFragment;
import com.calrirel.android.ui.fragments.managerhome.ManagerHomeDashboardFragment;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.callbacks.SectionClickListener;

public class ManagerDashboardFragment extends SingleContentFragment implements SectionClickListener {

    /**
     * Starts cls with a transition from view only when the host activity is a TopLevelActivity;
     * with any other host, or none, the tap is dropped silently.
     */
    private void openTargetActivity(View view, Class<? extends TopLevelActivity> cls, Bundle extras) {
        if (getActivity() instanceof TopLevelActivity) {
            ((TopLevelActivity) getActivity()).startActivityWithTransition(view, cls, extras);
        }
    }

    public static ManagerDashboardFragment newInstance() {
        ManagerDashboardFragment fragment = new ManagerDashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void prepareToLeave() {
        // The content fragment may be absent, so it is null-checked, and its teardown runs before
        // super.prepareToLeave().
        if (getContentFragment() != null) {
            getContentFragment().onTeardown();
        }
        super.prepareToLeave();
    }

    @Override
    protected ManagerHomeBaseFragment findContentFragment(Fragment fragment) {
        // Recognises a restored dashboard fragment by type; any other fragment yields null.
        if (fragment instanceof ManagerHomeDashboardFragment) {
            return (ManagerHomeDashboardFragment)fragment;
        }
        return null;
    }

    @Override
    protected ManagerHomeBaseFragment createContentFragment() {
        // Tablets pass the options-menu drawable id; phones pass -1.
        return ManagerHomeDashboardFragment.newInstance(
                isTablet(),
                (isTablet() ? R.drawable.show_options_menu_tablet : -1));
    }

    @Override
    protected void onRefreshRequested() {
        // Only shows the refreshing state on the content fragment; nothing happens if it is null.
        if (getContentFragment() != null) {
            getContentFragment().setRefreshing(true);
        }
    }

    @Override
    public void onSectionClicked(View view, SectionCallbacks.SectionType section, Bundle sectionArguments) {
        // Several sections share preference keys, so a later tap overwrites what an earlier one
        // stored. Sections not listed fall to default and open nothing.
        switch (section) {
            // Both milestone sections open the same list and differ only in the sectionArguments
            // passed along.
            case NewHiresTodaySection:
            case BirthdaysAndAnniversariesTodaySection:
                openTargetActivity(view, ManagerMilestonesTodayListActivity.class, sectionArguments);
                break;
            // Shows overdue I9s and hides not-overdue ones, while the active E-Verify preference
            // keeps whatever value it already had.
            case OverdueI9InTodaySection:
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_OVERDUE, true);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_NOT_OVERDUE, false);
                openTargetActivity(view, ManagerI9sActivity.class, sectionArguments);
                break;
            // Due today shows not-overdue I9s with active E-Verify on. The upcoming case below
            // sets the same overdue pair but turns active E-Verify off.
            case DueI9InTodaySection:
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_OVERDUE, false);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_NOT_OVERDUE, true);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY, true);
                openTargetActivity(view, ManagerI9sActivity.class, sectionArguments);
                break;
            case DueI9InUpcomingSection:
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_OVERDUE, false);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_NOT_OVERDUE, true);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_I9_SHOW_ACTIVE_E_VERIFY, false);
                openTargetActivity(view, ManagerI9sActivity.class, sectionArguments);
                break;
            case OverdueLearnContentInTodaySection:
                // Picks the learn tab from the stored learn mode: MANAGER_LEARN_COURSES in
                // BY_COURSE_MODE, MANAGER_LEARN_ASSIGNMENTS in any other mode. The two due
                // sections below do the same.
                PmPreferences.setLearnLastTab(PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE ?
                        PmPreferences.TabType.MANAGER_LEARN_COURSES :
                        PmPreferences.TabType.MANAGER_LEARN_ASSIGNMENTS);
                openTargetActivity(view, ManagerLearnActivity.class, sectionArguments);
                break;
            case DueLearnContentInTodaySection:
            case DueLearnContentInUpcomingSection:
                PmPreferences.setLearnLastTab(PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE ?
                        PmPreferences.TabType.MANAGER_LEARN_COURSES :
                        PmPreferences.TabType.MANAGER_LEARN_ASSIGNMENTS);
                openTargetActivity(view, ManagerLearnActivity.class, sectionArguments);
                break;
            // Upcoming shift offers include offers with no candidates and clear any saved
            // department selection, but leave the stored sort order as it is. The today case below
            // also forces an ascending shift-date sort. Tablets and phones open different
            // activities.
            case ShiftOffersInMgrUpcomingSection:
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES, true);
                PmPreferences.removePref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SELECTED_DEPARTMENTS);
                openTargetActivity(view,
                        (isTablet() ? ManagerShiftOffersActivity.class : ManagerShiftOffersPhoneActivity.class),
                        sectionArguments);
                break;
            case ShiftOffersInTodaySection:
                PmPreferences.setShiftOffersSortOrder(ShiftOfferListLoader.ListSortOrder.BY_SHIFT_DATE);
                PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SORT_BY_SHIFT_START_DATE_DIRECTION, SortOrder.ASC);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SHOW_WITH_NO_CANDIDATES, true);
                PmPreferences.removePref(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFERS_SELECTED_DEPARTMENTS);
                openTargetActivity(view,
                        (isTablet() ? ManagerShiftOffersActivity.class : ManagerShiftOffersPhoneActivity.class),
                        sectionArguments);
                break;
            // Today forces an ascending start-date sort and shows pending requests; the upcoming
            // case only turns pending on and keeps the stored sort.
            case PendingTimeOffInTodaySection:
                PmPreferences.setTimeOffsSortOrder(TimeOffListLoader.SortOrder.BY_STARTING_ON_DATE);
                PmPreferences.setSortDirection(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SORT_BY_START_DATE_DIRECTION, SortOrder.ASC);
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING, true);
                openTargetActivity(view, ManagerTimeOffsActivity.class, sectionArguments);
                break;
            case PendingTimeOffInUpcomingSection:
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING, true);
                openTargetActivity(view, ManagerTimeOffsActivity.class, sectionArguments);
                break;
            case CurrentlyWorkingInTodaySection:
                // Forces live roster mode before the roster opens.
                PmPreferences.setRosterMode(PmPreferences.RosterMode.LIVE_MODE);
                openTargetActivity(view, ManagerRosterActivity.class, sectionArguments);
                break;
            case ActionItemSection:
                openTargetActivity(view, ActionItemsActivity.class, sectionArguments);
                break;
            default:
                break;
        }
    }

    /**
     * Visibility and collapse requests are accepted and ignored by this host.
     */
    @Override
    public void setSectionVisible(String id, boolean visible) {
    }

    @Override
    public void setCollapsed(boolean isCollapsed) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The listener is attached after super.onCreateView, and only if a content fragment exists
        // by then. The cast relies on it being the ManagerHomeDashboardFragment that
        // createContentFragment and findContentFragment supply.
        if (getContentFragment() != null) {
            ((ManagerHomeDashboardFragment)getContentFragment()).setListener(this);
        }
        return rootView;
    }

    @Override
    public void onSectionPaused() {
    }

    @Override
    public void onSectionResumed() {
    }
}
