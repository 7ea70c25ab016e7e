/*
 * A drawer section of two independent toggles that choose whether overdue and not-overdue I-9
 * items are shown, each kept as a boolean preference. Construction loads both flags, sets the
 * header title, attaches click handlers and paints both items. Each click flips one flag, persists
 * it, reports the matching SectionDisplayOption to an optional listener and repaints that item.
 * Nothing ties the two flags together, so both can be on or both off.
 */
package com.calrirel.android.ui.widgets.drawer.section;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirel.android.R;
import com.calrirel.android.AppStyleables;
import com.calrirel.android.ui.callbacks.SectionController.SectionDisplayOption;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerI9OverdueStatusOptionsLayout extends RelativeLayout {

	private DrawerItemLayout showOverdueLayout;
	private DrawerItemLayout showNotOverdueLayout;

	/**
	 * Loaded from preferences at construction and afterwards flipped only by the setupShow methods
	 * on a click.
	 */
	private boolean showOverdue;
	private boolean showNotOverdue;

	/**
	 * Null until setOnOptionsChangedListener is called; notifyOptionChanged then does nothing, but
	 * clicks still persist.
	 */
	private OnOverdueOptionChangedListener optionsChangedListener = null;

	public ManagerI9OverdueStatusOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup optionsView = (ViewGroup) layoutInflater.inflate(
				R.layout.drawer_manager_i9_overdue_status_layout, this);

		showOverdueLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_overdue_status_layout_ids_show_overdue);
		showNotOverdueLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_i9_overdue_status_layout_ids_show_not_overdue);

		// Edit mode stops before preferences and listeners are touched, leaving both items as
		// inflated.
		if (isInEditMode()) {
			// just show as it looks on phone
			return;
		}

		// get preference values
		showOverdue = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_OVERDUE);
		showNotOverdue = PmPreferences.getBooleanPref(PrefKey.PREF_MGR_I9_SHOW_NOT_OVERDUE);

		if (attrs != null) {
			// The string at styleable index 5 becomes the header text; absent, the layout's own
			// text stays.
			TypedArray arr = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			String title = arr.getString(5);
			if (title != null) {
				TextView tv = (TextView) optionsView.findViewById(R.id.drawer_header_text);
				tv.setText(title);
			}
			arr.recycle();
		}

		// setup listeners

		showOverdueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowOverdue(false);
			}
		});

		showNotOverdueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setupShowNotOverdue(false);
			}
		});

		// With true, each item only paints its status text and selection from the loaded flag;
		// nothing is written or reported.
		setupShowOverdue(true);
		setupShowNotOverdue(true);
	}

	private void notifyOptionChanged(SectionDisplayOption option) {
		if (optionsChangedListener != null) {
			optionsChangedListener.onOverdueOptionChanged(option);
		}
	}

	/**
	 * Example: showNotOverdue true, click makes it false, stores false, reports ShowNotOverdueI9,
	 * then shows the "off" text and clears the selection.
	 */
	private void setupShowNotOverdue(boolean isInitializing) {
		if (!isInitializing) {
			showNotOverdue = !showNotOverdue;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_NOT_OVERDUE, showNotOverdue);
			notifyOptionChanged(SectionDisplayOption.ShowNotOverdueI9);
		}

		showNotOverdueLayout.setStatusText(showNotOverdue ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		showNotOverdueLayout.setItemSelected(showNotOverdue);
	}

	/**
	 * Same toggle pattern, reporting ShowOverdueI9.
	 */
	private void setupShowOverdue(boolean isInitializing) {
		if (!isInitializing) {
			showOverdue = !showOverdue;
			PmPreferences.setBooleanPref(PrefKey.PREF_MGR_I9_SHOW_OVERDUE, showOverdue);
			notifyOptionChanged(SectionDisplayOption.ShowOverdueI9);
		}

		showOverdueLayout.setStatusText(showOverdue ? R.string.drawer_option_value_on_check_translation
				: R.string.drawer_option_value_off_check_translation);
		showOverdueLayout.setItemSelected(showOverdue);
	}

	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	public void setOnOptionsChangedListener(OnOverdueOptionChangedListener listener) {
		this.optionsChangedListener = listener;
	}

	public interface OnOverdueOptionChangedListener {
		public void onOverdueOptionChanged(SectionDisplayOption option);
	}
}
