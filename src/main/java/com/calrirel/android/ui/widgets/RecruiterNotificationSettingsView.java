/*
 * Shows requisition notification settings when the time off access check passes, and hides the
 * view otherwise. The scheduling check chooses between two forms: a single checkbox that controls
 * the any-requisition preference, or three radio buttons for none, only mine and all. Two boolean
 * preferences hold the choice, and each user change writes both of them and re-registers the push
 * token. The radio form tracks the checked button in selectedButton and moves the check itself
 * from click listeners.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.controllers.AccessChecks2;

/**
 * Displays the requisition notification settings
 */
public class RecruiterNotificationSettingsView extends InflatingRelativeLayout {
	public RecruiterNotificationSettingsView(Context context) {
		super(context);
	}

    /**
     * list of view states:
     *  - when the radio group is shown, the user picks none, only their own, or all requisitions
     *  - otherwise a single checkbox toggles notifications for any requisition
     */
	@Override
	protected void setUp(Context context) {
		// Clears earlier content, so each setUp rebuilds the view from the stored preferences.
		removeAllViews();
		if (AccessChecks2.isTimeOffEnabled()) {
			LayoutInflater.from(context).inflate(R.layout.recruiter_notification_settings, this, true);
			RadioGroup radios = (RadioGroup)findViewById(R.id.notifications_radio_group);
            CheckBox box = (CheckBox)findViewById(R.id.notifications_checkbox);
            TextView description = (TextView)findViewById(R.id.description);

            boolean forMine = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS);
            boolean forAll = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION);
            if (!AccessChecks2.isSchedulingEnabled()) {
                description.setText(R.string.notification_setting_description);
                radios.setVisibility(View.GONE);

				//	Turn off notifications for the user's own requisitions in this mode
				if (forMine) {
					// The push token is re-registered only if the preference was already stored
					// before being cleared. hasPref must be read before the write, because the
					// write would make the preference exist.
					boolean prefExists = PmPreferences.hasPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS);
                	PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS, false);
					if (prefExists) {
						FcmTokenRegistrar.reRegister();
					}
				}
                // The listener is attached after setChecked, so showing the stored value writes
                // nothing.
                box.setChecked(forAll);
                box.setOnCheckedChangeListener(new RequisitionCheckListener());
                box.setVisibility(View.VISIBLE);
            } else {
                description.setText(R.string.recruiter_notifications_setting_description_recruiter);
                box.setVisibility(View.GONE);

                RadioButton none = (RadioButton)radios.findViewById(R.id.notifications_radio_none);
                RadioButton mine = (RadioButton)radios.findViewById(R.id.notifications_radio_only_mine);
                RadioButton all = (RadioButton)radios.findViewById(R.id.notifications_radio_all);

                // Removes any check left from the layout before one button is checked below.
                radios.clearCheck();
                radios.setVisibility(View.VISIBLE);

                // forAll takes priority over forMine, so if both preferences are true the all
                // button is chosen.
                if (forAll) {
                    selectedButton = all;
                } else if (forMine) {
                    selectedButton = mine;
                } else {
                    selectedButton = none;
                }
                selectedButton.setChecked(true);

                // Click listeners, not the group's change listener, handle the choice. A new
                // instance is made for each button, and all of them share selectedButton.
                none.setOnClickListener(new RequisitionRadioListener());
                mine.setOnClickListener(new RequisitionRadioListener());
                all.setOnClickListener(new RequisitionRadioListener());
            }

            setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

    /**
     * The radio button the view treats as checked. It is set in setUp and replaced by each click
     * on a different button.
     */
    private RadioButton selectedButton;

    private static class RequisitionCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox form always clears the my-requisitions preference, so only the
            // any-requisition preference carries the choice.
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS, false);
            PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION, isChecked);
            FcmTokenRegistrar.reRegister();
        }
    }

    private class RequisitionRadioListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            RadioButton button = (RadioButton)v;
            // A tap on the current button writes nothing and skips re-registration.
            if (button != selectedButton) {
                // The previous button is unchecked by hand before the new one is checked.
                selectedButton.setChecked(false);
                selectedButton = button;
                selectedButton.setChecked(true);

                switch (v.getId()) {
                    case R.id.notifications_radio_none:
                    // Any id not matched below is handled like none and clears both preferences.
                    default:
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS, false);
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION, false);
                        break;
                    case R.id.notifications_radio_only_mine:
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS, true);
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION, false);
                        break;
                    case R.id.notifications_radio_all:
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_MY_REQUISITIONS, false);
                        PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_RCR_REGISTER_FOR_NOTIFICATIONS_FOR_ANY_REQUISITION, true);
                        break;
                }
                // Called once, after both preferences are written.
                FcmTokenRegistrar.reRegister();
            }
        }
    }
}
