/*
 * Drawer section with a single on/off option, the show-description flag, kept as a boolean
 * preference. The constructor inflates the layout, applies the header text from a styled attribute
 * and attaches the click handler. It then loads the saved flag and paints it.
 * setupDescriptionOption serves both the restore and each tap. On a tap it inverts the flag, saves
 * it and reports the changed SectionDisplayOption to the listener. In both cases it updates the
 * item's on/off text and selected state.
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

public class EmployeeLearnCompletedDisplayOptionsLayout extends RelativeLayout {

	private DrawerItemLayout showDescriptionItem;
	private boolean descriptionEnabled;
	
	public interface OnOptionsChangedListener {
	
		public void onOptionsChanged(SectionController.SectionDisplayOption option);

	}
	
	
	private OnOptionsChangedListener optionsListener = null;

	
	private final PrefKey descriptionPref = PrefKey.PREF_EMP_LEARN_COMPLETED_SHOW_DESCRIPTION;
	
	
	public EmployeeLearnCompletedDisplayOptionsLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initView(attrs);
	}
	
	
	private void initView(AttributeSet attrs) {
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup view =  (ViewGroup) inflater.inflate(R.layout.drawer_employee_learn_completed_display_layout, this);
		
		showDescriptionItem = (DrawerItemLayout) view.findViewById(R.id.show_description);
		// Default kept in the layout editor preview, where the preference is never read.
		descriptionEnabled = false;
		
		if (!isInEditMode()) {
			
			/* Header text */
			
			if (attrs != null) {
			
				TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.DrawerSectionView);
			
				// Index 5 of the styleable array. If it is unset, the header keeps its layout
				// text.
				String optionDescription = a.getString(5);
				if (optionDescription != null) {
					
					TextView header = (TextView) view.findViewById(R.id.drawer_header_text);
					header.setText(optionDescription);
				}
				
				// Returns the pooled TypedArray once the header is set.
				a.recycle();
			
			}
			
			/* Options */

			showDescriptionItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					setupDescriptionOption(false);
				}
			});
			
			
			// The flag is read before the restore call so that call paints the stored value.
			// Passing true avoids writing it back or notifying.
			descriptionEnabled = PmPreferences.getBooleanPref(descriptionPref);
			setupDescriptionOption(true);
		}
	}
	
	
	private void notifyOptionsChanged(SectionController.SectionDisplayOption option) {
		
		if (optionsListener != null) {
			
			optionsListener.onOptionsChanged(option);
		}
	}
	
	
	private void setupDescriptionOption(boolean initialSelection) {
		
		if (!initialSelection) {
			
			// Each tap inverts the current value, so on becomes off and off becomes on. The new
			// value is then saved.
			descriptionEnabled = !descriptionEnabled;
			
			PmPreferences.setBooleanPref(descriptionPref, descriptionEnabled);
			// The option value tells the listener which setting changed.
			notifyOptionsChanged(SectionController.SectionDisplayOption.ShowDescriptionEmployeeCompleted);
		}
		
		// Status text and selection both follow the flag, so the item reads on and is highlighted
		// only when enabled.
		showDescriptionItem.setStatusText(descriptionEnabled ? R.string.drawer_option_value_on_check_translation : R.string.drawer_option_value_off_check_translation);
		showDescriptionItem.setItemSelected(descriptionEnabled);
	}
	
	
	public void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
		
		optionsListener = listener;
	}
}
