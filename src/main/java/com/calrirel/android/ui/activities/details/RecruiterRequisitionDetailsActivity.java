/*
 * Hosts one requisition details fragment and turns its callbacks into progress, orientation,
 * alert, snackbar and result-code handling. onCreate postpones the enter transition, then restores
 * the fragment saved under the tag "details" or builds a new one from the intent extras. It also
 * registers itself as that fragment's host and data listener. From then on the fragment drives the
 * screen: creation shows progress, a data load hides it and starts the postponed transition, and
 * saves or errors unlock orientation and show feedback. Write-storage permission requests go out
 * under codes 102 and 104, and a grant is sent back to the fragment with the tag that asked for
 * it.
 */
package com.calrirel.android.ui.activities.details;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrirel.android.R;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.fragments.details.RecruiterRequisitionDetailsFragment;
import com.calrirel.android.ui.util.PageMatcher;
import com.calrirel.android.ui.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * Class with details of the RecruiterRequisition.
 */
public class RecruiterRequisitionDetailsActivity extends BaseActivity implements FragmentEventListener {

    /**
     * Set in onCreate, either restored by its "details" tag or newly built, and read by the back,
     * home and permission handling.
     */
    private RecruiterRequisitionDetailsFragment detailsFragment;

    /**
     * Set only by finishAfterTransition and read by sharedElementCallback, which drops the shared
     * elements on the way out.
     */
    private boolean finishing;

    /**
     * Registered in onCreate as the enter callback. Once finishing is set, emptying both
     * collections leaves the exit transition with no shared elements to map back.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (finishing) {
                names.clear();
                sharedElements.clear();
            }
        }
    };

    /**
     * True only when the fragment exists and reports itself reloadable; back and home presses then
     * keep the user on this screen.
     */
    private boolean isDetailsFragmentShown() {
        return (detailsFragment != null && detailsFragment.isReloadable());
    }

