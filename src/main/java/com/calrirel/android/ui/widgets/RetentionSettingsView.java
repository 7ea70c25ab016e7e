/*
 * Lets the user pick one of four overdue I-9 limits with radio buttons when the I-9 view access
 * check passes, and hides the view otherwise. setUp checks the button that matches the stored
 * limit. Each click on a different button stores the new limit and then asks the I-9 status
 * manager for a new request for the manager context's job. The click listener tracks the checked
 * button in selectedButton and moves the check itself.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.AccessChecks;

/**
 * Allow setting the limit on overdue I-9s
 */
public class RetentionSettingsView extends InflatingRelativeLayout {


    public RetentionSettingsView(Context context) {
        super(context);
    }

    /**
     * The button the view treats as checked. It is set from the stored limit in setUp and replaced
     * by each click on another button.
     */
    private RadioButton selectedButton;

    @Override
    protected void setUp(Context context) {
        // Clears earlier content, so a repeated setUp does not add the layout twice.
        removeAllViews();
        if (AccessChecks.isViewI9Enabled()) {
            LayoutInflater.from(context).inflate(R.layout.manager_i9s_settings, this, true);
            RadioGroup radios = (RadioGroup) findViewById(R.id.i9_radio_group);
            // Removes any check left from the layout before the stored limit's button is checked.
            radios.clearCheck();
            RadioButton never = (RadioButton) radios.findViewById(R.id.i9_radio_never);
            RadioButton thirtyDays = (RadioButton) radios.findViewById(R.id.i9_radio_30_days);
            RadioButton sixtyDays = (RadioButton) radios.findViewById(R.id.i9_radio_60_days);
            RadioButton ninetyDays = (RadioButton) radios.findViewById(R.id.i9_radio_90_days);


            PmPreferences.OverdueDateLimit overdueLimit = PmPreferences.getI9OverdueDateLimit();

            // Maps each stored limit to its button; for example, THIRTY_DAYS selects the 30-day
            // button.
            switch (overdueLimit) {

                case NEVER:
                    selectedButton = never;
                    break;
                case THIRTY_DAYS:
                    selectedButton = thirtyDays;
                    break;
                case SIXTY_DAYS:
                    selectedButton = sixtyDays;
                    break;
                case NINETY_DAYS:
                    selectedButton = ninetyDays;
                    break;
            }
            selectedButton.setChecked(true);

            // Each button gets its own listener instance, and all of them share selectedButton
            // through the outer view.
            never.setOnClickListener(new RetentionClickListener());
            thirtyDays.setOnClickListener(new RetentionClickListener());
            sixtyDays.setOnClickListener(new RetentionClickListener());
            ninetyDays.setOnClickListener(new RetentionClickListener());

            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the Click event when the radio button is toggled
     */
    private class RetentionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            RadioButton button = (RadioButton)v;
            // A tap on the already checked button changes nothing and sends no request.
            if (button != selectedButton) {
                selectedButton.setChecked(false);
                selectedButton = button;
                selectedButton.setChecked(true);

                // Starts at NEVER, so an id not matched below stores NEVER.
                PmPreferences.OverdueDateLimit overdue = PmPreferences.OverdueDateLimit.NEVER;
                switch (v.getId()) {
                    case R.id.i9_radio_never:
                        overdue = PmPreferences.OverdueDateLimit.NEVER;
                        break;
                    case R.id.i9_radio_30_days:
                        overdue = PmPreferences.OverdueDateLimit.THIRTY_DAYS;
                        break;
                    case R.id.i9_radio_60_days:
                        overdue = PmPreferences.OverdueDateLimit.SIXTY_DAYS;
                        break;
                    case R.id.i9_radio_90_days:
                        overdue = PmPreferences.OverdueDateLimit.NINETY_DAYS;
                        break;
                }
                PmPreferences.setI9OverdueDateLimit(overdue);

                // Runs after the new limit is saved, as a foreground action for the manager
                // context's job id.
                I9StatusManager.getInstance().createRequest(UserContextManager.getInstance().getManagerContext().getJobId(), LoadReason.FOREGROUND_ACTION, false);
            }
        }
    }
}
