/*
 * Hosts a roster list and, on tablet layouts, two editor panes for the selected shift (details and
 * response), of which one at a time is active as tracked by activePane. Fragments report events
 * through the DetachableListener callbacks. The activity reacts by switching panes, showing or
 * hiding the split, raising alerts, and pairing progress indicators with orientation locks around
 * response-pane operations. On phone layouts both editor fields are null, and opening a shift
 * launches ManagerShiftEditDetailsActivity for a result instead. activePane is written in
 * onSaveInstanceState and read back in onCreate.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.RosterMode;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.DetachableListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.activities.details.ManagerShiftEditDetailsActivity;
import com.calrirel.android.ui.fragments.ManagerRosterFragment;
import com.calrirel.android.ui.fragments.ManagerShiftEditDetailsFragment;
import com.calrirel.android.ui.fragments.ManagerShiftEditResponseFragment;
import com.calrirel.android.ui.widgets.ActionBarTitleView;

public class ManagerRosterActivity extends ManagerContextActivity
        implements DetachableListener{

    /**
     * Request code for the phone-layout details activity; onActivityResult matches it to decide
     * whether the roster must refresh.
     */
    private static final int EDIT_DETAILS_REQUEST = 1004;

    /**
     * Each constant's name is stored as text in saved state and parsed back with valueOf, so
     * renaming a constant breaks restoring a bundle written under the old name.
     */
    private enum ActiveDetailsPane {
        ShiftDetails,
        ShiftResponse
    }

    /**
     * Set in onCreate and changed only by showShiftDetails, swapActiveFragment and onReset.
     */
    private ManagerRosterActivity.ActiveDetailsPane activePane;
    /**
     * Taken from the layout in onCreate and used without null checks in most callbacks, so it must
     * be present in the layout on every device type.
     */
    private ManagerRosterFragment rosterFragment;
    /**
     * Null on phone layouts; the null checks on this field throughout the class act as the tablet
     * test.
     */
    private ManagerShiftEditDetailsFragment shiftDetailsFragment;
    /**
     * Assigned and cleared together with shiftDetailsFragment, so code that has checked
     * shiftDetailsFragment uses this field without its own check.
     */
    private ManagerShiftEditResponseFragment shiftResponseFragment;

    /**
     * Shows the active pane only while its request is still in the roster
     * list; otherwise hides it and collapses the split. Does nothing on phone
     * layout, where shiftDetailsFragment is null.
     */
    private void updateActiveFragmentVisibility() {
        if (shiftDetailsFragment != null) {
            // A result of -1 means the request is no longer in the list, for example after a
            // reload dropped it, and the pane is then hidden.
            int detailIndex = rosterFragment.indexOfId(shiftDetailsFragment.getRequestId());
            boolean showLayout = detailIndex != -1;
            int visibility;
            if (showLayout) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }

            // Only the active pane's view is changed; the inactive pane keeps whatever visibility
            // it already had.
            if (activePane == ManagerRosterActivity.ActiveDetailsPane.ShiftDetails) {
                findViewById(shiftDetailsFragment.getId()).setVisibility(visibility);
            } else if (activePane == ManagerRosterActivity.ActiveDetailsPane.ShiftResponse) {
                findViewById(shiftResponseFragment.getId()).setVisibility(visibility);
            }

            setSplitDetailsVisible(showLayout);
        }

    }

    /**
     * Collapses the split, marks both editors as not loaded and hides their views; refreshList and
     * animate are passed straight to the fragments, and the null checks make it a no-op on phone
     * layouts.
     */
    private void closeShiftEditors(boolean refreshList, boolean animate) {
        setSplitDetailsVisible(false);
        if (shiftDetailsFragment != null) {
            shiftDetailsFragment.onLoaderStateChanged(false, refreshList, animate);
            findViewById(shiftDetailsFragment.getId()).setVisibility(View.GONE);
        }
        if (shiftResponseFragment != null) {
            shiftResponseFragment.onLoadingChanged(false, refreshList, animate);
            findViewById(shiftResponseFragment.getId()).setVisibility(View.GONE);
        }
    }

    private void showShiftDetails(boolean isItemNew, boolean addToRoster) {
        // addToRoster ^ true equals !addToRoster. The only caller passes true, so the split is
        // hidden here and both panes start hidden, with the details pane active and loading.
        setSplitDetailsVisible(addToRoster ^ true);
        findViewById(shiftDetailsFragment.getId()).setVisibility(View.GONE);
        findViewById(shiftResponseFragment.getId()).setVisibility(View.GONE);
        activePane = ManagerRosterActivity.ActiveDetailsPane.ShiftDetails;
        shiftDetailsFragment.onLoaderStateChanged(true, false, isItemNew);
        shiftResponseFragment.onLoadingChanged(false, false, isItemNew);
    }

    /**
     * Makes showFrag the active pane and hides removeFrag. With animate false, showFrag's view
     * visibility is left unchanged, and only removeFrag is explicitly hidden.
     */
    private void swapActiveFragment(Fragment removeFrag, Fragment showFrag, boolean animate) {
        if (showFrag != null) {
            if (animate) {
                findViewById(showFrag.getId()).setVisibility(View.VISIBLE);
            }
            // Panes are identified by their layout id, not their class. A fragment with another id
            // is neither made active nor notified.
            if (showFrag.getId() == com.calrirel.android.R.id.manager_shift_edit_details_fragment) {
                activePane = ManagerRosterActivity.ActiveDetailsPane.ShiftDetails;
                ((ManagerShiftEditDetailsFragment) showFrag).onLoaderStateChanged(true, false, false);
            } else if (showFrag.getId() == com.calrirel.android.R.id.manager_shift_edit_response_fragment) {
                activePane = ManagerRosterActivity.ActiveDetailsPane.ShiftResponse;
                ((ManagerShiftEditResponseFragment) showFrag).onLoadingChanged(true, false, false);
            }
        }
        // Hiding runs after showing, so passing the same fragment as both arguments leaves it
        // hidden and unloaded.
        if (removeFrag != null) {
            findViewById(removeFrag.getId()).setVisibility(View.GONE);
            if (removeFrag.getId() == com.calrirel.android.R.id.manager_shift_edit_details_fragment) {
                ((ManagerShiftEditDetailsFragment) removeFrag).onLoaderStateChanged(false, false, false);
            } else if (removeFrag.getId() == com.calrirel.android.R.id.manager_shift_edit_response_fragment) {
                ((ManagerShiftEditResponseFragment) removeFrag).onLoadingChanged(false, false, false);
            }
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // The roster title is set only on tablets; on phones the title bar keeps whatever the base
        // class set.
        if (isTablet) {
            ActionBarTitleView titleBar = this.titleBar;
            if (titleBar != null) {
                titleBar.setTitle(getString(com.calrirel.android.R.string.roster));
            }
        }
    }

    /**
     * The roster fragment serves as the drawer's section model.
     */
    @Override
    public SectionController createDrawerModel() {
        return rosterFragment;
    }


    // <editor-fold desc="Fragment Listeners">
    @Override
    public void onFragmentActionSelected(Fragment sender, int actionRes, int messageRes, int alertTitleRes, String alertTag) {
        // Only the response pane's action requests raise a confirmation alert; the same request
        // from any other fragment is ignored.
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            showStandardAlert(com.calrirel.android.R.string.are_you_sure, actionRes, messageRes, alertTitleRes, alertTag);
        }
    }

    @Override
    public void onFragmentCreated(Fragment sender) {
        // Creating the response pane starts a blocking operation by locking orientation and
        // showing progress. The dialog-shown, item-updated, prompt-answered and state-saved
        // callbacks undo both.
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            applyRotationOrientation();
            showProgressIndicator();
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment sender, boolean visible) {
        // Roster and details events show the refresh indicator whatever the value of visible;
        // events from any other fragment show it only when visible is true.
        if (sender.getClass().equals(ManagerRosterFragment.class) || sender.getClass().equals(ManagerShiftEditDetailsFragment.class) || visible) {
            showRefreshing();
        }
    }

    @Override
    public void onFragmentDialogShown(Fragment sender, int alertTag, int alertMessageRes, String alertPath) {
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            hideProgressIndicator();
            unlockOrientation();
            showOkAlert(alertTag, alertMessageRes, alertPath);
        }
    }

    @Override
    public void onFragmentItemUpdated(Fragment sender, int alertRes, int alertTag, String alertPath) {
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            hideProgressIndicator();
            unlockOrientation();
            String personName = null;
            // These four messages take the person's name as a format argument. For example, a
            // conflicting time-off code produces getString(code, name) shown as a message, while
            // any other code is shown directly as the alert text.
            if (alertRes == com.calrirel.android.R.string.shift_edit_error_person_has_conflicting_shift_offers
                    || alertRes == com.calrirel.android.R.string.shift_edit_error_person_has_conflicting_time_offs
                    || alertRes == com.calrirel.android.R.string.shift_edit_error_person_has_conflicting_availability
                    || alertRes == com.calrirel.android.R.string.shift_edit_error_person_not_eligible) {
                personName = getString(alertRes, shiftResponseFragment.getPersonName());
            }
            if (personName != null) {
                showAlertWithMessage(com.calrirel.android.R.string.shift_reassign, personName, alertTag, alertPath);
            } else {
                showAlertWithTitle(com.calrirel.android.R.string.shift_reassign, alertRes, alertTag, alertPath);
            }
        }
    }

    @Override
    public void onFragmentItemSelected(Fragment sender, String detail, int alertTitleRes, int alertMessageRes, String alertTag) {
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            showMessageAlertDefault(com.calrirel.android.R.string.are_you_sure, detail, alertTitleRes, alertMessageRes, alertTag);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment sender, int alertTitleRes, String detail, String alertTag) {
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            hideProgressIndicator();
            unlockOrientation();
            showTitledAlert(alertTitleRes, detail, alertTag);
        }
    }

    @Override
    public void onFragmentRequestSent(Fragment sender, int alertRes, int alertTag, String alertPath) {
        // From the roster, only the no-permissions code produces an alert; its other codes are
        // dropped silently.
        if (sender.getClass().equals(ManagerRosterFragment.class)) {
            if (alertRes == com.calrirel.android.R.string.no_permissions) {
                showAlertWithTitle(com.calrirel.android.R.string.roster, com.calrirel.android.R.string.no_permissions, alertTag, alertPath);
            }
        } else {
            // -1 means no specific message, so the generic processing text is used; an alertTag of
            // -1 gives a plain OK alert with no tag.
            int alertMessage = alertRes != -1 ? alertRes : com.calrirel.android.R.string.generic_processing_request_message;
            if (alertTag == -1) {
                showOkAlert(com.calrirel.android.R.string.roster, alertMessage, alertPath);
            } else {
                showAlertWithTitle(com.calrirel.android.R.string.roster, alertMessage, alertTag, alertPath);
            }
        }
        // Whatever the sender, the split collapses and the refresh indicator stops.
        setSplitDetailsVisible(false);
        hideRefreshing();
    }

    @Override
    public void onFragmentDataLoaded(Fragment sender, RefreshTrigger refreshTrigger) {
        if (shiftDetailsFragment != null) {
            if (sender.getClass().equals(ManagerRosterFragment.class)) {
                // After the roster reloads, the request open in the details pane is reselected,
                // and selectItem's boolean result decides whether the split stays shown.
                setSplitDetailsVisible(rosterFragment.selectItem(null, shiftDetailsFragment.getRequestId(), false));
            } else {
                if (activePane == ManagerRosterActivity.ActiveDetailsPane.ShiftResponse) {
                    // Hands the freshly loaded shift to the response pane so that it does not keep
                    // showing stale data.
                    shiftResponseFragment.setShiftState(null, shiftDetailsFragment.getShift());
                }
                updateActiveFragmentVisibility();
            }
        }
        hideRefreshing();
    }

    @Override
    public void onFragmentTitleChanged(Fragment sender, String newTitle) {
        if (shiftDetailsFragment != null) {
            // Keeps the list's checked row on the open request; an index of -1 is passed on
            // unchanged when the request is gone.
            int index = rosterFragment.indexOfId(shiftDetailsFragment.getRequestId());
            rosterFragment.setCheckedPosition(index);
            updateActiveFragmentVisibility();
        }
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {

    }

    @Override
    public void onFragmentResumed(Fragment fragment) {

    }

    @Override
    public void onFragmentViewCreated(View view, Fragment sender, Bundle shiftInfo, boolean showEdit, boolean showDetails) {
        // Phone layout: the shift opens in a separate activity, but only when showDetails is set.
        // has_avatar falls back to false if the bundle lacks it.
        if (shiftDetailsFragment == null) {
            if (showDetails) {
                Intent i = new Intent(this, ManagerShiftEditDetailsActivity.class);
                i.putExtra("request_id", shiftInfo.getString("request_id"));
                i.putExtra("version_id", shiftInfo.getString("version_id"));
                i.putExtra("id", shiftInfo.getString("id"));
                i.putExtra("has_avatar", shiftInfo.getBoolean("has_avatar", false));
                startActivityForResult(i, EDIT_DETAILS_REQUEST);
            }
        } else {
            String requestId = shiftInfo.getString("request_id");
            // When both flags are set, the editors reset to the details pane. The else-if branch
            // below then applies the arguments without swapping, because details is now active.
            if (showEdit && showDetails) {
                showShiftDetails(showEdit, showDetails);
            }
            // Without showDetails, only the request id changes and details reload, and the active
            // pane stays as it was.
            if (!showDetails) {
                shiftDetailsFragment.setRequestId(requestId);
                shiftDetailsFragment.reloadDetails();
            } else if (showEdit || activePane == ManagerRosterActivity.ActiveDetailsPane.ShiftDetails) {
                shiftDetailsFragment.applyArguments(shiftInfo);
                if (activePane != ManagerRosterActivity.ActiveDetailsPane.ShiftDetails) {
                    swapActiveFragment(shiftResponseFragment, shiftDetailsFragment, true);
                }
            } else {
                // Reached only when the response pane is active. It switches back to details only
                // for a different request, comparing ids case-insensitively with null treated as
                // empty, so reselecting the same request keeps the response pane open.
                if (TextUtils2.nullToEmpty(requestId).compareToIgnoreCase(TextUtils2.nullToEmpty(shiftDetailsFragment.getRequestId())) != 0) {
                    shiftDetailsFragment.applyArguments(shiftInfo);
                    if (activePane == ManagerRosterActivity.ActiveDetailsPane.ShiftResponse) {
                        swapActiveFragment(shiftResponseFragment, shiftDetailsFragment, true);
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
        // Refresh is enabled only while the reporting fragment is hidden.
        setRefreshEnabled(hidden);
    }

    @Override
    public void onFragmentSectionChanged(Fragment childFragment, SectionController.HomeSection section) {
    }

    @Override
    public void onFragmentStateSaved(Fragment sender, Bundle requestInfo) {
        // After the response pane saves, the blocking state ends and the details pane reloads for
        // the request under "id". Details then returns without animation.
        if (sender.getClass().equals(ManagerShiftEditResponseFragment.class)) {
            hideProgressIndicator();
            unlockOrientation();
            shiftDetailsFragment.setRequestId(requestInfo.getString("id"));
            shiftDetailsFragment.reloadDetails();
            swapActiveFragment(shiftResponseFragment, shiftDetailsFragment, false);
        }
    }

    @Override
    public void onFragmentRestored(Fragment sender, Bundle requestInfo) {
        if (sender.getClass().equals(ManagerShiftEditDetailsFragment.class)) {
            // The details pane hands off to the response pane, passing the bundle together with
            // the current shift before the animated swap.
            shiftResponseFragment.setShiftState(requestInfo, shiftDetailsFragment.getShift());
            swapActiveFragment(shiftDetailsFragment, shiftResponseFragment, true);
        }
    }

    // </editor-fold>

    // <editor-fold desc="Activity Methods">

    @Override
    protected boolean onPopupAction(String tag) {
        // Runs only when the base class leaves the tag unhandled. It closes any open editors with
        // a list refresh and reloads the roster, yet still returns the base result, false.
        boolean handled = super.onPopupAction(tag);
        if (!handled) {
            if (shiftDetailsFragment != null) {
                closeShiftEditors(true, true);
            }
            rosterFragment.reloadRoster();
        }
        return handled;
    }

    @Override
    protected void refreshCurrentScreen() {
        // The drawer closes first, then the roster resets to the Regular section.
        if (getActivityDrawer() != null) {
            getActivityDrawer().closeDrawer();
        }
        rosterFragment.setSection(SectionController.HomeSection.Regular);
    }

    @Override
    public boolean handleSearch() {
        super.handleSearch();
        // The base result is discarded; the caller learns only whether the search box took focus.
        return rosterFragment.focusSearchBox();
    }

    public void toggleCalendarMode() {
        RosterMode newMode;
        // Any stored mode other than calendar mode switches to calendar mode; calendar mode
        // switches to live mode.
        if (PmPreferences.getRosterMode() == RosterMode.CALENDAR_MODE) {
            newMode = RosterMode.LIVE_MODE;
        } else {
            newMode = RosterMode.CALENDAR_MODE;
        }
        PmPreferences.setRosterMode(newMode);
        if (getActivityDrawer() != null) {
            getActivityDrawer().closeDrawer();
        }
        // Resets the section exactly as refreshCurrentScreen does, after the new mode is stored.
        rosterFragment.setSection(SectionController.HomeSection.Regular);
    }

    @Override
    protected void handleRefreshAction(int id) {
        super.handleRefreshAction(id);
        // A plain failure closes the editors without refreshing. An outdated request or a
        // back-one-step failure also refreshes the list, and any other id gets only the base
        // handling.
        if (id == com.calrirel.android.R.string.ok_failure) {
            closeShiftEditors(false, false);
        } else if (id == com.calrirel.android.R.string.request_outdated_button || id == com.calrirel.android.R.string.ok_failure_back_one_step) {
            closeShiftEditors(true, false);
            rosterFragment.setRefreshing(true);
        }
    }

    @Override
    protected void onOkAction(int id) {
        // The reassignment starts before the base class handles the OK action.
        if (id == com.calrirel.android.R.string.override_warnings_button) {
            shiftResponseFragment.reassignShift();
        }
        super.onOkAction(id);
    }

    @Override
    public void onReset() {
        if (shiftDetailsFragment != null) {
            // Resetting always makes details the active pane, so the next swap starts from a known
            // state.
            activePane = ManagerRosterActivity.ActiveDetailsPane.ShiftDetails;
            closeShiftEditors(true, true);
        }
    }

    @Override
    protected void reloadContent() {
        // The null check lets this run before onCreate has assigned the roster fragment.
        if (rosterFragment != null) {
            rosterFragment.setRefreshing(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early only for the details request when the result asks for a list refresh.
        // Every other result, including OK without that extra, goes to the base class.
        if (requestCode == EDIT_DETAILS_REQUEST && resultCode == RESULT_OK
                && data.getBooleanExtra("refreshListNeeded", false)) {
            rosterFragment.setRefreshing(true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On tablets, Back from the response pane returns to a reset details pane and is consumed
        // instead of leaving the activity.
        if (this.isTablet && activePane == ManagerRosterActivity.ActiveDetailsPane.ShiftResponse) {
            swapActiveFragment(shiftResponseFragment, shiftDetailsFragment, true);
            shiftDetailsFragment.reset();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle activityState) {
        super.onCreate(activityState);
        setContentView(com.calrirel.android.R.layout.manager_roster_activity);
        // Must run after setContentView, because the fragment is looked up by id in the layout
        // just inflated.
        rosterFragment = (ManagerRosterFragment) getSupportFragmentManager().findFragmentById(com.calrirel.android.R.id.manager_roster_fragment);

        // The drawer is used only on phones.
        useActivityDrawer = !isTablet;

        if (isTablet) {
            // Single choice lets the checked row mark the request open in the details pane.
            rosterFragment.setSingleChoice(true);
            shiftDetailsFragment = (ManagerShiftEditDetailsFragment) getSupportFragmentManager().findFragmentById(com.calrirel.android.R.id.manager_shift_edit_details_fragment);
            shiftResponseFragment = (ManagerShiftEditResponseFragment) getSupportFragmentManager().findFragmentById(com.calrirel.android.R.id.manager_shift_edit_response_fragment);
        } else {
            shiftDetailsFragment = null;
            shiftResponseFragment = null;
        }

        if (activityState != null) {
            // A missing key falls back to ShiftDetails, while an unknown name makes valueOf throw
            // IllegalArgumentException.
            String stateInfo = activityState.getString("active_details_fragment");
            if (stateInfo == null) {
                activePane = ManagerRosterActivity.ActiveDetailsPane.ShiftDetails;
            } else {
                activePane = ManagerRosterActivity.ActiveDetailsPane.valueOf(stateInfo);
            }
        } else {
            activePane = ManagerRosterActivity.ActiveDetailsPane.ShiftDetails;
            // The impression event is sent only on a fresh start, not when the activity is
            // recreated from saved state.
            Localytics.tagEvent("MANAGER_SCHEDULE_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }

        // The editors always start hidden with the split collapsed, even when a pane was restored,
        // and they are closed without a refresh or animation.
        if (shiftDetailsFragment != null) {
            closeShiftEditors(false, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // toString gives the constant's name, which is the form valueOf expects in onCreate.
        outState.putString("active_details_fragment", activePane.toString());
    }
}
