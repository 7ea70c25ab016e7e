/*
 * Shows a count of courses due as one home-section row. loadItems reuses one loader, whose
 * callback feeds the result's count into bindLearnCount. It then asks the section listener to
 * refresh on success, or to collapse after marking an error.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.ui.loaders.single.counts.ScoreLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;

public class EmpHomeUpcomingLearnDueSectionItem extends EmpHomeSectionItem {
    private ScoreLoader learnLoader;
    private final ListEditListener<LoadResult> learnCallback = new ListEditListener<LoadResult>() {
        @Override
        public void addItem(LoadResult newItem) {
            bindLearnCount(newItem.count);

            if (listener != null) {
                listener.onRefresh();
            }
        }

        @Override
        public void updateItem(LoadResult updatedItem) {
            setErrorVisible(true);

            bindLearnCount(updatedItem.count);

            if (listener != null) {
                listener.onCollapse();
            }
        }

        @Override
        public void removeItem(LoadResult deletedItem) {
            showLoading(false);
        }

        @Override
        public void clear() {

        }
    };

    public EmpHomeUpcomingLearnDueSectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        setIcon(R.drawable.home_icon_courses);
    }

    @Override
    public void loadItems() {
        showLoading(true);

        // Created once and restarted on every load.
        if (learnLoader == null) {
            learnLoader = new ScoreLoader(fragment, learnCallback);
        }

        learnLoader.startLoader();
    }

    @Override
    protected SectionCallbacks.SectionType getSectionItemType() {
        // Each call also tags an analytics tap event, so reading the type records a tap.
        Localytics.tagEvent("UPCOMING_COURSES_TAP", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        return SectionCallbacks.SectionType.LearnDueInEmpUpcomingSection;
    }

    private void bindLearnCount(int learnDueCount) {
        // A zero count hides the row unless showWhenEmpty is set; e.g. 3 shows it, while 0 with
        // showWhenEmpty false hides it.
        setItemVisible(learnDueCount > 0 || showWhenEmpty);

        setPrimary(learnDueCount, showWhenEmpty);
        // The count only picks the plural form, e.g. 1 selects the one form; no format arguments
        // are passed.
        setText1(getResources().getQuantityString(R.plurals.home_courses, learnDueCount));

        setProgressVisible(false);

        refreshText();
    }
}
