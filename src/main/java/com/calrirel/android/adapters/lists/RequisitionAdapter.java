/*
 * Shows a list of job requisitions, one row per requisition, with each row's optional fields
 * controlled by preferences. The status and isMine values passed in choose which set of preference
 * keys refreshLoadOptions reads. They also hide the recruiter line and the row marking on the
 * user's own list. Every rebuild first re-reads those preferences and recomputes the aged and
 * recent cutoff dates. createRow then precomputes each row's formatted texts and its aged, recent
 * and current-user flags, so binding only copies them into views.
 */
package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.recruiter.requisitions.RequisitionDetails;
import com.calrirel.android.requisition.RequestorType;
import com.calrirel.android.requisition.Requisition;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.ui.widgets.MarkableRelativeLayout;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.OptionalText;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RequisitionAdapter extends SectionedListAdapter<RequisitionDetails, RequisitionAdapter.RequisitionHolder>
{
	/**
	 * Row object holding the requisition plus texts and flags worked out once in createRow, so
	 * binding does no formatting.
	 */
	public static class RequisitionItem extends OptionalText
	{
		public RequisitionDetails requisition;
		public String applicantsText;
		public String candidatesText;
		public String requestorText;
		public String recruiterText;
		public boolean isAgedItem;
		public boolean isRecentItem;
		public boolean isCurrentUser;

		@Override
		public String getTitle()
		{
			return requisition != null
				? requisition.getSelectorId()
				: null;
		}
	}

	public static class RequisitionHolder extends RecyclerView.ViewHolder
	{
		public final TextView jobTitle;
		public final TextView location;
		public final TextView number;

		public final View countArea;
		public final TextView applicantsCount;
		public final TextView candidatesCount;

		public final TextView requestor;
		public final TextView recruiter;
		public final TextView date;

		public RequisitionHolder(View view)
		{
			super(view);
			view.setClickable(true);

			jobTitle = (TextView)view.findViewById(R.id.job_title);
			location = (TextView)view.findViewById(R.id.location);
			number = (TextView)view.findViewById(R.id.number);

			countArea = view.findViewById(R.id.count_area);
			applicantsCount = (TextView)view.findViewById(R.id.applicants_count);
			candidatesCount = (TextView)view.findViewById(R.id.candidates_count);

			requestor = (TextView)view.findViewById(R.id.requestor);
			recruiter = (TextView)view.findViewById(R.id.recruiter);
			date = (TextView)view.findViewById(R.id.date);
		}
	}

	/**
	 * Colours and format strings are resolved once in the constructor; each format string takes
	 * one value through String.format.
	 */
	private final int positiveColor;
	private final int negativeColor;
	private final int darkTextColor;
	private final String recruiterFormat;
	private final String requestorFormat;
	private final String dateCreatedFormat;
	private final String dateOpenedFormat;
	private final String dateClosedFormat;
	private final String dateCanceledFormat;
	private final String unknownText;
	private final String requestorTypeOther;
	private final String applicantsCountFormat;
	private final String candidatesCountFormat;

	/**
	 * Status of the list being shown; together with isMine it selects the preference keys in
	 * refreshLoadOptions.
	 */
	private final RequisitionStatus status;

	private final boolean isMine;

	/**
	 * Day counts come from preferences, and the cutoff dates are derived from them in buildRows.
	 * isAged and isRecent read the cutoffs, so these stay null until the first build.
	 */
	private int recentDays;
	private int agingDays;
	private Date agingCutoff;
	private Date recentCutoff;

	/**
	 * Per-list display toggles, read by refreshLoadOptions and applied in onBindViewHolder.
	 */
	private boolean showRequisitionNumber;
	private boolean showRequestor;
	private boolean showRecruiter;

	public RequisitionAdapter(Context context, List<RequisitionDetails> items, ListItemActionListener listener, boolean isMine, RequisitionStatus status, String uiIdPrefix, Bundle selectionState)
	{
		super(context, items, listener, uiIdPrefix, selectionState);


		positiveColor = ContextCompat.getColor(context, R.color.positive);
		negativeColor = ContextCompat.getColor(context, R.color.negative);
		darkTextColor = ContextCompat.getColor(context, R.color.text_color_dark);
		recruiterFormat = context.getResources().getString(R.string.recruiter_with_value);
		requestorFormat = context.getResources().getString(R.string.requestor_with_value);
		dateCreatedFormat = context.getResources().getString(R.string.date_created_with_value);
		dateOpenedFormat = context.getResources().getString(R.string.date_opened_with_value);
		dateClosedFormat = context.getResources().getString(R.string.date_closed_with_value);
		dateCanceledFormat = context.getResources().getString(R.string.date_canceled_with_value);
		unknownText = context.getResources().getString(R.string.unknown);
		requestorTypeOther = context.getResources().getString(R.string.requestor_type_other);
		applicantsCountFormat = context.getString(R.string.applicants_count_pill_info);
		candidatesCountFormat = context.getString(R.string.candidates_count_pill_info);

		this.isMine = isMine;
		this.status = status;

		//ensure that the load options are set before we start showing anything
		refreshLoadOptions();

		// Rows are built only after the options above are set, because createRow and the cutoff
		// computation in buildRows use them.
		List<? extends OptionalText> displayItems = rebuildRows(true);
		publishDisplayItems(displayItems);
	}

	/**
	 * Fills the three slots declared by searchFieldCount with the business unit name, job title
	 * and requisition number, each lower-cased; all three must be non-null.
	 */
	@Override
	protected void fillSearchFields(OptionalText item, String[] searchKeys)
	{
		if (item instanceof RequisitionItem)
		{
			RequisitionItem requisitionItem = (RequisitionItem)item;
			searchKeys[0] = requisitionItem.requisition.businessUnitName.toLowerCase(Locale.getDefault());
			searchKeys[1] = requisitionItem.requisition.jobTitle.toLowerCase(Locale.getDefault());
			searchKeys[2] = requisitionItem.requisition.requisitionNumber.toLowerCase(Locale.getDefault());
		}
	}

	@Override
	protected boolean hasItemWithId(String id)
	{
		// Linear scan of the source items by selector id; a null source list reports false.
		List<RequisitionDetails> items = getSourceItems();
		boolean hasId = false;

		if (null != items)
		{
			for (RequisitionDetails item : items)
			{
				if (item.getSelectorId().equals(id))
				{
					hasId = true;
					break;
				}
			}
		}

		return hasId;
	}

	private boolean isAged(RequisitionDetails details)
	{
		// Aged means opened at or before agingCutoff, because !after also accepts the cutoff
		// instant itself. A requisition with no opened date is neither aged nor recent.
		return null != details.openedDate && !details.openedDate.after(agingCutoff);
	}

	private boolean isRecent(RequisitionDetails details)
	{
		// Recent means opened at or after recentCutoff. With an aging cutoff A and a recent cutoff
		// R, a date on or before A is aged and a date on or after R is recent. When A falls later
		// than R, one date can be both.
		return null != details.openedDate && !details.openedDate.before(recentCutoff);
	}

	private void bindDateText(TextView view, RequisitionItem item)
	{
		final Requisition requisition = item.requisition;
		RequisitionStatus status = requisition.status;
		// The date shown follows the requisition's own status: the opened date for Open, the
		// closed date for both Closed and Canceled, and the created date for every other status.
		// Each is formatted in UTC.
		if (status == RequisitionStatus.Open)
		{
			String val = DateTimeFormats.formatDateWithPattern(requisition.openedDate, DateHelper.UTC, false, false, true, false);
			view.setText(String.format(dateOpenedFormat, val));
		}
		else if (status == RequisitionStatus.Closed)
		{
			String val = DateTimeFormats.formatDateWithPattern(requisition.closedDate, DateHelper.UTC, false, false, true, false);
			view.setText(String.format(dateClosedFormat, val));
		}
		else if (status == RequisitionStatus.Canceled)
		{
			String val = DateTimeFormats.formatDateWithPattern(requisition.closedDate, DateHelper.UTC, false, false, true, false);
			view.setText(String.format(dateCanceledFormat, val));
		}
		else
		{
			String val = DateTimeFormats.formatDateWithPattern(requisition.createdDate, DateHelper.UTC, false, false, true, false);
			view.setText(String.format(dateCreatedFormat, val));
		}
		// Aged takes precedence over recent when both flags are set. The colour is set in every
		// branch, so a recycled view never keeps the previous row's colour.
		if (item.isAgedItem)
		{
			view.setTextColor(negativeColor);
		}
		else if (item.isRecentItem)
		{
			view.setTextColor(positiveColor);
		}
		else
		{
			view.setTextColor(darkTextColor);
		}
	}

	@Override
	protected int searchFieldCount()
	{
		return 3;
	}

	private void refreshLoadOptions()
	{
		// The day counts are re-read on each call, so changed settings apply at the next rebuild.
		recentDays = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_RCR_RECENT_REQUISITIONS_DAYS);
		agingDays = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_RCR_AGING_REQUISITIONS_DAYS);

		if (status != RequisitionStatus.Open && status != RequisitionStatus.Pending)
		{
			//the warning is logged when enabled; the open requisition keys are used either way.
			if (Log2.isLevelEnabled(Log.WARN))
			{
				Log2.logFatal(RequisitionAdapter.class.getSimpleName() + "::updateLoadOptionsFromSettings" + " - unexpected requisition status: " + status);
			}
		}

		PmPreferences.PrefKey requisitionNumberKey;
		PmPreferences.PrefKey requestorKey;
		PmPreferences.PrefKey recruiterKey;

		// Keys are chosen on two axes, Pending versus any other status and the user's own list
		// versus all requisitions. This gives four sets of three toggles.
		if (status == RequisitionStatus.Pending)
		{
			if (isMine)
			{
				requisitionNumberKey = PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER;
				requestorKey = PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_REQUESTOR;
				recruiterKey = PmPreferences.PrefKey.PREF_RCR_MY_PENDING_REQUISITIONS_SHOW_RECRUITER;
			}
			else
			{
				requisitionNumberKey = PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUISITION_NUMBER;
				requestorKey = PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_REQUESTOR;
				recruiterKey = PmPreferences.PrefKey.PREF_RCR_ALL_PENDING_REQUISITIONS_SHOW_RECRUITER;
			}
		}
		else
		{
			if (isMine)
			{
				requisitionNumberKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER;
				requestorKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_REQUESTOR;
				recruiterKey = PmPreferences.PrefKey.PREF_RCR_MY_OPEN_REQUISITIONS_SHOW_RECRUITER;
			}
			else
			{
				requisitionNumberKey = PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUISITION_NUMBER;
				requestorKey = PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_REQUESTOR;
				recruiterKey = PmPreferences.PrefKey.PREF_RCR_ALL_OPEN_REQUISITIONS_SHOW_RECRUITER;
			}
		}

		showRequisitionNumber = PmPreferences.getBooleanPref(requisitionNumberKey);
		showRequestor = PmPreferences.getBooleanPref(requestorKey);
		showRecruiter = PmPreferences.getBooleanPref(recruiterKey);
	}

	@Override
	protected OptionalText createRow(RequisitionDetails details)
	{
		RequisitionItem item = new RequisitionItem();

		item.requisition = details;
		// Count texts are formatted here once; binding shows them only for Open and OnHold
		// requisitions.
		item.applicantsText = String.format(applicantsCountFormat, details.applicantCount);
		item.candidatesText = String.format(candidatesCountFormat, details.candidateCount);
		// Flags rows whose recruiter id equals the signed-in user's selector id, ignoring case;
		// onBindViewHolder uses the flag to mark such rows in a list that is not the user's own.
		item.isCurrentUser = 0 == PmApplication.getSessionData().getSelectorId().compareToIgnoreCase(details.recruiterId);
		// The requestor text falls back to the unknown label or the other label depending on the
		// requestor type; only the remaining types use the requestor's name.
		if (details.requestorType == RequestorType.UNKNOWN)
		{
			item.requestorText = String.format(requestorFormat, unknownText);
		}
		else if (details.requestorType == RequestorType.OTHER)
		{
			item.requestorText = String.format(requestorFormat, requestorTypeOther);
		}
		else
		{
			String personName = TextUtils2.formatPersonName(details.requestorFirstName, details.requestorLastName);
			item.requestorText = String.format(requestorFormat, personName);
		}
		String personName = TextUtils2.formatPersonName(item.requisition.recruiterFirstName, item.requisition.recruiterLastName);
		item.recruiterText = String.format(recruiterFormat, personName);
		item.isAgedItem = isAged(details);
		item.isRecentItem = isRecent(details);

		return item;
	}

	@Override
	protected List<? extends OptionalText> buildRows(List<RequisitionDetails> sourceItems, boolean triggerFilter)
	{
		//this is where we need to calculate whether an item is recent or aged and pass that on to the view.

		refreshLoadOptions();
		// The cutoffs are the UTC day starts for the negated day counts. They are set before
		// delegating because createRow, through isAged and isRecent, compares opening dates
		// against them.
		agingCutoff = DateHelper.utcDayStart(-agingDays);
		recentCutoff = DateHelper.utcDayStart(-recentDays);

		return super.buildRows(sourceItems, triggerFilter);
	}

	@Override
	public void onBindViewHolder(final RequisitionHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
		RequisitionItem item = (RequisitionItem)getDisplayItems().get(position);
		// Selection is applied again on each bind because holders are reused.
		boolean selected = position == getSelectedPosition();
		((MarkableRelativeLayout)holder.itemView).setChecked(selected);
		holder.itemView.setTag(item);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Uses the holder's current adapter position rather than the bound position, since
				// rows may have moved after binding.
				onItemSelected(holder.getAdapterPosition());
				ListItemActionListener listener = RequisitionAdapter.this.listener;
				if (null != listener)
				{
					listener.onListItemContentClicked(view);
				}
			}
		});

		((MarkableRelativeLayout)holder.itemView).setMarked(item.isCurrentUser && !isMine);

		holder.jobTitle.setText(item.requisition.jobTitle);
		holder.location.setText(item.requisition.businessUnitName);

		// Each optional view is set to VISIBLE or GONE in both branches, so a recycled holder
		// never keeps the previous row's state. A hidden number also has its transition name and
		// tag cleared.
		if (showRequisitionNumber)
		{
			holder.number.setText(item.requisition.requisitionNumber);
			holder.number.setVisibility(View.VISIBLE);

			ViewCompat.setTransitionName(holder.number, item.getDisplayText());
			holder.number.setTag(item.getTitle());
		}
		else
		{
			ViewCompat.setTransitionName(holder.number, "");

			holder.number.setTag(null);
			holder.number.setVisibility(View.GONE);
		}

		RequisitionStatus status = item.requisition.status;
		// Applicant and candidate counts appear only for Open and OnHold requisitions.
		if (status == RequisitionStatus.Open || status == RequisitionStatus.OnHold)
		{
			holder.applicantsCount.setText(item.applicantsText);
			holder.candidatesCount.setText(item.candidatesText);
			holder.countArea.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.countArea.setVisibility(View.GONE);
		}

		if (showRequestor)
		{
			holder.requestor.setText(item.requestorText);
			holder.requestor.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.requestor.setVisibility(View.GONE);
		}

		// The recruiter line is hidden on the user's own list even when the preference turns it
		// on.
		if (!showRecruiter || isMine)
		{
			holder.recruiter.setVisibility(View.GONE);
		}
		else
		{
			holder.recruiter.setText(item.recruiterText);
			holder.recruiter.setVisibility(View.VISIBLE);
		}

		holder.jobTitle.setText(item.requisition.jobTitle);
		bindDateText(holder.date, item);
	}

	@Override
	public RequisitionHolder onCreateViewHolder(ViewGroup viewGroup, int type)
	{
		// Every row uses the same layout, so the view type is not used.
		return new RequisitionHolder(inflater.inflate(R.layout.recruiter_requisitions_list_item, viewGroup, false));
	}
}
