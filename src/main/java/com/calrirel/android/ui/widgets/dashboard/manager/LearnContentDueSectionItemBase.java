/*
 * Abstract count item for due learning content on the manager home dashboard. Subclasses start a
 * loader wired to dataListener, and each LoadResult count becomes the item's visibility, primary
 * number, icon and label. The icon and label follow the learn mode stored in PmPreferences:
 * courses in by-course mode, assignments otherwise. updateItem and addItem both redraw the count,
 * then fire onCollapse or onRefresh on the inherited listener when one is set.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public abstract class LearnContentDueSectionItemBase extends CountSectionItemView {

    /**
     * clear does nothing, and removeItem only ends the loading state; neither touches the shown
     * count.
     */
    protected final ListEditListener<LoadResult> dataListener = new ListEditListener<LoadResult>() {
        @Override
        public void clear() {
        }

        @Override
        public void updateItem(final LoadResult result) {
            // Only updateItem sets the error flag, so updates alone never make the item count as
            // content.
            setErrorVisible(true);
            updateCount(result.count);
            if (listener != null) {
                listener.onCollapse();
            }
        }

        @Override
        public void addItem(final LoadResult result) {
            updateCount(result.count);
            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void removeItem(final LoadResult error) {
            showLoading(false);
        }
    };

    public LearnContentDueSectionItemBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: count 0 with showWhenEmpty false hides the item. Count 0 with it true shows a zero
     * primary. A count of 4 shows either way.
     */
    private void updateCount(final int count) {
        setItemVisible(count > 0 || this.showWhenEmpty);
        setPrimary(count, this.showWhenEmpty);
        // The mode is re-read on every update rather than kept from initViews, so a mode change
        // shows up at the next load.
        final boolean isByCourseMode = PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE;
        setIcon(isByCourseMode ? R.drawable.home_icon_courses : R.drawable.home_icon_assignments);
        setText1(getResources().getQuantityString(isByCourseMode ? R.plurals.home_courses_due : R.plurals.home_assignments_due, count));
        setProgressVisible(false);
        refreshText();

    }

    /**
     * Gives the item its mode icon and a zero-count label before any data arrives.
     */
    @Override
    protected void initViews(final Context context) {
        super.initViews(context);
        final boolean isByCourseMode = PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE;

        setIcon(isByCourseMode ? R.drawable.home_icon_courses : R.drawable.home_icon_assignments);
        setText1(getResources().getQuantityString(isByCourseMode ? R.plurals.home_courses_due : R.plurals.home_assignments_due, 0));
    }
}
