/*
 * Shows the manager's time-off requests in one of two layouts. Either the list opens a separate
 * details screen with request code 66, or, when the layout holds a details fragment, a details
 * pane sits beside the list. List taps arrive through onFragmentViewCreated, which records the
 * selected id and then starts the details activity or loads the pane in place. isUnavailable
 * records that, on a tablet, a dismissed details request could not be selected in the list; it
 * survives recreation through saved state and steers the reselection after each list load.
 * Fragment callbacks also drive the progress and refresh indicators and cancel new time-off
 * notifications for the current job.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentDismissListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.details.ManagerTimeOffDetailsActivity;
import com.calrirel.android.ui.fragments.ManagerTimeOffDetailsFragment;
import com.calrirel.android.ui.fragments.ManagerTimeOffsFragment;
import com.calrirel.android.ui.util.ViewUtils;

public class ManagerTimeOffsActivity extends ManagerContextActivity implements FragmentDismissListener {

    /**
     * Found in the layout in onCreate; most callbacks use it without a null check.
     */
    private ManagerTimeOffsFragment listFragment;
    /**
     * Non-null only in the two-pane layout; the pane helpers check it before acting.
     */
    private ManagerTimeOffDetailsFragment detailsFragment;

    /**
     * True after a dismiss on a tablet when the details request could not be selected in the list;
     * saved under "is_unavailable" and cleared whenever a fragment starts.
     */
    private boolean isUnavailable;

    /**
     * Hides the details pane; does nothing in the single-pane layout.
     */
    private void clearDetailsSelection(boolean preserveFrags, boolean animateViews) {
        if (detailsFragment != null) {
            detailsFragment.onVisibilityChanged(false, preserveFrags, animateViews);
            setSplitDetailsVisible(false);
        }
    }

    /**
     * The pane becomes visible at once only when animateViews is false; small is passed to the
     * fragment as its third argument.
     */
    private void showDetailsForSelection(boolean small, boolean animateViews) {
        if (detailsFragment != null) {
            setSplitDetailsVisible(!animateViews);
            detailsFragment.onVisibilityChanged(true, false, small);
        }
    }

    @Override
    protected void onExtraSetup() {
        // Cancels only the new-request notification, tagged with the current job id, so job 42
        // gives "PMMgr-TimeOffs42"; its id is the enum ordinal and must match the one used when
        // posting.
        String notificationTag = String.format("PMMgr-TimeOffs%s", UserContextManager.getManagerContext().getJobId());
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(notificationTag, ChangeType.MANAGER_NEW_TIME_OFF_REQUEST.ordinal());
        super.onExtraSetup();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (titleBar != null) {
            titleBar.setTitle(getString(R.string.time_off));
        }
    }

    /**************************************************************************
     * Callbacks
     *************************************************************************/

    @Override
    public SectionController createDrawerModel() {
        return listFragment;
    }

    @Override
    public void onFragmentDismissed(Fragment fragment) {
        // On a phone this is always false, and short-circuiting skips selectId, so the details
        // fragment is not touched. On a tablet it is true when the list cannot select the
        // dismissed request.
        isUnavailable = isTablet && !listFragment.selectId(detailsFragment.getRequestId());
    }

    @Override
    public boolean onPopupAction(String tag) {
        // Unhandled popup actions hide the pane, keeping its fragments and animating, then reload
        // the list.
        boolean handled = super.onPopupAction(tag);
        if (!handled) {
            clearDetailsSelection(true, true);
            listFragment.setRefreshing(true);
        }
        return handled;
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
        isUnavailable = false;
    }

    @Override
    public boolean handleSearch() {
        super.handleSearch();
        return listFragment.focusSearchBox();
    }

    /**************************************************************************
     * Activity
     *************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manager_time_offs_activity);
        // The impression event is sent only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            Localytics.tagEvent("SCHEDULE_TIME_OFF_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }

        listFragment = (ManagerTimeOffsFragment) getSupportFragmentManager().findFragmentById(R.id.manager_time_offs_fragment);
        // Tablets use no activity drawer.
        useActivityDrawer = !isTablet;

        // A details container in the layout selects two-pane mode, with single-choice rows so one
        // request stays checked.
        if (findViewById(R.id.manager_time_off_details_fragment) != null) {
            listFragment.setSingleChoice(true);
            detailsFragment = (ManagerTimeOffDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.manager_time_off_details_fragment);
            // A fresh start hides the pane without animation; a restore reads back isUnavailable
            // instead.
            if (savedInstanceState == null) {
                clearDetailsSelection(true, false);
            } else {
                isUnavailable = savedInstanceState.getBoolean("is_unavailable", false);
            }
        } else {
            detailsFragment = null;
        }
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleId, int bodyId, String tag) {
        // Stops the progress shown in onFragmentCreated before showing the fragment's alert.
        hideProgressIndicator();
        showOkAlert(titleId, bodyId, tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launch intent is handled again on every resume.
        handleIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_unavailable", isUnavailable);
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // Fragments are matched by class, so any ManagerTimeOffsFragment counts; notifications are
        // cancelled only while resumed.
        if (fragment.getClass().equals(ManagerTimeOffsFragment.class) && resumed) {
            onExtraSetup();
        }

        hideRefreshing();

        // After a list load the selection is restored. Normally it is the list's own selected id;
        // in two-pane mode a null selection falls back to the pane's request id. With
        // isUnavailable set, the list id is skipped and selectIdNotifying is used; otherwise
        // selectItem is used. Example: on a phone with no selection, selection stays null and
        // nothing is selected.
        if (listFragment.getClass().equals(fragment.getClass())) {
            String selection;

            if (isUnavailable) {
                selection = null;
            } else {
                selection = listFragment.getSelectedId(true);
            }

            if (detailsFragment != null && selection == null) {
                selection = detailsFragment.getRequestId();
            }
            if (detailsFragment != null || selection != null) {
                if (isUnavailable) {
                    listFragment.selectIdNotifying(selection, false);
                } else {
                    listFragment.selectItem(null, selection, false);
                }
            }
        } else if (detailsFragment != null && detailsFragment.getClass().equals(fragment.getClass())) {
            // A finished details load makes the pane visible.
            setSplitDetailsVisible(true);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int responseStatus, String title, String message) {
        hideProgressIndicator();
        showTitledAlert(responseStatus, title, message);
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int titleMsg, int bodyMsg, String tag) {
        // The pane stays visible only when the list re-selects the pane's request; every other
        // path ends with it hidden.
        boolean preserveDetailsFrag = false;

        if (listFragment.getClass().equals(fragment.getClass())) {
            if (titleMsg == R.string.no_permissions) {
                showAlertWithTitle(R.string.time_off, R.string.no_permissions, bodyMsg, tag);
            } else if (detailsFragment != null) {
                preserveDetailsFrag = listFragment.selectItem(null, detailsFragment.getRequestId(), false);
            }
        } else {
            // Requests from any fragment other than the list raise an alert with their own title
            // and body.
            showAlertWithTitle(R.string.time_off, titleMsg, bodyMsg, tag);
        }

        if (fragment.getClass().equals(ManagerTimeOffsFragment.class) && resumed) {
            onExtraSetup();
        }

        setSplitDetailsVisible(preserveDetailsFrag);
        hideRefreshing();
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String id, int responseStatus, int messageTitle, String message) {
        // do nothing
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // The progress shown here is hidden by the dialog, prompt, item-updated and state-saved
        // callbacks.
        showProgressIndicator();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean isVisible) {
        // The list fragment shows the refresh indicator on every change; other fragments show it
        // only when becoming visible.
        if (listFragment.getClass().equals(fragment.getClass()) || isVisible) {
            showRefreshing();
        }
    }

    @Override
    public void onFragmentViewCreated(View v, Fragment fragment, Bundle args, boolean hasAvatar, boolean shouldHandle) {
        String id;

        // Null args are ignored, with no selection and no navigation.
        if (args == null) {
            return;
        }

        id = args.getString("id");
        listFragment.setSelectedId(id);

        // In single-pane mode this starts the details activity with request code 66, using the row
        // view for the transition. In two-pane mode it shows the pane and loads the same person,
        // request and avatar values into the existing fragment.
        if (detailsFragment == null) {
            Intent details = new Intent(this, ManagerTimeOffDetailsActivity.class);
            ManagerTimeOffDetailsFragment.putArguments(details, args.getString("person_id"), args.getString("request_id"), args.getBoolean("has_avatar"), ManagerTimeOffDetailsFragment.FlowStep.ShowDetails);
            ViewUtils.startActivityForResultWithTransition(this, details, 66, v, null);
        } else {
            // hasAvatar fills both parameters, so the pane is made visible at once only when
            // hasAvatar is false.
            showDetailsForSelection(hasAvatar, hasAvatar);
            Bundle bundle = ManagerTimeOffDetailsFragment.createArguments(
                    args.getString("person_id"),
                    args.getString("request_id"),
                    args.getBoolean("has_avatar"),
                    ManagerTimeOffDetailsFragment.FlowStep.ShowDetails
            );
            detailsFragment.restoreState(bundle);
        }
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int title, int body, String tag) {
        hideProgressIndicator();

        // A title of -1 means no alert.
        if (title != -1) {
            showAlertWithTitle(R.string.time_off, title, body, tag);
        }
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int titleMsg, int bodyMsg, int actionId, String tag) {
        // do nothing
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection requestedSection) {
        // do nothing
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle outState) {
        hideProgressIndicator();
    }

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String title) {
        // Checks the list row of the pane's request; indexOfId gives -1 when the request is
        // absent. The pane stays visible for a null or empty title, or when the request is in the
        // list; for example, a non-empty title with index -1 hides it.
        if (detailsFragment != null) {
            int index = listFragment.indexOfId(detailsFragment.getRequestId());
            listFragment.setCheckedPosition(index);
            setSplitDetailsVisible(title == null || title.isEmpty() || index != -1);
        }
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        // Do nothing
    }

    @Override
    protected void reloadContent() {
        if (listFragment != null) {
            listFragment.setRefreshing(true);
        }
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean isHidden) {
        // isHidden is passed straight through, so refresh is enabled while the fragment is hidden.
        setRefreshEnabled(isHidden);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 66 with RESULT_OK and refresh_list_needed reloads the list; data is read
        // only after both earlier checks pass. Every other result goes to the base class.
        if (requestCode == 66 && resultCode == RESULT_OK
                && data.getBooleanExtra("refresh_list_needed", false)) {
            if (listFragment != null) {
                listFragment.setRefreshing(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
