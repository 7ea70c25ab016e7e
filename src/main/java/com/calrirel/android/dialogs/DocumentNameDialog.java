/*
 * Asks for a name for a document before upload, prefilled from the person's names and the document
 * type, and hands the final name to the host activity. The caller sets names and type with
 * setDocumentInfo before showing; onCreateDialog either restores the name and info written by
 * onSaveInstanceState or builds the default name. Edits in the text box are copied into
 * documentName, which the upload button passes to the listener found in onAttach.
 */
package com.calrirel.android.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.calrirel.android.R;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.util.AlertDialogBuilder;

public class DocumentNameDialog extends DialogFragment {

	public interface DocumentNameListener {
		void onDocumentNamed(String name);
	}

	private DocumentNameListener listener;
	private String documentName;
	private String firstName;
	private String lastName;
	private EmployeeDocumentType documentType;
	
	public DocumentNameDialog() {
		super();
	}
	
	
	@SuppressLint("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		AlertDialogBuilder builder;
		// After recreation the saved name is used, so the user's edits survive instead of being
		// replaced by the default.
		if (savedInstanceState != null) {
			documentName = savedInstanceState.getString("file_nName");			
			firstName = savedInstanceState.getString("first_name");
			lastName = savedInstanceState.getString("last_name");
			int type = savedInstanceState.getInt("type");
			
			// A stored type of -1 maps to OTHER; any other value is turned back into a type by
			// ordinal, the form onSaveInstanceState writes.
			if (type == -1) {
				documentType = EmployeeDocumentType.OTHER;
			}
			else {
				documentType = EmployeeDocumentType.fromOrdinal(type);
			}
		} 
		else {
			// On first creation setDocumentInfo must already have been called, since the type
			// switch needs a non-null type.
			documentName = getDisplayName();
		}
		
		builder = new AlertDialogBuilder(getActivity());
		builder.setWidthFromResource(R.dimen.i9_doc_type_chooser_width);
		builder.setCustomView(R.layout.document_upload_name_chooser,
				new AlertDialogBuilder.ViewInflatedListener() {
					@Override
					public void onInflated(View inflatedView) {
						EditText docNameTextbox = (EditText) inflatedView.findViewById(R.id.name_edit);
						docNameTextbox.setText(documentName);
						// Puts the cursor after the prefilled name.
						docNameTextbox.setSelection(documentName.length());
						docNameTextbox.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable change) {
								// Keeps the field equal to the box, so both the upload button and
								// a saved state see the latest text.
								documentName = change.toString();
							}
						});

					}
				});
		builder.setTitleResource(R.string.upload_document);
		builder.setTitleDelimiterVisible(true);
		builder.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDocumentNamed(documentName);
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.close_button_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Joins names and type label with no separator, ordered by the name display preference: first
	 * name X, last name Y and label Z give XYZ, or YXZ when last name comes first.
	 */
	private String getDisplayName() {
		String typeName = getDocumentTypeLabel(documentType);
		if (PmPreferences.getNameDisplay() == PmPreferences.NameDisplay.FIRST_NAME_FIRST) {
			return firstName+lastName+typeName;
		}
		else {
			return lastName+firstName+typeName;
		}
	}

	private String getDocumentTypeLabel(EmployeeDocumentType docType) {
		String typeName;
		// Each listed type maps to its short label; any other type gets the OTHER label through
		// the default branch.
		switch (docType) {
		case OTHER:
			typeName = getString(R.string.doc_photo_upload_type_other_short);
			break;
		case FORM_I9:
			typeName = getString(R.string.i9_document_type_formI9_short);
			break;
		case LIST_ABC_DOCUMENTATION:
			typeName = getString(R.string.i9_document_type_listABC_short);
			break;
		case OTHER_I9_DOCUMENTATION:
			typeName = getString(R.string.i9_document_type_i9_other_short);
			break;
		case OTHER_LIST_ABC_DOCUMENTATION:
			typeName = getString(R.string.eVerify_document_type_other_listABC_short);
			break;
		case EAD_CARD:
			typeName = getString(R.string.eVerify_document_type_EAD_short);
			break;
		case US_PASSPORT_OR_PASSPORT_CARD:
			typeName = getString(R.string.eVerify_document_type_US_passport_or_card_short);
			break;
		case PERMANENT_RESIDENT_CARD:
			typeName = getString(R.string.eVerify_document_type_green_card_short);
			break;
		default:
			typeName = getString(R.string.doc_photo_upload_type_other_short);
			break;
		}
		return typeName;
	}

	public void setDocumentInfo(String firstName, String lastName, EmployeeDocumentType documentType) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.documentType = documentType;
	}

	/**
	 * The host activity must implement DocumentNameListener; if it does not, the cast failure is
	 * rethrown naming the activity class and the interface.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			listener = (DocumentNameListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.getClass().getSimpleName() + " must implement " + DocumentNameListener.class.getSimpleName());
		}
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("file_nName", documentName);
		outState.putString("first_name", firstName);
		outState.putString("last_name", lastName);
		// The type is stored by ordinal and mapped back in onCreateDialog, so a type must be set
		// by this point.
		outState.putInt("type", documentType.ordinal());
	}
}
