/*
 * Opens the availability editor by hosting an AvailabilityEditFragment under the tag "details" in
 * a plain base activity. Whether a shared element entrance is used depends on the
 * "list_to_details" extra: only then is the enter transition postponed, the shared element
 * callback set and RESULT_OK returned from finishAfterTransition. The fragment's lifecycle
 * callbacks run the progress indicator and orientation handling: onFragmentCreated applies the
 * rotation orientation and shows progress, and the dialog, update, prompt and save callbacks each
 * hide progress and call unlockOrientation. A saved state ends the screen with result code 100,
 * and a user data update closes it if the manager lost the availability edit permission.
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
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.details.AvailabilityEditFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class ManagerAvailabilityDetailsActivity extends BaseActivity implements FragmentCallbacks, FragmentLifecycleListener {

    /**
     * From the "list_to_details" extra; false means no postponed transition, no shared element
     * callback and no result from finishAfterTransition.
     */
    private boolean openedFromList;
    /**
     * Becomes true the first time the fragment turns visible and stays true, so later data and
     * request callbacks stop starting the transition.
     */
    private boolean detailsResumed;

    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {

        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (finishRequested) {
                names.clear();
                sharedElements.clear();
            }
        }
    };
    /**
     * Set in finishAfterTransition only when opened from the list.
     */
    private boolean finishRequested;

    public ManagerAvailabilityDetailsActivity() {
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Unlike the drawer screens, the title and subtitle are always hidden when a titleBar
        // exists.
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public void onUserDataUpdated() {
        // The background step does no work. It only defers onPostExecute, which runs on the UI
        // thread after super.onUserDataUpdated() below has returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Long>() {
                    @Override
                    protected Long doInBackground(Void... params) {
                        return 0L;
                    }

                    @Override
                    protected void onPostExecute(Long unused) {
                        // Leave the screen when the current manager may not edit availability
                        if (PmApplication.getSessionData() != null && !UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditAvailability)) {
                            finishAfterTransition();
                        }
                    }
                }.execute();
            }
        });
        // Runs before the deferred permission check, as the comment above describes.
        super.onUserDataUpdated();
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
        if (openedFromList) {
            // Set again on each data load while opened from the list, after the first registration
            // in onCreate.
            setEnterSharedElementCallback(sharedElementCallback);
        }
        // Before the fragment has turned visible, a data load is what releases the postponed
        // transition.
        if (!detailsResumed && openedFromList) {
            ViewUtils.startPostponedEnterTransition(ManagerAvailabilityDetailsActivity.this);
        }
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int type, int title, String reason) {
        hideProgressIndicator();
        // Each fragment outcome that ends the wait undoes the orientation set in
        // onFragmentCreated.
        unlockOrientation();
        showOkAlert(type, title, reason);
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int title, String message) {
        // Same release rule as onFragmentDataLoaded, then the alert is shown either way.
        if (!detailsResumed && openedFromList) {
            ViewUtils.startPostponedEnterTransition(ManagerAvailabilityDetailsActivity.this);
        }
        showAlertWithTitle(R.string.details, requestType, title, message);
    }

    @Override
    protected void handleRefreshAction(int action) {
        super.handleRefreshAction(action);
        if (action == R.string.ok_failure) {
            // Plain finish, so neither finishRequested nor RESULT_OK is set here.
            finish();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Screens not opened from the list finish without a result and keep the shared element
        // mapping as it is.
        if (openedFromList) {
            finishRequested = true;
            setResult(RESULT_OK, new Intent());
        }
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        applyRotationOrientation();
        showProgressIndicator();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (visible) {
            // Once set, onFragmentDataLoaded and onFragmentRequestSent no longer start the
            // transition.
            detailsResumed = true;
            if (openedFromList) {
                // Called on every visible change while opened from the list, not only the first.
                ViewUtils.startPostponedEnterTransition(ManagerAvailabilityDetailsActivity.this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the postpone below must happen first.
        openedFromList = getIntent().getBooleanExtra("list_to_details", false);

        if (openedFromList) {
            ViewUtils.postponeEnterTransition(this);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        AvailabilityEditFragment detailsFragment = (AvailabilityEditFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            Intent intent = getIntent();
            // Builds the fragment from the intent's id, person_id, name and business_unit_id
            // extras, with index -1 when no index was passed.
            detailsFragment = AvailabilityEditFragment.newInstance(intent.getStringExtra("id"), intent.getStringExtra("person_id"), intent.getStringExtra("name"), intent.getStringExtra("business_unit_id"),
                    intent.getIntExtra("index", -1));
            detailsFragment.setUseLoader(!isTablet);
        }
        // Registered on found and new fragments alike so both callback kinds reach this instance.
        detailsFragment.setHostCallbacks(this);
        detailsFragment.setDataListener(this);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.details_fragment_stub, detailsFragment, "details");
        trans.commit();
        // Runs the replace at once, so the fragment is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
        if (openedFromList) {
            setEnterSharedElementCallback(sharedElementCallback);
        }
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int type, int title, String message) {
        hideProgressIndicator();
        unlockOrientation();
        // Nothing is shown for type -1; otherwise title -1 shows an OK alert titled availability,
        // the refresh_me_data title shows that alert, and any other title shows nothing.
        if (type != -1) {
            if (title == -1) {
                showOkAlert(R.string.availability, type, message);
            } else if (title == R.string.refresh_me_data) {
                showAlertWithTitle(R.string.availability, type, R.string.refresh_me_data, message);
            }
        }
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle bundle) {
        hideProgressIndicator();
        unlockOrientation();
        // Result code 100 with no data, followed by a plain finish, so RESULT_OK is not sent on
        // this path.
        setResult(100, null);
        finish();
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int actionId, int position, int partDay, String value) {

    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String action, int position, int partDay, String day) {

    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int position, String value, String reason) {
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {

    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection drawerType) {

    }
}
