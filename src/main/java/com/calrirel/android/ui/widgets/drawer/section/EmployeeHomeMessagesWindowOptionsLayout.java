/*
 * Drawer section where the user picks a one-, two- or four-week window, stored in preferences as a
 * day count. The constructor inflates the layout and sets the header from a styled attribute. It
 * then wires each item's click to its select method and restores the saved choice. Each select
 * method records the week count, marks its own item and clears the other two, so one option shows
 * as selected at a time. It writes weeks times 7 to preferences and notifies the listener only for
 * user taps.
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

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class EmployeeHomeMessagesWindowOptionsLayout  extends RelativeLayout {

	private DrawerItemLayout oneWeekItem;
	private DrawerItemLayout twoWeeksItem;
	private DrawerItemLayout fourWeeksItem;
	/**
	 * Set by each select method, so it always matches the marked item. Outside edit mode it holds
	 * 1, 2 or 4 once the constructor returns.
	 */
	private int selectedWeeks;
	
	public interface OnOptionsChangedListener {
	
		public void onOptionsChanged();

	}
	
	
	private OnOptionsChangedListener optionsListener = null;
	
	
	public EmployeeHomeMessagesWindowOptionsLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initView(attrs);
	}
	
	
	private void initView(AttributeSet attrs) {
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view =  (ViewGroup) inflater.inflate(R.layout.drawer_employee_home_messages_window_layout, this);
		
		oneWeekItem = (DrawerItemLayout) view.findViewById(R.id.drawer_employee_home_messages_window_layout_one_week);
		twoWeeksItem = (DrawerItemLayout) view.findViewById(R.id.drawer_employee_home_messages_window_layout_two_weeks);
		fourWeeksItem = (DrawerItemLayout) view.findViewById(R.id.drawer_employee_home_messages_window_layout_four_weeks);

		// In the layout editor preview, preferences and click handling are skipped, so the items
		// appear with nothing selected.
		if (!isInEditMode()) {
			
			/* Header text */
			
			if (attrs != null) {
			
				TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			
				// Reads index 5 of the styleable array. When that attribute is absent, the header
				// keeps the text from the inflated layout.
				String optionDescription = a.getString(5);
				if (optionDescription != null) {
					
					TextView header = (TextView) view.findViewById(R.id.drawer_header_text);
					header.setText(optionDescription);
				}
				
				// TypedArray instances are pooled and must be recycled once read.
				a.recycle();
			
			}
			
			/* Options */
			
			oneWeekItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectOneWeek(false);
				}
			});
			
			twoWeeksItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectTwoWeeks(false);
				}
			});
			
			fourWeeksItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					selectFourWeeks(false);
				}
			});
	
			// The preference holds days, and integer division turns them into weeks: 28 gives 4
			// and 14 gives 2. Any other value, such as 21 (giving 3) or 0, falls through to one
			// week.
			selectedWeeks = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS) / 7;
			if (selectedWeeks == 4) {
				
				selectFourWeeks(true);
				
			} else if (selectedWeeks == 2) {
				
				selectTwoWeeks(true);
				
			} else {
				
				// The fallback only updates the display. With initialSelection true nothing is
				// written, so a stored value such as 21 stays in preferences until the user taps
				// an option.
				selectOneWeek(true);
				
			}
		}
	}
	
	
	private void notifyOptionsChanged() {
		
		if (optionsListener != null) {
			
			optionsListener.onOptionsChanged();
		}
	}
	
	
	private void selectFourWeeks(boolean initialSelection) {
		
		selectedWeeks = 4;
		
		// Writing and notifying only on taps keeps the restore from writing back the value it just
		// read. A tap on the already-selected option still rewrites the preference and notifies.
		if (!initialSelection) {
		
			PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS, selectedWeeks * 7);
			notifyOptionsChanged();
		}
		
		fourWeeksItem.setStatusViewVisibility(true);
		fourWeeksItem.setItemSelected(true);
		
		deselectItem(oneWeekItem);
		deselectItem(twoWeeksItem);
	}
	
	
	private void selectOneWeek(boolean initialSelection) {
		
		selectedWeeks = 1;
		
		if (!initialSelection) {
		
			PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS, selectedWeeks * 7);
			notifyOptionsChanged();
		}
		
		oneWeekItem.setStatusViewVisibility(true);
		oneWeekItem.setItemSelected(true);
		
		deselectItem(twoWeeksItem);
		deselectItem(fourWeeksItem);
	}
	
	
	private void selectTwoWeeks(boolean initialSelection) {
		
		selectedWeeks = 2;
		
		if (!initialSelection) {
		
			PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_EMP_HOME_MESSAGES_WINDOW_DAYS, selectedWeeks * 7);
			notifyOptionsChanged();
		}
		
		twoWeeksItem.setStatusViewVisibility(true);
		twoWeeksItem.setItemSelected(true);
		
		deselectItem(oneWeekItem);
		deselectItem(fourWeeksItem);
	}
	
	
	/**
	 * Hides the item's status view and unmarks it.
	 */
	private static void deselectItem(DrawerItemLayout item) {
		
		item.setStatusViewVisibility(false);
		item.setItemSelected(false);
	}
	
	
	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
		
		optionsListener = listener;
	}
}
