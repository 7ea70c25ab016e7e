/*
 * Shows three independent on/off filters for pending, approved and denied time off in a drawer
 * section. initViews loads each flag from PmPreferences, inflates a phone or tablet section
 * header, sets its text, wires a click handler per item and draws the starting state. Each tap
 * flips one flag, saves it and tells the listener which SectionDisplayOption changed. The three
 * flags never affect each other.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.callbacks.SectionController.SectionDisplayOption;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class TimeOffDisplayOptionsLayout extends RelativeLayout {
	private DrawerItemLayout pendingItem;
	private DrawerItemLayout approvedItem;
	private DrawerItemLayout deniedItem;

	/**
	 * Current filter flags, which are written back to their preference keys on every tap.
	 */
	private boolean showPending;
	private boolean showDenied;
	private boolean showApproved;

	private OptionsChangedListener optionsChangedListener = null;

	public interface OptionsChangedListener {
		public void onDisplayOptionChanged(SectionDisplayOption displayOption);
	}

	public TimeOffDisplayOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
		ViewGroup rootView = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.drawer_time_off_display_layout, this);

		pendingItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_time_off_display_layout_ids_show_pending);
		approvedItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_time_off_display_layout_ids_show_approved);
		deniedItem = (DrawerItemLayout) rootView.findViewById(R.id.drawer_time_off_display_layout_ids_show_denied);

		// The layout editor preview skips preferences, the header, listeners and the initial
		// state.
		if (!isInEditMode()) {
			// Get preference values and set initial view state.
			showPending = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING);
			showApproved = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_TIME_OFFS_SHOW_APPROVED);
			showDenied = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_TIME_OFFS_SHOW_DENIED);

			// Inflate the section header (bordered on tablets), then set custom header text.
			ViewStub headerStub = (ViewStub) findViewById(R.id.section_header_stub);
			// The isTablet boolean resource selects the bordered header template on tablets and
			// the plain one otherwise.
			if (!PmApplication.getInstance().getResources().getBoolean(R.bool.isTablet)) {
				headerStub.setLayoutResource(R.layout.drawer_section_header_with_text_template);
			}
			else {
				headerStub.setLayoutResource(R.layout.drawer_section_header_bordered_with_text_template);
			}
			// The stub is inflated before the header text step below, which looks up
			// drawer_header_text in the hierarchy.
			headerStub.inflate();

			// Set custom header text
			if (attrs != null) {
				TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
				// Index 5 of DrawerSectionView is taken as header text. A missing attribute gives
				// null and leaves the template's text as it is.
				String headerText = attributeArray.getString(5);
				if (headerText != null) {
					((TextView) rootView.findViewById(R.id.drawer_header_text)).setText(headerText);
				}
				attributeArray.recycle();
			}

			// Set up click listeners
			pendingItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					setupPending(false);
				}
			});

			approvedItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					setupApproved(false);
				}
			});

			deniedItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					setupDenied(false);
				}
			});

			// Set initial state of time off status filters
			setupPending(true);
			setupApproved(true);
			setupDenied(true);
		}

	}

	/**
	 * Passes the specific option so the listener can tell which of the three filters changed.
	 * Nothing happens when no listener is set.
	 */
	private void notifyOptionsChanged(SectionDisplayOption displayOption) {
		if (optionsChangedListener != null) {
			optionsChangedListener.onDisplayOptionChanged(displayOption);
		}
	}

	/**
	 * On a tap the flag is flipped, saved and reported before the view is redrawn, while at setup
	 * only the redraw runs. For example, with showApproved stored as false, a tap sets it to true,
	 * saves true, reports ShowApprovedTimeOffs, shows the on text and marks the item selected.
	 */
	private void setupApproved(boolean initialSetup) {
		if (!initialSetup) {
			// Flip showApproved toggle
			showApproved = !showApproved;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_TIME_OFFS_SHOW_APPROVED, showApproved);
			notifyOptionsChanged(SectionDisplayOption.ShowApprovedTimeOffs);
		}
		approvedItem.setStatusText(showApproved ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
		approvedItem.setItemSelected(showApproved);

	}

	/**
	 * Follows the same flow as setupApproved for denied time off.
	 */
	private void setupDenied(boolean initialSetup) {
		if (!initialSetup) {
			// Flip showDenied toggle
			showDenied = !showDenied;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_TIME_OFFS_SHOW_DENIED, showDenied);
			notifyOptionsChanged(SectionDisplayOption.ShowDeniedTimeOffs);
		}
		deniedItem.setStatusText(showDenied ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
		deniedItem.setItemSelected(showDenied);

	}

	/**
	 * Follows the same flow as setupApproved for pending time off.
	 */
	private void setupPending(boolean initialSetup) {
		if (!initialSetup) {
			// Flip showPending toggle
			showPending = !showPending;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_TIME_OFFS_SHOW_PENDING, showPending);
			notifyOptionsChanged(SectionDisplayOption.ShowPendingTimeOffs);
		}
		pendingItem.setStatusText(showPending ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
		pendingItem.setItemSelected(showPending);

	}

	/**
	 * Replaces any earlier listener, and passing null stops notifications.
	 */
	public void setOnOptionsChangedListener(OptionsChangedListener optionsChangedListener) {
		this.optionsChangedListener = optionsChangedListener;
	}

}
