/*
 * Hosts the shift details fragment declared in the layout and turns its navigator calls into
 * screen changes. A titled replace opens the offer shift screen. A titled push opens the accept
 * shift screen for request code 2004, and showFragment and pushFragment show alerts instead.
 * Confirmation alerts are chosen by button label, and onOkAction maps the same labels back to
 * rescindOffer or retractAcceptance on the fragment. Returning from the accept screen with
 * "refresh_list_needed" closes this screen.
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
import com.calrirel.android.ui.fragments.EmployeeOfferShiftFragment;
import com.calrirel.android.ui.fragments.EmployeeShiftDetailsFragment;

public class EmployeeShiftDetailsActivity extends DetailsBaseActivity implements FragmentNavigator {

    private EmployeeShiftDetailsFragment detailsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_shift_details_activity);

        // Kept in a field because onOkAction later calls rescindOffer or retractAcceptance on it.
        // On first creation it is given arguments from the intent.
        detailsFragment = (EmployeeShiftDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.employee_shift_details_fragment);
        if (savedInstanceState == null) {
            Bundle args = EmployeeShiftDetailsFragment.argumentsFromIntent(getIntent());
            detailsFragment.restoreFromArguments(args);
        }
    }

    /**
     * A null title opens nothing. Otherwise the offer shift screen is started, with the title and
     * a non-tablet flag placed in its extras.
     */
    @Override
    public void replaceFragmentWithTitle(Class<? extends Fragment> fragmentClass, String title) {
        if (title != null) {
            Intent intent = new Intent(this, EmployeeOfferShiftActivity.class);
            EmployeeOfferShiftFragment.putRequestExtras(intent, title, !isTablet);
            startActivity(intent);
        }
    }

    @Override
    public void showFragment(Class<? extends Fragment> fragmentClass) {
        showScheduleUpdatedAlert();
    }

    @Override
    public void pushFragment(Class<? extends Fragment> fragmentClass) {
        showShiftNoLongerAvailableAlert();
    }

    /**
     * A null title opens nothing. Request code 2004 ties the launch to onActivityResult.
     */
    @Override
    public void pushFragmentWithTitle(Class<? extends Fragment> fragmentClass, String title) {
        if (title != null) {
            Intent intent = new Intent(this, EmployeeAcceptShiftActivity.class);
            EmployeeAcceptShiftFragment.addArgs(intent, title, !isTablet);
            startActivityForResult(intent, 2004);
        }
    }

    /**
     * Begins the busy state; the load, state-saved, dialog, item-updated, request and prompt
     * callbacks end it.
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
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
    }

    /**
     * The button label selects the alert title. Remove acceptance gets R.string.remove_request,
     * and remove offer gets the cancel offer title; any other label shows nothing. The chosen
     * button label reaches onOkAction when confirmed.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int messageDialogTitle, int messageDialogButtonLabel,
                                         int snackbarMessage, String messageDialogButtonActionLabel) {
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            if (messageDialogButtonLabel == R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text) {
                showStandardAlert(R.string.remove_request, messageDialogTitle, R.string
                        .shift_offer_cancel_acceptance_remove_acceptance_button_text, snackbarMessage,
                        messageDialogButtonActionLabel);
            } else if (messageDialogButtonLabel == R.string.shift_offer_cancel_offer_remove_offer_button_text) {
                showStandardAlert(R.string.shift_offer_cancel_offer_title, messageDialogTitle,
                        R.string.shift_offer_cancel_offer_remove_offer_button_text, snackbarMessage,
                        messageDialogButtonActionLabel);
            }
        }
    }

    /**
     * The title key selects the dialog. R.string.shift_offer_cancel_offer_text uses the remove
     * request title, and the remove offer key uses the cancel offer title; other keys are ignored.
     */
    @Override
    public void onFragmentItemSelected(Fragment fragment, String action, int titleKey, int messageKey, String
            reasonCode) {
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            if (titleKey == R.string.shift_offer_cancel_offer_text) {
                showMessageAlertDefault(R.string.remove_request, action, R.string.shift_offer_cancel_offer_text,
                        messageKey, reasonCode);
            } else if (titleKey == R.string.shift_offer_cancel_offer_remove_offer_button_text) {
                showMessageAlertDefault(R.string.shift_offer_cancel_offer_title, action, R.string
                        .shift_offer_cancel_offer_remove_offer_button_text, messageKey, reasonCode);
            }
        }
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
        unlockOrientation();
        hideProgressIndicator();
    }

    /**
     * A titleKey of -1 falls back to R.string.details. R.string.no_permissions gets a refresh
     * button. R.string.emp_shift_no_longer_valid gets R.string.ok_failure, the label on which
     * handleRefreshAction finishes this screen. Every other message gets a plain OK alert.
     */
    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleKey, int message, String selectedDate) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            int title = titleKey == -1 ? R.string.details : titleKey;
            if (message == R.string.no_permissions) {
                showAlertWithTitle(title, R.string.no_permissions, R.string.refresh_me_data, selectedDate);
            } else if (message == R.string.emp_shift_no_longer_valid) {
                showAlertWithTitle(title, R.string.emp_shift_no_longer_valid, R.string.ok_failure, selectedDate);
            } else {
                showOkAlert(title, message, selectedDate);
            }
        }
    }

    /**
     * Only updates from an EmployeeShiftDetailsFragment produce the offer shift alert; the busy
     * state ends either way.
     */
    @Override
    public void onFragmentItemUpdated(Fragment fragment, int snackbarMessage, int updatedButtonLabel,
                                      String updatedButtonAction) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            showAlertWithTitle(R.string.offer_shift, snackbarMessage, updatedButtonLabel, updatedButtonAction);
        }
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int errorMessage, int buttonLabel, String action) {
        hideProgressIndicator();
        unlockOrientation();
        showAlertWithTitle(R.string.details, errorMessage, buttonLabel, action);
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int dialogKey, String edittedText, String reasonCode) {
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            showTitledAlert(dialogKey == -1 ? R.string.details : dialogKey, edittedText, reasonCode);
        }
    }

    /**
     * Only the R.string.ok_failure label closes the screen, after the base handling.
     */
    @Override
    protected void handleRefreshAction(int buttonLabel) {
        super.handleRefreshAction(buttonLabel);
        if (buttonLabel == R.string.ok_failure) {
            finish();
        }
    }

    /**
     * The base handling runs first, then the confirmed button label picks the fragment operation.
     * Any other label triggers neither.
     */
    @Override
    protected void onOkAction(int button) {
        super.onOkAction(button);
        if (button == R.string.shift_offer_cancel_offer_remove_offer_button_text) {
            detailsFragment.rescindOffer();
        } else if (button == R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text) {
            detailsFragment.retractAcceptance();
        }
    }

    /**
     * For request code 2004 with RESULT_OK, the screen closes only if the data carries
     * "refresh_list_needed" set to true. Any other code, or code 2004 with another result, goes to
     * the base handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2004 && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("refresh_list_needed", false)) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
