/*
 * Shows a contact's details by hosting a ManagerContactDetailsFragment under the tag "details" in
 * a plain base activity. The "list_to_details" extra decides whether the enter transition is
 * postponed, the shared element callback set and RESULT_OK returned when finishing after a
 * transition. Data loads, request results and the fragment turning visible start the postponed
 * transition, with detailsResumed stopping the first two once the fragment has been visible. A
 * user data update makes the fragment call onViewReleased and checkDocUploadVisibility after the
 * base handling, and most lifecycle callbacks here do nothing.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.FragmentLifecycleListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.details.ManagerContactDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class ManagerContactDetailsActivity extends BaseActivity implements FragmentCallbacks, FragmentLifecycleListener {

    /**
     * From the "list_to_details" extra; it gates the postponed transition, the shared element
     * callback and the result from finishAfterTransition.
     */
    private boolean openedFromList;
    /**
     * True after the fragment first becomes visible; never reset.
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
     * Set only in finishAfterTransition when opened from the list, and read by the shared element
     * callback.
     */
    private boolean finishRequested;
    /**
     * Assigned in onCreate before any user data update can use it in onUserDataUpdated.
     */
    private ManagerContactDetailsFragment detailsFragment;

    public ManagerContactDetailsActivity() {
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Title and subtitle are always hidden here when a titleBar exists, since no drawer state
        // is checked.
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public void onUserDataUpdated() {
        // The background step is empty. onPostExecute runs on the UI thread after
        // super.onUserDataUpdated() below has returned, so the fragment calls follow the base first-load
        // handling.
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
                        detailsFragment.onViewReleased();
                        detailsFragment.checkDocUploadVisibility();
                    }
                }.execute();
            }
        });
        super.onUserDataUpdated();
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
        if (openedFromList) {
            // Repeats the registration from onCreate on each data load while opened from the list.
            setEnterSharedElementCallback(sharedElementCallback);
        }
        // Before the fragment has turned visible, a data load releases the postponed transition.
        if (!detailsResumed && openedFromList) {
            ViewUtils.startPostponedEnterTransition(ManagerContactDetailsActivity.this);
        }
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int type, int title, String reason) {
        // Only shows the alert; unlike the availability screen, progress and orientation are left
        // alone.
        showOkAlert(type, title, reason);
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int position, String value, String reason) {

    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int requestType, int title, String message) {
        // The transition is released before showing the alert so the screen can enter even when no
        // data arrives.
        if (!detailsResumed && openedFromList) {
            ViewUtils.startPostponedEnterTransition(ManagerContactDetailsActivity.this);
        }
        showAlertWithTitle(R.string.details, requestType, title, message);
    }

    @Override
    protected void handleRefreshAction(int action) {
        super.handleRefreshAction(action);
        if (action == R.string.ok_failure) {
            // Plain finish, so no RESULT_OK and no cleared mapping on this path.
            finish();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Outside the list flow the screen finishes without setting a result.
        if (openedFromList) {
            finishRequested = true;
            setResult(RESULT_OK, new Intent());
        }
        super.finishAfterTransition();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        if (visible) {
            // Marks the fragment as shown, so later data and request callbacks no longer start the
            // transition.
            detailsResumed = true;
            if (openedFromList) {
                ViewUtils.startPostponedEnterTransition(ManagerContactDetailsActivity.this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate since the postpone that follows must come first.
        openedFromList = getIntent().getBooleanExtra("list_to_details", false);

        if (openedFromList) {
            ViewUtils.postponeEnterTransition(this);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        detailsFragment = (ManagerContactDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            Intent intent = getIntent();
            // has_avatar defaults to false when the extra is absent.
            detailsFragment = ManagerContactDetailsFragment.newInstance(intent.getStringExtra("id"), intent.getBooleanExtra("has_avatar", false));
            detailsFragment.setUseLoader(!isTablet);
        }
        // Registered for found and new fragments so callbacks reach this activity instance.
        detailsFragment.setHostCallbacks(this);
        detailsFragment.setDataListener(this);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.details_fragment_stub, detailsFragment, "details");
        trans.commit();
        // Forces the replace to run now, so the fragment is attached when onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
        if (openedFromList) {
            setEnterSharedElementCallback(sharedElementCallback);
        }
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int position, int partDay, int isSource, String reason) {

    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String extra, int position, int partDay, String reason) {

    }

    @Override
    public void onFragmentCreated(Fragment fragment) {

    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int type, int title, String message) {

    }

    @Override
    public void onFragmentResumed(Fragment fragment) {

    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle bundle) {

    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection drawerType) {

    }
}
