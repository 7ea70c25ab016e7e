/*
 * Shows up to three optional filter sections: assessment rating, tax-credit status and
 * availability. Each section is built only when its enabled flag in the arguments is true. A
 * disabled section leaves its view field null, and those null checks decide which keys go into
 * saved state and into the result bundle. A menu item with id android.R.id.button2, titled from
 * next_step_text, gathers the current values and passes them to the BundleRestoreListener set by
 * setListener. Starting values come from the arguments on first creation and from saved state
 * after recreation.
 */
package com.calrirel.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.BundleRestoreListener;
import com.calrirel.android.datamodel2.businessunitdata.BusinessAvailability;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.ManagerJobApplicationFilterAvailability;
import com.calrirel.android.datamodel2.managerjobapplications.ScoreCategory;
import com.calrirel.android.ui.widgets.ManagerJobApplicationAssessmentFilterView;
import com.calrirel.android.ui.widgets.ManagerJobApplicationAvailabilityFilterView;
import com.calrirel.android.ui.widgets.ManagerJobApplicationTaxCreditsFilterView;

import java.util.ArrayList;
import java.util.HashMap;

public class JobApplicationFilterFragment extends Fragment {

    private ManagerJobApplicationAssessmentFilterView     assessmentFilterView;
    private ManagerJobApplicationTaxCreditsFilterView     taxCreditsFilterView;
    private ManagerJobApplicationAvailabilityFilterView   availabilityFilterView;
    private BundleRestoreListener listener;

