/*
 * Shows the employee's next time off as one home-section row, loaded through a lazily created
 * loader whose callback binds the result's timeOff and notifies the section listener. The bound
 * entry's id is kept for the click bundle. The date is formatted in the device's default zone
 * rather than a zone taken from the entry.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.counts.TimeOffSummary;
import com.calrirel.android.ui.loaders.single.counts.RatingLoader;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.TimeZone;

public class EmpHomeNextTimeOffSectionItem extends EmpHomeSectionItem {

    private RatingLoader timeOffLoader;
    private String timeOffId;
    /**
     * Success binds and asks the listener to refresh. updateItem marks an error but still binds
     * the carried entry and asks for a collapse. removeItem only ends the loading display.
     */
    private final ListEditListener<TimeOffSummary> timeOffCallback = new ListEditListener<TimeOffSummary>() {
        @Override
        public void addItem(TimeOffSummary newItem) {
            bindTimeOff(newItem.timeOff);

            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void updateItem(TimeOffSummary updatedItem) {
            setErrorVisible(true);

            bindTimeOff(updatedItem.timeOff);

            if (listener != null) {
                listener.onCollapse();
            }
        }

        @Override
        public void removeItem(TimeOffSummary deletedItem) {
            showLoading(false);
        }

        @Override
        public void clear() {

        }
    };

    public EmpHomeNextTimeOffSectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindTimeOff(TimeOff timeOff) {
        timeOffId = timeOff != null ? timeOff.getSelectorId() : null;

        // With no entry, the row is hidden unless showWhenEmpty is set, and the value falls back
        // to the none string.
        setItemVisible(timeOff != null || showWhenEmpty);

        setTextPair(
                getResources().getString(R.string.next_time_off),
                timeOff != null
                        ? DateTimeFormats.formatDateWithTime(timeOff.getStartDate(), TimeZone.getDefault(), false, false)
                        : getResources().getString(R.string.none));

        setProgressVisible(false);

        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        setIcon(R.drawable.home_icon_time_off);
    }

    @Override
    public void loadItems() {
        showLoading(true);

        if (timeOffLoader == null) {
            timeOffLoader = new RatingLoader(fragment, timeOffCallback);
        }

        timeOffLoader.startLoader();
    }

    @Override
    protected Bundle getBundleForItemClicking() {
        // Extends the parent's bundle when it supplies one; the id is null if no entry was bound.
        Bundle bundle = super.getBundleForItemClicking();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("id", timeOffId);
        return bundle;
    }

    @Override
    protected SectionCallbacks.SectionType getSectionItemType() {
        return SectionCallbacks.SectionType.NextTimeOffInEmpUpcomingSection;
    }
}
