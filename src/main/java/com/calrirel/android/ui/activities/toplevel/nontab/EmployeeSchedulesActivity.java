/*
 * Shows an employee's schedule as a list fragment in one container and, on tablets, a details pane
 * that holds one of three detail fragments at a time. The schedule business unit stored in
 * PmPreferences picks the list: a roster fragment when a unit is selected, a whole-schedule
 * fragment when none is. refreshBusinessUnitState, onResume and employeeChangeCheck compare that
 * stored unit with selectedBusinessUnitId and call activateListFragment to swap the list.
 * activeDetails and detailsDisabled record which detail fragment is current and whether the pane
 * is hidden; both survive recreation through onSaveInstanceState and onCreate. On phones, details,
 * offer and accept views open as separate activities instead.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.DefaultStore;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.ui.callbacks.FragmentCompleteListener;
import com.calrirel.android.ui.callbacks.FragmentNavigator;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.business.Business2;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.details.EmployeeAcceptShiftActivity;
import com.calrirel.android.ui.activities.details.EmployeeOfferShiftActivity;
import com.calrirel.android.ui.activities.details.EmployeeShiftDetailsActivity;
import com.calrirel.android.ui.fragments.BaseCaptureFragment;
import com.calrirel.android.ui.fragments.EmployeeAcceptShiftFragment;
import com.calrirel.android.ui.fragments.EmployeeOfferShiftFragment;
import com.calrirel.android.ui.fragments.EmployeeRosterFragment;
import com.calrirel.android.ui.fragments.EmployeeScheduleFragment;
import com.calrirel.android.ui.fragments.EmployeeShiftDetailsFragment;

import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * As a FragmentNavigator it turns pushFragmentWithTitle and replaceFragmentWithTitle into the
 * accept and offer views, and turns showFragment and pushFragment into alerts; the fragment class
 * argument is ignored in all four.
 */
public class EmployeeSchedulesActivity extends EmployeeContextActivity implements FragmentNavigator {

    /**
     * Business unit id last read from PmPreferences.getScheduleBusinessUnit; a value for which
     * isNoBusinessUnit is true means the whole-schedule list is wanted. refreshBusinessUnitState
     * compares it with the stored value to detect a change.
     */
    private String selectedBusinessUnitId;
    /**
     * Last PendingDetailsUpdate posted to the handler, kept so that a newer list selection can
     * remove it before it runs.
     */
    private EmployeeSchedulesActivity.PendingDetailsUpdate pendingUpdate;
    /**
     * Set by hideDetailFragments and by a list load that finds no matching item; onCreate re-shows
     * a detail fragment only while it is false, restoreActiveDetails only while it is true. Saved
     * under "details_disabled".
     */
    private boolean detailsDisabled;
    /**
     * Which detail fragment is current; starts as ShiftDetails and is saved by enum name under
     * "active_details_fragment".
     */
    private EmployeeSchedulesActivity.DetailsMode activeDetails;
    /**
     * The fragment registered under "listFragment_tag"; its runtime type is EmployeeRosterFragment
     * or EmployeeScheduleFragment, and activateListFragment relies on that type to decide whether
     * to swap it.
     */
    private BaseCaptureFragment listFragment;
    /**
     * Cached detail fragment references; each may be null until created or found by its tag in the
     * fragment manager.
     */
    private EmployeeShiftDetailsFragment shiftDetailsFragment;
    private EmployeeOfferShiftFragment offerShiftFragment;
    private EmployeeAcceptShiftFragment acceptShiftFragment;

