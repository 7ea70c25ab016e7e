/*
 * Builds a non-cancelable alert with a title, a message and up to two buttons, reporting the
 * clicked button together with a caller-supplied target string. The factory methods pack every
 * setting into the fragment arguments and set the listener; onCreateDialog reads the arguments
 * back and skips any button whose resource id is 0.
 */
package com.calrirel.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calrirel.android.ui.util.AlertDialogBuilder;

public class ConfirmationDialog extends DialogFragment {
		
	public static interface ConfirmationListener {
		void onNegativeClick(String target);
		void onPositiveClick(String target);
	}

	/**
	 * The message id must be non-zero, because 0 makes onCreateDialog use the plain text argument,
	 * which is null here.
	 */
	public static ConfirmationDialog newInstance(int titleId, int textId, int positiveButton, int negativeButton, ConfirmationListener listener, String target) {
		return create(titleId, null, textId, null, positiveButton, negativeButton, listener, target);
	}

	/**
	 * Negative button id 0 leaves only the positive button, and text id 0 makes the given text the
	 * message.
	 */
	public static ConfirmationDialog newInstanceWithText(int titleId, String text, int positiveButton, ConfirmationListener listener, String target) {
		return create(titleId, null, 0, text, positiveButton, 0, listener, target);
	}

	/**
	 * Settings go into the arguments so a rebuilt fragment shows the same dialog, but the listener
	 * lives only in a field; a fragment rebuilt without a new setListener call still shows the
	 * buttons, yet their clicks report nothing.
	 */
	private static ConfirmationDialog create(int titleId, String title, int textId, String text, int positiveButton, int negativeButton, ConfirmationListener listener, final String target) {
		ConfirmationDialog dialog = new ConfirmationDialog();
		dialog.setCancelable(false);
		Bundle args = new Bundle();
		args.putInt("titleId", titleId);
		args.putString("title", title);
		args.putInt("textId", textId);
		args.putString("text", text);
		args.putInt("positiveButton", positiveButton);
		args.putInt("negativeButton", negativeButton);
		args.putString("tag", target);
		dialog.setArguments(args);
		dialog.setListener(listener);
		return dialog;
	}
	
	private ConfirmationListener listener;
	
	public ConfirmationDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int titleId = getArguments().getInt("titleId", 0);
		int textId = getArguments().getInt("textId");
		int positiveButton = getArguments().getInt("positiveButton");
		int negativeButton = getArguments().getInt("negativeButton");
		final String tag = getArguments().getString("tag");
		
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		
		if(textId != 0) {
			builder.setMessageResource(textId);
		}else
		{
			builder.setMessage(getArguments().getString("text"));
		}
		
		// A title resource wins; otherwise the title argument is used, and with neither the dialog
		// has no title.
		if(titleId != 0) {
			builder.setTitle(getResources().getString(titleId));
		}else 
		{
			String title = getArguments().getString("title");
			if (title != null) {
				builder.setTitle(title);
			}
		}
		builder.useDefaultWidth();
		
		if (positiveButton != 0) {
			builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(listener != null) {
						listener.onPositiveClick(tag);
					}
				}
			});
		}
		
		if (negativeButton != 0) {
			builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onNegativeClick(tag);
					}
				}
			});
		}
		
		return builder.create();
	}
	
	public ConfirmationListener getListener() {
		return listener;
	}

	public void setListener(ConfirmationListener listener) {
		this.listener = listener;
	}
}
