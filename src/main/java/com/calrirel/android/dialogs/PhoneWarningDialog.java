/*
 * Warns that changing phone numbers affects IVR and SMS, shows the warnings chosen by a bit mask,
 * and reports Save or Cancel to an optional listener. The mask travels in the fragment arguments
 * and decides which lines are visible when the custom view is inflated.
 */
package com.calrirel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.R;
import com.calrirel.android.ui.util.AlertDialogBuilder;

public class PhoneWarningDialog extends DialogFragment {
	
	/**
	 * Flags are single bits meant to be combined, e.g. IVR_ACTIVE | SMS_ACTIVE = 3.
	 */
	public static final int IVR_ACTIVE = 1;
	
	public static final int SMS_ACTIVE = 1 << 1;
	
	public static final int DISABLE_ACTIVE = 1 << 2;
	
	public static PhoneWarningDialog newInstance(int warningType) {
		PhoneWarningDialog dialog = new PhoneWarningDialog();
		Bundle args = new Bundle();
		args.putInt("warning_type", warningType);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static interface PhoneWarningListener {
		public void onSave();
		public void onCancel();
	}
	
	private PhoneWarningListener listener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setWidthFromResource(R.dimen.edit_info_dialog_width);
		builder.setTitleResource(R.string.changing_phone_numbers_warning_title);
		builder.setPositiveButton(R.string.save, new SaveClickListener());
		builder.setNegativeButton(R.string.cancel, new CancelClickListener());
		builder.setCustomView(R.layout.employee_edit_info_ivr_sms_warning, new AlertDialogBuilder.ViewInflatedListener() {
			
			@Override
			public void onInflated(View rootView) {
				int warningType = getArguments().getInt("warning_type");
				if (warningType == 0) {
					// No warning to show, we weren't supposed to be here.
					dismiss();
				}
				
				TextView ivrWarningText = (TextView) rootView.findViewById(R.id.ivr_warning); 
				// DISABLE_ACTIVE takes precedence over IVR_ACTIVE for the shared line: mask 5
				// shows the disable text, mask 1 the IVR text, and with neither bit the line is
				// hidden.
				if ((warningType & DISABLE_ACTIVE) != 0) {
					ivrWarningText.setText(R.string.changing_phone_numbers_warning_d_disable);
				}
				else if ((warningType & IVR_ACTIVE) != 0) {
					ivrWarningText.setText(R.string.changing_phone_numbers_warning_d_text);
				}
				else {
					ivrWarningText.setVisibility(View.GONE);
				}
				
				// The SMS line depends only on its own bit, so mask 2 shows just the SMS warning.
				rootView.findViewById(R.id.sms_warning).setVisibility(((warningType & SMS_ACTIVE) != 0) ? View.VISIBLE : View.GONE);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Set the listener for the user's reaction to the warning dialog.
	 */
	public void setListener(PhoneWarningListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is reported when no listener is set; the listener is not kept in the arguments, so a
	 * rebuilt fragment needs setListener again.
	 */
	private class SaveClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (listener != null) {
				listener.onSave();
			}
		}
	}
	
	private class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (listener != null) {
				listener.onCancel();
			}
		}
	}

}
