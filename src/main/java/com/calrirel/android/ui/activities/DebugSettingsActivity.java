/*
 * Builds a debug screen where each section reads a stored setting into a widget and writes the
 * user's change back. onCreate looks up every view, hides all five sections, then runs the domain,
 * log-level, refresh-timer and device-info setups in that order. The domain, log-level and timer
 * setups skip their section unless it is visible. Each spinner listener turns a list position into
 * a value, either a log priority or a duration in milliseconds, and stores it through DebugPrefs
 * or PmPreferences. Each setup method holds the reverse mapping that picks the initial position,
 * so a listener and its setup method must be changed together.
 */
package com.calrirel.android.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.debug.LogFileHelper;
import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.util.ActionItemNagger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Its view fields are filled in onCreate, and the setup methods dereference them, so those methods
 * must not run before the lookups.
 */
public class DebugSettingsActivity extends BaseActivity {

    /**
     * Maps a log-level spinner position to an android.util.Log priority and stores it; positions
     * follow debug_log_levels as 0 assert, 1 error, 2 warn, 3 info, 4 debug, 5 verbose, and
     * setupLogLevel holds the reverse mapping.
     */
    private static class LogLevelListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            int logLevel;
            switch (i) {
                case 0:
                    logLevel = Log.ASSERT;
                    break;
                case 1:
                    logLevel = Log.ERROR; //6
                    break;
                case 2:
                    logLevel = Log.WARN;
                    break;
                case 3:
                    logLevel = Log.INFO; //4
                    break;
                case 4:
                    logLevel = Log.DEBUG;
                    break;
                case 5:
                    logLevel = Log.VERBOSE;
                    break;
                // Any position outside 0 to 5 falls back to debug.
                default:
                    logLevel = Log.DEBUG;
            }
            // Log priorities rise from VERBOSE (2) to ASSERT (7), so only positions 0 to 2 prune
            // old log files; for example position 3 gives INFO (4), which is below WARN (5) and
            // keeps them.
            if (logLevel >= Log.WARN) {
                // delete old logs
                LogFileHelper.pruneOldLogs();
            }
            DebugPrefs.setLogLevel(logLevel);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // With no selection the level resets to warn, and no logs are pruned.
            DebugPrefs.setLogLevel(Log.WARN);
        }
    }

    /**
     * Stores a refresh interval in milliseconds under one preference key, and asks the given
     * repositories to refresh when the chosen position differs from the last one acted on.
     */
    private static class RefreshIntervalListener implements AdapterView.OnItemSelectedListener {
        private final PmPreferences.PrefKey prefKey;
        private final EntityRepository[] refreshables;
        /**
         * Starts at the position setupRefreshSpinner selected, so a callback for that initial
         * position stores the value but does not trigger a refresh.
         */
        private int lastSelectedIndex;

        public RefreshIntervalListener(PmPreferences.PrefKey prefKey, int initialIndex, EntityRepository... refreshables) {
            this.prefKey = prefKey;
            this.refreshables = refreshables;
            this.lastSelectedIndex = initialIndex;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            long interval;
            // Positions follow refresh_timers_values; position 0 and any unknown position mean one
            // day, the same value setupRefreshSpinner shows for stored intervals it does not
            // recognise.
            switch (i) {
                case 1:
                    interval = 30 * DateUtils.SECOND_IN_MILLIS;
                    break;
                case 2:
                    interval = 1 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                case 3:
                    interval = 5 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                case 4:
                    interval = 15 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                case 5:
                    interval = 30 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                case 6:
                    interval = 1 * DateUtils.HOUR_IN_MILLIS;
                    break;
                default:
                    interval = DateUtils.DAY_IN_MILLIS;

            }

            // Written on every call, even when the position has not changed; for example position
            // 4 stores 15 × 60,000 = 900,000 ms.
            PmPreferences.setLongPref(this.prefKey, interval);

            // Refresh iff the timer has actually been changed.
            if (this.refreshables != null && lastSelectedIndex != i) {
                lastSelectedIndex = i;

                // For example, moving from position 3 (5 min) to 4 (15 min) records 4 and calls
                // refreshSecondary once on each repository passed in.
                for (EntityRepository repository : this.refreshables) {
                    repository.refreshSecondary();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // With nothing selected the interval falls back to one day and no refresh runs.
            PmPreferences.setLongPref(this.prefKey, DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * Stores the stale-data threshold and also hands the same value to ActionItemNagger.
     */
    private static class StaleThresholdListener implements AdapterView.OnItemSelectedListener {
        private final PmPreferences.PrefKey prefKey;

        public StaleThresholdListener(PmPreferences.PrefKey prefKey) {
            this.prefKey = prefKey;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            long threshold;
            // Positions follow stale_threshold_values: 1 gives 10 s, 2 gives 30 s, 3 gives 1 min
            // and 4 gives 2 min; position 0 and anything else give 5 minutes.
            switch (i) {
                case 1:
                    threshold = 10 * DateUtils.SECOND_IN_MILLIS;
                    break;
                case 2:
                    threshold = 30 * DateUtils.SECOND_IN_MILLIS;
                    break;
                case 3:
                    threshold = 1 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                case 4:
                    threshold = 2 * DateUtils.MINUTE_IN_MILLIS;
                    break;
                default:
                    threshold = 5 * DateUtils.MINUTE_IN_MILLIS;

            }

            PmPreferences.setLongPref(this.prefKey, threshold);
            ActionItemNagger.setStaleThreshold(threshold);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Only the preference is reset to 5 minutes here; ActionItemNagger is not updated.
            PmPreferences.setLongPref(this.prefKey, 5 * DateUtils.MINUTE_IN_MILLIS);
        }
    }

    /**
     * The section containers are set to GONE by hideSections, and the setup methods read their
     * visibility to decide whether to configure them.
     */
    private LinearLayout domainSettingsSection;

    private TextView domainInput;
    private CheckBox sslCertCheckBox;
    private Button saveButton;

    private LinearLayout logSettingsSection;
    private Spinner logLevelSpinner;
    /**
     * The label and its spinner are hidden together when at most one email app is available.
     */
    private TextView emailChooserLabel;
    private Spinner emailChooserSpinner;

    private LinearLayout refreshTimersSection;

    private Spinner meDataRefreshSpinner;
    private Spinner rosterRefreshSpinner;

    private LinearLayout staleTimerSection;
    private Spinner staleThresholdSpinner;

    private LinearLayout deviceInfoSection;
    private Button deviceInfoButton;

    /**
     * Dereferences each section view, so it must run after onCreate has looked them up.
     */
    private void hideSections() {
        // Hide all sections by default.
        this.domainSettingsSection.setVisibility(View.GONE);
        this.logSettingsSection.setVisibility(View.GONE);
        this.refreshTimersSection.setVisibility(View.GONE);
        this.staleTimerSection.setVisibility(View.GONE);
        this.deviceInfoSection.setVisibility(View.GONE);
    }

    private void setupDomainSection() {
        // Configures nothing unless the section is visible.
        if (this.domainSettingsSection.getVisibility() != View.VISIBLE) return;

        this.domainInput.setHint("api.service.example");

        final String urlOverride = DebugPrefs.getUrlOverride();
        if (urlOverride == null || urlOverride.equalsIgnoreCase("api.service.example")) {
            // Put the hint.
        } else {
            // Put the current value, treating the default value as if it's not set.
            this.domainInput.setText(urlOverride);
        }

        // The checkbox reflects whether certificate verification is currently disabled.
        this.sslCertCheckBox.setChecked(DebugPrefs.isVerificationDisabled());

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the field text and the checkbox together, even when the field is empty,
                // and then closes the screen.
                DebugPrefs.setServerOverride(DebugSettingsActivity.this.domainInput.getText().toString(), DebugSettingsActivity.this.sslCertCheckBox.isChecked());
                finish();
            }
        });
    }

    /**
     * Lists the activities that can handle a message/rfc822 send, filters and orders them, and
     * binds them to the chooser spinner with the previously picked app preselected.
     */
    private void setupEmailChooser() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);

        // Drop the apps left out below and put the Gmail ones first.
        final List<ResolveInfo> topActivities = new ArrayList<>();

        final Iterator<ResolveInfo> matchIter = matches.iterator();
        while (matchIter.hasNext()) {
            final ResolveInfo info = matchIter.next();
            // Filtering and ordering match on the activity class name, not the package name.
            final String name = info.activityInfo.name;

            // Remove Drive upload and Android Beam from the list.
            if (name.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")
                    || name.equals("com.android.nfc.BeamShareActivity")) {
                matchIter.remove();
                continue;
            }

            // Each matching name is inserted at index 0, so if several match, the last one found
            // ends up first; all other entries are appended in query order.
            if (name.toLowerCase(Locale.getDefault()).contains("gmail")) {
                topActivities.add(0, info);
            } else {
                topActivities.add(info);
            }
        }

        // With zero or one app the chooser is hidden, but the adapter below is still built and
        // bound.
        if (topActivities.size() <= 1) {
            // Only one option: hide the chooser.
            this.emailChooserLabel.setVisibility(View.GONE);
            this.emailChooserSpinner.setVisibility(View.GONE);
        } else {
            this.emailChooserSpinner.setEnabled(true);
        }

        final CharSequence[] entries = new CharSequence[topActivities.size()];

        // Needed for the spinner.
        int selectIdx = 0;
        // The stored name is compared ignoring case; if no entry matches, the selection stays at
        // index 0.
        final String lastAppSelected = DebugPrefs.getLogEmailApp();

        for (int i = 0; i < topActivities.size(); i++) {
            final ResolveInfo currentApp = topActivities.get(i);

            entries[i] = pm.getApplicationLabel(currentApp.activityInfo.applicationInfo);

            if (currentApp.activityInfo.name.equalsIgnoreCase(lastAppSelected)) selectIdx = i;
        }

        // entries and topActivities are in the same order, so one spinner position indexes both.
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, entries);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.emailChooserSpinner.setAdapter(spinnerAdapter);
        this.emailChooserSpinner.setSelection(selectIdx);
        this.emailChooserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the class name of the picked activity, which the lookup above matches
                // when the screen is next opened.
                DebugPrefs.setLogEmailApp(topActivities.get(i).activityInfo.name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The email chooser is configured before the visibility check, so it is set up even when the
     * log section is hidden.
     */
    private void setupLogLevel() {
        setupEmailChooser();

        if (this.logSettingsSection.getVisibility() != View.VISIBLE) return;

        ArrayAdapter<CharSequence> logLevelAdapter = ArrayAdapter.createFromResource(this, R.array.debug_log_levels, android.R.layout.simple_spinner_item);
        logLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.logLevelSpinner.setAdapter(logLevelAdapter);

        final int currentLogLevel = DebugPrefs.getLogLevel();
        // Reverse of LogLevelListener's mapping; a stored level it does not list, such as 1, shows
        // as warn at position 2.
        switch (currentLogLevel) {
            case Log.ERROR:
                this.logLevelSpinner.setSelection(1);
                break;
            case Log.INFO:
                this.logLevelSpinner.setSelection(3);
                break;
            case Log.DEBUG:
                this.logLevelSpinner.setSelection(4);
                break;
            case Log.VERBOSE:
                this.logLevelSpinner.setSelection(5);
                break;
            case Log.ASSERT:
                this.logLevelSpinner.setSelection(0);
                break;
            case Log.WARN:
            default:
                // Any other value shows as Warn.
                this.logLevelSpinner.setSelection(2);
                break;
        }

        // The listener is attached only after the initial selection has been set.
        this.logLevelSpinner.setOnItemSelectedListener(new LogLevelListener());
    }

    /**
     * Binds one refresh-interval spinner to a preference key and to the repositories it refreshes
     * when the user changes it.
     */
    private void setupRefreshSpinner(Spinner spinner, PmPreferences.PrefKey prefKey, EntityRepository... cachedEntities) {
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.refresh_timers_values, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final long existingRefreshInterval = PmPreferences.getLongPref(prefKey);
        final int existingSelection;
        // Reverse of RefreshIntervalListener's mapping; for example a stored 300,000 ms selects
        // position 3, while an unlisted value such as 120,000 ms selects position 0, the one-day
        // entry.
        if (existingRefreshInterval == DateUtils.MINUTE_IN_MILLIS) {
            existingSelection = 2;
        } else if (existingRefreshInterval == DateUtils.HOUR_IN_MILLIS) {
            existingSelection = 6;
        } else if (existingRefreshInterval == DateUtils.DAY_IN_MILLIS) {
            existingSelection = 0;
        } else if (existingRefreshInterval == (DateUtils.SECOND_IN_MILLIS * 30)) {
            existingSelection = 1;
        } else if (existingRefreshInterval == (DateUtils.MINUTE_IN_MILLIS * 5)) {
            existingSelection = 3;
        } else if (existingRefreshInterval == (DateUtils.MINUTE_IN_MILLIS * 15)) {
            existingSelection = 4;
        } else if (existingRefreshInterval == (DateUtils.MINUTE_IN_MILLIS * 30)) {
            existingSelection = 5;
        } else {
            existingSelection = 0;
        }

        spinner.setSelection(existingSelection);

        // existingSelection is passed so the listener can tell a real change from the initial
        // selection.
        spinner.setOnItemSelectedListener(new RefreshIntervalListener(prefKey, existingSelection, cachedEntities));
    }

    /**
     * The me-data and roster spinners come from the layout; the employee-contact and action-item
     * rows are inflated and appended after the existing children of the section.
     */
    private void setupRefreshTimers() {
        if (this.refreshTimersSection.getVisibility() != View.VISIBLE) return;

        setupRefreshSpinner(meDataRefreshSpinner, PmPreferences.PrefKey.PREF_ME_DATA_REFRESH_INTERVAL, MeRepository.getInstance());
        setupRefreshSpinner(rosterRefreshSpinner, PmPreferences.PrefKey.PREF_EMP_ROSTER_REFRESH_INTERVAL, RosterRepository.getInstance());
        // The stale-threshold spinner is set up here as well, although its views sit in
        // staleTimerSection.
        setupStaleThresholdSpinner(staleThresholdSpinner, PmPreferences.PrefKey.PREF_STALE_THRESHOLD);

        addRefreshTimer(R.string.employee_contact_refresh_label, PmPreferences.PrefKey.PREF_EMPLOYEE_CONTACTS_REFRESH_INTERVAL, EmployeeContactRepository.getInstance());
        addRefreshTimer(R.string.action_items_refresh_label, PmPreferences.PrefKey.PREF_ACTION_ITEM_REFRESH_INTERVAL, ActionItemRepository.getInstance());
    }

    private void setupDeviceInfoButton() {
        deviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent deviceInfoIntent = new Intent(DebugSettingsActivity.this, DeviceInfoActivity.class);
                DebugSettingsActivity.this.startActivity(deviceInfoIntent);
            }
        });
    }

    /**
     * Reverse of StaleThresholdListener's mapping; a stored value not listed leaves the spinner on
     * the adapter's first item, which is the 5-minute entry.
     */
    private void setupStaleThresholdSpinner(Spinner spinner, PmPreferences.PrefKey prefKey) {
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.stale_threshold_values, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final long existingRefreshInterval = PmPreferences.getLongPref(prefKey);
        if (existingRefreshInterval == 5 * DateUtils.MINUTE_IN_MILLIS) {
            spinner.setSelection(0);
        } else if (existingRefreshInterval == 10 * DateUtils.SECOND_IN_MILLIS) {
            spinner.setSelection(1);
        } else if (existingRefreshInterval == 30 * DateUtils.SECOND_IN_MILLIS) {
            spinner.setSelection(2);
        } else if (existingRefreshInterval == 1 * DateUtils.MINUTE_IN_MILLIS) {
            spinner.setSelection(3);
        } else if (existingRefreshInterval == 2 * DateUtils.MINUTE_IN_MILLIS) {
            spinner.setSelection(4);
        }

        spinner.setOnItemSelectedListener(new StaleThresholdListener(prefKey));
    }

    /**
     * Inflates one label-and-spinner row, wires it the same way as the layout's own timer
     * spinners, and appends it to the refresh section.
     */
    private void addRefreshTimer(int nameResource, PmPreferences.PrefKey prefKey, EntityRepository<? extends Entity> entityRepository) {
        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Passing the section as parent with attachToRoot false gives the row the section's layout
        // params; the row is added explicitly once it is set up.
        final LinearLayout timerLayout = (LinearLayout) layoutInflater.inflate(R.layout.debug_settings_timer_layout, this.refreshTimersSection, false);
        final TextView labelView = (TextView) timerLayout.findViewById(R.id.debug_settings_timer_label);
        labelView.setText(nameResource);

        final Spinner intervalSpinner = (Spinner) timerLayout.findViewById(R.id.debug_settings_timer_interval_spinner);
        setupRefreshSpinner(intervalSpinner, prefKey, entityRepository);
        this.refreshTimersSection.addView(timerLayout);
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();

        // titleBar is checked for null before the title is set.
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.debug_settings));
            titleBar.setSubtitleEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the lookups below, which search this content view.
        this.setContentView(R.layout.debug_settings_activity);

        this.domainSettingsSection = (LinearLayout) this.findViewById(R.id.domain_settings_section);
        this.domainInput = (TextView) this.findViewById(R.id.domain);
        this.sslCertCheckBox = (CheckBox) this.findViewById(R.id.disableSslCertCheck);
        this.saveButton = (Button) this.findViewById(R.id.button_save);

        this.logSettingsSection = (LinearLayout) this.findViewById(R.id.log_settings_section);
        this.logLevelSpinner = (Spinner) this.findViewById(R.id.logLevel);
        this.emailChooserLabel = (TextView) this.findViewById(R.id.diag_tool_email_chooser_label);
        this.emailChooserSpinner = (Spinner) this.findViewById(R.id.diag_tool_email_chooser);

        this.refreshTimersSection = (LinearLayout) this.findViewById(R.id.refresh_timers_section);
        this.staleTimerSection = (LinearLayout) this.findViewById(R.id.refresh_stale_timer_section);
        this.meDataRefreshSpinner = (Spinner) this.findViewById(R.id.me_data_refresh_interval_spinner);
        this.rosterRefreshSpinner = (Spinner) this.findViewById(R.id.employee_roster_refresh_interval_spinner);
        this.staleThresholdSpinner = (Spinner) this.findViewById(R.id.stale_threshold_spinner);

        this.deviceInfoSection = (LinearLayout) this.findViewById(R.id.show_device_info_section);
        this.deviceInfoButton = (Button) this.findViewById(R.id.show_device_info);

        // The order matters: views are looked up first, then all sections are hidden, then each
        // setup runs and checks its section's visibility.
        hideSections();
        setupDomainSection();
        setupLogLevel();
        setupRefreshTimers();
        setupDeviceInfoButton();
    }
}
