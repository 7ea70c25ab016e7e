/*
 * Base for the employee home count rows; it adds one call that sets a row's progress indicator and
 * then its error indicator from two flags.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class EmpHomeSectionItem extends CountSectionItemView {	

	public EmpHomeSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setProgressAndError(boolean isShown, boolean hasError) {
		setProgressVisible(isShown);
		setErrorVisible(hasError);
	}
}
