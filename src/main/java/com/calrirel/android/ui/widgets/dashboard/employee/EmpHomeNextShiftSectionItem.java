/*
 * Shows the employee's next shift as one home-section row. loadItems reuses a single loader whose
 * callback binds the shift, then asks the section listener to refresh on success or collapse on
 * error. The bound shift's id is kept so a tap can pass it on in the click bundle.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.counts.ManagerSummary;
import com.calrirel.android.ui.loaders.single.counts.ReviewLoader;
import com.calrirel.android.roster3.LabelledRosterShift;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.util.DateTimeFormats;

import java.util.TimeZone;

/**
 * Next shift row. The shift is read from the result's nextShift field.
 */
public class EmpHomeNextShiftSectionItem extends EmpHomeSectionItem {

    private ReviewLoader shiftLoader;
    private String shiftId;
    /**
     * addItem binds and asks for a refresh. updateItem shows the error state, still binds whatever
     * shift the result carries, and asks for a collapse. removeItem only ends the loading display.
     */
    private final ListEditListener<ManagerSummary> shiftCallback = new ListEditListener<ManagerSummary>() {
        @Override
        public void addItem(ManagerSummary newItem) {
            bindShift(newItem.nextShift);

            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void updateItem(ManagerSummary updatedItem) {
            setErrorVisible(true);

            bindShift(updatedItem.nextShift);

            if (listener != null) {
                listener.onCollapse();
            }
        }

        @Override
        public void removeItem(ManagerSummary deletedItem) {
            showLoading(false);
        }

        @Override
        public void clear() {

        }
    };

    public EmpHomeNextShiftSectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindShift(LabelledRosterShift shift) {
        // A null shift clears the id, so a later tap sends a null id. The row then stays visible
        // only when showWhenEmpty is set, showing the none string.
        shiftId = shift != null ? shift.getSelectorId() : null;

        setItemVisible(shift != null || showWhenEmpty);

        // Show the time zone unless the device zone matches the profile's zone
        EmployeeProfile profile = PmApplication.getSessionData();
        // Zone ids are compared as strings, e.g. device and profile both Europe/Berlin hide the
        // zone. A missing profile or profile zone always shows it. The time itself is formatted in
        // the shift's own zone.
        boolean showTimeZone = profile == null || profile.commonId == null || !TimeZone.getDefault().getID().equals(profile.commonId);
        setTextPair(
                getResources().getString(R.string.next_shift),
                shift != null
                        ? DateTimeFormats.formatDateWithTime(shift.getStartDate(), TimeZone.getTimeZone(shift.timeZoneId), true, showTimeZone)
                        : getResources().getString(R.string.none));

        setProgressVisible(false);

        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        setIcon(R.drawable.home_icon_roster);
    }

    @Override
    public void loadItems() {
        showLoading(true);

        // One loader is created lazily and restarted on every call.
        if (shiftLoader == null) {
            shiftLoader = new ReviewLoader(fragment, shiftCallback);
        }

        shiftLoader.startLoader();
    }

    @Override
    protected Bundle getBundleForItemClicking() {
        Bundle bundle = super.getBundleForItemClicking();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("id", shiftId);
        return bundle;
    }

    @Override
    protected SectionCallbacks.SectionType getSectionItemType() {
        // Each call also tags an analytics tap event with the current role context, so reading the
        // type records a tap.
        Localytics.tagEvent("UPCOMING_NEXT_SHIFT_TAP", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionCallbacks.SectionType.NextShiftInEmpUpcomingSection;
    }
}