    /**
     * onCreateOptionsMenu and onPrepareOptionsMenu both find this item again by its id
     * android.R.id.button2.
     */
    private void addNextStepMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, android.R.id.button2, Menu.NONE, null);
        MenuItemCompat.setShowAsAction(item, 2);
        item.setTitle(getArguments().getString("next_step_text"));
    }

    public static JobApplicationFilterFragment newInstance(
            boolean assessmentsEnabled,
            ScoreCategory selectedRating,
            boolean taxCreditsEnabled,
            int selectedTaxCreditStatus,
            boolean availabilityEnabled,
            int selectedAvailabilityType,
            ArrayList<BusinessAvailability> availabilities,
            Iterable<ManagerJobApplicationFilterAvailability> selectedAvailabilities,
            String nextStepTitle) {
        JobApplicationFilterFragment result = new JobApplicationFilterFragment();

        Bundle args = new Bundle();
        args.putBoolean("assessments_enabled", assessmentsEnabled);
        // The rating is stored by ordinal, so selectedRating must not be null; onCreateView maps
        // it back with ScoreCategory.values()[ordinal].
        args.putInt("assessment_rating", selectedRating.ordinal());

        args.putBoolean("tax_credits_enabled", taxCreditsEnabled);
        args.putInt("tax_credits_status", selectedTaxCreditStatus);

        args.putBoolean("availability_enabled", availabilityEnabled);
        args.putInt("availability_type", selectedAvailabilityType);
        args.putParcelableArrayList("availability_values", availabilities);
        // Flattens the selections into a map from availabilityId to daysOfWeek so they fit into
        // the bundle as one Serializable; a repeated availabilityId keeps only the days of its
        // last entry.
        HashMap selectedValuesMap = new HashMap<>();
        for (ManagerJobApplicationFilterAvailability filterAvailability : selectedAvailabilities) {
            selectedValuesMap.put(filterAvailability.availabilityId, filterAvailability.daysOfWeek);
        }
        args.putSerializable("availability_selected_values", selectedValuesMap);

        args.putString("next_step_text", nextStepTitle);

        result.setArguments(args);
        return result;
    }

    public void setListener(BundleRestoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering for the options menu lets onCreateOptionsMenu and onPrepareOptionsMenu run
        // for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        addNextStepMenuItem(menu);

        // The item is enabled as soon as it is added, and onPrepareOptionsMenu repeats this each
        // time the menu is prepared.
        menu.findItem(android.R.id.button2).setEnabled(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.manager_job_applications_edit_filter_additional_options_fragment, container, false);

        if (getArguments().getBoolean("assessments_enabled")) {
            assessmentFilterView = (ManagerJobApplicationAssessmentFilterView) rootView.findViewById(R.id.assessment_filter);

            // After recreation the saved active flag and rating take priority over the arguments;
            // a missing saved rating falls back to ScoreCategory.UNKNOWN.
            if (savedInstanceState != null) {
                assessmentFilterView.setHasFilter(savedInstanceState.getBoolean("assessments_selected"));
                int ratingOrdinal = savedInstanceState.getInt("assessment_rating", ScoreCategory.UNKNOWN.ordinal());
                assessmentFilterView.setRating(ScoreCategory.values()[ratingOrdinal]);
            } else {
                assessmentFilterView.setRating(ScoreCategory.values()[getArguments().getInt("assessment_rating")]);
            }

            assessmentFilterView.setVisibility(View.VISIBLE);
        } else {
            // A disabled section's view is never looked up, and the divider before it is hidden
            // when the layout has one.
            View delimiterView = rootView.findViewById(R.id.pre_assessment_delimiter);
            if (delimiterView != null) {
                delimiterView.setVisibility(View.GONE);
            }
        }

        if (getArguments().getBoolean("tax_credits_enabled")) {
            taxCreditsFilterView = (ManagerJobApplicationTaxCreditsFilterView) rootView.findViewById(R.id.tax_credits_filter);

            // Animation is requested only on a fresh start, and a restored status is applied
            // without it; a missing saved status reads as 0.
            boolean animateFirstValue;
            int statusValue;
            if (savedInstanceState != null) {
                taxCreditsFilterView.setHasFilter(savedInstanceState.getBoolean("tax_credits_selected"));
                statusValue = savedInstanceState.getInt("tax_credits_status", 0);
                animateFirstValue = false;
            } else {
                statusValue = getArguments().getInt("tax_credits_status");
                animateFirstValue = true;
            }
            taxCreditsFilterView.setTaxCreditStatus(statusValue, animateFirstValue);

            taxCreditsFilterView.setVisibility(View.VISIBLE);
        } else {
            View delimiterView = rootView.findViewById(R.id.pre_tax_credit_delimiter);
            if (delimiterView != null) {
                delimiterView.setVisibility(View.GONE);
            }
        }

        if (getArguments().getBoolean("availability_enabled")) {
            availabilityFilterView = (ManagerJobApplicationAvailabilityFilterView) rootView.findViewById(R.id.availability_filter);

            int availabilityType;
            HashMap availabilityValues;
            if (savedInstanceState != null) {
                availabilityFilterView.setHasFilter(savedInstanceState.getBoolean("availability_selected"));
                availabilityType = savedInstanceState.getInt("availability_type");
                availabilityValues = (HashMap) savedInstanceState.getSerializable("availability_selected_values");
            } else {
                availabilityType = getArguments().getInt("availability_type");
                availabilityValues = (HashMap) getArguments().getSerializable("availability_selected_values");
            }

            // The business availability list always comes from the arguments, while the type and
            // the selected-days map come from saved state when it exists.
            ArrayList businessAvailabilities = getArguments().getParcelableArrayList("availability_values");
            availabilityFilterView.setAvailability(availabilityType, businessAvailabilities, availabilityValues);

            availabilityFilterView.setVisibility(View.VISIBLE);
        } else {
            View delimiterView = rootView.findViewById(R.id.pre_availability_delimiter);
            if (delimiterView != null) {
                delimiterView.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result holds keys only for sections that exist, so a caller sees just the enabled
        // filters; the item counts as handled even when no listener is set.
        if (item.getItemId() == android.R.id.button2) {
            if (listener != null) {
                Bundle bundle = new Bundle();

                if (assessmentFilterView != null) {
                    bundle.putInt("selected_assessment_value", assessmentFilterView.getRating().ordinal());
                }

                if (taxCreditsFilterView != null) {
                    // An inactive tax-credit filter is sent as 0, whatever status the view holds.
                    bundle.putInt("selected_tax_credits_value", taxCreditsFilterView.isActive() ? taxCreditsFilterView.getTaxCreditStatus() : 0);
                }

                if (availabilityFilterView != null) {
                    bundle.putInt("selected_availability_type_value", availabilityFilterView.getAvailabilityType());
                    bundle.putSerializable("selected_availability_values", availabilityFilterView.getFilterAvailabilities());
                }

                listener.restoreState(bundle);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(android.R.id.button2);
        // Re-adds the next-step item if this menu lacks it, then enables it, so the action is
        // present on every preparation.
        if (menuItem == null) {
            addNextStepMenuItem(menu);
            menuItem = menu.findItem(android.R.id.button2);
        }

        menuItem.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Uses the keys onCreateView reads on restore. assessment_rating also names the argument,
        // but onCreateView checks saved state first.
        if (assessmentFilterView != null) {
            outState.putBoolean("assessments_selected", assessmentFilterView.isActive());
            outState.putInt("assessment_rating", assessmentFilterView.getRating().ordinal());
        }

        if (taxCreditsFilterView != null) {
            outState.putBoolean("tax_credits_selected", taxCreditsFilterView.isActive());
            outState.putInt("tax_credits_status", taxCreditsFilterView.getTaxCreditStatus());
        }

        if (availabilityFilterView != null) {
            outState.putBoolean("availability_selected", availabilityFilterView.isActive());
            outState.putInt("availability_type", availabilityFilterView.getAvailabilityType());
            outState.putSerializable("availability_selected_values", availabilityFilterView.getFilterAvailabilities());
        }

        super.onSaveInstanceState(outState);
    }
}
