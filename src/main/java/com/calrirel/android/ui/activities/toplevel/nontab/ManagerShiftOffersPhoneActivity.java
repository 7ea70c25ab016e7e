/*
 * Shows the manager's shift-offer list on a single-pane screen and sends list taps to a separate
 * details screen. When the list fragment reports a tapped row whose offer is open, the activity
 * restarts loader 119 with the request id. The loader callbacks then open details on an OK result
 * or show an alert on failure. Closed offers open details straight away. The tapped row's view is
 * held in pendingView until openDetails uses it for the transition. Fragment callbacks drive the
 * refresh indicator and cancel this job's shift-offer notifications, and a details result flagged
 * refresh_list_needed reloads the list.
 */
package com.calrirel.android.ui.activities.toplevel.nontab;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.ui.callbacks.FragmentEventListener;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.g.shiftoffer.ShiftOfferDetailLoader;
import com.calrirel.android.g.shiftoffer.ShiftOfferResult;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.notifications.ChangeType;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.activities.details.ManagerShiftOfferDetailsActivity;
import com.calrirel.android.ui.fragments.ManagerShiftOffersFragment;
import com.calrirel.android.ui.util.ViewUtils;

import java.net.HttpURLConnection;

public class ManagerShiftOffersPhoneActivity extends ManagerContextActivity implements FragmentEventListener {

    /**
     * Holds the last loader built by onCreateLoader; it is replaced each time loader 119 is
     * restarted.
     */
    private ShiftOfferDetailLoader loader;

    private ManagerShiftOffersFragment listFragment;

    /**
     * Row view from the latest onFragmentViewCreated, kept as the shared element for the details
     * transition; openDetails clears it after use, so a later openDetails without a new tap passes
     * a null view.
     */
    private View pendingView;

