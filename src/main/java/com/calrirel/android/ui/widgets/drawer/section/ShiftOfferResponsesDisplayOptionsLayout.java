/*
 * Shows a drawer section of two on/off display switches, employee levels and a volunteer note,
 * each backed by a boolean preference. The employee levels flag reads and writes one of two
 * preference keys, chosen by setShiftOfferMode, while the volunteer note always uses a single key.
 * A click flips a flag, persists it and reports the option to the registered listener.
 * setShiftOfferMode reloads the employee levels flag from the chosen key, repaints it and shows
 * the volunteer note only in shift offer mode.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController.SectionDisplayOption;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ShiftOfferResponsesDisplayOptionsLayout extends RelativeLayout {

    private boolean showEmployeeLevels;
    private boolean showVolunteerNote;

    private DrawerItemLayout employeeLevelsItem;
    private DrawerItemLayout volunteerNoteItem;

    private OnOptionsChangedListener optionsChangedListener = null;

    /**
     * Starts on the shift offer responses key, so until setShiftOfferMode is called the employee
     * levels flag uses that key.
     */
    private PrefKey preferenceKey = PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_EMPLOYEE_LEVEL;

    public ShiftOfferResponsesDisplayOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.drawer_shift_offer_responses_display_layout, this);
        employeeLevelsItem = (DrawerItemLayout) root.findViewById(R.id.drawer_shift_offer_responses_display_layout_ids_employee_levels);
        volunteerNoteItem = (DrawerItemLayout) root.findViewById(R.id.drawer_shift_offer_responses_display_layout_ids_volunteer_note);

        if (!isInEditMode()) {
            // Read through preferenceKey, which at construction is still its initial shift offer
            // value.
            showEmployeeLevels = PmPreferences.getBooleanPref(preferenceKey);
            showVolunteerNote = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_VOLUNTEER_NOTE);

            if (attrs != null) {
                TypedArray attributes = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
                // header title attribute
                String title = attributes.getString(5);
                if (title != null) {
                    ((TextView) root.findViewById(R.id.drawer_header_text)).setText(title);
                }

                attributes.recycle();
            }

            employeeLevelsItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupEmployeeLevelsOption(false);
                }
            });

            volunteerNoteItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setupVolunteerNoteOption(false);
                }
            });

            setupEmployeeLevelsOption(true);
            setupVolunteerNoteOption(true);
        }
    }

    /**
     * Skips the call when no listener has been registered.
     */
    private void notifyListener(SectionDisplayOption option) {
        if (optionsChangedListener != null) {
            optionsChangedListener.onOptionSelected(option);
        }
    }

    /**
     * With onStart false this flips the flag, stores it under the current preferenceKey and
     * notifies; in both cases it then paints the on/off text and selected state.
     */
    private void setupEmployeeLevelsOption(boolean onStart) {
        if (!onStart) {
            showEmployeeLevels = !showEmployeeLevels;
            PmPreferences.setBooleanPref(preferenceKey, showEmployeeLevels);
            notifyListener(SectionDisplayOption.EmployeeLevels);
        }

        employeeLevelsItem.setStatusText(showEmployeeLevels ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        employeeLevelsItem.setItemSelected(showEmployeeLevels);
    }

    /**
     * Same toggle sequence, but always stored under the volunteer note key whichever mode is set.
     */
    private void setupVolunteerNoteOption(boolean onStart) {
        if (!onStart) {
            showVolunteerNote = !showVolunteerNote;
            PmPreferences.setBooleanPref(PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_VOLUNTEER_NOTE, showVolunteerNote);
            notifyListener(SectionDisplayOption.VolunteerNote);
        }

        volunteerNoteItem.setStatusText(showVolunteerNote ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        volunteerNoteItem.setItemSelected(showVolunteerNote);
    }

    private void setVolunteerNoteVisible(boolean visible) {
        volunteerNoteItem.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides with GONE, so the hidden item takes no space in the section.
     */
    public void setEmployeeLevelsVisible(boolean visible) {
        employeeLevelsItem.setVisibility(visible ? VISIBLE : GONE);
        if (employeeLevelsItem != null) {
            employeeLevelsItem.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setOnOptionsChangedListener(OnOptionsChangedListener optionsChangedListener) {
        this.optionsChangedListener = optionsChangedListener;
    }

    /**
     * Example: passing false switches to the shift edit key, loads that stored flag, repaints the
     * item without notifying and hides the volunteer note; passing true restores the responses key
     * and shows the note.
     */
    public void setShiftOfferMode(boolean shiftOfferMode) {
        preferenceKey = shiftOfferMode ? PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_DISPLAY_EMPLOYEE_LEVEL : PrefKey.PREF_MGR_SHIFT_EDIT_DISPLAY_EMPLOYEE_LEVEL;
        showEmployeeLevels = PmPreferences.getBooleanPref(preferenceKey);
        setupEmployeeLevelsOption(true);
        setVolunteerNoteVisible(shiftOfferMode);
    }


    public interface OnOptionsChangedListener {
        void onOptionSelected(SectionDisplayOption option);
    }
}
