/*
 * Renders one work history entry as a collapsible card. setData fills the company, position and
 * date lines, and fills or hides the address, supervisor, responsibilities, reason for leaving and
 * pay sections, then tells the base class whether any of those optional sections has content. The
 * supervisor line is built in two forms, one with the phone number inline and one with the phone
 * on its own line. setData shows the inline form and keeps the other, and onLayout swaps the other
 * in when the inline text wraps. Expansion changes and taps on a contactable phone number are
 * reported to the one registered listener.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.ui.controllers.ContactElementController;
import com.calrirel.android.ui.util.DateTimeFormats;
import com.calrirel.android.workhistory.WorkHistoryItem;

import java.text.NumberFormat;
import java.util.Date;

/**
 * A view designed to display the contents of a {@link WorkHistoryItem} object.
 */
public class EmploymentHistoryItemView extends CollapsibleViewGroup {
	/**
	 * Callback interface
	 */
	public interface EmploymentHistoryListener {
		/**
		 * Called only after the base class call that applies the new expanded state has returned.
		 */
		public void onExpandedChanged(View view, boolean expanded);
		/**
		 * Receives the raw phone number from the data, not the formatted text shown on screen.
		 */
		public void onContactSelected(String phoneNumber);
	}

	/**
	 * Set from resources in init. It replaces a missing company name, and unknownText replaces a
	 * missing start or end date.
	 */
	private String unknownCompanyName;
	private String unknownText;
	private EmploymentHistoryListener listener;
	/**
	 * This holds the supervisor text with the phone number on its own line. onLayout swaps it in
	 * at most once per setData, tracked by spannableApplied.
	 */
	private Spannable pendingSpannable;
	/**
	 * Cleared by setData and set by onLayout after the two-line supervisor text is shown, so a
	 * later layout pass does not set the same text again.
	 */
	private boolean spannableApplied;
	/**
	 * Assigned in setData and read in onLayout.
	 */
	private TextView supervisorView;

	public EmploymentHistoryItemView(Context context) {
		super(context);
	}

	@Override
	protected void setExpanded(boolean expanded, boolean animate) {
		super.setExpanded(expanded, animate);
		if (listener != null) {
			listener.onExpandedChanged(this, expanded);
		}
	}

