/*
 * Shows one dashboard row with two requisition counts, open and recent, taken from a
 * CountedResult. The result's count field becomes the open count and its position field becomes
 * the recent count. addItem clears the error flag and updateItem sets it. Both then bind the
 * counts and notify the section listener, with refresh and collapse respectively.
 */
package com.calrirel.android.ui.widgets.dashboard.recruiter;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class OpenRequisitionsSection extends CountSectionItemView {

    protected final ListEditListener<CountedResult> openListener = new ListEditListener<CountedResult>() {

        @Override
        public void updateItem(CountedResult loadResult) {
            setErrorVisible(true);

            bindCounts(loadResult.count, loadResult.position);

            if (listener != null)
                listener.onCollapse();
        }

        @Override
        public void addItem(CountedResult loadResult) {
            setErrorVisible(false);

            bindCounts(loadResult.count, loadResult.position);

            if (listener != null)
                listener.onRefresh();
        }

        @Override
        public void removeItem(CountedResult object) {
            showLoading(false);
        }

        @Override
        public void clear() { }
    };

    public OpenRequisitionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: open 5, recent 2 gives total 7; the row is visible, and text1 and text2 are the
     * plurals for 5 and 2. When both are 0 and showWhenEmpty is set, only text1 is rewritten, as
     * the plural for 0, and the primary count carries the empty flag. When both are 0 and the flag
     * is not set, the row is hidden.
     */
    private void bindCounts(final int open, final int recent) {
        final int total = open + recent;
        setItemVisible(total > 0 || showWhenEmpty);
        setPrimary(open, recent <= 0 && showWhenEmpty);
        setSecondary(recent, false);

        if (total > 0) {
            setText1(getResources().getQuantityString(R.plurals.open, open));
            setText2(getResources().getQuantityString(R.plurals.recent, recent));
        }
        else if (showWhenEmpty) {
            setText1(getResources().getQuantityString(R.plurals.open, open));
        }

        setProgressVisible(false);
        refreshText();
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // The icon is the same for every count, so bindCounts never changes it.
        setIcon(R.drawable.home_icon_requisitions_open);
    }
}
