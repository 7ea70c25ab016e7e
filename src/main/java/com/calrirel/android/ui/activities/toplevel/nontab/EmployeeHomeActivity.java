/*
 * Shows the employee home screen and sends taps on its sections to the matching schedule,
 * time-off, course, message or action-item activity. onCreate inflates the home layout into a
 * shared top-level template and finds the home fragment, which also serves as the drawer model.
 * Resume, destroy and feed changes cancel the two feed notifications and mark feed changes as
 * seen. Updates from a DefaultStore refresh the fragment on the main thread, and fragment
 * callbacks toggle the action bar's refreshing indicator.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.datamodel2.common.DefaultStore;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.callbacks.SectionClickListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.toplevel.tab.ActionItemsActivity;
import com.calrirel.android.ui.fragments.EmployeeHomeFragment;
import com.calrirel.android.ui.widgets.drawer.OptionsEmpHome;

import java.util.Observable;

/**
 * Activity that displays the employee home screen.
 */
public class EmployeeHomeActivity extends EmployeeContextActivity implements SectionClickListener, FragmentCallbacks {

    /**
     * Found by id after the home layout is inflated in onCreate.
     */
    private EmployeeHomeFragment homeFragment;

    /**
     * Both notifications share the "PMEmp-FeedItems" tag and differ only by the ordinals of
     * NEW_FEED_ITEM and FEED_ITEM_DELETED, so each one needs its own cancel.
     */
    private void cancelFeedNotifications() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-FeedItems",
                        ChangeType.NEW_FEED_ITEM.ordinal());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-FeedItems",
                        ChangeType.FEED_ITEM_DELETED.ordinal());
    }

    @Override
    protected void onExtraSetup() {
        cancelFeedNotifications();
        super.onExtraSetup();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Only tablets with a title bar set the home title.
        if (isTablet && titleBar != null) titleBar.setTitle(getString(R.string.home));
    }

    @Override
    public SectionController createDrawerModel() {
        return homeFragment;
    }

    @Override
    public void onFeedItemsChanged() {
        super.onFeedItemsChanged();
        cancelFeedNotifications();
        // After a feed items change, feed changes count as seen.
        EmpFeedItemRepository.getInstance().markSeen(false);
    }

    @Override
    public void onFragmentDataLoaded(Fragment f, RefreshTrigger trigger) {
        // Turn off the "is refreshing" indicator for the action bar.
        hideRefreshing();
    }

    /**
     * On phones a new options view replaces whatever the right drawer held, so repeated calls do
     * not stack views; tablets keep the drawer as it is. The base refresh runs in both cases.
     */
    @Override
    public void refreshSettingsDrawer() {
        if (!isTablet) {
            OptionsEmpHome options = new OptionsEmpHome(this, null);
            ViewGroup container = (ViewGroup) findViewById(R.id.drawer_right);
            container.removeAllViews();
            options.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            options.setId(R.id.activity_settings_drawer);
            container.addView(options);
        }
        super.refreshSettingsDrawer();
    }


    /**
     * Schedule sections turn on schedule mode before opening schedules, and both learn due and
     * learn overdue open the course list. Section types not listed here do nothing.
     */
    @Override
    public void onSectionClicked(View sectionView, SectionType type, Bundle extraData) {
        if (type == SectionType.NextShiftInEmpUpcomingSection) {
            PmPreferences.enableScheduleMode();
            startActivityWithTransition(sectionView, EmployeeSchedulesActivity.class, extraData);
        } else if (type == SectionType.NextTimeOffInEmpUpcomingSection) {
            startActivityWithTransition(sectionView, EmployeeTimeOffsActivity.class, extraData);
        } else if (type == SectionType.ShiftOffersInEmpUpcomingSection) {
            PmPreferences.enableScheduleMode();
            startActivityWithTransition(sectionView, EmployeeSchedulesActivity.class, extraData);
        } else if (type == SectionType.TimeOffsInEmpUpcomingSection) {
            startActivityWithTransition(sectionView, EmployeeTimeOffsActivity.class, extraData);
        } else if (type == SectionType.LearnDueInEmpUpcomingSection || type ==
                SectionType.LearnOverdueInEmpUpcomingSection) {
            startActivityWithTransition(sectionView, EmployeeCoursesActivity.class, extraData);
        } else if (type == SectionType.MessagesInEmpMessagesSection) {
            startActivityWithTransition(sectionView, EmployeeMessagesActivity.class, extraData);
        } else if (type == SectionType.ActionItemSection) {
            startActivityWithTransition(sectionView, ActionItemsActivity.class, extraData);
        }
    }


    /**
     * The alert is shown only when the source's class is exactly EmployeeHomeFragment and the
     * message is no_permissions; the refreshing indicator is hidden after every request.
     */
    @Override
    public void onFragmentRequestSent(Fragment source, int resId, int position, String tag) {
        if (source.getClass().equals(EmployeeHomeFragment.class) && resId == R.string.no_permissions) {
            showAlertWithTitle(R.string.home, R.string.no_permissions, position, tag);
        }
        // turn off busy indicator
        hideRefreshing();
    }

    /**
     * Shown on any visibility change; onFragmentDataLoaded and onFragmentRequestSent hide it
     * again.
     */
    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        showRefreshing();
    }

    /**
     * Does nothing when the fragment has not been found.
     */
    @Override
    protected void reloadContent() {
        if (homeFragment != null) homeFragment.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.top_activity_template_layout);

        // The home layout goes into the template's content container, and the fragment can be
        // found by id only after this inflation.
        ViewGroup layout = (ViewGroup) findViewById(R.id.content_container);
        LayoutInflater.from(this).inflate(R.layout.employee_home_activity, layout, true);

        homeFragment = (EmployeeHomeFragment) getSupportFragmentManager().findFragmentById(R.id.employee_home_fragment);
        useActivityDrawer = !isTablet;

        // Tagged only on first creation, not when the activity is restored.
        if (savedInstanceState == null) {
            Localytics.tagEvent("EMPLOYEE_HOME_TAB_IMPRESSION",
                    AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));

        }
    }


    /**
     * Notifications are cleared and feed changes marked as seen before the base teardown.
     */
    @Override
    protected void onDestroy() {
        onExtraSetup();
        EmpFeedItemRepository.getInstance().markSeen(false);
        super.onDestroy();
    }

    /**
     * Runs after the base resume, each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onExtraSetup();
        EmpFeedItemRepository.getInstance().markSeen(false);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only DefaultStore updates trigger a refresh, but every update still goes on to the base
        // class.
        if (observable instanceof DefaultStore) {
            // The task is started on the main thread. Its background step does no work and returns
            // 0, which onPostExecute ignores, so the task only moves refreshContent to a later
            // main-thread callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Long>() {
                        @Override
                        protected Long doInBackground(Void... voids) {
                            return 0L;
                        }

                        @Override
                        protected void onPostExecute(Long messageCount) {
                            if (homeFragment != null) homeFragment.refreshContent();
                        }
                    }.execute();

                }
            });

        }
        super.update(observable, data);
    }

    /**
     * Collapse changes, section changes and fragment starts need no handling here.
     */
    @Override
    public void setCollapsed(boolean enableRefresh) {
        // Ignore.
    }

    @Override
    public void onFragmentSectionChanged(Fragment f, SectionController.HomeSection type) {
        // Ignore.
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
        // Ignore
    }
}
