/*
 * Shows the IVR number with its PIN and, when present, the mobile and home numbers, with a single
 * Done button. All four values travel in the fragment arguments and are read when the custom view
 * is inflated, so a rebuilt fragment shows the same content.
 */
package com.calrirel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.AlertDialogBuilder;

public class IvrConfirmationDialog extends DialogFragment {

	public static IvrConfirmationDialog newInstance(String ivrNumber, String pin, String mobile, String home) {
		IvrConfirmationDialog dialog = new IvrConfirmationDialog();
		Bundle args = new Bundle();
		args.putString("ivr_number", ivrNumber);
		args.putString("pin_number", pin);
		args.putString("mobile_number", mobile);
		args.putString("home_number", home);
		dialog.setArguments(args);
		return dialog;
	}
	
	private String separator;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built once per dialog; each phone line reads as its label, this separator with a
		// trailing space, then the number.
		separator = getString(R.string.label_value_separator) + " ";
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setWidthFromResource(R.dimen.edit_info_ivr_confirmation_dialog_width);
		// Done reports nothing; it only lets the dialog close.
		builder.setPositiveButton(R.string.done, new NoOpClickListener());
		builder.setCustomView(R.layout.employee_edit_info_ivr_confirmation, new AlertDialogBuilder.ViewInflatedListener() {
			
			@Override
			public void onInflated(View rootView) {
				String ivrNumber = getArguments().getString("ivr_number");
				String pinNumber = getArguments().getString("pin_number");
				
				TextView pinText = (TextView) rootView.findViewById(R.id.pin_info);
				// Number and PIN are substituted together into one formatted string resource.
				String displayPin = getString(R.string.ivr_number_and_pin, ivrNumber, pinNumber);
				pinText.setText(displayPin);
				
				String mobile = getArguments().getString("mobile_number");
				TextView cellPhoneText = (TextView) rootView.findViewById(R.id.mobile_phone);
				// A null or empty number hides its line rather than showing a bare label.
				if (TextUtils2.isNullOrEmpty(mobile)) {
					cellPhoneText.setVisibility(View.GONE);
				}
				else {
					cellPhoneText.setText(getString(R.string.cell_phone_label_short) + separator + mobile);
					cellPhoneText.setVisibility(View.VISIBLE);
				}
				
				String home = getArguments().getString("home_number");
				TextView homePhoneText = (TextView) rootView.findViewById(R.id.home_phone);
				if (TextUtils2.isNullOrEmpty(home)) {
					homePhoneText.setVisibility(View.GONE);
				}
				else {
					homePhoneText.setText(getString(R.string.home_phone_label_short) + separator + home);
					homePhoneText.setVisibility(View.VISIBLE);
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Gives the Done button a listener that does nothing, since there is no result to report.
	 */
	private static class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Nothing to do
		}
	}
}
