/*
 * Shows the result of a shift action through a fragment declared in the layout. On first creation
 * it copies "id", "multiple_locations" and "action_result_type" from the intent into arguments for
 * that fragment. Each start makes the result visible. A loaded result hides progress, and any
 * request sent by the fragment closes the screen.
 */
package com.calrirel.android.ui.activities.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeShiftActionResultFragment;

public class EmployeeShiftActionResultActivity extends DetailsBaseActivity implements FragmentCallbacks {

    private EmployeeShiftActionResultFragment resultFragment;


    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshReason) {
        hideProgressIndicator();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int errorMessage, int buttonLabel, String action) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_shift_action_result_activity);

        // The field is null on every new activity instance, so the layout fragment is looked up
        // after each setContentView.
        if (resultFragment == null) {
            resultFragment = (EmployeeShiftActionResultFragment) getSupportFragmentManager().findFragmentById(R.id
                    .employee_action_result_fragment);
        }

        // Missing extras become false for "multiple_locations" and 0 for "action_result_type".
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putString("id", intent.getStringExtra("id"));
            args.putBoolean("multiple_locations", intent.getBooleanExtra("multiple_locations", false));
            args.putInt("action_result_type", intent.getIntExtra("action_result_type", 0));

            resultFragment.loadFromArguments(args);
        }
    }

    /**
     * Runs on every start, including returns from the background. It relies on onCreate having set
     * resultFragment.
     */
    @Override
    protected void onStart() {
        super.onStart();
        resultFragment.setResultVisible(true, false);
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
    }
}
