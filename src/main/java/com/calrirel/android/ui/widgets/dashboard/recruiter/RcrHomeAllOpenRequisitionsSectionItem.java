/*
 * Loads the all-open requisitions counts into the inherited open row and reports taps on it to
 * Localytics. loadItems shows the loading state, then starts an AllOpenRequisitionsLoader wired to
 * openListener, which binds the result when it arrives.
 */
package com.calrirel.android.ui.widgets.dashboard.recruiter;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.loaders.listing.AllOpenRequisitionsLoader;

public class RcrHomeAllOpenRequisitionsSectionItem extends OpenRequisitionsSection {

    private AllOpenRequisitionsLoader allOpenLoader;

    public RcrHomeAllOpenRequisitionsSectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadItems() {
        showLoading(true);

        if (allOpenLoader == null)
            allOpenLoader = new AllOpenRequisitionsLoader(fragment, openListener);

        allOpenLoader.startLoader();
    }

    @Override
    protected SectionCallbacks.SectionType getSectionItemType() {
        Localytics.tagEvent("RECRUITER_HOME_REQUISITIONS_ALL_OPEN_TAP", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionCallbacks.SectionType.RcrAllOpenRequisitionsSection;
    }
}
