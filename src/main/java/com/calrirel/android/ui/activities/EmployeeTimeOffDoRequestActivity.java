/*
 * Hosts one EmployeeTimeOffDoRequestFragment under the tag "do_request_tag" and gives it the
 * request's location, either from the launch extras in onStart or from
 * EmployeeLocationPickerActivity (request code 1) in onActivityResult. As FragmentEventListener it
 * drives the progress indicator and orientation. onFragmentCreated applies the rotation
 * orientation and shows progress. The dialog, prompt, item-updated and state-saved events hide
 * progress and unlock the orientation. The data-loaded event only hides progress, and the
 * request-sent event only shows an alert.
 */
package com.calrirel.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeTimeOffDoRequestFragment;

import java.util.ArrayList;

/**
 * Time off request screen on phones. The extras "business_unit_names" and "business_unit_ids"
 * name the location of the request; without them the location is picked first.
 */
public class EmployeeTimeOffDoRequestActivity extends BaseActivity implements FragmentEventListener {

    private EmployeeTimeOffDoRequestFragment doRequestFragment;
    /**
     * The location from the launch extras, held until onStart passes it to the fragment and then
     * cleared; the names and ids arrays are used only together.
     */
    private String[] businessUnitNames;
    private String[] businessUnitIds;

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            // This screen shows neither a title nor a subtitle in the title bar.
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_layout);

        doRequestFragment = (EmployeeTimeOffDoRequestFragment) getSupportFragmentManager().findFragmentByTag("do_request_tag");
        // A fragment restored after recreation is found by its tag and reused, so a second one is
        // never added.
        if (doRequestFragment == null) {
            doRequestFragment = new EmployeeTimeOffDoRequestFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_container, doRequestFragment, "do_request_tag")
                    .commit();
        }

        // Intent extras are applied only on first create; after recreation the fragment restores
        // its own state.
        if (savedInstanceState == null) {
            businessUnitNames = getIntent().getStringArrayExtra("business_unit_names");
            businessUnitIds = getIntent().getStringArrayExtra("business_unit_ids");
            // If either array is missing, the user picks a location first, starting with an empty
            // list of visited units; the choice returns through onActivityResult.
            if (businessUnitNames == null || businessUnitIds == null) {
                Intent pickerIntent = new Intent(this, EmployeeLocationPickerActivity.class);
                pickerIntent.putStringArrayListExtra("visited_business_unit_names", new ArrayList<String>());
                startActivityForResult(pickerIntent, 1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The form needs the fragment's view, which exists once the activity has started.
        if (businessUnitNames != null && businessUnitIds != null) {
            doRequestFragment.onLocationPicked(businessUnitNames, businessUnitIds);
            // Cleared so a later onStart, such as after returning from the picker, does not apply
            // the launch location again.
            businessUnitNames = null;
            businessUnitIds = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result arrives after onStart, so the fragment's view already exists.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // A cancelled pick (result not OK) leaves the form without a location.
            doRequestFragment.onLocationPicked(data.getStringArrayExtra("business_unit_names"),
                    data.getStringArrayExtra("business_unit_ids"));
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // A created fragment starts its loading here; a later event hides the progress indicator.
        applyRotationOrientation();
        showProgressIndicator();
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleId, int messageId, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        // A titleId of -1 means no title was given, so the screen's "time off" title is used
        // instead.
        showOkAlert(titleId == -1 ? R.string.time_off : titleId, messageId, tag);
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int titleId, String message, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        showTitledAlert(titleId == -1 ? R.string.time_off : titleId, message, tag);
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int messageId, int buttonLabel, String tag) {
        hideProgressIndicator();
        unlockOrientation();
        showAlertWithTitle(R.string.time_off, messageId, buttonLabel, tag);
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int messageId, int buttonLabel, String tag) {
        // Unlike the other alerts, this one leaves the progress indicator and the orientation as
        // they are.
        showAlertWithTitle(R.string.time_off, messageId, buttonLabel, tag);
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle savedState) {
        // The request was sent; the fragment shows its confirmation.
        hideProgressIndicator();
        unlockOrientation();
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshReason) {
        // Finished loading hides the progress indicator but leaves the orientation as it was set.
        hideProgressIndicator();
    }

    /**
     * The remaining events need no handling on this screen.
     */
    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestId, int actionId, int position, String recordId) {
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String primary, int actionId, int position, String data) {
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
    }

    @Override
    public void onFragmentViewCreated(View view, Fragment fragment, Bundle savedInstanceState, boolean restored, boolean
            offsetEnabled) {
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
    }

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String title) {
    }
}
