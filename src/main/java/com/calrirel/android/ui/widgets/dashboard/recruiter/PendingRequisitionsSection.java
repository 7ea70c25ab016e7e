/*
 * Shows one dashboard row counting pending requisitions from a LoadResult. The subclass's loader
 * reports through pendingListener. addItem clears the error flag and updateItem sets it, and each
 * notifies the section listener with refresh or collapse after binding. removeItem only ends the
 * loading state.
 */
package com.calrirel.android.ui.widgets.dashboard.recruiter;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class PendingRequisitionsSection extends CountSectionItemView {

    protected final ListEditListener<LoadResult> pendingListener = new ListEditListener<LoadResult>() {

        @Override
        public void updateItem(LoadResult loadResult) {
            setErrorVisible(true);

            bindPendingCount(loadResult.count);

            if (listener != null)
                listener.onCollapse();
        }

        @Override
        public void addItem(LoadResult loadResult) {
            setErrorVisible(false);

            bindPendingCount(loadResult.count);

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

    public PendingRequisitionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: pending 3 shows the row with the plural text for 3. Pending 0 hides the row unless
     * showWhenEmpty is set, but still writes the count and the plural text for 0.
     */
    private void bindPendingCount(final int pending) {
        setItemVisible(pending > 0 || showWhenEmpty);
        setPrimary(pending, showWhenEmpty);

        setText1(getResources().getQuantityString(R.plurals.pending, pending));

        setProgressVisible(false);
        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // The icon is set once here; binding never changes it.
        setIcon(R.drawable.home_icon_requisitions_pending);
    }
}
