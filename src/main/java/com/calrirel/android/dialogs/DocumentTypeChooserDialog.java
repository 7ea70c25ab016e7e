/*
 * Lists document types for the user to pick and reports the choice to the target fragment, then
 * closes. The list is wired up when the custom view is inflated: divider decoration, vertical
 * layout manager, and an adapter whose selection listener delivers the result.
 */
package com.calrirel.android.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.DocumentChooserAdapter;
import com.calrirel.android.decoration.SimpleDividerDecoration;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.ui.callbacks.SectionSelectionListener;
import com.calrirel.android.ui.controllers.ImprovedLinearLayoutManager;
import com.calrirel.android.ui.util.AlertDialogBuilder;

public class DocumentTypeChooserDialog extends DialogFragment {
	
	private RecyclerView choicesList;
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setWidthFromResource(R.dimen.i9_doc_type_chooser_width);
		builder.setCustomView(R.layout.i9_document_type_chooser, new AlertDialogBuilder.ViewInflatedListener() {
			@Override
			public void onInflated(View inflatedView) {
				choicesList = (RecyclerView) inflatedView.findViewById(R.id.i9_choices_list);
				choicesList.addItemDecoration(new SimpleDividerDecoration(getActivity()));
				ImprovedLinearLayoutManager mgr = new ImprovedLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
				choicesList.setLayoutManager(mgr);
				DocumentChooserAdapter adapter = new DocumentChooserAdapter();
				adapter.setListener(new SectionSelectionListener() {
					@Override
					public void onSectionSelected(EmployeeDocumentType selectedSection) {
						// The chosen type is passed back as the result code
						getTargetFragment().onActivityResult(1978, selectedSection.ordinal(), null);
						dismiss();
					}
				});
				choicesList.setAdapter(adapter);
			}
		});
		builder.setTitleResource(R.string.i9_document_type_title);
		Dialog dialog = builder.create();
		// Tapping outside closes the dialog without sending any result.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
}