	@Override
	protected void init(Context context) {
		// Both fallback strings are read once here rather than on every setData call.
		unknownCompanyName = context.getResources().getString(R.string.company_name_not_provided);
		unknownText = context.getResources().getString(R.string.unknown);
		// Nothing is pending until setData builds a supervisor line.
		spannableApplied = false;
		pendingSpannable = null;
		super.init(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only a layout pass whose bounds changed is considered, and only while the inline
		// supervisor text spans two or more lines. In that case the form with the phone on its own
		// line replaces it. A supervisor line that fits on one line keeps the inline form.
		if (changed && !spannableApplied && supervisorView.getLineCount() > 1) {
			// This is null when the data had no phone number, so there is no second form to swap
			// in.
			if (pendingSpannable != null) {
				supervisorView.setText(pendingSpannable);
				spannableApplied = true;
			}
		}
	}

	/**
	 * Set the work history data to display
	 * @param data The data to display
	 */
	public void setData(WorkHistoryItem data) {
		{
			TextView view = (TextView)findViewById(R.id.where);
			// An empty or null company name falls back to the not-provided string, so this line is
			// never hidden.
			String companyName = TextUtils.isEmpty(data.companyName) ? unknownCompanyName : data.companyName;
			view.setText(companyName);
		}

		{
			TextView view = (TextView)findViewById(R.id.what);
			if (TextUtils.isEmpty(data.position)) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(data.position);
				view.setVisibility(View.VISIBLE);
			}
		}

		{
			TextView view = (TextView)findViewById(R.id.when);
			// The date line is hidden only when both dates are missing. If one date is missing,
			// the unknown string takes its place: a start date alone shows the start, a dash, then
			// the unknown text.
			if (null == data.startDate && null == data.endDate) {
				view.setVisibility(View.GONE);
			} else {
				StringBuilder builder = new StringBuilder();
				CharSequence start = unknownText;
				CharSequence end = unknownText;
				if (null != data.startDate) {
					// Both ends use UTC and the same format flags, so the two sides of the range
					// match.
					start = DateTimeFormats.formatDateWithPattern(data.startDate, DateHelper.UTC, false, false, true, false);
				}
				if (null != data.endDate) {
					end = DateTimeFormats.formatDateWithPattern(data.endDate, DateHelper.UTC, false, false, true, false);
				}
				builder.append(start);
				builder.append(" – ");
				builder.append(end);
				// The duration is added only when both dates exist and the start is strictly
				// earlier. Equal or reversed dates show just the range.
				if (null != data.startDate && null != data.endDate && data.startDate.getTime() < data.endDate.getTime()) {
					builder.append(" (");
					builder.append(DateTimeFormats.formatDurationBetween(data.startDate, data.endDate, DateHelper.UTC));
					builder.append(')');
				}
				view.setText(builder);
				view.setVisibility(View.VISIBLE);
			}
		}

		// Only the address, supervisor, responsibilities, reason for leaving and pay sections set
		// this flag. The company, position and date lines never do.
		boolean hasAdditionalDetails = false;
		{
			TextView view = (TextView)findViewById(R.id.where_address);
			// The address line is hidden only when every address part is empty.
			if (TextUtils.isEmpty(data.companyAddress1) &&
				TextUtils.isEmpty(data.companyAddress2) &&
				TextUtils.isEmpty(data.companyCity) &&
				TextUtils.isEmpty(data.companyState) &&
				TextUtils.isEmpty(data.companyZipCode)) {
				view.setVisibility(View.GONE);
			} else {
				StringBuilder builder = new StringBuilder();
				// This turns true after the first non-empty part, so parts are joined by single
				// spaces with no leading space. With only a city and a zip, the result is "City
				// 12345".
				boolean needsSeparator = false;
				if (!TextUtils.isEmpty(data.companyAddress1)) {
					needsSeparator = true;
					builder.append(data.companyAddress1);
				}
				if (!TextUtils.isEmpty(data.companyAddress2)) {
					builder.append(needsSeparator ? ' ' : "");
					needsSeparator = true;
					builder.append(data.companyAddress2);
				}
				if (!TextUtils.isEmpty(data.companyCity)) {
					builder.append(needsSeparator ? ' ' : "");
					needsSeparator = true;
					builder.append(data.companyCity);
				}
				if (!TextUtils.isEmpty(data.companyState)) {
					builder.append(needsSeparator ? ' ' : "");
					needsSeparator = true;
					builder.append(data.companyState);
				}
				if (!TextUtils.isEmpty(data.companyZipCode)) {
					builder.append(needsSeparator ? ' ' : "");
					// The zip is the last part, so the separator flag is not updated afterwards.
					builder.append(data.companyZipCode);
				}
				view.setText(builder);
				view.setVisibility(View.VISIBLE);
				hasAdditionalDetails = true;
			}
		}

		{
			supervisorView = (TextView)findViewById(R.id.for_who);
			// The supervisor line is hidden only when the name, the contact permission and the
			// phone are all absent. Otherwise it begins with the supervisor label.
			if (TextUtils.isEmpty(data.supervisor) &&
				null == data.canContactForReference &&
				TextUtils.isEmpty(data.phoneNumber)) {
				supervisorView.setVisibility(View.GONE);
			} else {
				StringBuilder builder = new StringBuilder(getResources().getString(R.string.supervisor_info));
				if (!TextUtils.isEmpty(data.supervisor)) {
					builder.append(' ').append(data.supervisor);
				}
				// canContactForReference is a nullable Boolean. Null adds nothing, while true and
				// false add the allowed or not-allowed text.
				if (null != data.canContactForReference) {
					builder.append(' ').append(data.canContactForReference ? getResources().getString(R.string.ok_to_contact) : getResources().getString(R.string.may_not_contact));
				}
				Spannable text = null;
				Spannable pendingText = null;
				if (!TextUtils.isEmpty(data.phoneNumber)) {
					String formattedPhone = ContactElementController.formatPhone(data.phoneNumber);
					// This copies the text before the phone is added, so the two forms differ only
					// in a line separator versus a space before the phone.
					StringBuilder pendingBuilder = new StringBuilder(builder);
					pendingBuilder
						.append(TextUtils2.LINE_SEPARATOR)
						.append(formattedPhone);
					builder
						.append(' ')
						.append(formattedPhone);
					text = Spannable.Factory.getInstance().newSpannable(builder);
					pendingText = Spannable.Factory.getInstance().newSpannable(pendingBuilder);
					// The phone becomes tappable only when contact is explicitly allowed.
					// Otherwise it is plain text in both forms.
					if (null != data.canContactForReference && data.canContactForReference) {
						supervisorView.setMovementMethod(LinkMovementMethod.getInstance());
						Spannable [] links = new Spannable[] { text, pendingText };
						TextAppearanceSpan appearance = new TextAppearanceSpan(getContext(), R.style.PMMedTextViewStyle_Medium_Touchable);
						for (Spannable link : links) {
							// The phone is the last thing appended to each text, so its range is
							// measured from the end. For example, a 40-character text ending in a
							// 14-character phone is spanned from 26 to 40. The range is computed
							// per text because the two forms can differ in length.
							int begin = link.length() - formattedPhone.length();
							int end = link.length();
							link.setSpan(appearance, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							link.setSpan(new ContactClickSpan(data.phoneNumber), begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
				}
				// text is non-null only when a phone was present. In that case the two-line form
				// is kept for onLayout; otherwise any pending text from earlier data is dropped.
				if (null != text) {
					pendingSpannable = pendingText;
				} else {
					pendingSpannable = null;
					text = Spannable.Factory.getInstance().newSpannable(builder);
				}
				supervisorView.setText(text);
				// Reset so that onLayout may swap once for this new data.
				spannableApplied = false;
				supervisorView.setVisibility(View.VISIBLE);
				hasAdditionalDetails = true;
			}
		}

		if (!TextUtils.isEmpty(data.responsibilities)) {
			{
				TextView view = (TextView)findViewById(R.id.responsibilities_text);
				view.setText(data.responsibilities);
			}

			findViewById(R.id.responsibilities).setVisibility(View.VISIBLE);
			hasAdditionalDetails = true;
		} else {
			findViewById(R.id.responsibilities).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(data.reasonForLeaving)) {
			{
				TextView view = (TextView)findViewById(R.id.reason_for_leaving_text);
				view.setText(data.reasonForLeaving);
			}

			findViewById(R.id.reason_for_leaving).setVisibility(View.VISIBLE);
			hasAdditionalDetails = true;
		} else {
			findViewById(R.id.reason_for_leaving).setVisibility(View.GONE);
		}

		// The cents are divided by 100 as a float and formatted with the default locale's currency
		// format. For example, 1550 becomes 15.5, shown as $15.50 in a US locale.
		if (null != data.wageInCents) {
			{
				TextView view = (TextView)findViewById(R.id.pay_text);
				NumberFormat format = NumberFormat.getCurrencyInstance();
				view.setText(format.format(data.wageInCents / 100F));
			}

			findViewById(R.id.pay).setVisibility(View.VISIBLE);
			hasAdditionalDetails = true;
		} else {
			findViewById(R.id.pay).setVisibility(View.GONE);
		}

		// Tells the base class whether the collapsible area has anything to show.
		setHasCollapsibleContent(hasAdditionalDetails);
	}

	/**
	 * Set a listener
	 * @param listener The listener
	 */
	public void setListener(EmploymentHistoryListener listener) {
		this.listener = listener;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.manager_job_application_employment_history_item;
	}

	@Override
	public int getCollapsibleAreaResourceId() {
		return R.id.more_details;
	}

	/**
	 * Handle the on-click event for a contact
	 */
	private class ContactClickSpan extends ClickableSpan {
		/**
		 * The raw number from the data, passed to the listener unformatted.
		 */
		private final String phoneNumber;

		public ContactClickSpan(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void onClick(View widget) {
			// The outer view's listener is read at tap time, so a listener set after setData still
			// receives taps.
			if (null != listener) {
				listener.onContactSelected(phoneNumber);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Keeps the link color applied by the base drawing but removes the underline.
			ds.setUnderlineText(false);
		}
	}
}
