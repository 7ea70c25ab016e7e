/*
 * Shows one on/off drawer option for displaying course descriptions, backed by a boolean
 * preference. init inflates the layout, applies an optional header text and wires the item's
 * click. It then shows the stored value without changing it. Each click flips the value, stores
 * it, reports ShowDescriptionManager to any listener and updates the item's status text and
 * selected state.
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

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class EmployeeCoursesDisplayOptionsLayout extends RelativeLayout {
    private CoursesDisplayOptionsChangedListener optionsListener = null;
    private DrawerItemLayout showDescriptionItem;
    /**
     * Preference key that init reads and every click writes.
     */
    private final PmPreferences.PrefKey descriptionPref = PmPreferences.PrefKey.PREF_EMP_LEARN_SHOW_DESCRIPTION;

    private boolean descriptionEnabled;

    public EmployeeCoursesDisplayOptionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ViewGroup viewGroup = (ViewGroup)layoutInflater.inflate(
                R.layout.drawer_employee_learn_display_layout, this);

        showDescriptionItem = viewGroup.findViewById(R.id.show_description);

        // Stays false in the layout editor, because init returns before the preference is read.
        descriptionEnabled = false;

        // In the layout editor the item gets no click listener and no status text.
        if (isInEditMode()) return;

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    AppStyleables.DrawerSectionView);

            // If a header text is defined apply it.
            String headerText = a.getString(5);
            if(headerText != null) {
                TextView headerTextView = viewGroup.findViewById(R.id.drawer_header_text);
                headerTextView.setText(headerText);
            }

            a.recycle();
        }

        showDescriptionItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDescriptionOption(false);
            }
        });

        // Loaded before setupDescriptionOption(true) so that the item first shows the stored
        // value.
        descriptionEnabled = PmPreferences.getBooleanPref(descriptionPref);
        setupDescriptionOption(true);
    }

    private void notifyOptionsChanged(SectionController.SectionDisplayOption sectionDisplayOption) {
        if (optionsListener != null) optionsListener.onDisplayOptionChanged(sectionDisplayOption);
    }

    /**
     * With initialize true it only renders descriptionEnabled. With false it flips the value
     * first: a click on an option that is on stores false, notifies, then shows the off text and
     * clears the selection.
     */
    private void setupDescriptionOption(boolean initialize) {
        if (!initialize) {
            descriptionEnabled = !descriptionEnabled;
            PmPreferences.setBooleanPref(descriptionPref, descriptionEnabled);
            // The preference is written before listeners are told, so it already holds the new
            // value when they run.
            notifyOptionsChanged(SectionController.SectionDisplayOption.ShowDescriptionManager);
        }

        // Both the status text and the selected state follow the on/off value.
        showDescriptionItem.setStatusText(descriptionEnabled ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
        showDescriptionItem.setItemSelected(descriptionEnabled);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnOptionsChangedListener(CoursesDisplayOptionsChangedListener listener) {
        this.optionsListener = listener;
    }

    public interface CoursesDisplayOptionsChangedListener {
        void onDisplayOptionChanged(SectionController.SectionDisplayOption option);
    }
}
