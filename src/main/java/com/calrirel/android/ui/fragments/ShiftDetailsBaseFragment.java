/*
 * Renders a shift's details into the fragment's views. showShift reads a ShiftOffer and
 * showShiftRecord reads a RosterEntry, and both feed updateShiftViews. That method fills the
 * location, date range, job and tasks views, each only if the layout has it. buildShiftText
 * composes a multi-line text summary of an offer and sets it on a SpannableTextView with the tasks
 * heading highlighted.
 */
package com.calrirel.android.ui.fragments;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.SpannableTextView;
import com.calrirel.android.ui.widgets.TextSectionLayout;

import java.util.Date;
import java.util.TimeZone;

public abstract class ShiftDetailsBaseFragment extends BaseLoaderFragment {
	private void updateShiftViews(
			final Date shiftStart,
			final Date shiftEnd,
			final CharSequence jobTitle,
			final boolean isPortableLocation,
			final boolean isPortableJob,
			final CharSequence locationName,
			final TimeZone businessUnitTimeZone,
			final String tasks,
			final boolean isHalfDay) {
		// Without a view, before onCreateView or after it is destroyed, the method logs and
		// returns without touching any views.
		final View v = getView();
		if(v == null) {
			if(Log2.isLevelEnabled(Log.WARN)) {
				Log2.logFatal("EmployeeShiftBaseFragment::updateShiftDetails - " +
						"getView() is null");
			}
			return;
		}
		final TextView location = (TextView) v.findViewById(R.id.shift_location);
		if(location != null) {
			// Location and job are shown only when the caller's flags allow it. Otherwise they are
			// hidden, so any previous text is not left showing.
			if(isPortableLocation) {
				location.setText(locationName);
				location.setVisibility(View.VISIBLE);
			} else {
				location.setVisibility(View.GONE);
			}
		}
		final TextView date = (TextView) v.findViewById(R.id.shift_details_date);
		if(date != null) {
			// The range is formatted in the business unit's zone. The half-day flag comes from the
			// source's earlyOutClose.
			date.setText(DateTimeFormats.formatDateRange(shiftStart, shiftEnd, businessUnitTimeZone,
						isHalfDay, true));
		}
		final TextView job = (TextView) v.findViewById(R.id.shift_job);
		if(job != null) {
			if(isPortableJob) {
				job.setText(jobTitle);
				job.setVisibility(View.VISIBLE);
			} else {
				job.setVisibility(View.GONE);
			}
		}
		final TextSectionLayout tasksTextBlob = 
			(TextSectionLayout) v.findViewById(R.id.shift_details_tasks_layout);
		if(tasksTextBlob != null) {
			// Null tasks hide the tasks block, while any non-null string, even an empty one, shows
			// it.
			if(tasks != null) {
				tasksTextBlob.setText1(tasks);
				tasksTextBlob.setVisibility(View.VISIBLE);
			} else {
				tasksTextBlob.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Lines are the optional business name, the entry range and the job title. When tasks exist, a
	 * blank line, the tasks heading, a line break and the task text follow. With a one-character
	 * separator and 30 characters before the tasks, offset1 is 32 and offset2 is 32 plus the
	 * heading length.
	 */
	protected String buildShiftText(final SpannableTextView spannableTextView, final ShiftOffer shift, final boolean includeBusinessName) {
		if(shift == null) {
			return null;
		}
		final StringBuilder shiftText = new StringBuilder();
		if(includeBusinessName) {
			final Business2 businessUnit = MeRepository.getInstance().
					getCurrent().findEntry(shift.getBusinessUnitId());
			// A business unit that cannot be found falls back to a string resource.
			shiftText.append(businessUnit != null ? businessUnit.getName() : getResources().getString(R.string.empty_string));
		}
		// The separator is added only when something precedes it, so no leading break appears when
		// the business name is left out.
		if(shiftText.length() > 0) {
			shiftText.append(TextUtils2.LINE_SEPARATOR);
		}
		shiftText.append(DateTimeFormats.formatEntryRange(shift));
		if(shiftText.length() > 0) {
			shiftText.append(TextUtils2.LINE_SEPARATOR);
		}
		
		shiftText.append(shift.getJobTitle());
		// Without tasks both offsets stay 0, so the highlight range passed to setHighlightSpan is
		// empty.
		int offset1 = 0, offset2 = 0;
		//add span text
		final String taskText = shift.getTasksText();
		if(taskText != null) {
			if(shiftText.length() > 0) {
				shiftText.append(TextUtils2.LINE_SEPARATOR);
				shiftText.append(TextUtils2.LINE_SEPARATOR);
			}
			offset1 = shiftText.length();
			shiftText.append(getResources().getString(R.string.tasks));
			offset2 = shiftText.length();
			shiftText.append(TextUtils2.LINE_SEPARATOR);
			shiftText.append(taskText);
		}
		spannableTextView.setHighlightSpan(shiftText.toString(), offset1, offset2);
		return shiftText.toString();
	}

    protected void showShiftRecord(final RosterEntry record, final boolean showBusinessUnitName, final boolean showJob) {
        if(record == null) {
            return;
        }
        // The roster entry's fields are mapped onto updateShiftViews. The business unit supplies
        // both the name and the zone, and earlyOutClose serves as the half-day flag.
        final Date shiftStart = record.startDate;
        final Date shiftEnd = record.endDate;
        final String jobTitle = record.jobTitle;
        final BusinessUnitSummary businessUnitName = record.businessUnit;
        updateShiftViews(shiftStart, shiftEnd, jobTitle, showBusinessUnitName,
                showJob, businessUnitName.businessUnitName,
                businessUnitName.timeZone, record.tasks, record.earlyOutClose);
    }
	
	protected void showShift(final ShiftOffer shift, final boolean showBusinessUnitName, final boolean showJob) {
		if(shift != null) {
			// The name comes from the current MeRepository entry. If no unit is found, null is
			// passed as the location text.
			final Business2 businessUnit = MeRepository.getInstance().
					getCurrent().findEntry(shift.getBusinessUnitId());
			
			updateShiftViews(shift.shiftStart, shift.shiftEnd,
					shift.getJobTitle(), showBusinessUnitName, showJob,
							businessUnit != null ? businessUnit.getName() : null,
							shift.getTimeZone(), shift.getTasksText(), shift.earlyOutClose);
		}
	}
}
