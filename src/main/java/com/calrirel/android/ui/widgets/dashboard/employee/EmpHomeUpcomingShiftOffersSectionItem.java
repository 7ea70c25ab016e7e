/*
 * Shows the shift offers count as one home row, loaded through a NoteLoader created on first load
 * and reused on later loads. The loader reports through shiftOffersCallback: updateItem turns the
 * error indicator on, binds the count and calls onCollapse; addItem binds the count and calls
 * onRefresh; removeItem only hides loading.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.loaders.single.counts.NoteLoader;

public class EmpHomeUpcomingShiftOffersSectionItem extends EmpHomeSectionItem {
	
	private NoteLoader shiftOffersLoader;
	
	private final ListEditListener<LoadResult> shiftOffersCallback = new ListEditListener<LoadResult>() {

        @Override
        public void updateItem(LoadResult result) {
        	setErrorVisible(true);
        	bindShiftOffersCount(result.count);
        	if (listener != null) {
        		listener.onCollapse();
        	}
        }

        @Override
        public void addItem(LoadResult result) {
        	bindShiftOffersCount(result.count);
        	if (listener != null) {
        		listener.onRefresh();
        	}
        }

        @Override
        public void removeItem(LoadResult result) {
        	showLoading(false);
        }

        @Override
        public void clear() {
        	// No op
        }
    };
	
	public EmpHomeUpcomingShiftOffersSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setIcon(R.drawable.home_icon_shift_offers_actionable);
	}

	@Override
	public void loadItems() {
		showLoading(true);
		
		// Created only once, so repeated loadItems calls start the same loader with the same
		// callback again.
		if (shiftOffersLoader == null) {
            shiftOffersLoader = new NoteLoader(fragment, shiftOffersCallback);
        }
        shiftOffersLoader.startLoader();
	}

	@Override
	protected SectionCallbacks.SectionType getSectionItemType() {
		return SectionCallbacks.SectionType.ShiftOffersInEmpUpcomingSection;
	}
	
	/**
	 * Text depends on two cases: a positive count uses the plural string, and a zero count with
	 * showWhenEmpty uses the fixed no-offers string. Example: count 0 with showWhenEmpty false
	 * hides the row and leaves the old text in place.
	 */
	private void bindShiftOffersCount(int count) {
		setItemVisible(count > 0 || showWhenEmpty);
		setPrimary(count, showWhenEmpty);
    	if (count > 0) {
        	setText1(getResources().getQuantityString(R.plurals.home_shift_offers_available, count));
    	} else if (showWhenEmpty) {
    		setText1(getResources().getString(R.string.home_no_shift_offers));
    	}
        setProgressVisible(false);
        refreshText();
	}
}
