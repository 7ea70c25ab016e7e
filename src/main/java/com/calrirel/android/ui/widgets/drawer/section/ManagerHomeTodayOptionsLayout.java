/*
 * A drawer section that offers three mutually exclusive day-window choices: one, three or seven
 * days. The choice is kept as an int preference and reported to an optional listener. Construction
 * inflates the layout, sets the header title from XML attributes, attaches click handlers and then
 * restores the stored choice. Each select method records the window, persists and notifies only on
 * a user click, then marks its own item selected and clears the other two.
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
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class ManagerHomeTodayOptionsLayout extends RelativeLayout {

	private DrawerItemLayout oneDayLayout;
	private DrawerItemLayout threeDaysLayout;
	private DrawerItemLayout sevenDaysLayout;

	private int windowDays;

	/**
	 * Stays null until setOnOptionsChangedListener is called. Until then a click still persists
	 * the preference, but notifyOptionsChanged reports it to no one.
	 */
	private OnOptionsChangedListener optionsChangedListener = null;

	public ManagerHomeTodayOptionsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as the root attaches the layout's children to this RelativeLayout.
		// The returned group is this view, so the lookups below search those inflated children.
		ViewGroup optionsView = (ViewGroup) layoutInflater.inflate(R.layout.drawer_manager_home_today_layout, this);

		oneDayLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_manager_home_today_layout_one_day);
		threeDaysLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_manager_home_today_layout_three_days);
		sevenDaysLayout = (DrawerItemLayout) optionsView.findViewById(R.id.drawer_manager_home_today_layout_seven_days);

		// Returning here skips preferences, the title and the listeners, so in the layout editor
		// no item is marked selected.
		if (isInEditMode()) {
			// just show as it looks on phone
			return;
		}

		if (attrs != null) {
			// The string at styleable index 5 becomes the header text. When it is absent the
			// layout's own header text is kept, and recycle returns the TypedArray once the value
			// has been read.
			TypedArray arr = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			String title = arr.getString(5);
			if (title != null) {
				TextView tv = (TextView) optionsView.findViewById(R.id.drawer_header_text);
				tv.setText(title);
			}
			arr.recycle();
		}

		// setup listeners

		oneDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing false marks this as a user action, so the choice is persisted and the
				// listener is told.
				selectOneDay(false);
			}
		});

		threeDaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectThreeDays(false);
			}
		});

		sevenDaysLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectSevenDays(false);
			}
		});

		// Restores the stored window: 7 selects seven days, 3 selects three days, and any other
		// value falls back to one day. Passing true repaints the items without rewriting the
		// preference or notifying.
		windowDays = PmPreferences.getIntPref(PrefKey.PREF_MGR_HOME_WINDOW_DAYS);
		if (windowDays == 7) {
			selectSevenDays(true);
		} else if (windowDays == 3) {
			selectThreeDays(true);
		} else {
			selectOneDay(true);
		}
	}

	private void notifyOptionsChanged() {
		if (optionsChangedListener != null) {
			optionsChangedListener.onOptionsChanged();
		}
	}

	/**
	 * The field and preference are written and the listener is called before the items repaint, so
	 * a listener that reads the preference already sees 1.
	 */
	private void selectOneDay(boolean isInitializing) {
		windowDays = 1;
		if (!isInitializing) {
			PmPreferences.setIntPref(PrefKey.PREF_MGR_HOME_WINDOW_DAYS, 1);
			notifyOptionsChanged();
		}
		oneDayLayout.setStatusViewVisibility(true);
		oneDayLayout.setItemSelected(true);
		deselectLayout(threeDaysLayout);
		deselectLayout(sevenDaysLayout);
	}

	private void selectSevenDays(boolean isInitializing) {
		windowDays = 7;
		if (!isInitializing) {
			PmPreferences.setIntPref(PrefKey.PREF_MGR_HOME_WINDOW_DAYS, 7);
			notifyOptionsChanged();
		}
		sevenDaysLayout.setStatusViewVisibility(true);
		sevenDaysLayout.setItemSelected(true);
		deselectLayout(oneDayLayout);
		deselectLayout(threeDaysLayout);
	}

	private void selectThreeDays(boolean isInitializing) {
		windowDays = 3;
		if (!isInitializing) {
			PmPreferences.setIntPref(PrefKey.PREF_MGR_HOME_WINDOW_DAYS, 3);
			notifyOptionsChanged();
		}
		threeDaysLayout.setStatusViewVisibility(true);
		threeDaysLayout.setItemSelected(true);
		deselectLayout(oneDayLayout);
		deselectLayout(sevenDaysLayout);
	}

	/**
	 * Hides the item's status view and clears its selected state. It is static because it touches
	 * only the item passed in.
	 */
	static private void deselectLayout(DrawerItemLayout layout) {
		layout.setStatusViewVisibility(false);
		layout.setItemSelected(false);
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
		this.optionsChangedListener = listener;
	}

	public interface OnOptionsChangedListener {
		public void onOptionsChanged();
	}
}
