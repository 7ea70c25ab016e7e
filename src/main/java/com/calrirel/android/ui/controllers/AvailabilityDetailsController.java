/*
 * Edits one weekday's availability. attach stores the host and flags and wires the views,
 * restoreState applies saved checkbox and note values, and bindDay fills the day name, option
 * buttons, range list and note from an AvailabilityDayView. The getters read the user's choice
 * straight from the views, so they reflect live edits rather than the bound day. bindDay does
 * nothing once release has cleared rootView. checkedOption and the range adapter stay null until
 * the first bindDay, so the option queries and isValid depend on bindDay having run.
 */
package com.calrirel.android.ui.controllers;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeView;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.adapters.lists.AvailabilityRangeAdapter;
import com.calrirel.android.decoration.MainListDividerDecoration;
import com.calrirel.android.ui.activities.BaseActivity;
import com.calrirel.android.ui.util.ViewUtils;
import com.calrirel.android.ui.widgets.CommentView;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * Binds the availability editor for one day inside a host fragment. Exactly one of three options
 * is checked, tracked in checkedOption, and every user change calls host.supportInvalidateOptionsMenu().
 */
public class AvailabilityDetailsController
{
    /**
     * Cleared by release; the note and click listeners check it for null before refreshing the
     * options menu.
     */
    private androidx.fragment.app.FragmentActivity host;

    private View rootView;

    private TextView dayNameView;

    private TextView locationNameView;

    private RadioButton availableAllDayButton;

    private RadioButton unavailableButton;

    private RadioButton customAvailabilityButton;

    /**
     * Compared by identity against the three buttons in isUnavailable and isAvailableAllDay; only
     * bindDay and OptionClickListener assign it.
     */
    private RadioButton checkedOption;

    private View customRangeLayout;

    private CheckBox applyAllDaysBox;

    private CheckBox applyAllLocationsBox;

    private RecyclerView rangesRecycler;

    private CommentView commentView;

    private boolean showNote;

    private String dateText;

    private boolean showLocationOption;

    /**
     * Only chooses the label of the all-locations box in bindViews; it never sets the box's
     * checked state.
     */
    private boolean applyToAllLocations;

    public void attach(androidx.fragment.app.FragmentActivity host, View rootView,
        String dateText,
        boolean showLocationOption, boolean applyToAllLocations,
        boolean showNote)
    {
        this.host = host;
        this.rootView = rootView;
        this.showNote = showNote;
        this.dateText = dateText;
        this.showLocationOption = showLocationOption;
        this.applyToAllLocations = applyToAllLocations;

        bindViews();

        // The shared transition name goes on the location name when the location option is shown,
        // otherwise on the day name.
        if (showLocationOption)
            androidx.core.view.ViewCompat.setTransitionName(locationNameView, dateText);
        else
            androidx.core.view.ViewCompat.setTransitionName(dayNameView, dateText);
    }

    /**
     * After this, bindDay returns early because rootView is null, and listener clicks no longer
     * refresh the menu because host is null.
     */
    public void release()
    {
        host = null;
        rootView = null;
    }

