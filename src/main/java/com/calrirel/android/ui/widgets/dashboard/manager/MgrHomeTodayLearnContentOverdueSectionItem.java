/*
 * Single-count section item for overdue learning content whose icon and label switch between
 * course and assignment wording based on the learn mode read from PmPreferences. The mode is read
 * again on every updateCount as well as in initViews, so a preference change between loads shows
 * up with the next result. loadItems shows the loading state and starts a loader created on first
 * use. That loader reports through countListener, which updates the count and then notifies the
 * inherited listener, or only stops loading on removeItem.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.ui.loaders.single.manager.CertificateLoader;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public class MgrHomeTodayLearnContentOverdueSectionItem extends
		CountSectionItemView {
	public MgrHomeTodayLearnContentOverdueSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateCount(int count) {
		// For example, with showWhenEmpty off a count of 0 hides the item, while a count of 4
		// shows it either way.
		setItemVisible(showWhenEmpty || (count > 0));
		setPrimary(count, false);
		// Only BY_COURSE_MODE selects the course icon and plural; any other mode falls through to
		// the assignment resources.
		boolean isLearnCurriculumByEvent = (PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE);
		setIcon(isLearnCurriculumByEvent ? R.drawable.home_icon_courses_overdue
				: R.drawable.home_icon_assignments_overdue);		
		setText1(getResources().getQuantityString(isLearnCurriculumByEvent ? R.plurals.home_courses_overdue
				: R.plurals.home_assignments_overdue, count));
		setProgressVisible(false);
		refreshText();
	}

	
	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		boolean isLearnCurriculumByEvent = (PmPreferences.getLearnMode() == PmPreferences.LearnMode.BY_COURSE_MODE);
		setIcon(isLearnCurriculumByEvent ? R.drawable.home_icon_courses_overdue
				: R.drawable.home_icon_assignments_overdue);		
		// The first label uses the zero form of whichever plural the current mode picks.
		setText1(getResources().getQuantityString(isLearnCurriculumByEvent ? R.plurals.home_courses_overdue
					: R.plurals.home_assignments_overdue, 0));
	}

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent("MANAGER_TODAY_COURSES_OVERDUE_TAP",
				AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
		return SectionType.OverdueLearnContentInTodaySection;
	}

	private CertificateLoader loader;

	@Override
	public void loadItems() {
		showLoading(true);
		if(loader == null) {
			// Built on the first load and reused, so later loads restart the same loader.
			loader = new CertificateLoader(fragment, countListener);
		}
		loader.startLoader();
	}
	
	private final ListEditListener<LoadResult> countListener = new ListEditListener<LoadResult>() {
		@Override
		public void updateItem(LoadResult item) {
			// updateItem also makes the error view visible; addItem does not.
			setErrorVisible(true);
			updateCount(item.count);
			if (listener != null) {
				listener.onCollapse();
			}
		}

		@Override
		public void addItem(LoadResult item) {
			updateCount(item.count);
			if (listener != null) {
				listener.onRefresh();
			}
		}

		@Override
		public void removeItem(LoadResult item) {
			showLoading(false);
		}

		@Override
		public void clear() {
		}
	};
}
