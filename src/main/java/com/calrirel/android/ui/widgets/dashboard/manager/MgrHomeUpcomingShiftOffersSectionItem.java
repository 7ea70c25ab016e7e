/*
 * Shift offers item for the Upcoming section. loadItems starts a VideoLoader whose results go to
 * the inherited shiftOffersListener, and getSectionItemType logs an analytics tap event before
 * returning its section type.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.loaders.single.manager.VideoLoader;
import com.calrirel.android.session.UserContextManager;

public class MgrHomeUpcomingShiftOffersSectionItem extends ManagerShiftOffersSection {
    private VideoLoader presenter;

    public MgrHomeUpcomingShiftOffersSectionItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the loading state, then starts the loader. The loader is created only when the field
     * is null, so every reload reuses it.
     */
    @Override
    public void loadItems() {
        showLoading(true);
        if (this.presenter == null) {
            this.presenter = new VideoLoader(this.fragment, this.shiftOffersListener);
        }
        this.presenter.startLoader();
    }

    /**
     * Sends the Localytics tap event with role context each time it is called.
     */
    @Override
    protected SectionType getSectionItemType() {
        Localytics.tagEvent("MANAGER_UPCOMING_SHIFT_OFFERS_TAP",
                AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionType.ShiftOffersInMgrUpcomingSection;
    }
}