    private void bindViews()
    {
        dayNameView = (TextView) rootView.findViewById(R.id.day_name);
        locationNameView = (TextView) rootView.findViewById(R.id.location_name);

        availableAllDayButton = (RadioButton) rootView
                .findViewById(R.id.available_all_day);

        unavailableButton = (RadioButton) rootView.findViewById(R.id.unavailable);

        customAvailabilityButton = (RadioButton) rootView
                .findViewById(R.id.custom_availability);

        customRangeLayout = rootView.findViewById(R.id.custom_range_layout);

        // The range list and add button are looked up inside customRangeLayout, so they live in
        // the part of the screen that bindDay hides unless custom availability is chosen.
        rangesRecycler = (RecyclerView) customRangeLayout
                .findViewById(R.id.ranges);


        TextView addCustomRangeView = (TextView) customRangeLayout
                .findViewById(R.id.add_custom_range);

        // Adds a row through the adapter that bindDay installs; the cast expects bindDay to have
        // set an AvailabilityRangeAdapter first.
        addCustomRangeView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ((AvailabilityRangeAdapter) rangesRecycler.getAdapter()).addRange();
            }
        });

        applyAllDaysBox = (CheckBox) rootView.findViewById(R.id.apply_to_all_days);
        applyAllDaysBox.setOnClickListener(new ApplyClickListener());

        applyAllLocationsBox = (CheckBox) rootView.findViewById(R.id.apply_to_all_locations);
        applyAllLocationsBox.setOnClickListener(new ApplyClickListener());
        // The label either says the change applies to every location or only to locations that
        // allow it, depending on applyToAllLocations.
        if (showLocationOption)
        {
            applyAllLocationsBox.setText(applyToAllLocations
                    ? R.string.apply_to_all_locations
                    : R.string.apply_to_locations_that_allow);
            applyAllLocationsBox.setVisibility(View.VISIBLE);
        } else
            applyAllLocationsBox.setVisibility(View.GONE);

        commentView = (CommentView) rootView.findViewById(R.id.comment);

        // When the note is hidden, getComment and saveState still read commentView, but isValid
        // skips its validation.
        if (showNote)
        {
            commentView.setVisibility(View.VISIBLE);
            commentView.bindListeners();
            commentView.setTitle(R.string.add_note);
            commentView.lockWidth();

            commentView.setListener(new CommentView.CommentListener()
            {
                @Override
                public void onCommentStarted()
                {

                }

                @Override
                public void onCommentChanged()
                {
                    // Only edits to the note text refresh the menu; the other note events are
                    // ignored.
                    if (host != null)
                        host.supportInvalidateOptionsMenu();
                }

                @Override
                public void onCommentCleared()
                {

                }

                @Override
                public void onFocusLost()
                {

                }

                @Override
                public void onFocusGained()
                {

                }

                @Override
                public void onCloseRequested()
                {

                }
            });
        } else
        {
            commentView.setVisibility(View.GONE);
        }
    }

    private void setApplyToAllDays(boolean apply)
    {
        applyAllDaysBox.setChecked(apply);
    }

    private void setApplyToAllLocations(boolean apply)
    {
        // When the location option is hidden, the box is forced unchecked as well as hidden, so a
        // restored true value cannot reach isApplyToAllLocations.
        if (showLocationOption)
        {
            applyAllLocationsBox.setVisibility(View.VISIBLE);
            applyAllLocationsBox.setChecked(apply);
        } else
        {
            applyAllLocationsBox.setChecked(false);
            applyAllLocationsBox.setVisibility(View.GONE);
        }
    }

    public void restoreState(Bundle data)
    {
        // The keys match those written by saveState. Missing flags default to false, and a missing
        // note becomes an empty string through TextUtils2.nullToEmpty.
        if (data != null)
        {
            setApplyToAllDays(data.getBoolean("apply_to_all_days", false));
            setApplyToAllLocations(data.getBoolean("apply_to_all_locations", false));
            commentView.setComment(TextUtils2.nullToEmpty(data.getString("note")));
        } else
        {
            // Without saved state the checkboxes are reset, but the note is left as it is.
            setApplyToAllDays(false);
            setApplyToAllLocations(false);
        }
    }

    public Bundle saveState()
    {
        Bundle result = new Bundle();
        result.putBoolean("apply_to_all_locations", isApplyToAllLocations());
        result.putBoolean("apply_to_all_days", isApplyToAllDays());
        result.putString("note", commentView.getComment());
        return result;
    }

    public void bindDay(AvailabilityDayView day,
        CharSequence locationName)
    {
        if (rootView != null)
        {
            // getWeekdays returns an array indexed by Calendar day constants, with slot 0 unused
            // and Sunday at 1. A zero-based dayOfWeek is therefore shifted by one: 0 gives index 1
            // (Sunday) and 6 gives index 7 (Saturday). The names follow the default locale.
            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] weekDayNames = symbols.getWeekdays();
            dayNameView.setText(weekDayNames[day.dayOfWeek + 1]);
            locationNameView.setText(locationName);

            // available takes precedence over allDayUnavailable when both are set; any other
            // combination is custom and shows the range editor.
            if (day.available)
            {
                availableAllDayButton.setChecked(true);
                unavailableButton.setChecked(false);
                customAvailabilityButton.setChecked(false);
                checkedOption = availableAllDayButton;
                customRangeLayout.setVisibility(View.GONE);
            } else if (day.allDayUnavailable)
            {
                availableAllDayButton.setChecked(false);
                unavailableButton.setChecked(true);
                customAvailabilityButton.setChecked(false);
                checkedOption = unavailableButton;
                customRangeLayout.setVisibility(View.GONE);
            } else
            {
                availableAllDayButton.setChecked(false);
                unavailableButton.setChecked(false);
                customAvailabilityButton.setChecked(true);
                checkedOption = customAvailabilityButton;
                customRangeLayout.setVisibility(View.VISIBLE);
            }

            // Each bind replaces any previous adapter with a new one over day.timeRanges; the host
            // must be a BaseActivity for the cast.
            AvailabilityRangeAdapter adapter = new AvailabilityRangeAdapter(
                    (BaseActivity) host, day.timeRanges);

            rangesRecycler.setAdapter(adapter);
            // Checking the decoration count keeps repeated bindDay calls from stacking dividers.
            if (rangesRecycler.getItemDecorationCount() == 0)
                rangesRecycler
                    .addItemDecoration(new MainListDividerDecoration(androidx.core.content.ContextCompat.getDrawable(
                            rangesRecycler.getContext(),
                            R.drawable.recycler_view_divider), false, false));

            // Option listeners are attached only after checkedOption is assigned above, so
            // OptionClickListener never finds it null.
            availableAllDayButton.setOnClickListener(new OptionClickListener());
            unavailableButton.setOnClickListener(new OptionClickListener());
            customAvailabilityButton.setOnClickListener(new OptionClickListener());
            commentView.setComment(day.note);
        }
    }

    public boolean isUnavailable()
    {
        return checkedOption == unavailableButton;
    }

    public boolean isAvailableAllDay()
    {
        return checkedOption == availableAllDayButton;
    }

    public boolean isApplyToAllDays()
    {
        return applyAllDaysBox.isChecked();
    }

    public boolean isApplyToAllLocations()
    {
        // A hidden box reads as false even if it is checked.
        return applyAllLocationsBox.getVisibility() == View.VISIBLE
                && applyAllLocationsBox.isChecked();
    }

    public List<AvailabilityTimeRangeView> getRanges()
    {
        AvailabilityRangeAdapter adapter = (AvailabilityRangeAdapter) rangesRecycler
                .getAdapter();
        // Returns null until bindDay installs an adapter.
        return adapter != null ? adapter.getRanges() : null;
    }

    public String getComment()
    {
        return commentView.getComment();
    }

    private class OptionClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            RadioButton button = (RadioButton) view;

            // Buttons are unchecked by hand here so that exactly one stays checked. Clicking the
            // already checked button changes nothing but still refreshes the menu.
            if (button != checkedOption)
            {
                checkedOption.setChecked(false);

                checkedOption = button;
                checkedOption.setChecked(true);

                // Custom availability shows the range editor through ViewUtils.showViews; the
                // other options pass the layout to ViewUtils.animateVisibilityDefault instead.
                if (checkedOption == customAvailabilityButton)
                    ViewUtils.showViews(customRangeLayout, null);
                else
                    ViewUtils.animateVisibilityDefault(customRangeLayout, null, true);

            }

            if (host != null)
                host.supportInvalidateOptionsMenu();
        }
    }

    private class ApplyClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            if (host != null)
                host.supportInvalidateOptionsMenu();
        }
    }


    /**
     * All-day and unavailable only need a valid note, and only when the note is shown. Custom
     * availability also needs at least one entry from getAllRanges, so an empty list is invalid
     * even with a valid note.
     */
    public boolean isValid()
    {
        if (isAvailableAllDay() || isUnavailable())
        {
            return commentView.getVisibility() != View.VISIBLE || commentView.validate() == CommentView.ValidationResult.OK;
        } else
        {
            AvailabilityRangeAdapter rangeAdapter = (AvailabilityRangeAdapter) rangesRecycler
                    .getAdapter();

            if (rangeAdapter.getAllRanges().isEmpty()) return false;
            else
                return commentView.getVisibility() != View.VISIBLE || commentView.validate() == CommentView.ValidationResult.OK;
        }

    }

    public static int getLayoutResId()
    {
        return R.layout.availability_details_fragment;
    }
}
