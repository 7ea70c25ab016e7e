/*
 * Builds a fixed list of document choices from the current manager job's I-9 settings and shows
 * each one as a row with a text label. Each choice pairs a label with an EmployeeDocumentType.
 * Whether the job has E-Verify enabled decides which group of flags is read, and so which options
 * appear and in what order. A row is checked when a touch goes down on it. When that touch lifts
 * inside the same row, the row's document type goes to the SectionSelectionListener. Call
 * setListener before any rows are created, because each holder keeps the listener it was given in
 * onCreateViewHolder.
 */
package com.calrirel.android.adapters.lists;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.EVerifySettings;
import com.calrirel.android.employeedocuments.EmployeeDocumentType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionSelectionListener;
import com.calrirel.android.ui.widgets.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DocumentChooserAdapter extends RecyclerView.Adapter<DocumentChooserAdapter.DocumentViewHolder> {

    /**
     * The resources come from the application singleton, so labels can be resolved while the
     * adapter is being constructed, before it has any parent view or Context.
     */
    private final Resources resources = PmApplication.getInstance().getResources();
    private List<DocumentOption> options;
    private SectionSelectionListener listener;

    public DocumentChooserAdapter() {
        // The options list is built only here, so the settings as they stand at construction
        // decide the rows for the whole life of the adapter.
        populateDocuments();
    }

    private void populateDocuments() {
        options = new ArrayList<>();
        // Both branches below read flags from this object, so a null i9Settings would throw a
        // NullPointerException whichever branch runs.
        final EVerifySettings eVerifySettings = UserContextManager.getManagerContext().getJob().account.i9Settings;

        // The E-Verify and non-E-Verify branches order options differently. For example, with
        // eVerifyFormI9 and eVerifyPhotoMatching set and the other two flags clear, the rows are
        // Form I-9, green card, passport and EAD. In the non-E-Verify branch, List ABC comes
        // before Form I-9.
        if (UserContextManager.getManagerContext().getJob().hasEVerifyEnabled) {
            if (eVerifySettings.eVerifyFormI9) {
                options.add(new DocumentOption(resources.getString(R.string.i9_document_type_formI9), EmployeeDocumentType.FORM_I9));
            }
            // One photo-matching flag adds three card types together.
            if (eVerifySettings.eVerifyPhotoMatching) {
                options.add(new DocumentOption(resources.getString(R.string.eVerify_document_type_green_card), EmployeeDocumentType.PERMANENT_RESIDENT_CARD));
                options.add(new DocumentOption(resources.getString(R.string.eVerify_document_type_US_passport_or_card), EmployeeDocumentType.US_PASSPORT_OR_PASSPORT_CARD));
                options.add(new DocumentOption(resources.getString(R.string.eVerify_document_type_EAD), EmployeeDocumentType.EAD_CARD));
            }
            if (eVerifySettings.eVerifyAbcDocuments) {
                options.add(new DocumentOption(resources.getString(R.string.eVerify_document_type_other_listABC), EmployeeDocumentType.OTHER_LIST_ABC_DOCUMENTATION));
            }
            if (eVerifySettings.eVerifyOther) {
                options.add(new DocumentOption(resources.getString(R.string.i9_document_type_i9_other), EmployeeDocumentType.OTHER_I9_DOCUMENTATION));
            }
        } else {
            if (eVerifySettings.nonEVerifyAbcDocuments) {
                options.add(new DocumentOption(resources.getString(R.string.i9_document_type_listABC), EmployeeDocumentType.LIST_ABC_DOCUMENTATION));
            }
            if (eVerifySettings.nonEVerifyFormI9) {
                options.add(new DocumentOption(resources.getString(R.string.i9_document_type_formI9), EmployeeDocumentType.FORM_I9));
            }
            if (eVerifySettings.nonEVerifyOther) {
                options.add(new DocumentOption(resources.getString(R.string.i9_document_type_i9_other), EmployeeDocumentType.OTHER_I9_DOCUMENTATION));
            }
        }
    }

    /**
     * Holders that already exist keep the listener they received when they were created, so a
     * listener set later only reaches rows created after this call.
     */
    public void setListener(final SectionSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(final DocumentViewHolder holder, final int position) {
        // Only the label is bound here; the touch handler looks up the document type in options
        // when the touch happens.
        holder.labelView.setText(options.get(position).label);
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.i9_document_chooser_list_item, parent, false);
        return new DocumentViewHolder(view, listener);
    }

    public static class DocumentOption {
        public final String label;
        public final EmployeeDocumentType documentType;

        public DocumentOption(final String label, final EmployeeDocumentType documentType) {
            this.label = label;
            this.documentType = documentType;
        }
    }

    /**
     * This is a non-static inner class so that the touch handler can read the adapter's options
     * list.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;

        public DocumentViewHolder(final View itemView, final SectionSelectionListener listener) {
            super(itemView);
            labelView = itemView.findViewById(R.id.display_name);
            itemView.setOnTouchListener(new View.OnTouchListener() {

                // This listener is attached to a single row, so selectedView is either null or
                // that row. It records whether the current gesture began with a press on this row.
                private View selectedView = null;

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {

                    switch (event.getAction()) {
                        // An outside or cancelled gesture forgets the press and clears the check,
                        // so the row does not stay highlighted.
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_CANCEL: {
                            selectedView = null;
                            ((CheckableRelativeLayout) v).setChecked(false);
                            break;
                        }
                        case MotionEvent.ACTION_DOWN: {
                            // A row that is already recorded is unchecked before it is checked
                            // again for the new press.
                            if (null != selectedView) {
                                ((CheckableRelativeLayout) selectedView).setChecked(false);
                            }
                            selectedView = v;
                            ((CheckableRelativeLayout) v).setChecked(true);
                            break;
                        }
                        // A touch that goes down and up on this row reports the option at getAdapterPosition() and
                        // leaves the row checked; one lifted outside the row's bounds (a finger sliding off, which
                        // brings no ACTION_OUTSIDE) unchecks it and reports nothing.
                        case MotionEvent.ACTION_UP: {
                            // The bounds test uses coordinates local to the view. For a 300 by 80
                            // pixel row, a lift at x = 310 fails the test and takes the uncheck
                            // branch.
                            if (selectedView == v && event.getX() >= 0 && event.getX() < v.getWidth()
                                    && event.getY() >= 0 && event.getY() < v.getHeight()) {
                                if (listener != null) {
                                    listener.onSectionSelected(options.get(getAdapterPosition()).documentType);
                                }
                            } else {
                                ((CheckableRelativeLayout) selectedView).setChecked(false);
                                selectedView = null;
                            }
                            break;
                        }
                    }

                    // Returning true consumes every event, so the row gets no click or long-click
                    // handling from the view system; selection comes only from this handler.
                    return true;
                }
            });
        }
    }

}
