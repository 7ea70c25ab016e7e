/*
 * Shows recruiter-side applicant notes through AddableCollapsibleWidget, putting each note's
 * author, date and text into a requisition note row. The note text is parsed as HTML, so markup in
 * it is rendered as styling rather than shown as tags.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.recruiter.applicant.ApplicantNote;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.TimeZone;

/**
 * Collapsible widget for displaying notes on a job application
 */
public class RecruiterApplicantNotesWidget extends AddableCollapsibleWidget<ApplicantNote> {

    public RecruiterApplicantNotesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View noteItemView = inflater.inflate(R.layout.requisition_note_item, parent, false);

        final TextView authorView = (TextView)noteItemView.findViewById(R.id.author);
        authorView.setText(TextUtils2.formatPersonName(elements.get(position).createdByFirstName, elements.get(position).createdByLastName));

        // The date is formatted in the device's default zone, like the other notes widgets.
        final String noteDateString = DateTimeFormats.formatDateWithPattern(elements.get(position).createdDateTime, TimeZone.getDefault(), false, false, true, false);
        TextView dateView = (TextView)noteItemView.findViewById(R.id.date);
        dateView.setText(noteDateString);

        final TextView textView = (TextView)noteItemView.findViewById(R.id.text);
        // Html.fromHtml turns tags into styled spans. Plain line breaks collapse into spaces
        // unless they are written as <br>.
        textView.setText(Html.fromHtml(elements.get(position).text));

        return noteItemView;
    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.requisition_notes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        super.init(context, attrs, defStyle, errorTextVisibilityState);
        // Set after super.init here, whereas ManagerJobApplicationNotesWidget sets its delimiter
        // flag before.
        showDelimiters = true;
    }
}
