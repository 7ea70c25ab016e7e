/*
 * Shows seven weekday buttons driven by two 7-bit masks, where bit 0x01 is Sunday through 0x40 for
 * Saturday. The editable flag, fixed at construction, picks the layout and decides whether any day
 * can be clicked. setDays stores the available and selected masks and redraws every button. In
 * editable mode a click on an available day flips its bit in selectedDays, which getSelectedDays
 * returns.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.android.R;

import java.text.DateFormatSymbols;

public class AvailabilityDaysView extends LinearLayout {

    private Button sundayButton;
    private Button mondayButton;
    private Button tuesdayButton;
    private Button wednesdayButton;
    private Button thursdayButton;
    private Button fridayButton;
    private Button saturdayButton;

    /**
     * Fixed at construction; chooses between the edit and view layouts and gates every enabled
     * flag and click listener.
     */
    private boolean editable;

    /**
     * Mask of days that may be toggled; it only takes effect when editable is true.
     */
    private int availableDays;
    /**
     * Mask of chosen days; DayToggleListener changes it in place, so it reflects user clicks since
     * the last setDays.
     */
    private int selectedDays;

    public AvailabilityDaysView(Context context, boolean editable) {
		super(context);

        init(editable);
    }
    
    private void init(boolean editable){
        this.editable = editable;

        // Both layouts must provide day1 to day7 buttons, and availability_name for setName.
        int layoutId = (editable ? R.layout.availability_applicant_edit : R.layout.availability_applicant_view);

        LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        findDayButtons();
        
        // getShortWeekdays is indexed by the Calendar day constants, 1 for Sunday through 7 for
        // Saturday, so slot 0 is skipped; labels follow the default locale.
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] dayStrings = symbols.getShortWeekdays();
        sundayButton.setText(dayStrings[1]);
        mondayButton.setText(dayStrings[2]);
        tuesdayButton.setText(dayStrings[3]);
        wednesdayButton.setText(dayStrings[4]);
        thursdayButton.setText(dayStrings[5]);
        fridayButton.setText(dayStrings[6]);
        saturdayButton.setText(dayStrings[7]);
    }

    private void findDayButtons(){
        sundayButton = (Button)findViewById(R.id.day1);
        mondayButton = (Button)findViewById(R.id.day2);
        tuesdayButton = (Button)findViewById(R.id.day3);
        wednesdayButton = (Button)findViewById(R.id.day4);
        thursdayButton = (Button)findViewById(R.id.day5);
        fridayButton = (Button)findViewById(R.id.day6);
        saturdayButton = (Button)findViewById(R.id.day7);
    }

    private void updateDayButtons(){

        // Skips the refresh when the buttons were not found in the inflated layout.
        if (sundayButton == null)
            return;
        // For example, editable with availableDays 0x05 enables only Sunday (0x01) and Tuesday
        // (0x04); when not editable every button is disabled whatever the mask holds.
        boolean sundayEnabled =     editable && (availableDays & 0x01) != 0;
        boolean mondayEnabled =     editable && (availableDays & 0x02) != 0;
        boolean tuesdayEnabled =    editable && (availableDays & 0x04) != 0;
        boolean wednesdayEnabled =  editable && (availableDays & 0x08) != 0;
        boolean thursdayEnabled =   editable && (availableDays & 0x10) != 0;
        boolean fridayEnabled =     editable && (availableDays & 0x20) != 0;
        boolean saturdayEnabled =   editable && (availableDays & 0x40) != 0;

        sundayButton.setEnabled(sundayEnabled);
        mondayButton.setEnabled(mondayEnabled);
        tuesdayButton.setEnabled(tuesdayEnabled);
        wednesdayButton.setEnabled(wednesdayEnabled);
        thursdayButton.setEnabled(thursdayEnabled);
        fridayButton.setEnabled(fridayEnabled);
        saturdayButton.setEnabled(saturdayEnabled);

        // Selection ignores editable, so a read-only view still shows the chosen days;
        // selectedDays 0x22, for instance, selects Monday and Friday.
        sundayButton.setSelected((selectedDays & 0x01) != 0);
        mondayButton.setSelected((selectedDays & 0x02) != 0);
        tuesdayButton.setSelected((selectedDays & 0x04) != 0);
        wednesdayButton.setSelected((selectedDays & 0x08) != 0);
        thursdayButton.setSelected((selectedDays & 0x10) != 0);
        fridayButton.setSelected((selectedDays & 0x20) != 0);
        saturdayButton.setSelected((selectedDays & 0x40) != 0);

        // Each enabled day gets a fresh listener bound to its own bit on every refresh; days that
        // cannot be toggled are drawn flat with zero elevation.
        if (editable){
            if (sundayEnabled)      sundayButton.setOnClickListener(new DayToggleListener(sundayButton, 0x01));
            else androidx.core.view.ViewCompat.setElevation(sundayButton, 0.0F);
            if (mondayEnabled)      mondayButton.setOnClickListener(new DayToggleListener(mondayButton, 0x02));
            else androidx.core.view.ViewCompat.setElevation(mondayButton, 0.0F);
            if (tuesdayEnabled)     tuesdayButton.setOnClickListener(new DayToggleListener(tuesdayButton, 0x04));
            else androidx.core.view.ViewCompat.setElevation(tuesdayButton, 0.0F);
            if (wednesdayEnabled)   wednesdayButton.setOnClickListener(new DayToggleListener(wednesdayButton, 0x08));
            else androidx.core.view.ViewCompat.setElevation(wednesdayButton, 0.0F);
            if (thursdayEnabled)    thursdayButton.setOnClickListener(new DayToggleListener(thursdayButton, 0x10));
            else androidx.core.view.ViewCompat.setElevation(thursdayButton, 0.0F);
            if (fridayEnabled)      fridayButton.setOnClickListener(new DayToggleListener(fridayButton, 0x20));
            else androidx.core.view.ViewCompat.setElevation(fridayButton, 0.0F);
            if (saturdayEnabled)    saturdayButton.setOnClickListener(new DayToggleListener(saturdayButton, 0x40));
            else androidx.core.view.ViewCompat.setElevation(saturdayButton, 0.0F);
        } else {
            // In read-only mode every button is flattened, since none of them can be pressed.
            androidx.core.view.ViewCompat.setElevation(sundayButton, 0.0F);
            androidx.core.view.ViewCompat.setElevation(mondayButton, 0.0F);
            androidx.core.view.ViewCompat.setElevation(tuesdayButton, 0.0F);
            androidx.core.view.ViewCompat.setElevation(wednesdayButton, 0.0F);
            androidx.core.view.ViewCompat.setElevation(thursdayButton, 0.0F);
            androidx.core.view.ViewCompat.setElevation(fridayButton, 0.0F);
            androidx.core.view.ViewCompat.setElevation(saturdayButton, 0.0F);
        }
    }
    
    /**
     * Until the first call the buttons keep the layout's default states and have no click
     * listeners.
     */
    public void setDays(int availDays, int selDays) {
    	availableDays = availDays;
    	selectedDays = selDays;
    	updateDayButtons();
    }

    /**
     * Includes any toggles made by the user after the last setDays.
     */
    public int getSelectedDays() {
		return selectedDays;
	}

    /**
     * Writes into the availability_name text view of whichever layout was inflated.
     */
    public void setName(CharSequence name){
        ((TextView)findViewById(R.id.availability_name)).setText(name);
    }

    /**
     * One instance per enabled button, pairing that button with its bit in selectedDays.
     */
    private class DayToggleListener implements OnClickListener{

        private final Button button;
        private final int dayBit;

        DayToggleListener(Button button, int dayBit){
            this.button = button;
            this.dayBit = dayBit;
        }

        @Override
        public void onClick(View v) {
            // Flips the button first, then copies the new state into the mask; e.g. with
            // selectedDays 0x03, clicking a selected Monday clears 0x02 and leaves 0x01.
            button.setSelected(!button.isSelected());
            if (button.isSelected())
                selectedDays |= dayBit;
            else
                selectedDays &= ~dayBit;
        }
    }
}