    /**
     * Makes shift details the visible detail by detaching the offer and accept fragments if
     * attached, then adding or re-attaching the shift details fragment. A null cached reference is
     * only looked up by tag in this call and is not detached until a later call.
     */
    private void showShiftDetails() {
        if (offerShiftFragment == null) {
            // load from backstack
            offerShiftFragment = (EmployeeOfferShiftFragment) getSupportFragmentManager().findFragmentByTag("doOfferRequestFragment_tag");
        } else if (!offerShiftFragment.isDetached() ) {
            // The loader is switched off before the detach so the fragment stops its work while
            // hidden.
            offerShiftFragment.setLoaderActive(false, false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(offerShiftFragment);
            fragmentTransaction.commit();
        }

        if (acceptShiftFragment == null) {
            // load from backstack
            acceptShiftFragment = (EmployeeAcceptShiftFragment) getSupportFragmentManager().findFragmentByTag("doAcceptRequestFragment_tag");
        } else if (!acceptShiftFragment.isDetached() ) {
            acceptShiftFragment.setLoaderActive(false, false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(acceptShiftFragment);
            fragmentTransaction.commit();
        }

        // addShiftDetailsFragment first looks the tag up, so a fragment kept by the manager is
        // reused rather than duplicated.
        if (shiftDetailsFragment == null) {
            // load new fragment
            addShiftDetailsFragment();
        } else if (shiftDetailsFragment.isDetached() ) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.attach(shiftDetailsFragment);
            fragmentTransaction.commit();

            // commit only schedules the attach, so the visibility flag is set on the instance
            // directly instead of waiting for the transaction to run.
            shiftDetailsFragment.setShiftsVisible(true, false);
        } else {
            shiftDetailsFragment.setShiftsVisible(true, false);
        }

        // Recorded last so later restores and saves see shift details as the current mode.
        activeDetails = EmployeeSchedulesActivity.DetailsMode.ShiftDetails;
    }

    /**
     * Makes the accept fragment the visible detail: shift details and offer fragments are detached
     * if attached, then the accept fragment is added, re-attached or just updated. restoreArgs is
     * handed on unchanged and is null when called from onCreate or restoreActiveDetails.
     */
    private void showAcceptRequest(Bundle restoreArgs){
        if (shiftDetailsFragment == null) {
            // load from backstack
            shiftDetailsFragment = (EmployeeShiftDetailsFragment) getSupportFragmentManager().findFragmentByTag("shiftDetailsFragment_tag");

        } else if (!shiftDetailsFragment.isDetached() ) {
            shiftDetailsFragment.setShiftsVisible(false, false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(shiftDetailsFragment);
            fragmentTransaction.commit();
        }

        if (offerShiftFragment == null) {
            // load from backstack
            offerShiftFragment = (EmployeeOfferShiftFragment) getSupportFragmentManager().findFragmentByTag("doOfferRequestFragment_tag");
        } else if (!offerShiftFragment.isDetached() ) {
            offerShiftFragment.setLoaderActive(false, false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(offerShiftFragment);
            fragmentTransaction.commit();
        }

        if (acceptShiftFragment == null) {
            addAcceptFragment(restoreArgs);
        } else if (acceptShiftFragment.isDetached() ) {
            // State is applied before the attach is committed, so the fragment holds the new
            // arguments by the time it is shown again.
            acceptShiftFragment.restoreState(restoreArgs);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.attach(acceptShiftFragment);
            fragmentTransaction.commit();

            // The loader is started only after the attach is requested; the already-attached
            // branch below does the same without a transaction.
            acceptShiftFragment.setLoaderActive(true, false);
        } else {
            acceptShiftFragment.restoreState(restoreArgs);
            acceptShiftFragment.setLoaderActive(true, false);
        }

        // Recorded so onSaveInstanceState and PendingDetailsUpdate route later arguments to the
        // accept fragment.
        activeDetails = EmployeeSchedulesActivity.DetailsMode.ShiftDoAcceptRequest;
    }

    /**
     * Same sequence as showAcceptRequest with the roles swapped: shift details and accept
     * fragments are detached, and the offer fragment receives restoreArgs through restoreArguments
     * before it is attached and its loader started.
     */
    private void showOfferRequest(Bundle restoreArgs){
        if (shiftDetailsFragment == null) {
            // load from backstack
            shiftDetailsFragment = (EmployeeShiftDetailsFragment) getSupportFragmentManager().findFragmentByTag("shiftDetailsFragment_tag");
        } else if (!shiftDetailsFragment.isDetached() ) {
            shiftDetailsFragment.setShiftsVisible(false, false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(shiftDetailsFragment);
            fragmentTransaction.commit();
        }

        if (acceptShiftFragment == null) {
            // load from backstack
            acceptShiftFragment = (EmployeeAcceptShiftFragment) getSupportFragmentManager().findFragmentByTag("doAcceptRequestFragment_tag");
        } else if (!acceptShiftFragment.isDetached() ) {
            acceptShiftFragment.setLoaderActive(false, false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(acceptShiftFragment);
            fragmentTransaction.commit();
        }

        if (offerShiftFragment == null) {
            addOfferFragment(restoreArgs);
        } else if (offerShiftFragment.isDetached() ) {
            offerShiftFragment.restoreArguments(restoreArgs);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.attach(offerShiftFragment);
            fragmentTransaction.commit();

            offerShiftFragment.setLoaderActive(true, false);

        } else {
            offerShiftFragment.restoreArguments(restoreArgs);

            offerShiftFragment.setLoaderActive(true, false);
        }

        // Recorded so onSaveInstanceState and PendingDetailsUpdate route later arguments to the
        // offer fragment.
        activeDetails = EmployeeSchedulesActivity.DetailsMode.ShiftDoOfferRequest;
    }

    /**
     * Keeps the list matching the selected unit: no unit needs the schedule list, a unit needs the
     * roster list. A fragment of the right type is kept and re-pointed at listFragmentListener;
     * one of the wrong type is completed, removed and replaced. A list fragment of any other type
     * is left untouched.
     */
    private void activateListFragment(){
        // if the listFragment is already loaded,
        // replace it depending on which employee is active

        listFragment = (BaseCaptureFragment) getSupportFragmentManager().findFragmentByTag("listFragment_tag");

        if (listFragment == null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeSchedulesActivity.class.getSimpleName() + "::activateListFragment - no fragment loaded, will load one now");
            }
            // With no fragment present the choice is made purely from the stored unit, e.g. a
            // selected unit leads to addRosterFragment.
            if (PmPreferences.isNoBusinessUnit(this.selectedBusinessUnitId)) {
                    addScheduleFragment();
            } else {
                addRosterFragment();
            }
        } else if (listFragment instanceof EmployeeRosterFragment) {
            if (PmPreferences.isNoBusinessUnit(this.selectedBusinessUnitId)) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(EmployeeSchedulesActivity.class.getSimpleName() + "::activateListFragment - removing previously added ROSTER view");
                }

                // completeCapture runs before the removal is committed, while the fragment is
                // still attached.
                listFragment.completeCapture();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(listFragment);
                fragmentTransaction.commit();

                // Must be cleared: addScheduleFragment and addRosterFragment return without doing
                // anything when listFragment is set.
                listFragment = null;

                addScheduleFragment();
            } else {
                // The listener object belongs to this activity instance, so a fragment found by
                // tag is pointed at it again.
                listFragment.setListener(this.listFragmentListener);
            }
        } else if (listFragment instanceof EmployeeScheduleFragment) {
            if (!PmPreferences.isNoBusinessUnit(this.selectedBusinessUnitId)) {
                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(EmployeeSchedulesActivity.class.getSimpleName() + "::activateListFragment - removing previously added SCHEDULE view");
                }

                listFragment.completeCapture();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(listFragment);
                fragmentTransaction.commit();

                listFragment = null;

                addRosterFragment();
            } else {
                listFragment.setListener(this.listFragmentListener);
            }
        }

        if (Log2.isLevelEnabled(Log.DEBUG)) {
            Log2.logTrace(EmployeeSchedulesActivity.class.getSimpleName() + "::activateListFragment - done activating list fragment");
        }
    }

