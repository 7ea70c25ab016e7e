/*
 * Shows recruiter requisitions in a tabbed pager built by RequisitionPagerAdapter. It keeps the
 * filter, an only-mine flag plus a RequisitionStatus, in step between the master fragment,
 * preferences and the phone-only right drawer. refreshToolbar copies the fragment's filter into
 * preferences and the drawer, and reloadContent goes from preferences to the drawer. Storage
 * permission requests raised by applicant details tags use request codes 102 and 104 and, when
 * granted, reopen the matching section of the master fragment. Details fragment events become
 * alerts, and each of the four tabs tags its own analytics event when selected.
 */
package com.calrirel.android.ui.activities.toplevel.tab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.pager.BaseTabPagerAdapter;
import com.calrirel.android.pager.RequisitionPagerAdapter;
import com.calrirel.android.ui.callbacks.HomeController;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.fragments.manager.RecruiterRequisitionsFragment;
import com.calrirel.android.ui.fragments.details.ApplicantDetailsFragment;
import com.calrirel.android.ui.fragments.details.RecruiterRequisitionDetailsFragment;
import com.calrirel.android.ui.fragments.manager2.RequisitionsListFragment;
import com.calrirel.android.ui.util.PageMatcher;
import com.calrirel.android.ui.widgets.drawer.RecruiterRequisitionsOptionsView;

/*
 * This activity is responsible for viewing a list of requisitions
 */
