/*
 * Shows a single checkbox for manager notifications when the digest access check passes, checked
 * from the stored preference, and hides the view otherwise. Each change of the box saves the new
 * value and then re-registers the push token.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calrirel.android.R;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.controllers.AccessChecks;

/**
 * UI element designed to allow the user change if they want to receive manager notifications.
 */
public class NotificationSettingsView extends InflatingRelativeLayout {


    public NotificationSettingsView(Context context) {
        super(context);
    }

    /**
     * get the notification toggler and bind the listener
     */
    @Override
    protected void setUp(Context context) {
        // Clears earlier content, so setUp can run again without duplicating the layout.
        removeAllViews();
        if (AccessChecks.isDigestAvailable()) {
            LayoutInflater.from(context).inflate(R.layout.manager_notification_settings, this, true);
            CheckBox box = (CheckBox)findViewById(R.id.notifications_setting);

            boolean enabled = PmPreferences.getBooleanPref(PmPreferences.PrefKey.PREF_MGR_NOTIFICATIONS_ENABLED);
            box.setChecked(enabled);
            // The listener is attached after setChecked, so loading the stored value neither
            // writes it back nor triggers re-registration.
            box.setOnCheckedChangeListener(new NotificationToggleListener(PmPreferences.PrefKey.PREF_MGR_NOTIFICATIONS_ENABLED));
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the check changed event for notification
     */
    private static final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {

        private final PmPreferences.PrefKey preferenceKey;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PmPreferences.setBooleanPref(preferenceKey, isChecked);
            // Runs on every change, after the new value has been saved.
            FcmTokenRegistrar.reRegister();
        }

        private NotificationToggleListener(PmPreferences.PrefKey preferenceKey) {
            this.preferenceKey = preferenceKey;
        }
    }

}
