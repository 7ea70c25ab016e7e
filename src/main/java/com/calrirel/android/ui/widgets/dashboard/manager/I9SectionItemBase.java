/*
 * Abstract count item for I-9 rows on the manager home dashboard. Subclasses start a loader that
 * reports into dataListener, and the listener turns each CountedResult into visibility, counts,
 * plural labels and a callback to the section. The result's count feeds the primary figure and its
 * position feeds the secondary one. updateItem and addItem differ only in the error flag and in
 * firing onCollapse versus onRefresh.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class I9SectionItemBase extends CountSectionItemView {
    /**
     * Receives loader results. The listener field is inherited and may be null, so each callback
     * checks it before calling. clear does nothing, and removeItem only ends the loading state
     * without touching the counts.
     */
    protected final ListEditListener<CountedResult> dataListener = new ListEditListener<CountedResult>() {
        @Override
        public void clear() {
        }

        @Override
        public void updateItem(final CountedResult result) {
            // Only updateItem sets the error flag, and onUpdate leaves it as it is. Only a full
            // load lets the item count in the section's hasContent.
            setErrorVisible(true);
            updateCounts(result.count, result.position);

            if (listener != null) {
                listener.onCollapse();
            }
        }

        @Override
        public void addItem(final CountedResult result) {
            updateCounts(result.count, result.position);

            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void removeItem(final CountedResult result) {
            showLoading(false);
        }
    };

    public I9SectionItemBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the whole row from two numbers. Example: due 0, others 3, showWhenEmpty false gives
     * a visible item, primary 0, secondary 3 and the long second label. Due 2, others 0 gives the
     * short label. With both at zero the item shows only if showWhenEmpty is set.
     */
    private void updateCounts(final int due, final int others) {
        setItemVisible(due + others > 0 || this.showWhenEmpty);
        setPrimary(due, others <= 0 && this.showWhenEmpty);
        setSecondary(others, false);
        setText1(getResources().getQuantityString(R.plurals.form_i9, due));
        if (due == 0) {
            setText2(getResources().getQuantityString(R.plurals.active_eVerify_long, others));
        } else {
            setText2(getResources().getQuantityString(R.plurals.active_eVerify_short, others));
        }
        setProgressVisible(false);
        refreshText();
    }

    @Override
    protected void initViews(final Context context) {
        super.initViews(context);
        setIcon(R.drawable.home_icon_i9);
        setText1(getResources().getQuantityString(R.plurals.form_i9, 0));
    }
}