    /**
     * Serves loader id 119 only; any other id creates no loader, and results for other ids fall
     * through the switch without effect.
     */
    private final androidx.loader.app.LoaderManager.LoaderCallbacks<ShiftOfferResult> loaderCallbacks = new androidx.loader.app.LoaderManager.LoaderCallbacks<ShiftOfferResult>() {

        @Override
        public androidx.loader.content.Loader<ShiftOfferResult> onCreateLoader(int id, Bundle args) {
            ShiftOfferDetailLoader.SortOrder mSortOrder;
            SortOrder mSortDirection;

            switch (id) {
                case 119:
                    showRefreshing();

                    // The sort order decides which direction preference applies: the two name
                    // orders (first-last, last-first) use the name direction, and every other
                    // order uses the scheduled-hours direction.
                    mSortOrder = PmPreferences.getShiftOfferResponsesSortOrder();
                    if (mSortOrder == ShiftOfferDetailLoader.SortOrder.BY_FIRST_LAST ||
                            mSortOrder == ShiftOfferDetailLoader.SortOrder.BY_LAST_FIRST) {
                        mSortDirection = PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_NAME_DIRECTION);
                    } else {
                        mSortDirection = PmPreferences.getSortDirection(PmPreferences.PrefKey.PREF_MGR_SHIFT_OFFER_RESPONSES_SORT_BY_SCHEDULED_HOURS_DIRECTION);
                    }
                    // args must hold the request id under "id", as onFragmentViewCreated puts it;
                    // a null args bundle would throw here.
                    Bundle bundle = ShiftOfferDetailLoader.createArguments(
                            args.getString("id"),
                            mSortOrder, mSortDirection, true
                    );
                    // Kept in the field as well as returned, so the activity holds a reference to
                    // the current loader.
                    loader = new ShiftOfferDetailLoader(ManagerShiftOffersPhoneActivity.this, bundle);
                    return loader;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<ShiftOfferResult> loader, ShiftOfferResult data) {
            ShiftOfferResult offerResult;

            switch (loader.getId()) {

                case 119:
                    offerResult = data;
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - loader status (" + offerResult.getStatus() + ") : response status("
                                + offerResult.getErrorType() + ") : http(" + offerResult.getRetryCount() + ") : appCode(" + offerResult.getStatusCode() + ") : reason("
                                + offerResult.getSource() + ")");
                    }
                    // Progress states keep the indicator on; only COMPLETE and ERROR end the load,
                    // and both unlock orientation and destroy loader 119 so the finished loader is
                    // not kept.
                    switch (offerResult.getStatus()) {
                        case IN_PROGRESS:
                        case SERVER_LOAD_IN_PROGRESS:
                            showRefreshing();
                            break;
                        case COMPLETE:
                            // cleanup
                            unlockOrientation();
                            getSupportLoaderManager().destroyLoader(119);
                            hideRefreshing();

                            // A completed load can still carry an error type; only OK opens
                            // details, passing the offer's person id as "id" and its selector id
                            // as the request id.
                            switch (offerResult.getErrorType()) {
                                case OK:
                                    openDetails(
                                            offerResult.getOffer().personId,
                                            offerResult.getOffer().hasPhoto(),
                                            offerResult.getOffer().getSelectorId()
                                    );
                                    break;
                                default:
                                    handleFailure(offerResult.getErrorType(), offerResult.getStatusCode(), offerResult.getRetryCount());
                                    break;
                            }
                            break;
                        // ERROR runs the same cleanup as COMPLETE, hiding the indicator first, and
                        // then hands the result to handleFailure.
                        case ERROR:
                            hideRefreshing();
                            // cleanup
                            unlockOrientation();
                            getSupportLoaderManager().destroyLoader(119);
                            handleFailure(offerResult.getErrorType(), offerResult.getStatusCode(), offerResult.getRetryCount());
                            break;
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader<ShiftOfferResult> loader) {
            if (Log2.isLevelEnabled(Log.DEBUG)) {
                Log2.logTrace(getClass().getSimpleName() + "::mSendRequestLoaderCallback::onLoaderReset");
            }
        }
    };

    /**
     * Re-applies the title and drawer listener after drawer navigation or a section change.
     */
    private void refreshOffers() {
        updateTitleAndDrawer();
    }

    /**
     * Maps a failed load to one alert: no connectivity; 409 or 404 as an offer no longer valid;
     * 403 as missing permissions with a refresh prompt; anything else as a generic processing
     * error. OK shows nothing. As called from onLoadFinished, httpStatus receives the result's
     * status code and statusCode its retry count.
     */
    private void handleFailure(ResponseStatus responseStatus, int httpStatus, int statusCode) {
        switch (responseStatus) {
            case OK:
                break;
            case NO_CONNECTIVITY:
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(loaderCallbacks.getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - failed(not connected) - http(" + httpStatus + ") : appCode(" + statusCode + ")");
                }
                showOkAlert(R.string.shift_offer, R.string.error_not_connected, "manager_shift_offers_not_connected");
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(loaderCallbacks.getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - failed - http(" + httpStatus + ") : appCode(" + statusCode + ")");
                }
                // Example: a value of 404 takes the HTTP_NOT_FOUND branch and shows the same
                // no-longer-valid alert as 409.
                switch (httpStatus) {
                    case HttpURLConnection.HTTP_CONFLICT:
                        showOkAlert(R.string.shift_offer, R.string.manager_offer_not_valid_anymore, "manager_shift_offers_no_longer_valid");
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        showOkAlert(R.string.shift_offer, R.string.manager_offer_not_valid_anymore, "manager_shift_offers_no_longer_valid");
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        showAlertWithTitle(R.string.shift_offer, R.string.no_permissions, R.string.refresh_me_data, "manager_shift_offers_no_permissions");
                        break;
                    default:
                        showOkAlert(R.string.shift_offer, R.string.generic_processing_request_message, "manager_shift_offers_generic_processing");
                        break;
                }
                break;
            default:
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(loaderCallbacks.getClass().getSimpleName() + "::mRefreshShiftOfferLoaderCallback - failed(exception or not known) - http(" + httpStatus + ") : appCode(" + statusCode + ")");
                }
                showOkAlert(R.string.shift_offer, R.string.generic_processing_request_message, "manager_shift_offers_generic_processing");
                break;
        }
    }

