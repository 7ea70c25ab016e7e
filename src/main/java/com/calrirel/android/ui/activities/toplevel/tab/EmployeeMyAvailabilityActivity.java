/*
 * Shows the employee's availability tab screen with a detail pager adapter. Request errors and
 * updates from the edit-availability fragment become alerts titled with the availability string. A
 * successful return from request 1 is passed on to the master list fragment, which shows a
 * confirmation and schedules a summary refresh. Whenever the adapter is refreshed, its pages are
 * prepared to leave first.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.DetailTabPagerAdapter;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.manager.EmployeeAvailabilityListFragment;
import com.calrirel.android.ui.fragments.details.EditAvailabilityFragment;
import com.calrirel.android.ui.fragments.manager2.EmployeeAvailabilityFragment;

public class EmployeeMyAvailabilityActivity extends NotificationTabActivity {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        return new DetailTabPagerAdapter(fragmentManager, this);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            // The title changes only while the right drawer is closed, and the subtitle is
            // disabled either way.
            if (isRightDrawerClosed())
                titleBar.setTitle(getString(R.string.availability));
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

        // The availability fragment shows an alert only for no_permissions. For any other
        // fragment, error -1 becomes the generic processing message, then errorAction -1 shows an
        // OK alert and any other value a titled alert with that action. The base class gets the
        // possibly replaced error.
        if (fragment.getClass().equals(EmployeeAvailabilityFragment.class)) {
            if (error == R.string.no_permissions) {
                showAlertWithTitle(R.string.availability, R.string.no_permissions, errorAction, action);
            }
        } else {
            if (error == -1) {
                error = R.string.generic_processing_request_message;
            }
            if (errorAction == -1) {
                showOkAlert(R.string.availability, error, action);
            } else {
                showAlertWithTitle(R.string.availability, error, errorAction, action);
            }
        }

        super.onFragmentRequestSent(fragment, error, errorAction, action);
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int fragmentId, int fragmentAction, String details) {

        super.onFragmentItemUpdated(fragment, fragmentId, fragmentAction, details);

        // Only the exact EditAvailabilityFragment class is handled, so subclasses do not match.
        // fragmentId -1 means there is no message; otherwise action -1 shows an OK alert,
        // refresh_me_data a titled alert, and any other action nothing.
        if (fragment.getClass().equals(EditAvailabilityFragment.class)) {
            if (fragmentId != -1) {
                if (fragmentAction == -1) {
                    showOkAlert(R.string.availability, fragmentId, details);
                } else {
                    if (fragmentAction == R.string.refresh_me_data)
                        showAlertWithTitle(R.string.availability, fragmentId, R.string.refresh_me_data, details);
                }
            }
        }
    }

    /**
     * Request 1 with result 100 shows the update confirmation and schedules a summary refresh. Other
     * combinations reach only the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 1: {
                switch (resultCode) {
                    case 100: {
                        ((EmployeeAvailabilityListFragment) getMasterFragment()).showUpdateSuccessSnackbar();
                        ((EmployeeAvailabilityListFragment) getMasterFragment()).scheduleSummaryRefresh();
                        break;
                    }

                    default:
                }
            }

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The activity drawer is turned off after base setup has run.
        useActivityDrawer = false;

        // A null bundle means a first launch, so recreations do not tag the impression again.
        if (savedInstanceState == null) {
            Localytics.tagEvent("EMPLOYEE_AVAILABILITY_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }

    }

}
