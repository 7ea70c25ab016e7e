/*
 * Learning-content-due item for the Upcoming section. loadItems starts a LinkLoader reporting into
 * the base class dataListener, which sets the count, icon and label. getSectionItemType logs a tap
 * event before naming its section type.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.loaders.single.manager.LinkLoader;
import com.calrirel.android.session.UserContextManager;

public class MgrHomeUpcomingLearnContentDueSectionItem extends LearnContentDueSectionItemBase {
    private LinkLoader presenter;

    public MgrHomeUpcomingLearnContentDueSectionItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the loading state, then starts the loader, which is created once on the first call and
     * reused on every reload.
     */
    @Override
    public void loadItems() {
        showLoading(true);
        if (this.presenter == null) {
            this.presenter = new LinkLoader(this.fragment, this.dataListener);
        }
        this.presenter.startLoader();
    }

    /**
     * Every call sends the Localytics tap event along with the role context.
     */
    @Override
    protected SectionType getSectionItemType() {
        Localytics.tagEvent("MANAGER_UPCOMING_COURSES_DUE_TAP",
                AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionType.DueLearnContentInUpcomingSection;
    }
}
