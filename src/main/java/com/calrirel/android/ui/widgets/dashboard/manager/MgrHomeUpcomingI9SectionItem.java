/*
 * I-9 item for the Upcoming section. loadItems starts a PhotoLoader whose results go to the base
 * class dataListener, and getSectionItemType logs an analytics tap event before naming its section
 * type.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.loaders.single.manager.PhotoLoader;
import com.calrirel.android.session.UserContextManager;

public class MgrHomeUpcomingI9SectionItem extends I9SectionItemBase {
    private PhotoLoader presenter;

    public MgrHomeUpcomingI9SectionItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The loader is created on the first call only and restarted on later ones. showLoading(true)
     * runs first so the loading state holds until a listener callback ends it.
     */
    @Override
    public void loadItems() {
        showLoading(true);
        if (this.presenter == null) {
            this.presenter = new PhotoLoader(this.fragment, this.dataListener);
        }
        this.presenter.startLoader();
    }

    /**
     * Logs the tap event on every call, not once per item.
     */
    @Override
    protected SectionType getSectionItemType() {
        Localytics.tagEvent("MANAGER_UPCOMING_I9_DUE_TAP",
                AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionType.DueI9InUpcomingSection;
    }
}