public class RecruiterRequisitionsActivity extends RecruiterTabActivity {
    /**
     * Positions 0 to 3 map to the my-pending, my-open, all-pending and all-open impressions; any
     * other position tags nothing.
     */
    @Override
    public void onPageSelected(int position) {
        // create analytics event based on page selected
        if (position == 0) {
            Localytics.tagEvent("REQUISITIONS_MY_PENDING_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        } else if (position == 1) {
            Localytics.tagEvent("REQUISITIONS_MY_OPEN_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        } else if (position == 2) {
            Localytics.tagEvent("REQUISITIONS_ALL_PENDING_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        } else if (position == 3) {
            Localytics.tagEvent("REQUISITIONS_ALL_OPEN_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }
    }

    @Override
    public void onFragmentActionSelected(Fragment caller, int fromErrorId, int toErrorId, int resourceId, String fragmentTag) {
        // Each tag gets its own request code, so onRequestPermissionsResult can reopen the section
        // with the same tag; the base call afterwards only logs.
        if (fragmentTag.equals("rcr_applicant_details_resume_request_permission_write_to_storage")) {
            ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                102);

        } else if (fragmentTag.equals("rcr_applicant_details_job_application_request_permission_write_to_storage")) {
            ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                104);
        }

        super.onFragmentActionSelected(caller, fromErrorId, toErrorId, resourceId, fragmentTag);
    }

    @Override
    protected void reloadContent() {
        if (getActivityDrawer() != null) {
            boolean showOnlyMine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE);
            // The status is read with the only-mine flag as argument, matching how refreshToolbar
            // saves it.
            RequisitionStatus status = PmPreferences.getRequisitionStatus(showOnlyMine);
            ((RecruiterRequisitionsOptionsView)getActivityDrawer()).setRequisitionFilter(showOnlyMine, status);
        }
        restoreCurrentTab();
        // The base refreshToolbar is called directly, skipping this class's override, so the
        // fragment's filter is not written back over the preferences just applied.
        super.refreshToolbar();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        //Set the Action Bar's title to requisitions instead
        if (isTablet) {
            if (titleBar != null) {
                titleBar.setTitle(getString(R.string.reqs));
            }
        }
    }

    @Override
    public void onFragmentDialogShown(Fragment caller, int textId, int textIdLarge, String fragmentTag)
    {
        super.onFragmentDialogShown(caller, textId, textIdLarge, fragmentTag);
        // The base call hides the progress indicator and unlocks orientation for every caller;
        // only the two details fragments also get an OK alert.
        if ( caller.getClass().equals(RecruiterRequisitionDetailsFragment.class) ||
                caller.getClass().equals(ApplicantDetailsFragment.class)
                ) {
            showOkAlert(textId, textIdLarge, fragmentTag);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment caller, int requestCode, String onYesTag, String onNoTag)
    {
        super.onFragmentPromptAnswered(caller, requestCode, onYesTag, onNoTag);
        // As with dialogs, only the two details fragments get a titled alert after the base
        // handling.
        if ( caller.getClass().equals(RecruiterRequisitionDetailsFragment.class) ||
                caller.getClass().equals(ApplicantDetailsFragment.class)
                ) {
            showTitledAlert(requestCode, onYesTag, onNoTag);
        }
    }

    @Override
    public void refreshToolbar() {
        HomeController masterFragment = getMasterFragment();
        if (masterFragment != null) {
            // The cast assumes the current master is a RecruiterRequisitionsFragment; any other
            // type throws ClassCastException.
            RecruiterRequisitionsFragment f = (RecruiterRequisitionsFragment) masterFragment;
            boolean ownOnly = f.isOnlyMine();
            RequisitionStatus requisitionStatus = f.getRequisitionStatus();
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REQUISITIONS_SHOW_ONLY_MINE, ownOnly);
            PmPreferences.setRequisitionStatus(requisitionStatus, ownOnly);
            if (getActivityDrawer() != null) {
                ((RecruiterRequisitionsOptionsView) getActivityDrawer()).setRequisitionFilter(ownOnly, requisitionStatus);
            }
        } else {
            // With no master fragment the pager is reselected to the adapter's current position
            // without firing the page listener.
            restoreCurrentTab();
        }
        // The base version reconfigures the action bar and re-inflates the drawer layout.
        super.refreshToolbar();
    }

    @Override
    public void refreshDrawers() {
        // The insert of Requisition's right drawer options view should not happen for tablets
        if (!isTablet) {
            // A fresh options view replaces whatever drawer_right held, so repeated calls never
            // stack views; tablets get no right drawer.
            LinearLayout drawer = new RecruiterRequisitionsOptionsView(this, null);
            ViewGroup vg = (ViewGroup) findViewById(R.id.drawer_right);
            vg.removeAllViews();
            drawer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            drawer.setId(R.id.activity_settings_drawer);
            vg.addView(drawer);
        }
        super.refreshDrawers();
    }

    @Override
    public void onFragmentRequestSent(Fragment caller, int progressId, int progressIdLarge, String fragmentTag) {
        // Example: a details fragment sending progressId -1 and progressIdLarge -1 gets an OK
        // alert titled with the requisitions string and the generic processing message. List
        // fragments and base generic list tags stay silent unless the id is no_permissions.
        if (!caller.getClass().equals(RequisitionsListFragment.class) && !PageMatcher.isBaseGenericList(fragmentTag)) {
            if (progressId == -1)
                progressId = R.string.generic_processing_request_message;
            if (progressIdLarge == -1)
                showOkAlert(R.string.reqs, progressId, fragmentTag);
            else
                showAlertWithTitle(R.string.reqs, progressId, progressIdLarge, fragmentTag);
        } else if (progressId == R.string.no_permissions) {
            showAlertWithTitle(R.string.reqs, R.string.no_permissions, progressIdLarge, fragmentTag);
        }
        // The base receives the possibly substituted progressId, so its log shows the default
        // message id.
        super.onFragmentRequestSent(caller, progressId, progressIdLarge, fragmentTag);
    }

    @Override
    public void onFragmentItemUpdated(Fragment caller, int progressId, int progressIdLarge, String fragmentTag) {
        super.onFragmentItemUpdated(caller, progressId, progressIdLarge, fragmentTag);

        if (caller.getClass().equals(RecruiterRequisitionDetailsFragment.class)) {
            // A progressId of -1 shows nothing; otherwise the title falls back to the details
            // string when the tag matches none of the four actions.
            if (progressId != -1) {
                int errorTitle = R.string.details;
                if (PageMatcher.isRecruiterRequisitionEditStatus(fragmentTag)) {
                    errorTitle = R.string.edit_status_error_title;
                } else if(PageMatcher.isRecruiterRequisitionAddExpense(fragmentTag)) {
                    errorTitle = R.string.add_expense_error_title;
                } else if (PageMatcher.isRecruiterRequisitionAddSource(fragmentTag)) {
                    errorTitle = R.string.add_source_error_title;
                } else if (PageMatcher.isRecruiterRequisitionAddNote(fragmentTag)) {
                    errorTitle = R.string.add_note_error_title;
                }

                showAlertWithTitle(errorTitle, progressId, progressIdLarge, fragmentTag);
            }
        } else if (caller.getClass().equals(ApplicantDetailsFragment.class)) {
            if(progressId != -1) {
                int errorTitle = R.string.details;
                if(PageMatcher.isRecruiterRequisitionAddPersonNote(fragmentTag)){
                    errorTitle = R.string.add_note;
                }
                showAlertWithTitle(errorTitle, progressId, progressIdLarge, fragmentTag);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The requisition's status was changed from the details screen
        if ( requestCode == 1 &&
                resultCode == 100 ) {
            ((RecruiterRequisitionsFragment)getMasterFragment()).onRequisitionAction(RecruiterRequisitionDetailsFragment.RequisitionAction.EditStatus.ordinal());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation tags the impression, so a rotation or restore does not count it
        // again.
        if (savedInstanceState == null) {
            Localytics.tagEvent("RECRUITER_REQUISITIONS_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }
        //Show the drawer button if we're on a phone
        useActivityDrawer = !isTablet;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Passes a granted storage permission on to the current master fragment.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty result array counts as denied.
        boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        //resume download: request permission write to storage check
        if (requestCode == 102) {
            if (permissionGranted) {
                if (getMasterFragment() != null) {
                    // This tag is the one that raised request 102 in onFragmentActionSelected.
                    getMasterFragment().setSectionVisible("rcr_applicant_details_resume_request_permission_write_to_storage", true);
                }
            }
        } else if (requestCode == 104) {
            //we are dealing with a request permission for a job application check
            if (permissionGranted) {
                if (getMasterFragment() != null) {
                    getMasterFragment().setSectionVisible("rcr_applicant_details_job_application_request_permission_write_to_storage", true);
                }
            }
        }
        // The base handler always runs, whether granted or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after super.onResume, which may already have sent the user to a landing screen. An
        // intent handled in onCreate already has its IntentId recorded, so nothing repeats; a
        // notification set through onNewIntent with a new id is handled here.
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected BaseTabPagerAdapter createPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        // Called by TabActivity.setupPager at creation and again after each context switch, so
        // each call builds a new adapter.
        return new RequisitionPagerAdapter(fm, this);
    }
}