    /**
     * Each fragment tag maps to its own request code, 102 or 104, so onRequestPermissionsResult
     * can hand the grant back under the same tag; any other tag is ignored.
     */
    @Override
    public void onFragmentActionSelected(Fragment f, int resId, int position, int option, String tag) {
        if (tag.equals("rcr_applicant_details_resume_request_permission_write_to_storage")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else if (tag.equals("rcr_applicant_details_job_application_request_permission_write_to_storage")) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // titleBar may be null, so it is checked before the title and subtitle are hidden.
        if (titleBar != null) {
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    /**
     * The enter transition postponed in onCreate starts here, once content has loaded.
     */
    @Override
    public void onFragmentDataLoaded(Fragment f, RefreshTrigger trigger) {
        hideProgressIndicator();
        ViewUtils.startPostponedEnterTransition(this);
    }

    @Override
    public void onFragmentDialogShown(Fragment source, int resId, int position, String returnedTag) {
        hideProgressIndicator();
        unlockOrientation();
        showOkAlert(resId, position, returnedTag);
    }

    @Override
    public void onFragmentPromptAnswered(Fragment source, int cancelTextId, String eventPrefix, String returnedTag) {
        hideProgressIndicator();
        unlockOrientation();
        showTitledAlert(cancelTextId, eventPrefix, returnedTag);
    }

    /**
     * The postponed transition also starts here, so the screen still appears when a request ends
     * without a data load; the message is shown under the details title.
     */
    @Override
    public void onFragmentRequestSent(Fragment source, int msgResourceId, int position, String returnedTag) {
        hideProgressIndicator();
        ViewUtils.startPostponedEnterTransition(this);
        showAlertWithTitle(R.string.details, msgResourceId, position, returnedTag);
    }

    /**
     * After the base handling, the back-one-step failure action closes the screen with result code
     * 101; any other id gets only the base handling.
     */
    @Override
    protected void handleRefreshAction(int id) {
        super.handleRefreshAction(id);
        if (id == R.string.ok_failure_back_one_step) {
            setResult(101);
            finish();
        }
    }

    /**
     * finishing is set before the superclass call so that sharedElementCallback sees it when the
     * exit transition maps its elements; the caller receives RESULT_OK with an empty intent.
     */
    @Override
    public void finishAfterTransition() {
        finishing = true;
        setResult(RESULT_OK, new Intent());
        super.finishAfterTransition();
    }

    /**
     * The progress shown here is hidden again by the data-loaded, request-sent, dialog, prompt,
     * item-updated and state-saved callbacks.
     */
    @Override
    public void onFragmentCreated(Fragment f) {
        applyRotationOrientation();
        showProgressIndicator();
    }

    /**
     * Only becoming visible shows progress; hiding leaves the indicator as it is.
     */
    @Override
    public void onFragmentVisibilityChanged(Fragment f, boolean visible) {
        if (visible) {
            showProgressIndicator();
        }
    }

    /**
     * A resId of -1 means there is no message, so only progress and orientation are reset.
     * Otherwise the title comes from the first tag test that matches: an add-expense tag, for
     * example, gives add_expense_error_title, and an unmatched tag keeps the details title.
     */
    @Override
    public void onFragmentItemUpdated(Fragment source, int resId, int position, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        if (resId != -1) {
            int msgId = R.string.details;
            if (PageMatcher.isRecruiterRequisitionEditStatus(tag)) msgId = R.string.edit_status_error_title;
            else if (PageMatcher.isRecruiterRequisitionAddExpense(tag)) msgId = R.string.add_expense_error_title;
            else if (PageMatcher.isRecruiterRequisitionAddSource(tag)) msgId = R.string.add_source_error_title;
            else if (PageMatcher.isRecruiterRequisitionAddNote(tag)) msgId = R.string.add_note_error_title;
            else if (PageMatcher.isRecruiterRequisitionAddPersonNote(tag)) msgId = R.string.add_note;
            showAlertWithTitle(msgId, resId, position, tag);
        }
    }

    /**
     * While the fragment is shown and reloadable, back only reconfigures the action bar and the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (isDetailsFragmentShown()) {
            configureActionBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Postponed before super.onCreate so the transition waits for onFragmentDataLoaded or
        // onFragmentRequestSent.
        ViewUtils.postponeEnterTransition(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_details_activity);

        setEnterSharedElementCallback(sharedElementCallback);

        // After a configuration change the fragment manager already holds the fragment under this
        // tag, so a new one is built only on first creation.
        detailsFragment = (RecruiterRequisitionDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if (detailsFragment == null) {
            // If we're newly created, set up our detail fragment.
            String id = getIntent().getStringExtra("id");
            boolean onlyMyReq = getIntent().getBooleanExtra("onlyMine", true);
            // The reqStatus extra is used as an index into RequisitionStatus.values(), so the
            // caller must pass a valid ordinal; onlyMine defaults to true when it is absent.
            int reqStatusIndex = getIntent().getIntExtra("reqStatus", -1);
            RequisitionStatus reqStatus = RequisitionStatus.values()[reqStatusIndex];
            detailsFragment = RecruiterRequisitionDetailsFragment.newInstance(id, onlyMyReq, reqStatus);
            // Phones load through a loader; tablets do not.
            detailsFragment.setUseLoader(!isTablet);
        }

        // Set on every create, whether the fragment was restored or just built, so its callbacks
        // reach the current activity instance.
        detailsFragment.setHostCallbacks(this);
        detailsFragment.setDataListener(this);

        // Replacing under the same tag keeps findFragmentByTag("details") working on the next
        // creation.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.details_fragment_stub, detailsFragment, "details");
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // While the fragment is shown, the home button is consumed without leaving the screen;
        // otherwise the base class handles it.
        if (id == android.R.id.home && isDetailsFragmentShown()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults array skips the forwarding; super is called in every case.
        if (grantResults.length > 0) {
            if (requestCode == 102) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant is forwarded to the fragment with the same tag it used in
                    // onFragmentActionSelected, so the fragment can tell which request was
                    // granted; a denial sends nothing.
                    RecruiterRequisitionDetailsFragment frag = detailsFragment;
                    if (frag != null)
                        frag.onStatusMessage("rcr_applicant_details_resume_request_permission_write_to_storage");
                }
            } else if (requestCode == 104) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RecruiterRequisitionDetailsFragment frag = detailsFragment;
                    if (frag != null)
                        frag.onStatusMessage("rcr_applicant_details_job_application_request_permission_write_to_storage");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFragmentStateSaved(Fragment f, Bundle state) {
        // The saved type is compared with RequisitionAction ordinals, and getInt gives 0 when the
        // key is absent. Edit status closes the screen with result code 100 and passes the type
        // back. A person note shows the note-added snackbar, and expense, source or note changes
        // show the requisition-updated snackbar.
        if (state != null) {
            int itemType = state.getInt("type");
            if (itemType == RecruiterRequisitionDetailsFragment.RequisitionAction.EditStatus.ordinal()) {
                Intent editStatusIntent = new Intent();
                editStatusIntent.putExtra("type", itemType);
                setResult(100, editStatusIntent);
                finish();
            } else if (itemType == RecruiterRequisitionDetailsFragment.RequisitionAction.AddPersonNote.ordinal()) {
                ViewUtils
                        .makeSnackbar(findViewById(R.id.coordinator), getString(R.string.note_added))
                        .show();
            } else if (itemType == RecruiterRequisitionDetailsFragment.RequisitionAction.AddExpense.ordinal() || itemType == RecruiterRequisitionDetailsFragment.RequisitionAction.AddSource.ordinal() || itemType == RecruiterRequisitionDetailsFragment.RequisitionAction.AddNote.ordinal()) {
                ViewUtils
                        .makeSnackbar(findViewById(R.id.coordinator), getString(R.string.requisition_updated))
                        .show();
            }
        }
        // Runs on every call, including a null state, so progress and orientation are always
        // reset.
        hideProgressIndicator();
        unlockOrientation();
    }

    /**
     * The remaining listener callbacks need no handling in this activity.
     */
    @Override
    public void onFragmentStarted(Fragment fragment) {
    }

    @Override
    public void onFragmentItemSelected(Fragment f, String action, int msgId, int position, String tag) {
    }

    @Override
    public void onFragmentSectionChanged(Fragment f, SectionController.HomeSection type) {
    }

    @Override
    public void onFragmentViewCreated(View v, Fragment f, Bundle saved, boolean dataRetrieved, boolean inflated) {
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
    }

    @Override
    public void onFragmentResumed(Fragment f) {
    }

    @Override
    public void onFragmentTitleChanged(Fragment f, String newTitle) {
    }
}
