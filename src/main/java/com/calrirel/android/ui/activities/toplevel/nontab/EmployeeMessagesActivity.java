/*
 * Shows the employee messages screen, which hosts a single messages fragment looked up from the
 * layout. Each setup pass cancels the feed-item status-bar notifications. Feed items are marked
 * seen on resume, on destroy and when the feed or course assignments change. Most fragment
 * callbacks do nothing. Load and request callbacks end the refresh indicator and unlock
 * orientation, and a visibility change starts it again.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.fragments.EmployeeMessagesFragment;

public class EmployeeMessagesActivity extends EmployeeContextActivity implements FragmentEventListener {

    private EmployeeMessagesFragment messagesFragment;

    /**
     * Cancels the two notifications posted under tag "PMEmp-FeedItems" whose ids are the ordinals
     * of NEW_FEED_ITEM and FEED_ITEM_DELETED. NotificationManager matches on both tag and id, so
     * these values must equal those used when posting, and reordering the ChangeType constants
     * changes them. The base setup runs only after both cancels.
     */
    @Override
    protected void onExtraSetup() {
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-FeedItems", ChangeType.NEW_FEED_ITEM.ordinal());
        ((NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .cancel("PMEmp-FeedItems", ChangeType.FEED_ITEM_DELETED.ordinal());
        super.onExtraSetup();
    }

    @Override
    protected void configureActionBar() {
        // The title is replaced only while the right drawer is closed. titleBar may be null at
        // this point, so it is checked first.
        super.configureActionBar();
        if(isRightDrawerClosed()) {
            if(titleBar != null) {
                titleBar.setTitle(getString(R.string.messages));
            }
        }
    }

    @Override
    public SectionController createDrawerModel() {
        return null;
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
    public void onFragmentCreated(Fragment fragment) {
        // do nothing
    }

    /**
     * The base handling runs first. Feed items are then marked seen, so a change that arrives
     * while this screen is open is not left counted as unseen.
     */
    @Override
    public void onFeedItemsChanged() {
        super.onFeedItemsChanged();
        EmpFeedItemRepository.getInstance().markSeen(false);
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger trigger) {
        // Loading has finished, so the refresh indicator is removed and the orientation lock is
        // released. Notifications are cancelled again only while the activity is resumed, which
        // skips the system calls while it is in the background.
        hideRefreshing();
        unlockOrientation();
        if(this.resumed) {
            onExtraSetup();
        }
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String requesterTag, int requestCode, int okCode, String data) {
        // do nothing
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int errMsgResId, int errTitleResId,
                                      String requestTag) {
        // Only a permission error produces an alert. Any other error just ends the refresh and the
        // orientation lock.
        if(errMsgResId == R.string.no_permissions) {
            showAlertWithTitle(R.string.messages, errMsgResId, errTitleResId, requestTag);
        }
        hideRefreshing();
        unlockOrientation();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        // The visible flag is ignored. Every change applies the rotation orientation and shows the
        // refresh indicator, which onFragmentDataLoaded or onFragmentRequestSent later hides.
        applyRotationOrientation();
        showRefreshing();
    }

    @Override
    protected void reloadContent() {
        // Reloading is delegated by switching the fragment into its refreshing state. Nothing
        // happens if the fragment was not found in the layout.
        if(messagesFragment != null) {
            messagesFragment.setRefreshing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the fragment lookup below, because the fragment comes
        // from the inflated layout. The impression event is tagged only when savedInstanceState is
        // null, so recreating the activity after a rotation does not count it twice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_messages_activity);
        if(savedInstanceState == null) {
            Localytics.tagEvent("EMPLOYEE_MESSAGES_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }
        messagesFragment = (EmployeeMessagesFragment)getSupportFragmentManager().findFragmentById(R.id.employee_messages_fragment);
        useActivityDrawer = false;
    }

    @Override
    protected void onDestroy() {
        // Notifications are cleared and items marked seen before the base teardown runs.
        onExtraSetup();
        EmpFeedItemRepository.getInstance().markSeen(false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onExtraSetup();
        EmpFeedItemRepository.getInstance().markSeen(false);
    }

    @Override
    public void onCourseAssignmentChanges() {
        super.onCourseAssignmentChanges();
        EmpFeedItemRepository.getInstance().markSeen(false);
    }

    @Override
    public void onFragmentViewCreated(View view, Fragment fragment, Bundle arguments, boolean justOpened,
                                      boolean subsequent) {
        // do nothing
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int errMsgResId, int errTitleResId, String data) {
        // do nothing
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        // The hidden flag is passed straight through, so refresh is enabled only while the
        // fragment is hidden.
        setRefreshEnabled(hidden);
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle outState) {
        // do nothing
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

    @Override
    public void onFragmentActionSelected(Fragment fragment, int requestCode, int actionResId, int requestCodeResId,
                                         String textResId) {
        // do nothing
    }

}
