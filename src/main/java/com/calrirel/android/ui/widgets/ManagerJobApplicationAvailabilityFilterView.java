package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.businessunitdata.BusinessAvailability;
import com.calrirel.android.ui.util.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ManagerJobApplicationAvailabilityFilterView extends CheckBoxWithContent {
    /**
     * The two choices are kept exclusive by hand: the previous selection is unchecked before the
     * new one is checked. selectedButton must already be set by setAvailability().
     */
    private class AvailabilityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            RadioButton selectedView = (RadioButton) view;
            if (selectedView != selectedButton) {
                selectedButton.setChecked(false);
                selectedButton = selectedView;
                selectedButton.setChecked(true);

                // Picking the selected-time choice shows the slot list.
                if (selectedButton.equals(selectedTimeButton)) {
                    ViewUtils.showViews(availabilityWidget, null);
                }
                else {
                    ViewUtils.animateVisibilityDefault(availabilityWidget, null, true);
                }
            }
        }
    }

    //================================================================================
    // Members
    //================================================================================

    private ManagerJobApplicationsEditFilterAvailabilityWidget availabilityWidget;

    private RadioButton allWeekButton;
    private RadioButton selectedTimeButton;
    private RadioButton selectedButton;

    //================================================================================
    // Methods
    //================================================================================

    /**
     * Constructor.
     *
     * @param context Context in which this view is to be created.
     * @param attrs   Super-class data elements passed directly back to the super.
     */
    public ManagerJobApplicationAvailabilityFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes the object.
     *
     * @param context Context in which this view is to be created.
     */
    @Override
    protected void init(Context context) {
        checkBoxId = R.id.availability_filter_section;
        super.init(context);
        setName(context.getString(R.string.availability));

        ViewGroup root = getContentContainer();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.manager_job_applications_edit_filter_additional_options_availability_content, root, true);

        allWeekButton = root.findViewById(R.id.all_week);
        allWeekButton.setOnClickListener(new AvailabilityClickListener());
        selectedTimeButton = root.findViewById(R.id.selected_time);
        selectedTimeButton.setOnClickListener(new AvailabilityClickListener());
        availabilityWidget = root.findViewById(R.id.availabilities);
    }

    /**
     * Returns the availability type this view is showing (all week, selected time slots, not set).
     *
     * @return 1 for all week, 2 for selected time slots, or 0 when the filter is not active.
     */
    public int getAvailabilityType() {
        // The values returned match the availabilityType taken by setAvailability(). This relies
        // on setAvailability() having set selectedButton.
        int retVal = 0;
        if (isActive()) {
            if (selectedButton.equals(allWeekButton)) {
                retVal = 1;
            }
            else {
                retVal = 2;
            }
        }

        return retVal;
    }

    public Serializable getFilterAvailabilities() {
        return availabilityWidget.getSelectedAvailabilities();
    }

    //================================================================================
    // Properties
    //================================================================================

    /**
     * Returns whether the view is checked or not.
     *
     * @return Flag indicating the checked status of the item.
     */
    public boolean isActive() {
        return isChecked();
    }

    public void setAvailability(int availabilityType,
                               ArrayList<BusinessAvailability> availabilities,
                               HashMap<String, Integer> selectedDays) {
        // Every type other than selected time slots (2) shows the all-week choice.
        if (availabilityType != 2) {
            selectedButton = allWeekButton;
            availabilityWidget.setVisibility(View.GONE);
        }
        else {
            selectedButton = selectedTimeButton;
            availabilityWidget.setVisibility(View.VISIBLE);
        }
        // Slots are handed over even when the list is hidden, so getFilterAvailabilities() still
        // reads the stored selection.
        availabilityWidget.setAvailabilities(availabilities, selectedDays);
        selectedButton.setChecked(true);
        // Type 0 means no availability filter, so the section is left unchecked even though the
        // all-week choice is ticked.
        setHasFilter(availabilityType != 0);
    }

    /**
     * Sets/clears the filter-is-present view indicator
     *
     * @param hasFilter Filter-present flag.
     */
    public void setHasFilter(boolean hasFilter) {
        if (hasFilter) {
            check(false);
        }
        else {
            uncheck(false);
        }
    }

}
