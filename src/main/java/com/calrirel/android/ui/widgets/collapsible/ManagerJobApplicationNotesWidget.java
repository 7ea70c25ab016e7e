/*
 * Shows the notes on a job application in a collapsible section, one row per ApplicantNote with
 * author name, creation date and text. The date is formatted in the device's default time zone.
 * Users with the EditJobApplications permission also get an add-item view in the header, which
 * getHeaderCustomView finds by id for the host. The section reports itself collapsed and stores no
 * collapsed state.
 */
package com.calrirel.android.ui.widgets.collapsible;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.applicantnotes.ApplicantNote;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.TimeZone;

/**
 * Collapsible widget for displaying notes on a job application
 */
public class ManagerJobApplicationNotesWidget extends CollapsibleWidget<ApplicantNote> {

    public ManagerJobApplicationNotesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemPrefix(int position, ViewGroup parent) {
        return null;
    }

    @Override
    protected View createCustomView(ViewGroup parent) {
        // The permission is checked each time this view is created. Returning null leaves the add
        // indicator out.
        if(UserContextManager.getManagerContext().hasPermission(EmployeePermission.EditJobApplications)) {
            return inflater.inflate(R.layout.add_item_indicator_collapsible_widget, parent, false);
        } else {
            return null;
        }
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        View noteItemView = inflater.inflate(R.layout.manager_job_application_note_item, parent, false);

        final TextView authorView = (TextView) noteItemView.findViewById(R.id.author);
        authorView.setText(TextUtils2.formatPersonName(elements.get(position).createdByFirstName, elements.get(position).createdByLastName));

        // Formatted in the device's default zone, so the same stored time can show a different
        // date on devices set to other zones.
        final String noteDateString = DateTimeFormats.formatDateWithPattern(elements.get(position).createdDateTime, TimeZone.getDefault(), false, false, true, false);
        TextView dateView = (TextView) noteItemView.findViewById(R.id.date);
        dateView.setText(noteDateString);

        final TextView textView = (TextView) noteItemView.findViewById(R.id.text);
        textView.setText(elements.get(position).text);

        return noteItemView;
    }

    @Override
    protected boolean getCollapsedStatusInSettings() {
        return true;
    }

    protected boolean isCollapsedByDefault() {
        return true;
    }

    @Override
    protected String getErrorText() {
        return getResources().getString(R.string.error_loading_notes);
    }

    @Override
    protected void onCollapseChanged() {

    }

    @Override
    protected String getTableHeaderText() {
        return getResources().getString(R.string.requisition_notes);
    }

    @Override
    public View getHeaderCustomView() {
        // Searches this widget's view tree for add_item, so it returns null when nothing with that
        // id was added.
        return findViewById(R.id.add_item);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle, int errorTextVisibilityState) {
        noBottomDivider = true;
        // Draws delimiters between rows; it is set before super.init, as the flags in the other
        // manager widgets are.
        showDelimiters = true;
        super.init(context, attrs, defStyle, errorTextVisibilityState);
    }
}
