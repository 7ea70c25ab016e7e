/*
 * Pending time off item for the Upcoming section. loadItems starts an AttachmentLoader whose
 * results go to the inherited timeOffListener, and getSectionItemType logs an analytics tap event
 * before returning its section type.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.loaders.single.manager.AttachmentLoader;
import com.calrirel.android.session.UserContextManager;

public class MgrHomeUpcomingPendingTimeOffSectionItem extends ManagerTimeOffSection {
    private AttachmentLoader presenter;

    public MgrHomeUpcomingPendingTimeOffSectionItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The loading state is shown first and cleared by the listener's callbacks. The loader is
     * built on the first call only, so repeated loads restart one instance.
     */
    @Override
    public void loadItems() {
        showLoading(true);
        if (this.presenter == null) {
            this.presenter = new AttachmentLoader(this.fragment, this.timeOffListener);
        }
        this.presenter.startLoader();
    }

    /**
     * The tap event is logged on each call, with the role context built from the current user
     * context.
     */
    @Override
    protected SectionType getSectionItemType() {
        Localytics.tagEvent("MANAGER_UPCOMING_PENDING_TIME_OFF_TAP",
                AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionType.PendingTimeOffInUpcomingSection;
    }
}