    /**
     * Starts the details screen with request code 1003, the code onActivityResult checks; the
     * caller passes the person id as "id". The transition uses pendingView, and the field is then
     * reset so the same row view is not reused.
     */
    private void openDetails(String pScheduleId, boolean hasAvatar, String requestId) {

        Intent detailsIntent = new Intent(this, ManagerShiftOfferDetailsActivity.class);

        detailsIntent.putExtra("request_id", requestId);
        detailsIntent.putExtra("id", pScheduleId);
        detailsIntent.putExtra("has_avatar", hasAvatar);
        ViewUtils.startActivityForResultWithTransition(this, detailsIntent,
                                                       1003, pendingView, null
        );
        pendingView = null;
    }

    /**
     * The title is set only while the right drawer is closed and a title bar exists; the drawer
     * listener is pointed at listFragment every time.
     */
    private void updateTitleAndDrawer() {
        if (isRightDrawerClosed() && titleBar != null) {
            titleBar.setTitle(getString(R.string.shift_offers));
        }
        getActivityDrawer().setListener(listFragment);
    }

    /**
     * Notifications are cancelled, through onExtraSetup, only while the activity is resumed.
     */
    private void cancelNotificationsIfShown() {
        if (resumed) {
            onExtraSetup();
        }
    }

    @Override
    protected void onExtraSetup() {
        // Cancels the new-offer and offer-accepted notifications for the current job; both use one
        // tag built from the job id, so job id 42 gives "PMMgr-ShiftOffers42". The ids are
        // ChangeType ordinals, so a cancel matches only while the enum keeps its declaration order
        // and the posting code uses the same tag and ids. Nothing is cancelled while no list
        // fragment is attached.
        if (listFragment != null) {
            String notificationTag = String.format("PMMgr-ShiftOffers%s", UserContextManager.getManagerContext().getJobId());
            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(notificationTag, ChangeType.MANAGER_NEW_SHIFT_OFFER.ordinal());
            mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(notificationTag, ChangeType.MANAGER_SHIFT_OFFER_ACCEPTED.ordinal());
        }
        super.onExtraSetup();
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        if (isRightDrawerClosed() && titleBar != null) {
            titleBar.setTitle(getString(R.string.shift_offers));
        }
    }

    /**************************************************************************
     * Callbacks
     *************************************************************************/

    @Override
    public SectionController createDrawerModel() {
        // The list fragment also serves as the drawer's section model; this returns null until
        // onCreate finds it.
        return listFragment;
    }

    @Override
    public boolean onPopupAction(String tag) {
        // Popup tags the base class does not handle trigger a list reload; the base result is
        // returned either way.
        boolean handled = super.onPopupAction(tag);
        if (!handled) {
            listFragment.setRefreshing(true);
        }
        return handled;
    }

    @Override
    public boolean handleSearch() {
        // The base search handling runs first; the return value says whether the list's search box
        // took focus.
        super.handleSearch();
        return listFragment.focusSearchBox();
    }

