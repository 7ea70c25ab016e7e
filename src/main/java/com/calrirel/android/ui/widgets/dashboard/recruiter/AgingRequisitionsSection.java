/*
 * Shows one dashboard row counting aging requisitions from a LoadResult. Subclasses attach
 * agingListener to their loader. addItem clears the error flag before binding the count, and
 * updateItem sets it. Each then notifies the section listener, with refresh and collapse
 * respectively. The icon is fixed in initViews, and bindAgingCount only changes the visibility,
 * count and text.
 */
package com.calrirel.android.ui.widgets.dashboard.recruiter;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class AgingRequisitionsSection extends CountSectionItemView {

    protected final ListEditListener<LoadResult> agingListener = new ListEditListener<LoadResult>() {

        @Override
        public void updateItem(LoadResult loadResult) {
            setErrorVisible(true);

            bindAgingCount(loadResult.count);

            if (listener != null)
                listener.onCollapse();
        }

        @Override
        public void addItem(LoadResult loadResult) {
            setErrorVisible(false);

            bindAgingCount(loadResult.count);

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

    public AgingRequisitionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: aging 0 with showWhenEmpty false hides the row. It still sets the primary count and
     * the plural text for 0, so they are ready if the row is shown again.
     */
    private void bindAgingCount(final int aging) {
        setItemVisible(aging > 0 || showWhenEmpty);
        setPrimary(aging, showWhenEmpty);

        setText1(getResources().getQuantityString(R.plurals.aging, aging));

        setProgressVisible(false);
        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // No default text is set here, so text1 stays empty until the first bind.
        setIcon(R.drawable.home_icon_requisitions_aging);
    }
}
