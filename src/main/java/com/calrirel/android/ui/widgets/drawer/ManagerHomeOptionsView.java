/*
 * Wires the manager home drawer panel after the superclass inflation. A change in the today
 * widget, and in the learn-mode widget when it is shown, each send the listener a different fixed
 * home section through setSection. Whether the learn-mode widget is shown depends on the manager
 * context's ViewLearn permission at the time inflateLayout runs.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerHomeLearnModeOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerHomeTodayOptionsLayout;

public class ManagerHomeOptionsView extends OptionsPanel {
	public ManagerHomeOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_mgr_home;
	}
	
	/**
	 * Shows and wires the learn-mode widget only with the ViewLearn permission; without it the
	 * widget is hidden and no listener is attached.
	 */
	private void updateLearnModeVisibility() {
		View learnWidget = findViewById(R.id.options_learn_mode_widget);
		if(UserContextManager.getManagerContext().hasPermission(EmployeePermission.ViewLearn)) {
			learnWidget.setVisibility(View.VISIBLE);
			((ManagerHomeLearnModeOptionsLayout)learnWidget).setOnOptionsChangedListener(new ManagerHomeLearnModeOptionsLayout.HomeLearnModeOptionsListener() {
				
				@Override
				public void onOptionsChanged() {
					if(listener != null) {
						// The learn-mode callback carries no value, so only the section constant
						// reaches the listener.
						listener.setSection(SectionController.HomeSection.LearnSectionInManagerHome);
					}
				}
			});
		} else {
			learnWidget.setVisibility(View.GONE);
		}
	}
	
	private void bindTodayWidget() {
		ManagerHomeTodayOptionsLayout todayWidget = (ManagerHomeTodayOptionsLayout)findViewById(R.id.options_today_widget);
        todayWidget.setOnOptionsChangedListener(new ManagerHomeTodayOptionsLayout.OnOptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.setSection(SectionController.HomeSection.TodaySectionInManagerHome);
				}
			}
		});
        // Learn-mode visibility is set as the last step of binding, on each inflateLayout call.
        updateLearnModeVisibility();
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		bindTodayWidget();
	}
}
