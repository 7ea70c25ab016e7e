/*
 * Drawer section with two independent on/off options for the schedule: shift offers and tasks. The
 * shift-offers item is visible only outside edit mode and when PmPreferences reports schedule
 * mode. Its flag and click handler are still set up while it is hidden. Each option has a setup
 * method that, on a tap, inverts its flag, saves it and reports its own SectionDisplayOption.
 * During the restore, that method only paints the saved value.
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
import com.calrirel.android.logging.PmPreferences.PrefKey;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.item.DrawerItemLayout;

public class EmployeeScheduleDisplayOptionsLayout extends RelativeLayout {

	private DrawerItemLayout shiftOffersItem;
	private DrawerItemLayout tasksItem;
	private boolean showShiftOffers;
	private boolean showTasks;
	
	public interface OnOptionsChangedListener {
	
		public void onOptionsChanged(SectionController.SectionDisplayOption option);

	}
	
	
	private OnOptionsChangedListener optionsListener = null;
	
	
	public EmployeeScheduleDisplayOptionsLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initView(attrs);
	}
	
	
	private void initView(AttributeSet attrs) {
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view =  (ViewGroup) inflater.inflate(R.layout.drawer_employee_schedule_display_layout, this);
		
		shiftOffersItem = (DrawerItemLayout) view.findViewById(R.id.drawer_schedule_display_layout_ids_show_shift_offers);
		tasksItem = (DrawerItemLayout) view.findViewById(R.id.drawer_schedule_display_layout_ids_show_tasks);

		// isInEditMode is checked first so the preview never calls PmPreferences; in the preview
		// the item is hidden.
		boolean showShiftOfferVisibility = !isInEditMode() && PmPreferences.isInScheduleMode();
		shiftOffersItem.setVisibility(showShiftOfferVisibility ? View.VISIBLE : View.GONE);
		
		if (!isInEditMode()) {
			
			// Both flags are loaded before the restore calls below that paint them.
			showShiftOffers = PmPreferences.getBooleanPref(PrefKey.PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS);
			showTasks = PmPreferences.getBooleanPref(PrefKey.PREF_EMP_SCHEDULE_SHOW_TASKS);
			
			/* Header text */
			
			if (attrs != null) {
			
				TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			
				// Index 5 of the styleable array. If it is unset, the header text from the layout
				// stays.
				String optionDescription = a.getString(5);
				if (optionDescription != null) {
					
					TextView header = (TextView) view.findViewById(R.id.drawer_header_text);
					header.setText(optionDescription);
				}
				
				a.recycle();
			
			}
			
			/* Options */

			shiftOffersItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					setupShowingShiftOffers(false);
				}
			});
			
			
			tasksItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					setupShowingTasks(false);
				}
			});
			
			
			// Restores with true, so each item shows its saved state without writing or notifying.
			setupShowingShiftOffers(true);
			setupShowingTasks(true);
	
		}
	}
	
	
	private void notifyOptionsChanged(SectionController.SectionDisplayOption option) {
		
		if (optionsListener != null) {
			
			optionsListener.onOptionsChanged(option);
		}
	}
	
	
	private void setupShowingShiftOffers(boolean initialSelection) {
		
		if (!initialSelection) {
		
			// Inverts the flag, so true becomes false and false becomes true. The new value is
			// stored before the listener hears of it.
			showShiftOffers = !showShiftOffers;
			
			PmPreferences.setBooleanPref(PrefKey.PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS, showShiftOffers);
			notifyOptionsChanged(SectionController.SectionDisplayOption.DisplayShiftOffersOnSchedule);
		}
		
		// The on/off text and the selected state both mirror the flag.
		shiftOffersItem.setStatusText(showShiftOffers ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
		shiftOffersItem.setItemSelected(showShiftOffers);
	}


	private void setupShowingTasks(boolean initialSelection) {

		if (!initialSelection) {

			// Same toggle on a separate preference, reported as ShowTasks, so changing tasks never
			// alters the shift-offers flag.
			showTasks = !showTasks;
			
			PmPreferences.setBooleanPref(PrefKey.PREF_EMP_SCHEDULE_SHOW_TASKS, showTasks);
			notifyOptionsChanged(SectionController.SectionDisplayOption.ShowTasks);

		}
		
		tasksItem.setStatusText(showTasks ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
		tasksItem.setItemSelected(showTasks);
	}
	
	
	public void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
		
		optionsListener = listener;
	}
}
