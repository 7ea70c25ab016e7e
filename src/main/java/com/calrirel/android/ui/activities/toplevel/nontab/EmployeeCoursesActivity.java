/*
 * Shows the employee's course list and keeps the course-assignment notification and the
 * unseen-change flag cleared while the screen is in use. onCreate sets the employee context and
 * sends users without session data to the login screen. Otherwise it picks up the fragment
 * declared in the layout. The drawer model, search, reset, reload and display options are all
 * delegated to that fragment. Fragment callbacks toggle the action bar's refreshing indicator, and
 * the data-loaded and request-sent callbacks also clear the notification again through
 * onExtraSetup.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.ListItemActionListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.LoginActivity;
import com.calrirel.android.ui.fragments.EmployeeCoursesFragment;

/**
 * Activity that displays information about employee courses (learn items).
 */
public class EmployeeCoursesActivity extends EmployeeContextActivity implements ListItemActionListener, FragmentEventListener {
    /**
     * Found by id in the inflated layout during onCreate; it stays null when onCreate exits to the
     * login screen.
     */
    private EmployeeCoursesFragment coursesFragment;

    /**
     * The notification is identified by its tag together with the ordinal of
     * EMPLOYEE_COURSE_ASSIGNMENT_CHANGED, and both must match the values it was posted with for
     * the cancel to take effect.
     */
    @Override
    protected void onExtraSetup() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-CourseAssignment",
                        ChangeType.EMPLOYEE_COURSE_ASSIGNMENT_CHANGED.ordinal());
        super.onExtraSetup();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Only tablets set a title here, and only when a title bar exists.
        if (isTablet && titleBar != null) titleBar.setTitle(getString(R.string.learn));
    }

    /**
     * The list fragment itself serves as the drawer's section controller.
     */
    @Override
    public SectionController createDrawerModel() {
        return coursesFragment;
    }

    /**
     * The base search handling runs first, and the result reported is whether the fragment could
     * focus its search box.
     */
    @Override
    public boolean handleSearch() {
        super.handleSearch();
        return coursesFragment.focusSearchBox();
    }

    @Override
    public void onCourseAssignmentChanges() {
        super.onCourseAssignmentChanges();
        // On a course assignment change, the changes are marked as seen and the matching
        // notification is cleared. Pause, resume and destroy also mark the changes as seen.
        EmpCourseRepository.getInstance().updateAssignmentChanges(false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-CourseAssignment",
                        ChangeType.EMPLOYEE_COURSE_ASSIGNMENT_CHANGED.ordinal());
    }

    /**
     * Calling onExtraSetup again clears the assignment notification after each load.
     */
    @Override
    public void onFragmentDataLoaded(Fragment f, RefreshTrigger trigger) {
        // Turn off the "is refreshing" indicator for the action bar.
        hideRefreshing();
        onExtraSetup();
    }

    @Override
    public void onFragmentRequestSent(Fragment f, int msgId, int reqPosition, String returnedTag) {
        // Turn off the "is refreshing" indicator for the action bar.
        hideRefreshing();
        onExtraSetup();
    }

    @Override
    public void onPause() {
        super.onPause();
        EmpCourseRepository.getInstance().updateAssignmentChanges(false);
    }

    /**
     * The indicator is shown whether the fragment became visible or hidden; the data-loaded and
     * request-sent callbacks hide it.
     */
    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        showRefreshing();
    }

    /**
     * List item callbacks are not used by this screen.
     */
    @Override
    public void onListActionWithData(String action, Bundle data) {
        // Ignored.
    }

    @Override
    public void onListItemOpened(String id, Bundle data) {
        // Ignored.
    }

    @Override
    public void onListReady(int position) {
        // Ignored.
    }

    @Override
    public void onListItemContentClicked(View listItem) {
        // Do nothing.
    }


    /**
     * The fragment is reset before the base class resets.
     */
    @Override
    public void reset() {
        coursesFragment.reset();
        super.reset();
    }

    /**
     * Null-checked because onCreate leaves the fragment unset when it redirects to login.
     */
    @Override
    protected void reloadContent() {
        if (coursesFragment != null) coursesFragment.setRefreshing(true);
    }

    @Override
    public void onListItemRemoved(String id) {
        // Ignored.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_courses_activity);

        // The impression is tagged only on first creation, so a restore after rotation is not
        // counted again.
        if (savedInstanceState == null) {
            Localytics.tagEvent("EMPLOYEE_LEARN_COURSES_IMPRESSION",
                    AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }

        UserContextManager.getInstance().setContextMode(ContextMode.EmployeeContext);

        // Without session data the screen opens login and finishes; the return keeps the rest of
        // the setup from running.
        if (PmApplication.getSessionData() == null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeCoursesActivity.class.getSimpleName() +
                        " - Must have gotten a notification even though we aren't logged in.");
            }
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Phones use the activity drawer; tablets do not.
        useActivityDrawer = !isTablet;

        coursesFragment = (EmployeeCoursesFragment) getSupportFragmentManager().findFragmentById(R.id.employee_learn_list_fragment);
        // On tablets the list keeps one item selected.
        if (isTablet) coursesFragment.setSingleChoice(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EmpCourseRepository.getInstance().updateAssignmentChanges(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EmpCourseRepository.getInstance().updateAssignmentChanges(false);
    }


    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        // Refresh is enabled while the fragment is hidden and disabled while it is shown.
        setRefreshEnabled(hidden);
    }


    /**
     * The fragment receives the new option before the base class does.
     */
    @Override
    public void setDisplayOption(SectionController.SectionDisplayOption displayOption) {
        coursesFragment.setDisplayOption(displayOption);
        super.setDisplayOption(displayOption);
    }


    /**
     * The rest of the fragment callbacks need no handling here.
     */
    @Override
    public void onFragmentDialogShown(Fragment f, int msgId, int selection, String returnedValue) {
        // Ignore.
    }

    @Override
    public void onFragmentPromptAnswered(Fragment f, int promptId, String id, String value) {
        // Ignore.
    }


    @Override
    public void onFragmentActionSelected(Fragment source, int resId, int option,
                                         int extra, String tag) {
        // Ignore.
    }

    @Override
    public void onFragmentItemSelected(Fragment f, String action, int msgId, int position, String tag) {
        // Ignore.
    }

    @Override
    public void onFragmentSectionChanged(Fragment f, SectionController.HomeSection type) {
        // Do nothing.
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Do nothing.
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
        // Do nothing.
    }

    @Override
    public void onFragmentViewCreated(View v, Fragment f, Bundle saved, boolean dataRetrieved, boolean inflated) {
        // Do nothing.
    }

    @Override
    public void onFragmentItemUpdated(Fragment source, int msgId, int position, String tag) {
        // Do nothing.
    }

    @Override
    public void onFragmentStateSaved(Fragment f, Bundle state) {
        // Do nothing.
    }

    @Override
    public void onFragmentResumed(Fragment f) {
        // Do nothing.
    }

    @Override
    public void onFragmentTitleChanged(Fragment f, String newTitle) {
        // Do nothing.
    }
}
