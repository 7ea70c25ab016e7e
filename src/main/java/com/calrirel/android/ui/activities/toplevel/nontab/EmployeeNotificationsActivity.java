/*
 * Shows the employee notification log and opens the item each entry refers to. On phones a tapped
 * entry launches a shift-offer result activity or a time-off details activity. On tablets the same
 * extras fill one of two detail fragments shown in a split pane. pendingNotificationId holds the
 * id of the entry to reselect after the list reloads and survives recreation through the saved
 * state. Base change hooks cancel the "PMEmp-ActivityLog" notifications while the activity is
 * resumed. Callbacks from the time-off fragment show a progress indicator, which is hidden again
 * when that fragment reports an update or a saved state.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.notifications.ResourceType;
import com.calrirel.android.session.ContextMode;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.LoginActivity;
import com.calrirel.android.ui.activities.details.EmployeeShiftActionResultActivity;
import com.calrirel.android.ui.activities.details.EmployeeTimeOffDetailsActivity;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeNotificationsFragment;
import com.calrirel.android.ui.fragments.EmployeeShiftActionResultFragment;
import com.calrirel.android.ui.fragments.EmployeeTimeOffDetailsFragment;
import com.calrirel.android.ui.util.ViewUtils;

public class EmployeeNotificationsActivity extends EmployeeContextActivity implements FragmentEventListener
{
    private EmployeeNotificationsFragment notificationsFragment;
    /**
     * Both detail fragments are looked up only when isTablet is true, so on phones they stay null.
     */
    private EmployeeShiftActionResultFragment shiftActionResultFragment;
    private EmployeeTimeOffDetailsFragment timeOffDetailsFragment;
    /**
     * Holds the id of the notification last shown in the detail pane, or taken from the arguments.
     * onFragmentDataLoaded reselects it, and it is saved and restored under the key "id".
     */
    private String pendingNotificationId;

    /**
     * On tablets this starts with both detail panes hidden, and nothing is shown until a
     * notification is selected.
     */
    private void updateFragmentVisibility() {
        if (this.isTablet) {
            shiftActionResultFragment.setResultVisible(false, true);
            timeOffDetailsFragment.setResultVisible(false, true);
        }
    }

    /**
     * Phone path. It acts only when args holds "notification_valid" set to true. "resource_type"
     * and "type" are ordinals used to index values(), so a missing key reads 0, which is the first
     * constant, and an out-of-range value throws. An intent is built only when "id" is non-null.
     * For example, SHIFT_OFFER with SHIFT_OFFER_REQUEST_DENIED and id "x" starts
     * EmployeeShiftActionResultActivity with action_result_type 2.
     */
    private void openNotificationTarget(View anchorView, Bundle args) {
        Intent i = null;
        boolean startActivity = false;
        if(args != null && !args.isEmpty() && args.getBoolean("notification_valid")) {
            ResourceType resourceType = ResourceType.values()[args.getInt("resource_type")];
            ChangeType changeType = ChangeType.values()[args.getInt("type")];
            String targetId = args.getString("id");
            switch (resourceType) {
                // The action_result_type mapping is request approved 0, acceptance approved 1,
                // request denied 2 and acceptance denied 3. The tablet path in
                // onFragmentViewCreated repeats this mapping, so both places must change together.
                // Any other change type launches nothing.
                case SHIFT_OFFER: {
                    switch (changeType) {
                        case SHIFT_OFFER_REQUEST_APPROVED: {
                            if (targetId != null) {
                                i = new Intent(this, EmployeeShiftActionResultActivity.class);
                                i.putExtra("action_result_type", 0);
                                i.putExtra("id", targetId);
                                i.putExtra("multiple_locations",
                                        PmApplication.getSessionData().hasDistinctEntries());
                                startActivity = true;
                            }
                            break;
                        }
                        case SHIFT_OFFER_ACCEPTANCE_APPROVED: {
                            if (targetId != null) {
                                i = new Intent(this, EmployeeShiftActionResultActivity.class);
                                i.putExtra("action_result_type", 1);
                                i.putExtra("id", targetId);
                                i.putExtra("multiple_locations",
                                        PmApplication.getSessionData().hasDistinctEntries());
                                startActivity = true;
                            }
                            break;
                        }
                        case SHIFT_OFFER_REQUEST_DENIED: {
                            if (targetId != null) {
                                i = new Intent(this, EmployeeShiftActionResultActivity.class);
                                i.putExtra("action_result_type", 2);
                                i.putExtra("id", targetId);
                                i.putExtra("multiple_locations",
                                        PmApplication.getSessionData().hasDistinctEntries());
                                startActivity = true;
                            }
                            break;
                        }
                        case SHIFT_OFFER_ACCEPTANCE_DENIED: {
                            if (targetId != null) {
                                i = new Intent(this, EmployeeShiftActionResultActivity.class);
                                i.putExtra("action_result_type", 3);
                                i.putExtra("id", targetId);
                                i.putExtra("multiple_locations",
                                        PmApplication.getSessionData().hasDistinctEntries());
                                startActivity = true;
                            }
                            break;
                        }
                    }
                    break;
                }
                // The time-off codes are approved 0, denied 1 and new 2, which differs from the
                // shift-offer numbering above. The tablet switch must use the same values.
                case TIME_OFF_REQUEST: {
                    switch (changeType) {
                        case NEW_TIME_OFF_REQUEST:
                        case TIME_OFF_REQUEST_APPROVED:
                        case TIME_OFF_REQUEST_DENIED: {
                            if (targetId != null) {
                                i = new Intent(this, EmployeeTimeOffDetailsActivity.class);
                                if (changeType == ChangeType.NEW_TIME_OFF_REQUEST) {
                                    i.putExtra("action_result_type", 2);
                                } else if (changeType == ChangeType.TIME_OFF_REQUEST_APPROVED) {
                                    i.putExtra("action_result_type", 0);
                                } else {
                                    i.putExtra("action_result_type", 1);
                                }
                                i.putExtra("request_id", targetId);
                                startActivity = true;
                            }
                            break;
                        }
                    }
                    break;
                }
                // Schedule notifications have no target, so startActivity stays false and nothing
                // opens.
                case SCHEDULE: {
                    switch (changeType) {
                        default: {
                            // not supported
                            break;
                        }
                    }
                    break;
                }
            }
        }

        // Entries are marked seen only after an activity has really been launched. The
        // repository-wide mark runs only when the fragment's markAllSeen returns true.
        if(startActivity) {
            ViewUtils.startActivityWithTransition(this, i, anchorView, null);
            if(notificationsFragment.markAllSeen()) {
                NotificationRepository.getInstance().markAllSeen();
            }
        }
    }

    /**
     * This skips cancelling notifications while the activity is not in the foreground.
     */
    private void cancelNotificationsIfVisible() {
        if(resumed) {
            onExtraSetup();
        }
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestCode, int actionResId, int requestCodeResId,
                                         String textResId) {
        // Only the time-off details fragment is handled here. Its remove action gets the removal
        // title and every other action gets the plain time-off title, while the remaining
        // arguments pass through unchanged.
        if(fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            showStandardAlert((actionResId == R.string.time_off_remove_time_off) ? R.string.time_off_remove_time_off_title : R.string.time_off,
                    requestCode, actionResId, requestCodeResId, textResId);
        }
    }

    @Override
    protected void onExtraSetup() {
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.NEW_TIME_OFF_REQUEST.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.RESCINDED_SHIFT_OFFER.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.SHIFT_OFFER_INVALIDATED_BY_SERVER.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.RESCINDED_TIME_OFF_REQUEST.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.SHIFT_OFFER_ACCEPTANCE_APPROVED.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.SHIFT_OFFER_ACCEPTANCE_DENIED.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.SHIFT_OFFER_REQUEST_APPROVED.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.SHIFT_OFFER_REQUEST_DENIED.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.TIME_OFF_REQUEST_APPROVED.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.TIME_OFF_REQUEST_DENIED.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-ActivityLog", ChangeType.UNKNOWN.ordinal());
        super.onExtraSetup();
    }

    @Override
    protected void configureActionBar() {
        // Unlike the messages screen, the title is set whatever the drawer state is, provided
        // titleBar exists.
        super.configureActionBar();
        if(titleBar != null) {
            titleBar.setTitle(getString(R.string.notifications));
        }
    }

    @Override
    public SectionController createDrawerModel() {
        return null;
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String requesterTag, int requestCode, int okCode, String data) {
        // The same title choice is used here, but it is keyed on requestCode, not on an action id.
        if(fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            showMessageAlertDefault((requestCode == R.string.time_off_remove_time_off) ? R.string.time_off_remove_time_off_title : R.string.time_off,
                    requesterTag, requestCode, okCode, data);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int requestCode, String tag, String data) {
        // do nothing
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection oldSection) {
        // do nothing
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
        // After the list loads, it tries to reselect pendingNotificationId. If selectItem returns
        // false, the view-created handler is run again with a null view, null arguments,
        // justOpened false and subsequent true. On a tablet that reaches the else branch, which
        // hides both panes and resets pendingNotificationId to null. On a phone justOpened is
        // false, so nothing is launched.
        hideRefreshing();
        if(fragment.getClass().equals(EmployeeNotificationsFragment.class)) {
            if(!notificationsFragment.selectItem(null, pendingNotificationId, false)) {
                onFragmentViewCreated(null, notificationsFragment, null, false, true);
            }
        }
    }

    @Override
    public void onShiftOfferAcceptanceDenied() {
        // Each change hook below lets the base handle the event first and then clears the
        // activity-log notifications if the screen is visible.
        super.onShiftOfferAcceptanceDenied();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onNewSchedule() {
        super.onNewSchedule();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onShiftOfferRequestDenied() {
        super.onShiftOfferRequestDenied();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onShiftOfferRequestApproved() {
        super.onShiftOfferRequestApproved();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onShiftOfferAcceptanceApproved() {
        super.onShiftOfferAcceptanceApproved();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onShiftOfferRescinded(String resourceId) {
        super.onShiftOfferRescinded(resourceId);
        cancelNotificationsIfVisible();
    }

    @Override
    public void onTimeOffRequestApproved() {
        super.onTimeOffRequestApproved();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onTimeOffRequestDenied() {
        super.onTimeOffRequestDenied();
        cancelNotificationsIfVisible();
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int errMsgResId, int errTitleResId,
                                      String requestTag) {
        // For the list fragment, only permission errors are shown. For the detail fragments, -1
        // means no value was given: a missing message falls back to the generic processing text,
        // and a missing title gives a plain OK alert. In every case the split pane is then hidden
        // and the refresh indicator ends.
        if(fragment.getClass().equals(EmployeeNotificationsFragment.class)) {
            if (errMsgResId == R.string.no_permissions) {
                showAlertWithTitle(R.string.notifications, errMsgResId, errTitleResId, requestTag);
            }
        } else {
            if(errMsgResId == -1) {
                errMsgResId = R.string.generic_processing_request_message;
            }
            if(errTitleResId == -1) {
                showOkAlert(R.string.notifications, errMsgResId, requestTag);
            } else {
                showAlertWithTitle(R.string.notifications, errMsgResId, errTitleResId, requestTag);
            }
        }
        setSplitDetailsVisible(false);
        hideRefreshing();
    }

    @Override
    public void onScheduleUpdated(String resourceId) {
        super.onScheduleUpdated(resourceId);
        cancelNotificationsIfVisible();
    }

    @Override
    protected void onOkAction(int requestCodeResId) {
        super.onOkAction(requestCodeResId);
        // Confirming the removal of a time-off request rescinds it. Any other confirmed
        // action refreshes the list.
        if(requestCodeResId == R.string.time_off_remove_time_off) {
            timeOffDetailsFragment.rescindRequest();
        } else {
            reloadContent();
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // A created callback from the time-off fragment starts the progress indicator.
        // onFragmentItemUpdated or onFragmentStateSaved hides it again.
        if(fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            if(Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeNotificationsActivity.class.getSimpleName() + " - time off cancel request in progress");
            }
            showProgressIndicator();
        }
    }

    @Override
    public void onCourseAssignmentChanges() {
        super.onCourseAssignmentChanges();
        // Course assignment changes mark every notification as seen without checking the list
        // fragment first.
        NotificationRepository.getInstance().markAllSeen();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        // Only the list fragment starts the refresh indicator. Visibility changes of the detail
        // fragments are ignored.
        if(fragment.getClass().equals(EmployeeNotificationsFragment.class)) {
            showRefreshing();
        }
    }

    @Override
    public void onFragmentViewCreated(View view, Fragment fragment, Bundle arguments, boolean justOpened,
                                      boolean subsequent) {
        // On tablets the target is shown in the side pane, not launched. For a valid notification
        // its id is recorded as pending, so a later reload reselects it, and the other pane is
        // hidden before the matching one is shown.
        if(isTablet) {
            if (arguments != null && !arguments.isEmpty() && arguments.getBoolean("notification_valid")) {
                if (arguments.getBoolean("notification_valid")) {
                    ResourceType resourceType = ResourceType.values()[arguments.getInt("resource_type")];
                    ChangeType changeType = ChangeType.values()[arguments.getInt("type")];
                    pendingNotificationId = arguments.getString("id");
                    switch (resourceType) {
                        case SHIFT_OFFER: {
                            // The bundle is filled before the switch, so a change type outside the
                            // four handled ones leaves it without an action_result_type.
                            Bundle args = new Bundle();
                            args.putString("id", pendingNotificationId);
                            args.putBoolean("multiple_locations",
                                    PmApplication.getSessionData().hasDistinctEntries());
                            switch (changeType) {
                                case SHIFT_OFFER_REQUEST_APPROVED: {
                                    args.putInt("action_result_type", 0);
                                    break;
                                }
                                case SHIFT_OFFER_ACCEPTANCE_APPROVED: {
                                    args.putInt("action_result_type", 1);
                                    break;
                                }
                                case SHIFT_OFFER_REQUEST_DENIED: {
                                    args.putInt("action_result_type", 2);
                                    break;
                                }
                                case SHIFT_OFFER_ACCEPTANCE_DENIED: {
                                    args.putInt("action_result_type", 3);
                                    break;
                                }
                            }
                            timeOffDetailsFragment.setResultVisible(false, false);
                            shiftActionResultFragment.setResultVisible(true, false);
                            setSplitDetailsVisible(true);
                            shiftActionResultFragment.loadFromArguments(args);
                            break;
                        }
                        case TIME_OFF_REQUEST: {
                            // Change types other than the three listed get type -1, which is
                            // passed on to createResultArgs unchanged.
                            int type;
                            switch(changeType) {
                                case NEW_TIME_OFF_REQUEST: {
                                    type = 2;
                                    break;
                                }
                                case TIME_OFF_REQUEST_APPROVED: {
                                    type = 0;
                                    break;
                                }
                                case TIME_OFF_REQUEST_DENIED: {
                                    type = 1;
                                    break;
                                }
                                default: {
                                    type = -1;
                                }
                            }
                            shiftActionResultFragment.setResultVisible(false, false);
                            timeOffDetailsFragment.setResultVisible(true, false);
                            setSplitDetailsVisible(true);
                            Bundle args = EmployeeTimeOffDetailsFragment.createResultArgs(type, pendingNotificationId);
                            timeOffDetailsFragment.restoreState(args);
                            break;
                        }
                    }
                }
            } else {
                // With no valid notification, both panes and the split view are hidden. The
                // pending id comes from the arguments if present and is otherwise cleared.
                timeOffDetailsFragment.setResultVisible(false, false);
                shiftActionResultFragment.setResultVisible(false, false);
                setSplitDetailsVisible(false);
                if(arguments != null) {
                    pendingNotificationId = arguments.getString("id");
                } else {
                    pendingNotificationId = null;
                }
            }
        } else if(justOpened) {
            openNotificationTarget(view, arguments);
        }
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int errMsgResId, int errTitleResId, String data) {
        // This is the time-off fragment's update or error report: the progress indicator ends,
        // orientation is unlocked and the given message is shown.
        if(fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            hideProgressIndicator();
            unlockOrientation();
            showAlertWithTitle(R.string.time_off, errMsgResId, errTitleResId, data);
        }
    }

    @Override
    protected void reloadContent() {
        // The list is reloaded by putting its fragment into the refreshing state, and nothing
        // happens if the fragment is missing.
        if(notificationsFragment != null) {
            notificationsFragment.setRefreshing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_notifications_activity);
        useActivityDrawer = false;
        UserContextManager manager = UserContextManager.getInstance();
        // The employee context mode is set before the session check, so it applies even when the
        // activity immediately hands off to login.
        manager.setContextMode(ContextMode.EmployeeContext);
        // Without session data, the notifications are cleared, the login screen is opened and this
        // activity finishes, so every fragment field stays null.
        if(PmApplication.getSessionData() == null) {
            if(Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeNotificationsActivity.class.getSimpleName() + " - Must have gotten a notification even though we aren't logged in.");
            }
            onExtraSetup();
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            notificationsFragment = (EmployeeNotificationsFragment) getSupportFragmentManager().findFragmentById(R.id.notification_log_fragment);
            if (this.isTablet) {
                notificationsFragment.setSingleChoice(true);
            }
            if (this.isTablet) {
                shiftActionResultFragment = (EmployeeShiftActionResultFragment) getSupportFragmentManager().findFragmentById(R.id.employee_shift_action_result_fragment);
                timeOffDetailsFragment = (EmployeeTimeOffDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.employee_time_off_action_result_fragment);
            }

            // A recreated activity takes back the pending id saved by onSaveInstanceState, while a
            // fresh start begins with none.
            if (savedInstanceState != null) {
                pendingNotificationId = savedInstanceState.getString("id");
            } else {
                pendingNotificationId = null;
            }
            updateFragmentVisibility();
        }
    }

    @Override
    protected void onDestroy() {
        // Every notification is marked seen on teardown, including after the no-session path in
        // onCreate.
        NotificationRepository.getInstance().markAllSeen();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The notifications are cancelled before the base resume runs, which is the reverse of the
        // order used on the messages screen.
        onExtraSetup();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "id" must match the one read back in onCreate.
        outState.putString("id", pendingNotificationId);
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle outState) {
        // The time-off fragment reports success here: the progress indicator ends, orientation is
        // unlocked and the list reloads to show the change.
        if(fragment.getClass().equals(EmployeeTimeOffDetailsFragment.class)) {
            hideProgressIndicator();
            unlockOrientation();
            if(Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeNotificationsActivity.class.getSimpleName() + " - time off request cancellation succeeded");
            }
            reloadContent();
        }
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        // Refresh is enabled exactly while the fragment is hidden, for every fragment that reports
        // a change.
        setRefreshEnabled(hidden);
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        // do nothing
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
        // do nothing
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int requestCode, int messageRes, String data) {
        // do nothing
    }

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String newTitle) {
        // do nothing
    }

}
