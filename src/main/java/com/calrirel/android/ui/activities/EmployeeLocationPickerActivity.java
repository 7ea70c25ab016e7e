/*
 * Lets the user pick locations and returns the choice to the caller. On first creation it builds
 * index-aligned name and id arrays from the current MeRepository record's primary entries. It then
 * loads them, with the caller's "visited_business_unit_names" list, into the picker fragment
 * declared in the layout. onLocationPicked returns the chosen names and ids as a RESULT_OK result
 * and finishes.
 */
package com.calrirel.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.calrirel.android.R;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.ui.fragments.LocationsPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class EmployeeLocationPickerActivity extends BaseActivity
    implements LocationsPickerFragment.OnLocationPickedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.employee_time_off_locations_picker_activity);

        LocationsPickerFragment fragment = (LocationsPickerFragment) getSupportFragmentManager()
            .findFragmentById(R.id.locations_picker_fragment);

        // The listener is set on every creation so a recreated activity receives picks.
        if (fragment != null) {
           fragment.setOnLocationPickedListener(this);
        }

        // Arguments are loaded only on first creation and only if the layout provides the
        // fragment.
        if (savedInstanceState == null && fragment != null) {
            Bundle args = getIntent().getExtras();

            ArrayList<String> visitedLocationIds =
                args.getStringArrayList("visited_business_unit_names");

            List<Business2> allLocationsList = MeRepository.getInstance().getCurrent().getPrimaryEntries();

            int allLocationsSize = allLocationsList.size();
            String[] allLocationIds = new String[allLocationsSize];
            String[] allLocationNames = new String[allLocationsSize];

            // names[i] and ids[i] always come from the same entry, keeping the two arrays aligned.
            for (int i = 0; i < allLocationsSize; i++) {
                allLocationNames[i] = allLocationsList.get(i).getName();
                allLocationIds[i] = allLocationsList.get(i).getSelectorId();
            }

            Bundle locationPickerArgs = LocationsPickerFragment
                .createArguments(allLocationNames, allLocationIds, visitedLocationIds);

            fragment.loadArguments(locationPickerArgs);
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        if (titleBar != null) {
            // Both title and subtitle are hidden on this screen.
            titleBar.setTitleEnabled(false);
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public void onLocationPicked(String[] locationNames, String... locationIds) {
        Intent result = new Intent();

        // Chosen names and ids go back under separate keys, in the order the fragment gave them.
        result.putExtra("business_unit_names", locationNames);
        result.putExtra("business_unit_ids", locationIds);

        setResult(RESULT_OK, result);

        finish();
    }

}