    /**
     * Reuses the fragment under "doAcceptRequestFragment_tag" or creates one; the flag is true
     * only for a new instance and adds no back stack entry. A new instance replaces whatever is in
     * details_container; a found one is attached instead. Layouts without details_container get no
     * transaction at all.
     */
    private void addAcceptFragment(Bundle args) {
        boolean addToBackstack = false;
        acceptShiftFragment = (EmployeeAcceptShiftFragment) getSupportFragmentManager().findFragmentByTag("doAcceptRequestFragment_tag");
        if (acceptShiftFragment == null) {
            acceptShiftFragment = new EmployeeAcceptShiftFragment();
            addToBackstack = true;
        }
        // Arguments are applied on both paths, before any transaction is requested.
        acceptShiftFragment.restoreState(args);

        if (acceptShiftFragment != null && findViewById(R.id.details_container) != null) {
            if(addToBackstack){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.details_container, acceptShiftFragment, "doAcceptRequestFragment_tag");
                fragmentTransaction.commit();
            }
            else{
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.attach(acceptShiftFragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Same as addAcceptFragment for the offer fragment, tagged "doOfferRequestFragment_tag" and
     * given its arguments through restoreArguments.
     */
    private void addOfferFragment(Bundle args) {
        boolean addToBackstack = false;
        offerShiftFragment = (EmployeeOfferShiftFragment) getSupportFragmentManager().findFragmentByTag("doOfferRequestFragment_tag");
        if (offerShiftFragment == null) {
            offerShiftFragment = new EmployeeOfferShiftFragment();
            addToBackstack = true;
        }
        offerShiftFragment.restoreArguments(args);

        if (offerShiftFragment != null && findViewById(R.id.details_container) != null) {
            if(addToBackstack){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.details_container, offerShiftFragment, "doOfferRequestFragment_tag");
                fragmentTransaction.commit();
            }
            else{
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.attach(offerShiftFragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Creates the roster list only when no list fragment is held; callers clear listFragment first
     * when swapping. The title is refreshed before the new fragment replaces the container content
     * under "listFragment_tag".
     */
    private void addRosterFragment() {
        if (listFragment == null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeSchedulesActivity.class.getSimpleName() + "::addRosterFragment - load ROSTER view");
            }

            updateToolbarTitle();

            listFragment = new EmployeeRosterFragment();
            // The listener is set before the transaction so callbacks from the fragment's creation
            // already reach the activity.
            listFragment.setListener(this.listFragmentListener);

            // New Fragment should be shown
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.employee_schedule_activity_ids_fragment_container, this.listFragment, "listFragment_tag");
            fragmentTransaction.commit();

            // Swipe refresh is initialised from a posted task rather than inline, so it runs after
            // this method and the requested replace have returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initSwipeRefresh();
                }
            });
        }
    }

    /**
     * Schedule counterpart of addRosterFragment; same guard on listFragment, same container and
     * tag, same posted swipe-refresh setup.
     */
    private void addScheduleFragment() {
        if (listFragment == null) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(EmployeeSchedulesActivity.class.getSimpleName() + "::addScheduleFragment - load SCHEDULE view");
            }

            updateToolbarTitle();

            listFragment = new EmployeeScheduleFragment();
            listFragment.setListener(this.listFragmentListener);

