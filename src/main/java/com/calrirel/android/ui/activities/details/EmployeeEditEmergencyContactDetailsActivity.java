/*
 * Hosts an emergency contact details fragment in a generic details layout and turns its callbacks
 * into progress, orientation and alert handling from BaseActivity. The fragment is found or
 * created under the tag "details" in onCreate. When the intent carries "list_to_details", the
 * enter transition is postponed at creation. It is started by the first of three events: data
 * loaded, a request result, or the fragment turning visible. Finishing after the transition then
 * clears the shared elements and returns RESULT_OK. onFragmentCreated starts a busy state
 * (rotation handling plus progress). Most result callbacks end it by hiding progress and unlocking
 * orientation.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.details.DataLoadFragment;
import com.calrirel.android.ui.fragments.details.EmergencyContactDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class EmployeeEditEmergencyContactDetailsActivity extends BaseActivity implements FragmentCallbacks,
        FragmentLifecycleListener {
    /**
     * Set only in finishAfterTransition when the screen was opened from the list. The shared
     * element callback reads it, so the return transition maps no shared elements.
     */
    private boolean finishingFromList;
    /**
     * Read once in onCreate from the "list_to_details" extra, defaulting to false. Every
     * postponed-transition step and every registration of the shared element callback depends on
     * it.
     */
    private boolean openedFromList;
    /**
     * Becomes true the first time the fragment reports itself visible. From then on, the
     * data-loaded and request-sent callbacks skip starting the postponed transition, because the
     * visibility callback has already started it.
     */
    private boolean fragmentGone;
    // Drops the shared elements once the activity is finishing back to the list
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (finishingFromList) {
                names.clear();
                sharedElements.clear();
            }
        }
    };

    /**
     * Turns off the title and subtitle after the base setup. When titleBar is null, only the base
     * configuration applies.
     */
    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * The AsyncTask's background step returns 0 at once, so the real work is the reload in
     * onPostExecute, which runs later on the main thread. The base handler is called without
     * waiting for that reload.
     */
    @Override
    public void onUserDataUpdated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Long>() {
                    @Override
                    protected Long doInBackground(Void... params) {
                        return 0L;
                    }

                    @Override
                    protected void onPostExecute(Long aLong) {
                        // No reload is attempted without session data. The fragment is looked up
                        // by the same "details" tag that onCreate uses, and a missing fragment is
                        // skipped.
                        if (PmApplication.getSessionData() != null) {
                            DataLoadFragment fragment =
                                    (EmergencyContactDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
                            if (fragment != null) {
                                fragment.load(true);
                            }
                        }
                    }
                }.execute();
            }
        });

        super.onUserDataUpdated();
    }

    /**
     * Registers the enter shared element callback again after each load. It then starts the
     * postponed transition, unless the visibility callback already started it.
     */
    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshReason) {
        if (openedFromList) {
            setEnterSharedElementCallback(sharedElementCallback);
        }

        if (!fragmentGone && openedFromList) {
            ViewUtils.startPostponedEnterTransition(this);
        }
    }

    /**
     * Ends the busy state begun in onFragmentCreated, then shows an OK alert built from the
     * fragment's title key, message key and selectedDate string.
     */
    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleKey, int message, String selectedDate) {
        hideProgressIndicator();
        unlockOrientation();
        showOkAlert(titleKey, message, selectedDate);
    }

    /**
     * Only ends the busy state; no dialog is shown for an answered prompt.
     */
    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int dialogKey, String edittedText, String reasonCode) {
        hideProgressIndicator();
        unlockOrientation();
    }

    /**
     * A request result releases the postponed enter transition under the same conditions as
     * onFragmentDataLoaded. The alert, titled R.string.details, is shown afterwards.
     */
    @Override
    public void onFragmentRequestSent(Fragment fragment, int errorMessage, int buttonLabel, String action) {
        if (!fragmentGone && openedFromList) {
            ViewUtils.startPostponedEnterTransition(this);
        }
        showAlertWithTitle(R.string.details, errorMessage, buttonLabel, action);
    }

    /**
     * After the base handling, only the R.string.ok_failure label closes this screen.
     */
    @Override
    protected void handleRefreshAction(int buttonLabel) {
        super.handleRefreshAction(buttonLabel);
        if (buttonLabel == R.string.ok_failure) {
            finish();
        }
    }

    /**
     * The flag must be set before super, because super starts the return transition that consults
     * the shared element callback. The caller receives RESULT_OK with an empty Intent.
     */
    @Override
    public void finishAfterTransition() {
        if (openedFromList) {
            finishingFromList = true;
            setResult(RESULT_OK, new Intent());
        }
        super.finishAfterTransition();
    }

    /**
     * Begins the busy state. The matching hideProgressIndicator and unlockOrientation calls come
     * from the dialog, prompt, item-updated and state-saved callbacks.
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

    /**
     * Only a change to visible has any effect; hiding leaves the flag and the transition
     * untouched.
     */
    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (visible) {
            fragmentGone = true;
            if (openedFromList) {
                ViewUtils.startPostponedEnterTransition(this);
            }
        }
    }

    /**
     * A snackbarMessage of -1 shows nothing. Otherwise a label of -1 gives an OK alert, and
     * R.string.refresh_me_data gives a titled alert with that button. Any other label shows
     * nothing. Example: (msg, -1, "a") leads to showOkAlert(emergency_contact_title, msg, "a").
     */
    @Override
    public void onFragmentItemUpdated(Fragment fragment, int snackbarMessage, int updatedButtonLabel,
                                      String updatedButtonAction) {
        hideProgressIndicator();
        unlockOrientation();
        if (snackbarMessage != -1) {
            if (updatedButtonLabel == -1) {
                showOkAlert(R.string.emergency_contact_title, snackbarMessage, updatedButtonAction);
            }
            else if (updatedButtonLabel == R.string.refresh_me_data) {
                showAlertWithTitle(R.string.emergency_contact_title, snackbarMessage, updatedButtonLabel,
                        updatedButtonAction);
            }
        }
    }

    /**
     * The list flag is read and the enter transition postponed before super.onCreate and before
     * the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        openedFromList = getIntent().getBooleanExtra("list_to_details", false);
        if (openedFromList) {
            ViewUtils.postponeEnterTransition(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        // After recreation the manager may already hold a fragment under "details"; it is reused.
        // Only a new fragment receives the "id" extra and setUseLoader(!isTablet). Listeners are
        // attached on both paths, so a restored fragment reports to this activity instance.
        EmergencyContactDetailsFragment fragment =
                (EmergencyContactDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (fragment == null) {
            fragment = EmergencyContactDetailsFragment.newInstance(getIntent().getStringExtra("id"));
            fragment.setUseLoader(!isTablet);
        }
        fragment.setHostCallbacks(this);
        fragment.setDataListener(this);

        // The pending transaction is executed at once, so the fragment is attached before onCreate
        // registers the shared element callback and returns.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.details_fragment_stub, fragment, "details");
        fragmentTransaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        if (openedFromList) {
            setEnterSharedElementCallback(sharedElementCallback);
        }
    }

    /**
     * Every saved state shows the success snackbar on the coordinator view, then ends the busy
     * state.
     */
    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
        ViewUtils.makeSnackbar(findViewById(R.id.coordinator), getString(R.string.edit_info_update_success)).show();
        hideProgressIndicator();
        unlockOrientation();
    }

    /**
     * Section, action and item selection events need no handling on this screen.
     */
    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {

    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int snackbarMessage, int messageDialogTitle, int
            messageDialogButtonLabel, String messageDialogButtonActionLabel) {
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String selectedDate, int dialogKey, int snackbarMessageKey,
                                          String dialogReasonCode) {
    }
}
