package com.calrirel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.util.AlertDialogBuilder;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.util.ViewUtils;

/**
 * The "About" modal dialog. Shows the app version, copyright, help and terms
 * information and a link to the diagnostics tool.
 */
public class AboutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder gets its width, OK button and content listener before create() is called.
        // The content views exist only once onInflated runs.
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setWidthFromResource(R.dimen.about_box_width);
        builder.setPositiveButton(R.string.ok, new AboutBoxOkListener());

        builder.setCustomView(R.layout.about_box_contents, new AlertDialogBuilder.ViewInflatedListener() {

            @Override
            public void onInflated(View view) {
                // The app_version format string gets the version name as its first argument and
                // the literal "0" as its second.
                Resources resources = AboutDialogFragment.this.getResources();

                // Format the version text.
                String versionString = String.format(resources.getString(R.string.app_version),
                        PmApplication.getVersionName(),
                        "0");

                TextView versionText = (TextView) view.findViewById(R.id.about_info_fragment_ids_application_version);
                if (versionText != null) {
                    versionText.setText(versionString);
                }

                // Set copyright text.
                TextView copyrightLabel = (TextView) view.findViewById(R.id.about_info_fragment_ids_copyright);
                if (copyrightLabel != null) {
                    copyrightLabel.setText(resources.getString(R.string.copyright) + " "
                            + resources.getString(R.string.copyright_rights));
                }

                // Set help/support information.
                TextView needHelpText = (TextView) view.findViewById(R.id.about_info_fragment_ids_need_help_text);
                if (needHelpText != null) {
                    // The shown text and the link target are set separately. The text always names
                    // the same support host, while the target passed to linkifyText switches host
                    // when DateTimeFormats.isSpanish() is true. The ".*" pattern matches the whole
                    // text.
                    needHelpText.setText(String.format(resources.getString(R.string.need_help_text), "support.vendor.example"));
                    ViewUtils.linkifyText(needHelpText, ".*", (DateTimeFormats.isSpanish() ? "support-sp.vendor.example" : "support.vendor.example"), "https://");
                }

                // Set terms of service information.
                TextView viewTermsText = (TextView) view.findViewById(R.id.about_info_fragment_ids_view_terms);
                if (viewTermsText != null) {
                    viewTermsText.setText(resources.getString(R.string.view_terms_text));
                    // Uses the same linkify call as the help text, with a fixed terms target.
                    ViewUtils.linkifyText(viewTermsText, ".*", "api.vendor.example/terms", "https://");
                }

                // Set diagnostics link
                TextView diagnosticsText = (TextView) view.findViewById(R.id.about_info_fragment_ids_diagnostics_text);
                if (diagnosticsText != null) {
                    diagnosticsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Launch diagnostics tool dialog
                            new DiagnosticToolDialogFragment().show(AboutDialogFragment.this.getActivity().getSupportFragmentManager(),
                                    "diagnostic_tool");
                            // The diagnostics dialog is shown through the activity's fragment
                            // manager before this dialog is dismissed, so it does not depend on
                            // this fragment staying open.
                            AboutDialogFragment.this.dismiss();
                        }
                    });
                }
            }
        });

        Dialog dialog = builder.create();
        // Taps outside the dialog are ignored, so it closes through the OK button or a back press.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Performs no action when the OK button is clicked.
     */
    private static class AboutBoxOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

    }

}
