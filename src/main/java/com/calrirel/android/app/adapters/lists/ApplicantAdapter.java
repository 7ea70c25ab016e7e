/*
 * Shows applicant records as selectable rows. createRow turns each record into an item that holds
 * the display name, one contact line and a submission text, and onBindViewHolder only copies those
 * strings into the row views. Search uses the lowercased first and last names. hasItemWithId
 * matches the selector id, which also serves as each row's title. The selected position is kept
 * here, both the old and the new row are redrawn when it changes, and a click updates it before
 * calling the listener.
 */
package com.calrirel.android.app.adapters.lists;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.R;
import com.calrirel.android.adapters.lists.FilterableAdapter;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.recruiter.applicant.ApplicantRecord;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Read-only list of the applicants or candidates of one requisition. Each row shows the name, the
 * contact details and the submission date, and carries the applicant id as its title.
 */
public class ApplicantAdapter extends FilterableAdapter<ApplicantRecord, ApplicantAdapter.ApplicantHolder> {

    /**
     * Holds the strings computed once in createRow, so binding does no formatting.
     */
    public static class ApplicantItem extends OptionalText {
        public ApplicantRecord applicant;
        public String name;
        public String contactText;
        public String submittedText;

        @Override
        public String getTitle() {
            return applicant != null ? applicant.getSelectorId() : null;
        }
    }

    public static class ApplicantHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView contactView;
        public final TextView submittedView;

        public ApplicantHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            nameView = (TextView) itemView.findViewById(R.id.applicant_name);
            // The contact text goes into the shared layout's jobs view.
            contactView = (TextView) itemView.findViewById(R.id.jobs);
            submittedView = (TextView) itemView.findViewById(R.id.submitted_date);
            // The row layout is shared with the job application list; its flags have no meaning
            // for an applicant.
            itemView.findViewById(R.id.job_fit_flag_view).setVisibility(View.GONE);
            itemView.findViewById(R.id.attitude_flag_view).setVisibility(View.GONE);
        }
    }

    /**
     * Read once from resources; createRow fills the formatted date into it.
     */
    private final String submittedOnFormat;
    private int selectedPosition = RecyclerView.NO_POSITION;

    public ApplicantAdapter(Activity activity, List<ApplicantRecord> items, ListItemActionListener listener,
                            Bundle restoreView) {
        // No filter text is passed, and this class has no constructor that takes one.
        super(activity, items, listener, null, restoreView);
        submittedOnFormat = activity.getString(R.string.submitted_on);
        // Runs last so submittedOnFormat is set before any rows are built.
        publishDisplayItems(rebuildRows(true));
    }

    /**
     * The rows on display, in list order.
     */
    public List<? extends OptionalText> getListModel() {
        return getDisplayItems();
    }

    @Override
    protected int searchFieldCount() {
        return 2;
    }

    @Override
    protected void fillSearchFields(OptionalText row, String[] fields) {
        ApplicantItem item = (ApplicantItem) row;
        fields[0] = item.applicant.firstName.toLowerCase(Locale.getDefault());
        fields[1] = item.applicant.lastName.toLowerCase(Locale.getDefault());
    }

    @Override
    protected boolean hasItemWithId(String entityId) {
        for (ApplicantRecord applicant : getSourceItems()) {
            // Scans the source records, not only the rows that pass the filter.
            if (applicant.getSelectorId().equals(entityId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected OptionalText createRow(ApplicantRecord applicant) {
        ApplicantItem item = new ApplicantItem();
        item.applicant = applicant;
        item.name = TextUtils2.formatPersonName(applicant.firstName, applicant.lastName);
        // The mobile number is preferred, then the home number, then the e-mail address.
        if (applicant.mobilePhone != null) {
            item.contactText = applicant.mobilePhone;
        } else if (applicant.homePhone != null) {
            item.contactText = applicant.homePhone;
        } else {
            // With neither phone number set the e-mail address is used; if that is null too, the
            // contact line is hidden when the row is bound.
            item.contactText = applicant.email;
        }
        // The date is formatted in the device's default time zone.
        String submittedDate = DateTimeFormats.formatDateWithPattern(applicant.submittedAt,
                TimeZone.getDefault(), true, true, true, false);
        // The formatted date is the only argument of the resource's format string.
        item.submittedText = String.format(submittedOnFormat, submittedDate);
        return item;
    }

    @Override
    public void onItemSelected(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // The previous row is redrawn to drop its highlight and the new one to gain it;
        // NO_POSITION skips that side.
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    @Override
    public ApplicantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApplicantHolder(inflater.inflate(R.layout.manager_job_applications_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ApplicantHolder holder, int position) {
        ApplicantItem item = (ApplicantItem) getDisplayItems().get(position);
        holder.itemView.setTag(item);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, as the row may have moved since binding; if it is gone,
                // NO_POSITION clears the selection.
                onItemSelected(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onListItemContentClicked(view);
                }
            }
        });

        holder.nameView.setText(item.name);
        holder.contactView.setText(item.contactText);
        // Hidden rather than left blank when no contact is known, and set on every bind because
        // rows are recycled.
        holder.contactView.setVisibility(item.contactText != null ? View.VISIBLE : View.GONE);
        holder.submittedView.setText(item.submittedText);
    }
}
