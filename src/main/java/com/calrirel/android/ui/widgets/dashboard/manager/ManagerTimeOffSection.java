/*
 * Shows one dashboard row counting pending time-off items, filled from the single count in a
 * LoadResult. The subclass's loader reports through timeOffListener. Both addItem and updateItem
 * bind the count. updateItem also sets the error flag and asks the section listener to collapse,
 * while addItem asks it to refresh. removeItem only ends loading.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class ManagerTimeOffSection extends CountSectionItemView {

    protected final ListEditListener<LoadResult> timeOffListener = new ListEditListener<LoadResult>() {

        @Override
        public void updateItem(LoadResult loadResult) {
            setErrorVisible(true);

            bindCount(loadResult.count);

            if (listener != null)
                listener.onCollapse();
        }

        @Override
        public void addItem(LoadResult loadResult) {
            bindCount(loadResult.count);

            if (listener != null)
                listener.onRefresh();
        }

        @Override
        public void removeItem(LoadResult object) {
            showLoading(false);
        }

        @Override
        public void clear() { }
    };

    public ManagerTimeOffSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: count 4 shows the row with the pending-time-off icon and the plural text for 4.
     * Count 0 switches back to the plain icon, and the row is hidden unless showWhenEmpty is set.
     * The empty flag passed to setPrimary is showWhenEmpty alone, not tied to the count.
     */
    private void bindCount(int count) {
        setItemVisible(count > 0 || showWhenEmpty);
        setPrimary(count, showWhenEmpty);

        setIcon(count > 0 ? R.drawable.home_icon_time_off_pending : R.drawable.home_icon_time_off);
        setText1(getResources().getQuantityString(R.plurals.home_time_off_pending, count));

        setProgressVisible(false);
        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // These are the same icon and text that bindCount produces for a count of 0.
        setIcon(R.drawable.home_icon_time_off);
        setText1(getResources().getQuantityString(R.plurals.home_time_off_pending, 0));
    }
}
