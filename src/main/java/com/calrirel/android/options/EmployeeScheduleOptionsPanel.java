/*
 * Builds the employee schedule options drawer. It inflates the schedules layout, forwards display
 * changes to setDisplayOption and sort changes to reset, then sets the sort widget's visibility.
 * The sort widget is shown only when the current user has any schedule enabled and the stored
 * preferences report that schedule mode is off; in every other case it is hidden. update
 * re-applies that rule later on the main thread, so visibility follows a change in schedule mode
 * without rebuilding the panel.
 */
package com.calrirel.android.options;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeScheduleDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.RosterSortOptionsLayout;

public class EmployeeScheduleOptionsPanel extends BaseOptionsPanel {

    public EmployeeScheduleOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    /**
     * Cases: anyScheduleEnabled false gives GONE whatever the mode; true with schedule mode on
     * gives GONE; true with schedule mode off gives VISIBLE. Both values are read on each call, so
     * the result reflects them at that moment.
     */
    private void updateSortVisibility() {
        if ( MeRepository.getInstance().getCurrent().anyScheduleEnabled ) {
            boolean isInSchedueMode = PmPreferences.isInScheduleMode();
            contentContainer.findViewById(R.id.options_sort_widget).setVisibility(!isInSchedueMode ? View.VISIBLE : View.GONE);
        } else {
            contentContainer.findViewById(R.id.options_sort_widget).setVisibility(View.GONE);
        }
		
	}

	@Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_emp_schedules, contentContainer);
        
        EmployeeScheduleDisplayOptionsLayout display = (EmployeeScheduleDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        display.setOnOptionsChangedListener(new EmployeeScheduleDisplayOptionsLayout.OnOptionsChangedListener() {			
			@Override
			public void onOptionsChanged(SectionController.SectionDisplayOption option) {
				if (listener != null) { listener.setDisplayOption(option); }					
			}
		});
        
        RosterSortOptionsLayout sort = (RosterSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new RosterSortOptionsLayout.OnOptionsChangedListener() {                        
			@Override
			public void onSortChanged() {
				if (listener != null) { 
				    listener.reset();				    
				}					
			}
		});

        // Called last, so the sort widget exists and has its listener before its first visibility
        // is set.
        updateSortVisibility();
    }
    

    /**
     * Returns at once; the visibility change happens later, once the task finishes.
     */
    @Override
    public void update() {
    	// refresh the sort visibility once an empty background task has completed
    	new AsyncTask<Void, Void, Long>() {
    	    @Override
    	    protected Long doInBackground(Void... v) {
    	    	// The returned value is not used by onPostExecute.
    	    	return 0L;
    	    }

    	    @Override
    	    protected void onPostExecute(Long result) {
    	    	// onPostExecute runs on the main thread, where changing view visibility is
    	    	// allowed.
    	    	updateSortVisibility();
    	    }
    	}.execute();
    }

}
