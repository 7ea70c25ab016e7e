/*
 * Hosts the offer shift fragment declared in this activity's layout. On first creation it feeds
 * the fragment arguments built from the launching intent. Fragment callbacks are acted on only
 * when the sender's class is exactly EmployeeOfferShiftFragment. They hide progress, unlock
 * orientation and show alerts titled R.string.offer_shift when no title is given. The screen
 * closes when navigation asks to show a fragment, or when a saved state reports
 * "is_on_confirmation".
 */
package com.calrirel.android.ui.activities.details;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentNavigator;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeOfferShiftFragment;

public class EmployeeOfferShiftActivity extends DetailsBaseActivity implements FragmentNavigator {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_offer_shift_activity);

        // Arguments are applied only on first creation; a recreated activity does not re-apply
        // them. The fragment comes from the layout by id, so setContentView must run first.
        if (savedInstanceState == null) {
            Bundle fragArgs = EmployeeOfferShiftFragment.argumentsFromIntent(getIntent());
            EmployeeOfferShiftFragment fragment =
                    (EmployeeOfferShiftFragment) getSupportFragmentManager().findFragmentById(R.id.employee_offer_shift_fragment);
            fragment.restoreArguments(fragArgs);
        }
    }

    @Override
    public void replaceFragmentWithTitle(Class<? extends Fragment> fragmentClass, String title) {
    }

    /**
     * Any request to show a fragment ends this screen rather than navigating.
     */
    @Override
    public void showFragment(Class<? extends Fragment> fragmentClass) {
        finish();
    }

    @Override
    public void pushFragment(Class<? extends Fragment> fragmentClass) {

    }

    @Override
    public void pushFragmentWithTitle(Class<? extends Fragment> fragmentClass, String title) {

    }

    /**
     * Begins the busy state ended by the state-saved, dialog, item-updated and prompt callbacks.
     */
    @Override
    public void onFragmentCreated(Fragment fragment) {
        applyRotationOrientation();
        showProgressIndicator();
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentResumed(Fragment fragment) {

    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshReason) {
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int messageDialogTitle, int messageDialogButtonLabel,
                                         int snackbarMessage, String messageDialogButtonActionLabel) {
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String action, int titleKey, int messageKey, String
            reasonCode) {
    }

    /**
     * The class check uses equals, so a subclass of EmployeeOfferShiftFragment would not trigger
     * the finish. The screen closes only when the bundle is non-null and "is_on_confirmation" is
     * true.
     */
    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            if (savedState != null && savedState.getBoolean("is_on_confirmation", false)) {
                finish();
            }
        }
    }

    /**
     * A titleKey of -1 means no title was supplied, so R.string.offer_shift is used.
     */
    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleKey, int message, String selectedDate) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            showOkAlert(titleKey == -1 ? R.string.offer_shift : titleKey, message, selectedDate);
        }
    }

    /**
     * After the busy state ends, the alert always carries the fragment's message, button label and
     * action under the offer shift title.
     */
    @Override
    public void onFragmentItemUpdated(Fragment fragment, int snackbarMessage, int updatedButtonLabel,
                                      String updatedButtonAction) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            showAlertWithTitle(R.string.offer_shift, snackbarMessage, updatedButtonLabel, updatedButtonAction);
        }
    }

    /**
     * Only the R.string.no_permissions error produces an alert; any other error is ignored here.
     */
    @Override
    public void onFragmentRequestSent(Fragment fragment, int errorMessage, int buttonLabel, String action) {
        if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            if (errorMessage == R.string.no_permissions) {
                showAlertWithTitle(R.string.offer_shift, R.string.no_permissions, buttonLabel, action);
            }
        }
    }

    /**
     * A dialogKey of -1 falls back to the offer shift title, and the edited text and reason code
     * pass through to the titled alert.
     */
    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int dialogKey, String edittedText, String reasonCode) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            showTitledAlert(dialogKey == -1 ? R.string.offer_shift : dialogKey, edittedText, reasonCode);
        }
    }
}
