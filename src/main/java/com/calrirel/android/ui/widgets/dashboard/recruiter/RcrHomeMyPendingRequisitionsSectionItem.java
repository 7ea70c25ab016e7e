/*
 * Loads the my-pending requisitions count into the inherited pending row and reports taps on it to
 * Localytics. loadItems shows the loading state, then starts a MyPendingRequisitionsLoader wired
 * to pendingListener, which binds the count when it arrives.
 */
package com.calrirel.android.ui.widgets.dashboard.recruiter;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.loaders.listing.MyPendingRequisitionsLoader;

public class RcrHomeMyPendingRequisitionsSectionItem extends PendingRequisitionsSection {

    private MyPendingRequisitionsLoader myPendingLoader;

    public RcrHomeMyPendingRequisitionsSectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadItems() {
        showLoading(true);

        if (myPendingLoader == null)
            myPendingLoader = new MyPendingRequisitionsLoader(fragment, pendingListener);

        myPendingLoader.startLoader();
    }

    @Override
    protected SectionCallbacks.SectionType getSectionItemType() {
        Localytics.tagEvent("RECRUITER_HOME_REQUISITIONS_MY_PENDING_TAP", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionCallbacks.SectionType.RcrMyPendingRequisitionsSection;
    }
}
