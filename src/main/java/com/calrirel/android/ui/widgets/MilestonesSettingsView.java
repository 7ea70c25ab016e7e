/*
 * Shows one checkbox per milestone type, each checked when that type's bit is set in the stored
 * milestone mask, and writes the mask back whenever a box is tapped. setUp clears the view and
 * rebuilds it from the preference each time it runs, or hides the whole view when the history
 * access check fails. Each click reads the current stored mask afresh, so boxes changed one after
 * another all accumulate into the saved value.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.calrirel.android.R;
import com.calrirel.android.calendar.MilestoneType;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.controllers.AccessChecks;

/**
 * A UI element designed to allow a user to specify what milestone types they want shown.
 */
public class MilestonesSettingsView extends InflatingRelativeLayout {

    public MilestonesSettingsView(Context context) {
        super(context);
    }

    /**
     * Tests one bit of the mask. With mask 5 and a type whose bitFlag is 4, 5 & 4 is nonzero, so
     * the box is checked.
     */
    private void bindCheckBox(int resId, int milestones, MilestoneType type) {
        CheckBox box = (CheckBox)findViewById(resId);
        box.setEnabled(true);
        boolean checked = 0 != (milestones & type.bitFlag);
        box.setChecked(checked);
        // Each box gets its own listener instance. The listener finds the bit from the box id, not
        // from the type passed here.
        box.setOnClickListener(new MilestoneClickListener());
    }

    @Override
    protected void setUp(Context context) {
        // Clears any earlier inflation, so a repeated setUp does not add a second copy of the
        // layout.
        removeAllViews();
        if (AccessChecks.isHistoryAvailable()) {
            LayoutInflater.from(context).inflate(R.layout.manager_milestones_settings, this, true);

            // Read once and shared by all eight bindings below.
            int milestones = PmPreferences.getContactEnabledMilestones();

            bindCheckBox(R.id.milestone_birthday_setting, milestones, MilestoneType.Birthday);
            bindCheckBox(R.id.milestone_first_day_setting, milestones, MilestoneType.FirstDay);
            bindCheckBox(R.id.milestone_1_week_anniversary_setting, milestones, MilestoneType.Week1);
            bindCheckBox(R.id.milestone_2_week_anniversary_setting, milestones, MilestoneType.Week2);
            bindCheckBox(R.id.milestone_1_month_anniversary_setting, milestones, MilestoneType.Month1);
            bindCheckBox(R.id.milestone_3_month_anniversary_setting, milestones, MilestoneType.Month3);
            bindCheckBox(R.id.milestone_6_month_anniversary_setting, milestones, MilestoneType.Month6);
            bindCheckBox(R.id.milestone_yearly_anniversary_setting, milestones, MilestoneType.Yearly);

            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the on-click event for a checkbox
     */
    private static class MilestoneClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                CheckBox box = (CheckBox)v;
                // For a CompoundButton, the state is already toggled when the click listener runs,
                // so this is the new value.
                boolean checked = box.isChecked();

                // Starts from the stored mask rather than from the boxes on screen, so bits for
                // other types are kept.
                int update = PmPreferences.getContactEnabledMilestones();
                int bitFlag;
                switch (box.getId()) {
                    case R.id.milestone_1_month_anniversary_setting:
                        bitFlag = MilestoneType.Month1.bitFlag;
                        break;
                    case R.id.milestone_1_week_anniversary_setting:
                        bitFlag = MilestoneType.Week1.bitFlag;
                        break;
                    case R.id.milestone_2_week_anniversary_setting:
                        bitFlag = MilestoneType.Week2.bitFlag;
                        break;
                    case R.id.milestone_3_month_anniversary_setting:
                        bitFlag = MilestoneType.Month3.bitFlag;
                        break;
                    case R.id.milestone_6_month_anniversary_setting:
                        bitFlag = MilestoneType.Month6.bitFlag;
                        break;
                    case R.id.milestone_birthday_setting:
                        bitFlag = MilestoneType.Birthday.bitFlag;
                        break;
                    case R.id.milestone_first_day_setting:
                        bitFlag = MilestoneType.FirstDay.bitFlag;
                        break;
                    case R.id.milestone_yearly_anniversary_setting:
                        bitFlag = MilestoneType.Yearly.bitFlag;
                        break;
                    default:
                        // An unmatched id gives 0, which leaves the mask unchanged whether it is
                        // ORed in or cleared with the complement.
                        bitFlag = 0;
                        break;
                }
                if (checked) {
                    update = update | bitFlag;
                } else {
                    // Clears only this bit. With mask 7 and bitFlag 2, 7 & ~2 is 5.
                    update = update & ~bitFlag;
                }
                // Written on every click, even when the value did not change.
                PmPreferences.setContactEnabledMilestones(update);
            }
        }
    }
}
