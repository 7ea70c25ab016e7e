/*
 * Hosts the EmployeeAcceptShiftFragment declared in the layout, seeds it from the launching intent
 * on first creation, and turns its callbacks into alerts, progress and orientation changes, and
 * activity results. The alert callbacks act only when the reporting fragment's class is exactly
 * EmployeeAcceptShiftFragment. The screen finishes with RESULT_OK and refresh_list_needed=true
 * when the fragment pushes any fragment or a refresh action returns ok_failure_back_one_step. It
 * finishes with a bare RESULT_OK when the saved state marks a confirmation. Navigator methods
 * other than pushFragment do nothing.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentNavigator;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeAcceptShiftFragment;

public class EmployeeAcceptShiftActivity extends DetailsBaseActivity
        implements FragmentNavigator {

    private void finishWithResult(String key) {
        Intent intent = new Intent();
        // The key is matched case-insensitively: "REFRESH_LIST_NEEDED" still gives RESULT_OK with
        // that extra set to true. Any other key gives RESULT_CANCELED with an empty intent. The
        // only caller passes the literal key.
        if (key.compareToIgnoreCase("refresh_list_needed") == 0) {
            intent.putExtra(key, true);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void pushFragment(Class<? extends Fragment> type) {
        // The requested type is ignored; any push ends the screen with the same result as
        // finishWithResult("refresh_list_needed").
        Intent intent = new Intent();
        intent.putExtra("refresh_list_needed", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int title, int message, int flag, String tag) {
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int title, int message, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        // getClass().equals matches only this exact class, not subclasses. A title of -1 falls
        // back to R.string.offer.
        if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            showOkAlert(title == -1 ? R.string.offer : title, message, tag);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int title, String text, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            showTitledAlert(title == -1 ? R.string.offer : title, text, tag);
        }
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int title, int message, String tag) {
        if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            showAlertWithTitle(R.string.offer_shift, title, message, tag);
        }
    }

    @Override
    protected void handleRefreshAction(int title) {
        super.handleRefreshAction(title);
        // Only this code closes the screen, and it asks the caller to refresh its list. Other
        // codes get only the base handling.
        if (title == R.string.ok_failure_back_one_step) {
            finishWithResult("refresh_list_needed");
        }
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String type, int title, int message, String tag) {
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        showProgressIndicator();
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int title, int message, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            showAlertWithTitle(R.string.offer, title, message, tag);
        }
    }

    @Override
    public void replaceFragmentWithTitle(Class<? extends Fragment> type, String title) {
    }

    @Override
    public void showFragment(Class<? extends Fragment> type) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_accept_shift_activity);
        // Seeds the fragment only on first creation. The fragment comes from the layout through
        // findFragmentById, so it must exist once setContentView has run.
        if (savedInstanceState == null) {
            Bundle data = EmployeeAcceptShiftFragment.argsFromIntent(getIntent());
            EmployeeAcceptShiftFragment f =
                    (EmployeeAcceptShiftFragment) getSupportFragmentManager().findFragmentById(R.id.employee_accept_shift_fragment);
            f.restoreState(data);
        }
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle data) {
        hideProgressIndicator();
        unlockOrientation();
        // Finishes only when the data is non-null and is_on_confirmation is true. Otherwise the
        // screen stays open with progress hidden.
        if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)
                && data != null
                && data.getBoolean("is_on_confirmation", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void pushFragmentWithTitle(Class<? extends Fragment> type, String title) {
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
    }

}
