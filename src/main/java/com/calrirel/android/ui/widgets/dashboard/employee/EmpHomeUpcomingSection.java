/*
 * Holds the employee home "upcoming" rows and decides which exist from the user's permissions.
 * ViewSchedule gates the next shift, next time off, shift offers and upcoming time off rows,
 * ViewLearn gates the overdue and due learning rows, and the action row is always set up.
 * setupSections builds the rows once; updateSections later re-reads the permissions, sets up rows
 * that are now allowed and hides and drops rows that are not. Each setup looks a row up by id,
 * hands it the fragment and registers this section as its listener; stop and destroy remove those
 * listeners.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.homesection.SectionItemView;
import com.calrirel.android.ui.widgets.homesection.SectionView;

public class EmpHomeUpcomingSection extends SectionView {

	/**
	 * Each row field stays null until its setup method runs and goes back to null when
	 * updateSections removes that row, so the methods below check for null before touching a row.
	 */
	private EmpHomeNextShiftSectionItem nextShiftItem;
	private EmpHomeNextTimeOffSectionItem nextTimeOffItem;
	private EmpHomeUpcomingShiftOffersSectionItem shiftOffersItem;
	private EmpHomeUpcomingTimeOffSectionItem upcomingTimeOffItem;
	private EmpHomeUpcomingLearnOverdueSectionItem learnOverdueItem;
	private EmpHomeUpcomingLearnDueSectionItem learnDueItem;
	private EmpHomeActionItemSectionItem actionItem;
	
	public EmpHomeUpcomingSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns true at the first row that is set up, VISIBLE and showing its error; rows that are
	 * null, hidden or error-free are skipped, so with no rows set up the answer is false.
	 */
	@Override
	public boolean hasContent() {
		if (nextShiftItem != null && nextShiftItem.getVisibility() == VISIBLE
				&& nextShiftItem.isErrorShown()) {
			return true;
		} else if (nextTimeOffItem != null && nextTimeOffItem.getVisibility() == VISIBLE
				&& nextTimeOffItem.isErrorShown()) {
			return true;
		} else if (shiftOffersItem != null && shiftOffersItem.getVisibility() == VISIBLE
				&& shiftOffersItem.isErrorShown()) {
			return true;
		} else if (upcomingTimeOffItem != null && upcomingTimeOffItem.getVisibility() == VISIBLE
				&& upcomingTimeOffItem.isErrorShown()) {
			return true;
		} else if (learnOverdueItem != null && learnOverdueItem.getVisibility() == VISIBLE
				&& learnOverdueItem.isErrorShown()) {
			return true;
		} else if (learnDueItem != null && learnDueItem.getVisibility() == VISIBLE
				&& learnDueItem.isErrorShown()) {
			return true;
		} else if (actionItem != null && actionItem.getVisibility() == VISIBLE
				&& actionItem.isErrorShown()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Applies the same progress and error flags to every row set up so far; rows never set up or
	 * already removed are skipped.
	 */
	public void setAllProgressAndError(boolean isShown, boolean hasError) {
		if (nextShiftItem != null) {
			nextShiftItem.setProgressAndError(isShown, hasError);
		}
		if (nextTimeOffItem != null) {
			nextTimeOffItem.setProgressAndError(isShown, hasError);
		}
		if (shiftOffersItem != null) {
			shiftOffersItem.setProgressAndError(isShown, hasError);
		}
		if (upcomingTimeOffItem != null) {
			upcomingTimeOffItem.setProgressAndError(isShown, hasError);
		}
		if (learnOverdueItem != null) {
			learnOverdueItem.setProgressAndError(isShown, hasError);
		}
		if (learnDueItem != null) {
			learnDueItem.setProgressAndError(isShown, hasError);
		}
		if (actionItem != null) {
			actionItem.setProgressAndError(isShown, hasError);
		}
	}
	
	@Override
	public int getSubsectionResourceId() {
		return R.layout.employee_home_upcoming_subsection;
	}
	
	public void setupSections() {
		setTitle(getResources().getString(R.string.home_upcoming));
		// Example: with ViewLearn but not ViewSchedule, only the two learning rows and the action
		// row are set up, and the learning due row is given true for showing when empty.
		if (UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewSchedule)) {
			setupNextShift();
			setupNextTimeOff();
			
			setupShiftOffers();
			setupUpcomingTimeOff();
		}
		if (UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewLearn)) {
			setupLearnOverdue();
			setupLearnDue();
		}
		// The action row is set up last whatever the permissions; its show-when-empty flag is true
		// only when the user has neither permission.
		setupActionItem();
	}
	
	public void updateSections() {
		boolean scheduleVisible = UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewSchedule);
		boolean learnVisible = UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewLearn);
		
		// For each row, permission granted with the row missing or not VISIBLE sets it up again;
		// permission lost while the row is VISIBLE hides it with GONE and drops the reference. A
		// row that is present but not VISIBLE when permission is lost matches neither branch and
		// is left as it is.
		if (scheduleVisible && (nextShiftItem == null || nextShiftItem.getVisibility() != VISIBLE)) {
			setupNextShift();
		} else if (!scheduleVisible && (nextShiftItem != null && nextShiftItem.getVisibility() == VISIBLE)) {
			nextShiftItem.setVisibility(GONE);
			nextShiftItem = null;
		}
		
		if (scheduleVisible && (nextTimeOffItem == null || nextTimeOffItem.getVisibility() != VISIBLE)) {
			setupNextTimeOff();
		} else if (!scheduleVisible && (nextTimeOffItem != null && nextTimeOffItem.getVisibility() == VISIBLE)) {
			nextTimeOffItem.setVisibility(GONE);
			nextTimeOffItem = null;
		}
		
		if (scheduleVisible && (shiftOffersItem == null || shiftOffersItem.getVisibility() != VISIBLE)) {
			setupShiftOffers();
		} else if (!scheduleVisible && (shiftOffersItem != null && shiftOffersItem.getVisibility() == VISIBLE)) {
			shiftOffersItem.setVisibility(GONE);
			shiftOffersItem = null;
		}
		
		if (scheduleVisible && (upcomingTimeOffItem == null || upcomingTimeOffItem.getVisibility() != VISIBLE)) {
			setupUpcomingTimeOff();
		} else if (!scheduleVisible && (upcomingTimeOffItem != null && upcomingTimeOffItem.getVisibility() == VISIBLE)) {
			upcomingTimeOffItem.setVisibility(GONE);
			upcomingTimeOffItem = null;
		}
		
		if (learnVisible && (learnOverdueItem == null || learnOverdueItem.getVisibility() != VISIBLE)) {
			setupLearnOverdue();
		} else if (!learnVisible && (learnOverdueItem != null && learnOverdueItem.getVisibility() == VISIBLE)) {
			learnOverdueItem.setVisibility(GONE);
			learnOverdueItem = null;
		}
		
		// This branch sets up the action row and returns early; the other paths reach the same
		// setupActionItem call at the end, so the action row is set up on every update.
		if (learnVisible && (learnDueItem == null || learnDueItem.getVisibility() != VISIBLE)) {
			setupLearnDue();
			setupActionItem();
			return;
		} else if (!learnVisible && (learnDueItem != null && learnDueItem.getVisibility() == VISIBLE)) {
			learnDueItem.setVisibility(GONE);
			learnDueItem = null;
		}
		
		setupActionItem();
	}
	
	/**
	 * Has no body, so calling it changes nothing.
	 */
	public void refresh() {
		
	}

	/**
	 * Rows keep their loaders, but nothing they report reaches the home fragment any more.
	 */
	public void stop() {
		setListener(null);
	}

	/**
	 * Stops the section and cuts every row that is set up from it, so results arriving for a
	 * destroyed view go nowhere.
	 */
	public void destroy() {
		stop();
		// The array reads the fields at call time, so rows removed by updateSections, now null,
		// are skipped.
		SectionItemView[] rows = {nextShiftItem, nextTimeOffItem, shiftOffersItem, upcomingTimeOffItem,
				learnOverdueItem, learnDueItem, actionItem};
		for (SectionItemView row : rows) {
			if (row != null) {
				row.setListener(null);
			}
		}
	}

	private void setupActionItem() {
		actionItem = (EmpHomeActionItemSectionItem) findViewById(R.id.home_upcoming_section_action_item);
		actionItem.setup(fragment);
		actionItem.setListener(this);
		// Example: with ViewSchedule or ViewLearn this passes false; with neither permission it
		// passes true.
		actionItem.setShowWhenNoElements(!UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewSchedule)
				&& !UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewLearn));
	}
	
	private void setupLearnDue() {
		learnDueItem = (EmpHomeUpcomingLearnDueSectionItem) findViewById(R.id.home_upcoming_section_upcoming_learn_due);
		learnDueItem.setup(fragment);
		learnDueItem.setListener(this);
		// Passes true only when the user lacks ViewSchedule, which is when none of the schedule
		// rows are set up.
		learnDueItem.setShowWhenNoElements(!UserContextManager.getEmployeeContext().hasPermission(ManagerPermission.ViewSchedule));
	}
	
	private void setupLearnOverdue() {
		learnOverdueItem = (EmpHomeUpcomingLearnOverdueSectionItem) findViewById(R.id.home_upcoming_section_upcoming_learn_overdue);
		learnOverdueItem.setup(fragment);
		learnOverdueItem.setListener(this);
		learnOverdueItem.setShowWhenNoElements(false);
	}
	
	private void setupNextShift() {
		nextShiftItem = (EmpHomeNextShiftSectionItem) findViewById(R.id.home_upcoming_section_next_shift);
		nextShiftItem.setup(fragment);
		nextShiftItem.setListener(this);
		// The next shift row is the only schedule row set up with true here; the three other
		// schedule rows pass false.
		nextShiftItem.setShowWhenNoElements(true);
	}
	
	private void setupNextTimeOff() {
		nextTimeOffItem = (EmpHomeNextTimeOffSectionItem) findViewById(R.id.home_upcoming_section_next_time_off);
		nextTimeOffItem.setup(fragment);
		nextTimeOffItem.setListener(this);
		nextTimeOffItem.setShowWhenNoElements(false);
	}
	
	private void setupShiftOffers() {
		shiftOffersItem = (EmpHomeUpcomingShiftOffersSectionItem) findViewById(R.id.home_upcoming_section_upcoming_shift_offers);
		shiftOffersItem.setup(fragment);
		shiftOffersItem.setListener(this);
		shiftOffersItem.setShowWhenNoElements(false);
	}
	
	private void setupUpcomingTimeOff() {
		upcomingTimeOffItem = (EmpHomeUpcomingTimeOffSectionItem) findViewById(R.id.home_upcoming_section_upcoming_time_offs);
		upcomingTimeOffItem.setup(fragment);
		upcomingTimeOffItem.setListener(this);
		upcomingTimeOffItem.setShowWhenNoElements(false);
	}
}