            // New Fragment should be shown
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.employee_schedule_activity_ids_fragment_container, this.listFragment, "listFragment_tag");
            fragmentTransaction.commit();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    initSwipeRefresh();
                }
            });
        }
    }

    /**
     * Finds or creates the shift details fragment; a new one replaces the content of
     * details_container under "shiftDetailsFragment_tag", a found one is attached. The flag only
     * marks a new instance.
     */
    private void addShiftDetailsFragment() {
        boolean addToBackstack = false;
        shiftDetailsFragment = (EmployeeShiftDetailsFragment) getSupportFragmentManager().findFragmentByTag("shiftDetailsFragment_tag");
        if (shiftDetailsFragment == null) {
            shiftDetailsFragment = new EmployeeShiftDetailsFragment();
            addToBackstack = true;
        }

        // Only add the detail fragment when the layout has a details pane
        if (findViewById(R.id.details_container) != null) {
            if(addToBackstack){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.details_container, shiftDetailsFragment, "shiftDetailsFragment_tag");
                fragmentTransaction.commit();
            }
            else{
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.attach(shiftDetailsFragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Advances the stored unit through the active jobs in name order and wraps to the whole
     * schedule after the last one. With units sorted A, B, C: no unit selects A, B selects C, C
     * switches to schedule mode, and an id not in the list also switches to schedule mode. Each
     * new unit is also loaded into the employee context; the list returned by getActiveJobs is
     * sorted in place.
     */
    private static void rotateScheduleBusinessUnit() {
        // find the currently selected business unit

        String currentBusinessUnitId = PmPreferences.getScheduleBusinessUnit();

        // determine the available business units
        List<Business2> businessUnits = UserContextManager.getEmployeeContext().getActiveJobs();

        // sort the business unit names
        Collections.sort(businessUnits, new Business2.BusinessNameComparator());

        // With zero active jobs the else branch at the end switches straight to schedule mode.
        int businessUnitCount = businessUnits.size();

        if (businessUnitCount > 0) {
            if ((currentBusinessUnitId != null) && (!PmPreferences.isNoBusinessUnit(currentBusinessUnitId))) {
                // the last entry wraps around to the complete schedule
                if (currentBusinessUnitId.compareToIgnoreCase(businessUnits.get(businessUnitCount - 1).getSelectorId()) == 0) {
                    PmPreferences.enableScheduleMode();
                } else {
                    // otherwise select the entry after the current one
                    for (int index = 0; index < businessUnitCount - 1; index++) {
                        if (currentBusinessUnitId.compareToIgnoreCase(businessUnits.get(index).getSelectorId()) == 0) {
                            String nextBusinessUnitId = businessUnits.get(index + 1).getSelectorId();
                            PmPreferences.setScheduleBusinessUnit(nextBusinessUnitId);
                            // Returning here skips the fallback to schedule mode below.
                            UserContextManager.getEmployeeContext().loadJob(nextBusinessUnitId);
                            return;
                        }
                    }

                    // nothing found, switch to complete schedule
                    PmPreferences.enableScheduleMode();
                }
            } else {
                // no business unit selected
                String nextBusinessUnitId = businessUnits.get(0).getSelectorId();
                PmPreferences.setScheduleBusinessUnit(nextBusinessUnitId);
                UserContextManager.getEmployeeContext().loadJob(nextBusinessUnitId);
            }
        } else {
            PmPreferences.enableScheduleMode();
        }
    }

    /**
     * Hides the details pane by turning off each cached detail fragment's display and detaching it
     * if attached, then marks details as disabled. activeDetails is reset to ShiftDetails, so the
     * next restore from this state shows shift details rather than an offer or accept view.
     */
    private void hideDetailFragments(boolean animated) {
        detailsDisabled = true;
        if (shiftDetailsFragment != null) {
            shiftDetailsFragment.setShiftsVisible(false, animated);
            if(!shiftDetailsFragment.isDetached()){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(shiftDetailsFragment);
                fragmentTransaction.commit();
            }
        }

        if (offerShiftFragment != null) {
            offerShiftFragment.setLoaderActive(false, animated);
            if(!offerShiftFragment.isDetached()){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(offerShiftFragment);
                fragmentTransaction.commit();
            }
        }

        if (acceptShiftFragment != null) {
            acceptShiftFragment.setLoaderActive(false, animated);
            if(!acceptShiftFragment.isDetached()){
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.detach(acceptShiftFragment);
                fragmentTransaction.commit();
            }
        }

        activeDetails = EmployeeSchedulesActivity.DetailsMode.ShiftDetails;
    }

    /**
     * Returns the item the details pane currently stands for, as passed to chooseNoteAction: the
     * attached shift details fragment's filter, else the attached offer fragment's shift offer,
     * else null when neither is attached.
     */
    private RosterEntry getShiftDetailsInfo() {
        if (shiftDetailsFragment != null && !shiftDetailsFragment.isDetached()) {
            return shiftDetailsFragment.getFilter();
        }else if (offerShiftFragment != null && !offerShiftFragment.isDetached()) {
            return offerShiftFragment.getShiftOffer();
        }

        return null;
    }

    /**
     * Returns the attached accept fragment's shift, or null when it is missing or detached;
     * onFragmentDataLoaded passes it to chooseGroupAction.
     */
    private ShiftOffer getAcceptanceInfo() {
        if (acceptShiftFragment != null && !acceptShiftFragment.isDetached()) {
            return acceptShiftFragment.getShift();
        }

        return null;
    }

    /**
     * Re-reads the stored unit and reacts to it. A change, compared ignoring case with null
     * treated as empty, hides the details pane with animation. No unit, or a unit while the
     * schedule list shows, goes to activateListFragment; a changed unit while the roster shows
     * only stops its capture. Example: old "u1", new "U1" keeps the details pane, yet equals
     * differs, so a showing roster is still stopped.
     */
    private void refreshBusinessUnitState(){
        String oldBusinessUnitId = this.selectedBusinessUnitId;
        this.selectedBusinessUnitId = PmPreferences.getScheduleBusinessUnit();
        if (TextUtils2.nullToEmpty(oldBusinessUnitId).compareToIgnoreCase(TextUtils2.nullToEmpty(this.selectedBusinessUnitId)) != 0) {
            this.hideDetailFragments(true);
        }
        if (PmPreferences.isNoBusinessUnit(this.selectedBusinessUnitId)) {
            this.activateListFragment();
        } else if (this.listFragment instanceof EmployeeScheduleFragment) {
            this.activateListFragment();
        } else if (!this.selectedBusinessUnitId.equals(oldBusinessUnitId) && this.listFragment instanceof EmployeeRosterFragment) {
            this.listFragment.stopCapture();
        }
        // The title is only touched while the right drawer is closed.
        if (this.isRightDrawerClosed()) {
            this.updateToolbarTitle();
        }
        if (this.getActivityDrawer() != null) {
            // The drawer is pointed at the current list fragment, which activateListFragment may
            // just have replaced.
            this.getActivityDrawer().setListener(listFragment);
        }
    }

    /**
     * Called from PendingDetailsUpdate. With force, the split pane is hidden and shift details
     * shown. Without force, the split pane is hidden only in ShiftDetails mode, and a disabled
     * pane is brought back in its saved mode with null arguments before the flag is cleared. An
     * enabled pane is otherwise left as it is.
     */
    private void restoreActiveDetails(boolean force) {
        if(this.activeDetails == DetailsMode.ShiftDetails || force){
            setSplitDetailsVisible(false);
        }
        if(force){
            showShiftDetails();
        }else if (this.detailsDisabled) {
            // We need to restore the state of the detail fragments based on state cached in the activity
            if(activeDetails == DetailsMode.ShiftDetails){
                showShiftDetails();
            }
            else if(activeDetails == DetailsMode.ShiftDoOfferRequest){
                showOfferRequest(null);
            }
            else if(activeDetails == DetailsMode.ShiftDoAcceptRequest){
                showAcceptRequest(null);
            }

            this.detailsDisabled = false;
        }
    }

    /**
     * Opening from a new-shift notification, recognised by an exact, case-sensitive match on the
     * "intentSenderID" extra, sets the preference that shows shift offers. A null intent or
     * missing extra changes nothing. Called from both onCreate and onNewIntent.
     */
    private static void handleOfferNotification(Intent receivedIntent) {
        if (receivedIntent != null) {
            String intentSenderID = receivedIntent.getStringExtra("intentSenderID");
            if (intentSenderID != null && intentSenderID.compareTo("PMSystemNotificationForNewShift") == 0) {
                // show the shift offers when opened from a new shift notification
                PmPreferences.setBooleanPref(PmPreferences.PrefKey.PREF_EMP_SCHEDULE_SHOW_SHIFT_OFFERS, true);
            }
        }
    }

    /**
     * Sets the schedule title only while the right drawer is closed and a title bar exists. "^
     * true" negates the flag, so the subtitle is enabled and active only while PmPreferences does
     * not report schedule mode.
     */
    private void updateToolbarTitle() {
        if (this.isRightDrawerClosed() && this.titleBar != null) {
            this.titleBar.setTitle(this.getString(R.string.schedule));
            this.titleBar.setSubtitleEnabled(PmPreferences.isInScheduleMode() ^ true);
            this.titleBar.setSubtitleActive(PmPreferences.isInScheduleMode() ^ true);
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Runs after the base setup so the title it sets is not overwritten by it.
        this.updateToolbarTitle();
    }

    /**
     * Deferred details update posted on the handler. onFragmentViewCreated removes any pending instance
     * before posting a new one, so only the latest selection is applied.
     */
    private class PendingDetailsUpdate implements Runnable {
        /**
         * Arguments from the list selection, applied to whichever detail fragment is current once
         * the pane is restored.
         */
        private final Bundle detailsArguments;
        /**
         * Split flag from onFragmentViewCreated, passed as force to restoreActiveDetails.
         */
        private final boolean resetToDetails;

        public PendingDetailsUpdate(boolean reset, Bundle detailsArguments) {
            this.resetToDetails = reset;
            this.detailsArguments = detailsArguments;
        }

        @Override
        public void run() {
            EmployeeSchedulesActivity.this.restoreActiveDetails(this.resetToDetails);
            if (activeDetails == DetailsMode.ShiftDetails) {
                shiftDetailsFragment.restoreFromArguments(this.detailsArguments);
            }else if(activeDetails == DetailsMode.ShiftDoOfferRequest){
                offerShiftFragment.restoreArguments(this.detailsArguments);
            }else if(activeDetails == DetailsMode.ShiftDoAcceptRequest){
                acceptShiftFragment.restoreState(this.detailsArguments);
            }
        }
    }

    /**
     * Posted from update when a DefaultStore notifies. If a unit is selected but the current job's
     * account has schedules disabled, or the job's selector id differs, the selection falls back
     * to schedule mode; the value returned by enableScheduleMode becomes the new id and the list
     * is swapped.
     */
    private final Runnable employeeChangeCheck = new Runnable() {
        public void run() {
            final Business2 loginOrg = UserContextManager.getEmployeeContext()
                    .getJob();
            if (selectedBusinessUnitId != null && !PmPreferences.isNoBusinessUnit(selectedBusinessUnitId) && (!loginOrg.getAccount().isScheduleEnabled() || !selectedBusinessUnitId.equals(loginOrg.getSelectorId()))) {
                // unselect current employee
                selectedBusinessUnitId = PmPreferences.enableScheduleMode();
                activateListFragment();
            }
        }
    };

    @Override
    public void onUserDataUpdated() {
        // The base handling runs first; this override only acts while a unit is selected.
        super.onUserDataUpdated();
        if (!PmPreferences.isNoBusinessUnit(this.selectedBusinessUnitId)) {
            final Business2 loginOrg = UserContextManager.getEmployeeContext()
                    .getJob();
            // A selected unit that matches the current job and has schedules enabled needs
            // nothing; any other case asks the employee context for a reload with reason SYSTEM.
            // The selection itself is not changed here.
            if (loginOrg.getAccount().isScheduleEnabled() && this.selectedBusinessUnitId.equals(loginOrg.getSelectorId())) {
                // nothing to do
            } else {
                // reload the business units
                UserContextManager.getEmployeeContext().performLoad(PmApplication.getSessionData(), LoadReason.SYSTEM);
            }
        }
    }

    /*****************************************************************************
     * List fragment callbacks
     *****************************************************************************/
    private final FragmentCompleteListener listFragmentListener = new FragmentCompleteListener() {
        // Changes of home section reported by the list re-read the stored unit and adjust list,
        // title and drawer.
        @Override
        public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection homeSection) {
            refreshBusinessUnitState();
        }

        @Override
        public void onFragmentRequestSent(Fragment view, int headerTitleId, int requestCode, String info){
            // Any request result from the list ends the refresh indicator; a permission failure
            // additionally shows an alert offering to refresh the user's data.
            hideRefreshing();
            if(headerTitleId == R.string.no_permissions){
                showAlertWithTitle(R.string.schedule,
                        R.string.no_permissions, R.string.refresh_me_data, info);
            }
        }

        @Override
        public void onComplete(){
            // Only on tablets, where a details fragment can be present, does completion of the
            // list release the details fragment's requests.
            if(isTablet && shiftDetailsFragment != null){
                shiftDetailsFragment.releaseRequests(true);
            }
        }

        @Override
        public void onFragmentCreated(Fragment fragment){
            // nothing
        }

        @Override
        public void onFragmentViewCreated(View view, Fragment fragment, Bundle bundle, boolean split, boolean makeCall){
            // A view created by a list fragment means an item was chosen. Classes are matched
            // exactly, so subclasses do not count. On tablets the details update is debounced: the
            // previous pending update is removed and only the newest one is posted, so two
            // selections in one pass of the queue apply just the second. On phones the bundle is
            // copied into an intent for the details activity.
            if(fragment.getClass().equals(EmployeeRosterFragment.class) || fragment.getClass().equals(EmployeeScheduleFragment.class)){
                if(isTablet) {
                    if (pendingUpdate != null) {
                        handler.removeCallbacks(pendingUpdate);
                    }
                    pendingUpdate = new PendingDetailsUpdate(split, bundle);
                    handler.post(pendingUpdate);
                }
                else{
                    Intent intent = new Intent(EmployeeSchedulesActivity.this,
                            EmployeeShiftDetailsActivity.class);
                    EmployeeShiftDetailsFragment.copyArgumentsToIntent(intent,
                            bundle);
                    startActivity(intent);
                }
            }
            else if((shiftDetailsFragment != null && shiftDetailsFragment.getClass().equals(fragment.getClass()))
                    || (offerShiftFragment != null && offerShiftFragment.getClass().equals(fragment.getClass()))
                    || (acceptShiftFragment != null && acceptShiftFragment.getClass().equals(fragment.getClass()))){
                // A detail fragment's view takes the opposite of its split flag to decide whether
                // the split pane is visible.
                setSplitDetailsVisible(!split);
            }
        }

        @Override
        public void onFragmentHiddenChanged(Fragment fragment, boolean enable){
            // Swipe refresh follows the list's hidden state flag as given.
            setRefreshEnabled(enable);
        }

        @Override
        public void onFragmentStarted(Fragment fragment){
            // not used
        }

        @Override
        public void onFragmentTitleChanged(Fragment fragment, String url){
            // not used
        }

        @Override
        public void onFragmentActionSelected(Fragment fragment, int buttonId, int requestCode, int headerTitleId, String info){
            // not used in the list view
        }

        @Override
        public void onFragmentResumed(Fragment fragment){
            // not used in the list view
        }

        @Override
        public void onFragmentItemSelected(Fragment fragment, String shiftIdToPass, int buttonId, int requestCode, String info){
            // not used in the list view
        }

        @Override
        public void onFragmentDialogShown(Fragment fragment, int headerTitleId, int messageId, String info){
            // not used
        }

        @Override
        public void onFragmentPromptAnswered(Fragment fragment, int hintId, String shiftId, String info){
            // not used
        }

        @Override
        public void onFragmentVisibilityChanged(Fragment fragment, boolean refresh){
            // The refresh indicator is shown when the event comes from the list fragment's class,
            // or whenever refresh is requested.
            if(listFragment.getClass().equals(fragment.getClass()) || refresh){
                showRefreshing();
            }
        }

        @Override
        public void onFragmentStateSaved(Fragment fragment, Bundle bundle){
            // not used
        }

        @Override
        public void onFragmentItemUpdated(Fragment view, int headerTitleId, int requestCode, String info){
            // not used
        }

        @Override
        public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger){
            // On phones a load only ends the refresh indicator. On tablets a detail fragment's
            // load shows the split pane, while a list load decides whether the details must be
            // replaced and re-selects the item.
            if(isTablet){

                if(!fragment.getClass().equals(EmployeeScheduleFragment.class)
                        && !fragment.getClass().equals(EmployeeRosterFragment.class)) {
                    setSplitDetailsVisible(true);
                    hideRefreshing();
                }else{
                    // Replace is chosen per mode. Example: in offer mode chooseNoteAction returns
                    // YesIfOnConfirmation and the offer fragment has no pending offer, so replace
                    // is true. In shift details mode only a No result replaces.
                    boolean replace = false;
                    if (activeDetails == EmployeeSchedulesActivity.DetailsMode.ShiftDoAcceptRequest) {
                        replace = listFragment.chooseGroupAction(getAcceptanceInfo())
                                == BaseCaptureFragment.ConfirmationChoice.No
                                || (listFragment.chooseGroupAction(getAcceptanceInfo())
                                == BaseCaptureFragment.ConfirmationChoice.YesIfOnConfirmation
                                && !acceptShiftFragment.isOfferPending());
                    } else if (activeDetails == EmployeeSchedulesActivity.DetailsMode.ShiftDoOfferRequest) {
                        replace = listFragment.chooseNoteAction(getShiftDetailsInfo())
                                == BaseCaptureFragment.ConfirmationChoice.No
                                || (listFragment.chooseNoteAction(getShiftDetailsInfo())
                                == BaseCaptureFragment.ConfirmationChoice.YesIfOnConfirmation
                                && !offerShiftFragment.isOfferPending());
                    } else {

                        replace = listFragment.chooseNoteAction(getShiftDetailsInfo())
                                == BaseCaptureFragment.ConfirmationChoice.No;
                    }
                    String scheduleId = null;

                    // an item id handed over from the home screen takes priority over the current details
                    if(initialLaunch){
                        Intent intent = getIntent();
                        if(intent != null) {
                            Bundle bundle = intent.getBundleExtra("bundle_from_home");
                            if(bundle != null) {
                                scheduleId = bundle.getString("id");
                            }
                        }
                        initialLaunch = false;
                    }
                    // onFileSelected reports whether the item still exists; without a home-screen
                    // id the shift details fragment's request id is used.
                    boolean exists = listFragment.onFileSelected(scheduleId == null ? shiftDetailsFragment.getRequestId() : scheduleId, replace, true);

                    // A missing item hides the split pane, disables details and posts
                    // hideDetailFragments, so the next restore knows the pane was hidden.
                    setSplitDetailsVisible(exists);
                    detailsDisabled = !exists;
                    if (!exists) {
                        handler.post(hideDetailsAction);
                        hideRefreshing();
                    }
                }
            }else{
                hideRefreshing();
            }

            // Notification clearing runs again after each load, but only while the activity is
            // resumed.
            if (resumed) {
                onExtraSetup();
            }
        }
    };

    /**
     * Posted from onFragmentDataLoaded, so the detail fragments are detached, without animation,
     * after the current callback finishes.
     */
    private final Runnable hideDetailsAction = new Runnable() {
        @Override
        public void run(){
            hideDetailFragments(false);
        }

    };

    @Override
    protected void onResume() {
        // Same test as employeeChangeCheck: a stored unit that no longer matches the current job,
        // or whose account has schedules disabled, falls back to schedule mode and swaps the list.
        super.onResume();

        this.selectedBusinessUnitId = PmPreferences.getScheduleBusinessUnit();
        final Business2 loginOrg = UserContextManager.getEmployeeContext().getJob();
        if (!PmPreferences.isNoBusinessUnit(this.selectedBusinessUnitId)
                && (!loginOrg.getAccount().isScheduleEnabled() || !this.selectedBusinessUnitId
                .equals(loginOrg.getSelectorId()))) {
            // unselect current employee
            this.selectedBusinessUnitId = PmPreferences.enableScheduleMode();
            this.activateListFragment();
        }

        // Schedule notifications are cleared on every resume.
        this.onExtraSetup();

        RosterRepository.getInstance().markItemsSeen(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Items are marked as seen again when leaving, as on resume and destroy.
        RosterRepository.getInstance().markItemsSeen(false);
    }

    @Override
    public void onScheduleItemsChanged(boolean allItemsSeen) {
        // Items are re-marked only when the change reports that not all of them were seen.
        super.onScheduleItemsChanged(allItemsSeen);
        if (!allItemsSeen) {
            RosterRepository.getInstance().markItemsSeen(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The activity's listener is removed from the list fragment before the base teardown.
        if (listFragment != null) {
            listFragment.setListener(null);
        }
        RosterRepository.getInstance().markItemsSeen(false);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only DefaultStore changes trigger the unit check; the check is posted on the handler
        // from the UI thread, so it runs after the current message. The base update runs for every
        // observable.
        if (observable instanceof DefaultStore) {
            this.runOnUiThread(new Runnable() {

                public void run() {
                    // Sync the current selected employee and handle any changes
                    handler.post(employeeChangeCheck);
                }
            });
        }
        super.update(observable, data);
    }

    @Override
    protected void reloadContent() {
        // Reloading restarts capture on the list; with no list fragment there is nothing to
        // reload.
        if (listFragment != null) {
            listFragment.startCapture();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The offer preference is set before the base class handles the new intent.
        handleOfferNotification(intent);
        super.onNewIntent(intent);
    }

    /**
     * selectedBusinessUnitId is assigned before super.onCreate runs, so code reached from there sees
     * the stored unit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        selectedBusinessUnitId = PmPreferences.getScheduleBusinessUnit();

        super.onCreate(savedInstanceState);
        // The layout is set before any fragment work, since the add methods look for
        // details_container in it.
        setContentView(R.layout.employee_schedules_activity);

        // A fresh start uses default details state and tags the screen impression once; recreation
        // reads the saved flag and mode name. valueOf throws IllegalArgumentException for a name
        // that is not a DetailsMode constant.
        if(savedInstanceState == null) {
            this.activeDetails = DetailsMode.ShiftDetails;
            this.detailsDisabled = false;
            Localytics.tagEvent("EMPLOYEE_SCHEDULE_IMPRESSION", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
        }
        else{
            this.detailsDisabled = savedInstanceState.getBoolean("details_disabled");
            String detailsFragString = savedInstanceState.getString("active_details_fragment");
            if(detailsFragString == null){
                this.activeDetails = DetailsMode.ShiftDetails;
            }
            else {
                this.activeDetails = DetailsMode.valueOf(detailsFragString);
            }
        }

        // The list fragment is set up before any detail fragment.
        activateListFragment();

        handleOfferNotification(getIntent());

        // singlePane is the inverse of isTablet.
        singlePane = !isTablet;

        if(isTablet) {
            // An enabled pane is shown in the saved mode with null arguments. Afterwards every
            // still-null reference is filled by tag, e.g. when the pane was disabled and no show
            // method ran.
            if (!this.detailsDisabled) {
                // We need to restore the state of the detail fragments based on state cached in the activity
                if (activeDetails == DetailsMode.ShiftDetails) {
                    showShiftDetails();
                } else if (activeDetails == DetailsMode.ShiftDoOfferRequest) {
                    showOfferRequest(null);
                } else if (activeDetails == DetailsMode.ShiftDoAcceptRequest) {
                    showAcceptRequest(null);
                }
            }
            if(shiftDetailsFragment == null){
                shiftDetailsFragment = (EmployeeShiftDetailsFragment) getSupportFragmentManager().findFragmentByTag("shiftDetailsFragment_tag");
            }
            if(offerShiftFragment == null){
                offerShiftFragment = (EmployeeOfferShiftFragment)getSupportFragmentManager().findFragmentByTag("doOfferRequestFragment_tag");
            }
            if(acceptShiftFragment == null){
                acceptShiftFragment = (EmployeeAcceptShiftFragment)getSupportFragmentManager().findFragmentByTag("doAcceptRequestFragment_tag");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // activeDetails is assigned on every onCreate path, so a name is always written here.
        bundle.putString("active_details_fragment", this.activeDetails.toString());
        bundle.putBoolean("details_disabled", this.detailsDisabled);
    }

    @Override
    protected void onExtraSetup() {
        ((NotificationManager) this.getSystemService("notification")).cancel("PMEmp-SchedulesAndShifts", ChangeType.NEW_SCHEDULE.ordinal());
        ((NotificationManager) this.getSystemService("notification")).cancel("PMEmp-SchedulesAndShifts", ChangeType.UPDATED_SCHEDULE.ordinal());
        ((NotificationManager) this.getSystemService("notification")).cancel("PMEmp-SchedulesAndShifts", ChangeType.NEW_SHIFT_OFFER.ordinal());

        // The base class's own extra setup runs after the cancellations.
        super.onExtraSetup();
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle outState){
        // Orientation and progress are released on every saved state, whatever fragment saved it.
        unlockOrientation();
        hideProgressIndicator();

        // When the offer or accept fragment saves with "is_on_confirmation" set, the pane switches
        // back to shift details; a null bundle or a missing key does nothing.
        if(fragment.getClass().equals(EmployeeOfferShiftFragment.class) || fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            if(outState != null && outState.getBoolean("is_on_confirmation", false)){
                // back to the shift details once the request is confirmed
                showShiftDetails();
            }
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean isVisible){
        // not used
    }

    /**
     * The base handling runs first; string resource ids double as button ids, matching the ids the
     * details-fragment alerts are opened with.
     */
    @Override
    protected void onOkAction(int buttonId) {
        // Manage the actions for details here
        super.onOkAction(buttonId);

        // call the matching action on the details fragment
        if (buttonId == R.string.shift_offer_cancel_offer_remove_offer_button_text) {
            shiftDetailsFragment.rescindOffer();
        }else if (buttonId == R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text) {
            shiftDetailsFragment.retractAcceptance();
        }
    }

    @Override
    public void onButtonClicked(int selectedButtonId, int replacementTextId, String info){
        // The schedule-updated alert's OK only stops the list's refresh indicator and is not
        // passed to the base class.
        if(selectedButtonId == R.id.schedule_new_or_updated_alert_ok_button){
            if(listFragment != null)
            listFragment.setRefreshing(false);
        }
        else {
            super.onButtonClicked(selectedButtonId, replacementTextId, info);
        }
    }

    /**
     * Stores the chosen unit first so the base class and refreshBusinessUnitState both read it;
     * local state is refreshed only when the base class reports the selection as not handled.
     */
    @Override
    public boolean onPopupAction(String popupSelectionId) {
        // store the selection; super returns true if it handled the selection,
        // otherwise we update our local state
        PmPreferences.setScheduleBusinessUnit(popupSelectionId);

        boolean performed = super.onPopupAction(popupSelectionId);

        if (!performed) {
            this.refreshBusinessUnitState();
        }

        return performed;
    }

    /**
     * The drawer listener is cleared before the refresh, which points the drawer at the current
     * list fragment again.
     */
    public void selectNextBusinessUnit() {
        rotateScheduleBusinessUnit();
        if (getActivityDrawer() != null) {
            getActivityDrawer().clearListener();
        }
        refreshBusinessUnitState();
    }

    @Override
    protected void refreshCurrentScreen() {
        // Same listener handling as selectNextBusinessUnit, followed by the base refresh.
        if (getActivityDrawer() != null) {
            getActivityDrawer().clearListener();
        }
        refreshBusinessUnitState();
        super.refreshCurrentScreen();
    }

    /**
     * When the roster list is showing, its focusSearchBox result is returned.
     */
    @Override
    public boolean handleSearch() {
        // The base search runs here first; when the roster is not showing, it runs a second time
        // below and that result is returned.
        super.handleSearch();
        if (listFragment instanceof EmployeeRosterFragment) {
            return ((EmployeeRosterFragment) listFragment).focusSearchBox();
        }
        return super.handleSearch();
    }

    /**
     * On tablets the title becomes arguments for the accept fragment in the pane, with false as
     * the flag; on phones the accept activity opens with true as the flag.
     */
    @Override
    public void pushFragmentWithTitle(Class<? extends Fragment> fragment, String fragmentTitle){
        // need to launch activity
        if (this.isTablet) {
            showAcceptRequest(EmployeeAcceptShiftFragment.createArgs(fragmentTitle, false));
        } else {
            Intent resolveIntent = new Intent(this,EmployeeAcceptShiftActivity.class);
            EmployeeAcceptShiftFragment.addArgs(resolveIntent, fragmentTitle, true);
            startActivity(resolveIntent);
        }
    }

    @Override
    public void onFragmentDataLoaded(Fragment view, RefreshTrigger refreshTrigger){
        // Only the shift details fragment's load makes the split pane visible; every load ends the
        // refresh indicator and releases the orientation lock.
        if (view.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            setSplitDetailsVisible(true);
        }
        hideRefreshing();
        unlockOrientation();
    }

    /**
     * On tablets the offer fragment in the pane gets the title as arguments with false as the
     * flag; on phones the offer activity opens with true, and only when a title is given.
     */
    @Override
    public void replaceFragmentWithTitle(Class<? extends Fragment> fragment, String fragmentTitleToLoad ){
        // need to launch activity
        if (this.isTablet) {
            showOfferRequest(EmployeeOfferShiftFragment.newArguments(fragmentTitleToLoad, false));
        } else {
            if (fragmentTitleToLoad != null) {
                Intent resolveIntent = new Intent(this, EmployeeOfferShiftActivity.class);
                EmployeeOfferShiftFragment.putRequestExtras(resolveIntent, fragmentTitleToLoad, true);
                startActivity(resolveIntent);
            }
        }
    }


    @Override
    public void onFragmentResumed(Fragment fragment) {
        //not used
    }


    @Override
    public void onFragmentStarted(Fragment fragment) {
        //not used
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection homeSection) {
        //not used
    }

    @Override
    public void showFragment(Class<? extends Fragment> fragment){
        // The requested class is ignored and the schedule-updated alert is shown instead.
        showScheduleUpdatedAlert();
    }

    @Override
    public SectionController createDrawerModel(){
        // The list fragment serves as the drawer's model; before activateListFragment has run this
        // is null.
        return listFragment;
    }

    @Override
    public void pushFragment(Class<? extends Fragment> fragment){
        // The requested class is ignored and the no-longer-available alert is shown instead.
        showShiftNoLongerAvailableAlert();
    }

    @Override
    public void onFragmentCreated(Fragment fragment){
        // Orientation is fixed and progress shown when a fragment is created; later callbacks such
        // as onFragmentStateSaved and onFragmentDialogShown undo both.
        this.applyRotationOrientation();
        this.showProgressIndicator();
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int tempResId, int requestCode, int headerTitleId, String info){
        // Only the shift details fragment's actions open a confirmation; the button text id chosen
        // here is the id onOkAction compares against.
        if(fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            // Show the standard alerts for schedule item updates on the details fragment
            if (tempResId == R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text) {
                showStandardAlert(R.string.remove_request, requestCode, R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text, headerTitleId, info);

            } else if (tempResId == R.string.shift_offer_cancel_offer_remove_offer_button_text) {
                showStandardAlert(R.string.shift_offer_cancel_offer_title, requestCode, R.string.shift_offer_cancel_offer_remove_offer_button_text, headerTitleId, info);
            }
        }
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String shiftIdToPass, int buttonId, int requestCode, String info){
        // Same pairing as onFragmentActionSelected, but through the message alert that also
        // receives the shift id.
        if(fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            if (buttonId == R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text) {
                showMessageAlertDefault(R.string.remove_request, shiftIdToPass, R.string.shift_offer_cancel_acceptance_remove_acceptance_button_text, requestCode, info);

            } else if (buttonId == R.string.shift_offer_cancel_offer_remove_offer_button_text) {
                showMessageAlertDefault(R.string.shift_offer_cancel_offer_title, shiftIdToPass, R.string.shift_offer_cancel_offer_remove_offer_button_text, requestCode, info);
            }
        }
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int headerTitleId, int messageId, String info){
        // Progress and orientation are released first; a header of -1 means no title was given, so
        // each fragment type gets its default.
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            if (headerTitleId == -1) {
                headerTitleId = R.string.details;
            }
            // Only a permission failure from shift details gets the alert with the refresh-data
            // action; other messages get a plain OK alert.
            if (messageId == R.string.no_permissions) {
                showAlertWithTitle(headerTitleId, R.string.no_permissions, R.string.refresh_me_data, info);
            } else {
                showOkAlert(headerTitleId, messageId, info);
            }
        } else if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            showOkAlert(headerTitleId == -1 ? R.string.offer_shift : headerTitleId, messageId, info);
        } else if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            showOkAlert(headerTitleId == -1 ? R.string.offer : headerTitleId, messageId, info);
        }
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int hintId, String shiftId, String info){
        // Same -1 default-title scheme as onFragmentDialogShown, using hintId, with the shift id
        // shown in the alert.
        hideProgressIndicator();
        unlockOrientation();
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)) {
            showTitledAlert(hintId == -1 ? R.string.details : hintId, shiftId, info);
        } else if (fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            showTitledAlert(hintId == -1 ? R.string.offer_shift : hintId, shiftId, info);
        } else if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
            showTitledAlert(hintId == -1 ? R.string.offer : hintId, shiftId, info);
        }
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int headerTitleId, int requestCode, String info){
        // The info string is compared only for the shift details fragment; that reported message
        // hides the split pane.
        if (fragment.getClass().equals(EmployeeShiftDetailsFragment.class)
                && info.equals("employee_shift_details_shift_offer_no_longer_valid")) {
            setSplitDetailsVisible(false);
        }
        // Refreshing and the orientation lock end for every fragment's request.
        hideRefreshing();
        unlockOrientation();
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int headerTitleId, int requestCode, String info){
        hideProgressIndicator();
        unlockOrientation();
        // Shift details and offer fragments get the offer-shift title, the accept fragment gets
        // the offer title, and any other fragment shows no alert.
        if (!fragment.getClass().equals(EmployeeShiftDetailsFragment.class)
                && !fragment.getClass().equals(EmployeeOfferShiftFragment.class)) {
            if (fragment.getClass().equals(EmployeeAcceptShiftFragment.class)) {
                showAlertWithTitle(R.string.offer, headerTitleId, requestCode, info);
            }
        } else {
            showAlertWithTitle(R.string.offer_shift, headerTitleId, requestCode, info);
        }
    }

    /**
     * Constant names are stored in saved state and read back with valueOf, so renaming a constant
     * makes saved state with the old name fail to restore.
     */
    private enum DetailsMode {
        ShiftDetails,
        ShiftDoAcceptRequest,
        ShiftDoOfferRequest
    }
}
