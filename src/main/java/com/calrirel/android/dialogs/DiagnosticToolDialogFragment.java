/*
 * A settings dialog that turns diagnostic logging on or off and picks the e-mail app that receives
 * log files. When the custom layout is inflated, the checkbox is set from the stored log level and
 * the spinner is filled with apps that handle message/rfc822 sends. emailApps and the spinner
 * entries share indexes, so the selected position maps straight to an app. Done saves the
 * settings. The send-logs button saves them and then mails the log through the chosen app, or
 * shows an alert when there is no app. Cancel saves nothing.
 */
package com.calrirel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.LogLevels;
import com.calrirel.android.R;
import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.debug.LogFileHelper;
import com.calrirel.android.ui.util.AlertDialogArgsBuilder;
import com.calrirel.android.ui.util.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DiagnosticToolDialogFragment extends DialogFragment {

    private CheckBox trackDiagnostics;

    private Spinner emailChooser;

    /**
     * Filled by populateEmailChoices in the same order as the spinner entries.
     */
    private List<ResolveInfo> emailApps;

    private void saveDiagnosticSettings() {
        // Set the log level based on the diagnostic checkbox
        if (trackDiagnostics.isChecked()) {
            DebugPrefs.setLogLevel(LogLevels.DEBUG);
        } else {
            LogFileHelper.pruneOldLogs();
            DebugPrefs.setLogLevel(Log.WARN);
        }

        // Save the currently selected e-mail app
        if (emailApps.size() >= 1) {
            DebugPrefs.setLogEmailApp(emailApps.get(emailChooser.getSelectedItemPosition()).activityInfo.name);
        }
    }

    private void populateEmailChoices(View baseView) {
        // Fill in the e-mail chooser and select the saved app
        emailChooser = (Spinner) baseView.findViewById(R.id.diag_tool_email_chooser);
        // Only activities that accept ACTION_SEND with this MIME type, as default matches, are
        // listed.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> queryActivities =
                pm.queryIntentActivities(i,
                        PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        Iterator<ResolveInfo> it = queryActivities.iterator();
        emailApps = new ArrayList<ResolveInfo>();
        while (it.hasNext()) {
            ResolveInfo info = it.next();
            String name = info.activityInfo.name;
            // Skip the Drive upload and NFC Beam share targets
            if (name.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")
                    || name.equals("com.android.nfc.BeamShareActivity")) {
                // Removing through the iterator keeps queryActivities safe to change during the
                // loop, and skipped entries never reach emailApps.
                it.remove();
                continue;
            }
            // Put Gmail on top
            if (name.toLowerCase(Locale.getDefault()).contains("gmail")) {
                // Each matching entry is inserted at index 0, so with several matches the last one
                // found comes first. For example, A, G1, B, G2 become G2, G1, A, B.
                emailApps.add(0, info);
            } else {
                emailApps.add(info);
            }
        }
        // With zero or one app there is nothing to choose, so the label and spinner are hidden.
        // The adapter is still set below.
        if (emailApps.size() <= 1) {
            baseView.findViewById(R.id.diag_tool_email_chooser_label).setVisibility(View.GONE);
            emailChooser.setVisibility(View.GONE);
        } else {
            emailChooser.setEnabled(true);
        }
        // Pass the ResolveInfos to the chooser
        CharSequence[] tempStrings = new CharSequence[emailApps.size()];
        String prevChoice = DebugPrefs.getLogEmailApp();
        int prevChoiceDex = 0;
        for (int j = 0; j < emailApps.size(); j++) {
            ResolveInfo info = emailApps.get(j);
            tempStrings[j] = pm.getApplicationLabel(info.activityInfo.applicationInfo);
            // The saved activity name is compared ignoring case. If nothing matches, index 0, the
            // first entry, is selected.
            if (info.activityInfo.name.equalsIgnoreCase(prevChoice)) {
                prevChoiceDex = j;
            }
        }
        ArrayAdapter<CharSequence> selectorAdapter =
                new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, tempStrings);
        selectorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emailChooser.setAdapter(selectorAdapter);
        emailChooser.setSelection(prevChoiceDex);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setWidthFromResource(R.dimen.diagnostics_width);

        builder.setCustomView(R.layout.dialog_diagnostic_tool, new AlertDialogBuilder.ViewInflatedListener() {

            @Override
            public void onInflated(View view) {

                // Only a stored level of exactly WARN leaves the box unchecked.
                final boolean diagnosticsOn = (DebugPrefs.getLogLevel() != Log.WARN);
                trackDiagnostics = (CheckBox) view.findViewById(R.id.diag_tool_track_diagnostics);
                trackDiagnostics.setChecked(diagnosticsOn);

                populateEmailChoices(view);
                view.findViewById(R.id.diag_tool_send_logs).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveDiagnosticSettings();
                        if (emailApps.size() >= 1) {
                            // After saving, the log goes to the selected app by package and
                            // activity name, and the dialog closes.
                            ResolveInfo info = emailApps.get(emailChooser.getSelectedItemPosition());
                            DebugPrefs.setLogEmailApp(info.activityInfo.name);
                            // Launch e-mail app
                            LogFileHelper.emailLog(getActivity(), info.activityInfo.packageName, info.activityInfo.name);
                            // Close the alert
                            dismiss();
                        } else {
                            // Tell the user that they have no e-mail apps installed
                            AlertDialogArgsBuilder builder = new AlertDialogArgsBuilder();
                            // With no e-mail app, a separate alert fragment on the activity's
                            // fragment manager explains the problem, and this dialog still closes.
                            builder.setTitleId(R.string.debug_settings);
                            builder.setMessageId(R.string.debug_log_alert_no_email);
                            builder.setPositiveButton(R.id.generic_alert_null_action_button, R.string.ok);
                            builder.build().show(getActivity().getSupportFragmentManager(),
                                    "send_log_no_email_app_alert");
                            dismiss();
                        }
                    }
                });

            }
        });
        builder.setTitleResource(R.string.debug_settings);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Done saves the checkbox and spinner state. The cancel button below only closes
                // the dialog.
                saveDiagnosticSettings();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DiagnosticCancelListener());
        return builder.create();
    }

    private static class DiagnosticCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

}
