/*
 * Builds a settings panel with two steppers for the recent and aging requisition day counts. The
 * panel is shown only when AccessChecks2.isTimeOffEnabled() is true and is hidden with GONE
 * otherwise. Each stepper starts from its stored integer preference and writes every change
 * straight back to that same key, so the preferences hold all of the state.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.controllers.AccessChecks2;

public class RecruiterRequisitionSettingsWidget extends InflatingRelativeLayout {

    public RecruiterRequisitionSettingsWidget(Context context) {
        super(context);
    }

    @Override
    protected void setUp(Context context) {
        // Clears any earlier children so that running setup again does not add a second copy of
        // the layout.
        removeAllViews();

        if (AccessChecks2.isTimeOffEnabled()) {
            LayoutInflater.from(context).inflate(R.layout.recruiter_requisition_settings, this, true);

            StepperControl recentRequisitionsControl = (StepperControl)findViewById(R.id.recruiter_recent_requisitions_setting);
            StepperControl agingRequisitionsControl = (StepperControl)findViewById(R.id.recruiter_aging_requisitions_setting);
            recentRequisitionsControl.setValue(PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_RCR_RECENT_REQUISITIONS_DAYS));
            agingRequisitionsControl.setValue(PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_RCR_AGING_REQUISITIONS_DAYS));
            // The listeners are attached only after the stored values are set, so those initial
            // setValue calls cannot reach them.
            recentRequisitionsControl.setOnValueChangeListener(new RecentRequisitionsListener());
            agingRequisitionsControl.setOnValueChangeListener(new AgingRequisitionsListener());

            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * This class is static, so it holds no reference to the widget and only persists the new
     * value.
     */
    private static class RecentRequisitionsListener implements StepperControl.OnValueChangeListener {

        @Override
        public void onValueChanged(int newValue) {
            PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_RCR_RECENT_REQUISITIONS_DAYS, newValue);
        }
    }

    private static class AgingRequisitionsListener implements StepperControl.OnValueChangeListener {

        @Override
        public void onValueChanged(int newValue) {
            PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_RCR_AGING_REQUISITIONS_DAYS, newValue);
        }
    }

}
