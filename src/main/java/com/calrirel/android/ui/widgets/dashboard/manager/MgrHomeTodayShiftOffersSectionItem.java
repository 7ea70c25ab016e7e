/*
 * Shift offers item for the Today section. getSectionItemType logs an analytics event before
 * returning its section type, and loadItems runs a WorkLoader whose results go to the inherited
 * shiftOffersListener.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.loaders.single.manager.WorkLoader;
import com.calrirel.android.session.UserContextManager;

/**
 * "Shift offers" subsection item for mgr "Home" tab
 */
public class MgrHomeTodayShiftOffersSectionItem extends ManagerShiftOffersSection {
    private WorkLoader presenter;

    public MgrHomeTodayShiftOffersSectionItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call sends a Localytics tap event with the user's role context, so any call of this
     * method counts as a tap.
     */
    @Override
    protected SectionType getSectionItemType() {
        Localytics.tagEvent("MANAGER_TODAY_SHIFT_OFFERS_TAP",
                AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionType.ShiftOffersInTodaySection;
    }

    /**
     * Shows the loading state, then starts the loader. The loader is built once and reused, so
     * later calls restart the same instance.
     */
    @Override
    public void loadItems() {
        showLoading(true);
        if (this.presenter == null) {
            this.presenter = new WorkLoader(this.fragment, this.shiftOffersListener);
        }
        this.presenter.startLoader();
    }

}