    /**************************************************************************
     * Activity
     *************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.manager_shift_offers_phone_activity);

        // The list fragment is declared in the layout, so it is found right after setContentView;
        // several callbacks use it without a null check.
        listFragment = (ManagerShiftOffersFragment) getSupportFragmentManager().findFragmentById(R.id.manager_shifts_fragment);
        // This screen always uses the activity drawer.
        useActivityDrawer = true;
    }

    @Override
    public void onFragmentHiddenChanged(Fragment fragment, boolean isHidden) {
        // isHidden is passed straight through, so refresh is enabled when the fragment becomes
        // hidden and disabled when it is shown.
        setRefreshEnabled(isHidden);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The title and drawer are updated only when the launch intent was not handled.
        if (!handleIntent(getIntent())) {
            updateTitleAndDrawer();
        }
    }

    @Override
    public void onFragmentDataLoaded(Fragment fragment, RefreshTrigger refreshTrigger) {
        // Cancels this job's shift-offer notifications (only if resumed), then stops the refresh
        // indicator.
        cancelNotificationsIfShown();
        hideRefreshing();
    }

    @Override
    public void goBackFromDrawer() {
        super.goBackFromDrawer();
        // The drawer may be absent; the title and drawer listener are re-applied either way.
        if (getActivityDrawer() != null) {
            getActivityDrawer().closeDrawer();
        }
        refreshOffers();
    }

    @Override
    public void onFragmentSectionChanged(Fragment fragment, SectionController.HomeSection requestedSection) {
        refreshOffers();
    }

    @Override
    protected void reloadContent() {
        if (listFragment != null) {
            // The reload runs through the list fragment's own refresh; nothing happens before the
            // fragment is found.
            listFragment.setRefreshing(true);
        }
    }

    @Override
    public void onFragmentRequestSent(Fragment fragment, int titleMessage, int message, String tag) {
        // Only a no-permissions title raises an alert here; any other title shows nothing, and the
        // message id is not used. Notifications and the indicator are handled in every case.
        if (titleMessage == R.string.no_permissions) {
            showAlertWithTitle(R.string.shift_offers, R.string.no_permissions, R.string.refresh_me_data, tag);
        }

        cancelNotificationsIfShown();
        hideRefreshing();
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        // The indicator is shown for every visibility change, whether the fragment is shown or
        // hidden.
        showRefreshing();
        cancelNotificationsIfShown();
    }

    @Override
    public void onFragmentViewCreated(View v, Fragment fragment, Bundle args, boolean hasAvatar, boolean shouldHandle) {
        // args must be non-null and carry request_id and shift_offer_is_open; a missing boolean
        // reads as false, so the row opens details directly.
        String requestId = args.getString("request_id");
        boolean isOpen = args.getBoolean("shift_offer_is_open");

        // Stored before branching so openDetails can use it now or after the loader finishes.
        pendingView = v;

        // Open offers are fetched fresh through loader 119 before details open; restartLoader
        // drops any earlier load under that id.
        if (isOpen) {
            androidx.loader.app.LoaderManager lm = getSupportLoaderManager();
            Bundle bundle = new Bundle();
            bundle.putString("id", requestId);
            lm.restartLoader(
                    119,
                    bundle,
                    loaderCallbacks
            );
        } else {
            // Closed offers open at once, using the row's own id and avatar flag.
            openDetails(args.getString("id"), args.getBoolean("has_avatar"), requestId);
        }
    }

    @Override
    public void onFragmentItemSelected(Fragment fragment, String id, int responseStatus, int messageTitle, String message) {
        // do nothing
    }

    @Override
    public void onFragmentDialogShown(Fragment fragment, int titleId, int bodyId, String tag) {
        // do nothing
    }

    @Override
    public void onFragmentItemUpdated(Fragment fragment, int title, int body, String tag) {
        // do nothing
    }

    @Override
    public void onFragmentActionSelected(Fragment fragment, int titleMsg, int bodyMsg, int actionId, String tag) {
        // do nothing
    }

    @Override
    public void onFragmentPromptAnswered(Fragment fragment, int responseStatus, String title, String message) {
        // do nothing
    }

    @Override
    public void onFragmentStateSaved(Fragment fragment, Bundle outState) {
        // do nothing
    }

    @Override
    public void onFragmentTitleChanged(Fragment fragment, String title) {
        // do nothing
    }

    @Override
    public void onFragmentStarted(Fragment fragment) {
        // do nothing
    }

    @Override
    public void onFragmentResumed(Fragment fragment) {
        // Do nothing
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Do nothing
    }

    /**
     * Request code 1003 with RESULT_OK and refresh_list_needed reloads the list; data is read only
     * after both earlier checks pass, so it must be non-null in that case. Every other
     * combination, including OK without the flag, goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003 && resultCode == RESULT_OK
                && data.getBooleanExtra("refresh_list_needed", false)) {
            if (listFragment != null) {
                listFragment.setRefreshing(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
