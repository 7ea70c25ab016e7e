/*
 * Options panel for the employee schedules screen: it inflates options_emp_schedules, forwards
 * display choices and sort changes to the section controller, then decides whether the sort widget
 * is shown. The sort widget depends on the current user and on the schedule-mode preference, which
 * are read once per inflate.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeScheduleDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.RosterSortOptionsLayout;

public class OptionsEmpSchedules extends OptionsPanel {
    public OptionsEmpSchedules(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_emp_schedules;
    }

    /**
     * The sort widget shows only when the current user has an active flagged business and schedule
     * mode is off; every other case hides it. A current user must exist in MeRepository.
     */
    private void updateSortVisibility() {
        if (MeRepository.getInstance().getCurrent().hasActiveFlaggedBusiness()) {
            boolean hide = PmPreferences.isInScheduleMode();
            findViewById(R.id.options_sort_widget).setVisibility(hide ?
                    View.GONE : View.VISIBLE);
        } else {
            findViewById(R.id.options_sort_widget).setVisibility(View.GONE);
        }
    }

    @Override
    public void inflateLayout() {
        super.inflateLayout();

        EmployeeScheduleDisplayOptionsLayout optionsLayout =
                (EmployeeScheduleDisplayOptionsLayout) findViewById(R.id.options_display_widget);
        optionsLayout.setOnOptionsChangedListener(
                new EmployeeScheduleDisplayOptionsLayout.OnOptionsChangedListener() {
                    @Override
                    public void onOptionsChanged(SectionController.SectionDisplayOption option) {
                        // Forwarded only while a SectionController is set.
                        if (listener != null)
                            listener.setDisplayOption(option);
                    }
                });

        RosterSortOptionsLayout sortOptionsLayout =
                (RosterSortOptionsLayout) findViewById(R.id.options_sort_widget);
        sortOptionsLayout.setOnOptionsChangedListener(
                new RosterSortOptionsLayout.OnOptionsChangedListener() {
                    @Override
                    public void onSortChanged() {
                        // Sort changes reset the controller rather than passing a value.
                        if (listener != null) listener.reset();
                    }
                });
        // Runs after binding so the widget exists. It is called only from inflateLayout, so
        // visibility is re-evaluated only on the next inflate.
        updateSortVisibility();
    }
}
