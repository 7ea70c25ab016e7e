/*
 * Shows the edit-info tab screen with a check-style pager adapter. Errors from fragment requests
 * become alerts titled with the edit-info string. Updates from the emergency-contact and
 * personal-information detail fragments become alerts, each titled with its own section's string.
 * Whenever the adapter is refreshed, its pages are prepared to leave first.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.CheckTabPagerAdapter;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.details.EmergencyContactDetailsFragment;
import com.calrirel.android.ui.fragments.details.PersonalInformationDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.EditInfoListFragment;

public class EmployeeEditInfoActivity extends NotificationTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new CheckTabPagerAdapter(fragmentManager, this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            // The title changes only while the right drawer is closed; the subtitle is disabled in
            // both cases.
            if (isRightDrawerClosed())
                titleBar.setTitle(getString(R.string.edit_info));
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * All pager pages are prepared to leave before the base class re-sets the pager adapter.
     */
    @Override
    public void refreshPagerAdapter() {
        if (pagerAdapter != null)
            pagerAdapter.prepareAllToLeave();
        super.refreshPagerAdapter();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int error, int errorAction, String action) {

        // The list fragment raises an alert only for no_permissions. Other fragments get a
        // fallback: error -1 becomes the generic processing message, then errorAction -1 shows an
        // OK alert and any other value a titled alert with that action. The base class is called
        // last, with the possibly replaced error.
        if (fragment.getClass().equals(EditInfoListFragment.class)) {
            if (error == R.string.no_permissions) {
                showAlertWithTitle(R.string.edit_info, R.string.no_permissions, errorAction, action);
            }
        } else {
            if (error == -1) {
                error = R.string.generic_processing_request_message;
            }
            if (errorAction == -1) {
                showOkAlert(R.string.edit_info, error, action);
            } else {
                showAlertWithTitle(R.string.edit_info, error, errorAction, action);
            }
        }

        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int fragmentId, int fragmentAction, String details) {

        super.onFragmentItemUpdated(fragment, fragmentId, fragmentAction, details);

        // Classes are compared exactly, so subclasses of either detail fragment match neither
        // branch. In both branches, fragmentId -1 shows nothing; otherwise no action gives an OK
        // alert, refresh_me_data gives a titled alert with that action, and any other action shows
        // nothing. For example, an emergency-contact update with a message and action -1 shows an
        // OK alert titled emergency_contact_title.
        if (fragment.getClass().equals(EmergencyContactDetailsFragment.class)) {
            if (fragmentId != -1) {
                if (fragmentAction == -1) {
                    showOkAlert(R.string.emergency_contact_title, fragmentId, details);
                } else {
                    if (fragmentAction == R.string.refresh_me_data)
                        showAlertWithTitle(R.string.emergency_contact_title, fragmentId, R.string.refresh_me_data, details);
                }
            }
        } else if (fragment.getClass().equals(PersonalInformationDetailsFragment.class)) {
            if (fragmentId != -1) {
                if (fragmentAction == -1) {
                    showOkAlert(R.string.personal_information_title, fragmentId, details);
                } else {
                    if (fragmentAction == R.string.refresh_me_data)
                        showAlertWithTitle(R.string.personal_information_title, fragmentId, R.string.refresh_me_data, details);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The activity drawer is turned off after base setup, and the impression is tagged only on
        // a first launch with no saved state.
        useActivityDrawer = false;

        if (savedInstanceState == null) {
            Localytics.tagEvent("EMPLOYEE_EDIT_INFO_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }

    }

}
