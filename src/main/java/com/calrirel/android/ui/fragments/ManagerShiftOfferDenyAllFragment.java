/*
 * Shows a shift offer and its responses to a manager, and sends one request that denies all of
 * those responses with a comment. Offer data arrives either from the host through setOffer or from
 * a ProgressPresenter load with id 110, whose ListEditListener callbacks feed updateOffer and
 * showError. The deny goes through a loader with id 118, whose result is handled by
 * handleDenyResult and showErrorMessage. The shared fields requestId, shiftOffer, shiftItems,
 * showOnScreen and isActive decide whether the offer is displayed or the host is told it is no
 * longer valid. Messages and state changes go to the ScheduleFragmentListener host captured in
 * onAttach, and most public calls dereference the child details fragment found in onViewCreated.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrirel.android.AppStyleables;
import com.calrirel.android.R;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.g.shiftoffer.MultiShiftOfferResponseAction;
import com.calrirel.android.g.shiftoffer.ShiftOffer;
import com.calrirel.android.g.shiftoffer.ShiftOfferResponse;
import com.calrirel.android.g.shiftoffer.ShiftOfferResult;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.FragmentCallbacks;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.ScheduleFragmentListener;
import com.calrirel.android.ui.loaders.ProgressPresenter;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public class ManagerShiftOfferDenyAllFragment extends BaseLoaderFragment {
    /**
     * Set in onAttach from the context; every host call below is guarded against null.
     */
    private ScheduleFragmentListener host;
    /**
     * Selector id of the current offer; saved under the "id" key and used both as the load key and
     * as the deny request's target.
     */
    private String requestId;
    private ShiftOffer shiftOffer;
    /**
     * Responses last received with the offer; updateOffer compares against them and submitDeny
     * sends each one's selector id.
     */
    private List<ShiftOfferResponse> shiftItems = new ArrayList<ShiftOfferResponse>();
    /**
     * Created lazily by startLoad or setActive; kept after a non-intentional cancel so it can be
     * reused.
     */
    private ProgressPresenter loadTask;
    private ManagerShiftDetailsFragment detailsFragment;
    /**
     * Read from the XML attribute in onInflate, default true; when false the offer is not made
     * visible and no load is started.
     */
    private boolean showOnScreen;
    /**
     * Written only by setActive; while false, updateOffer never asks the host to show a "no longer
     * valid" message.
     */
    private boolean isActive;
    /**
     * Bridges ProgressPresenter results into this fragment: added items carry fresh offer data,
     * updated items carry errors, and removed items report whether a server load is still running.
     */
    private final ListEditListener<ShiftOfferResult> offerUpdateCallback =
            new ListEditListener<ShiftOfferResult>() {
                @Override
                public void clear() {
                }

                @Override
                public void updateItem(ShiftOfferResult item) {
                    showError(item, host);
                }

                @Override
                public void addItem(ShiftOfferResult item) {
                    // Passes the item's own source as the refresh trigger, so updateOffer can tell
                    // foreground actions from background refreshes.
                    updateOffer(item.getOffer(), item.getResponses(), item.getSource());
                }

                @Override
                public void removeItem(ShiftOfferResult item) {
                    if (host != null) {
                        // True is passed only while the item's status is SERVER_LOAD_IN_PROGRESS.
                        host.onFragmentVisibilityChanged(ManagerShiftOfferDenyAllFragment.this,
                                item.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
                    }
                }
            };
    /**
     * Only loader id 118 yields a loader; any other id gets null from onCreateLoader and is
     * ignored in onLoadFinished.
     */
    private final LoaderManager.LoaderCallbacks<Result> mDenyAllLoaderCallback =
            new LoaderManager.LoaderCallbacks<Result>() {
                @Override
                public Loader<Result> onCreateLoader(final int id, final Bundle args) {
                    switch (id) {
                        case 118:
                            return new MultiShiftOfferResponseAction(getActivity(), args);
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(final Loader<Result> loader, final Result data) {
                    switch (loader.getId()) {
                        case 118:
                            handleDenyResult(data);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onLoaderReset(final Loader<Result> loader) {
                    // Reset needs no cleanup here; it only writes a debug trace.
                    if (Log2.isLevelEnabled(Log.DEBUG)) {
                        Log2.logTrace(getClass().getSimpleName() +
                                      "::mDenyAllLoaderCallback::onLoaderReset");
                    }
                }
            };

    @Override
    protected void showError(final Result t, final FragmentCallbacks callbacks) {
        int stringId = R.string.generic_processing_request_message;
        int buttonId = 0;
        String reason = "manager_shift_offer_deny_all_generic_processing";
        switch (t.getErrorType()) {
            case OK:
                stringId = 0;
                reason = null;
                break;
            case HTTP_ERROR:
                // The HTTP status from getStatusCode() is matched against 409, 404 and 403 here.
                // handleDenyResult passes the same value to showErrorMessage as httpCode.
                switch (t.getStatusCode()) {
                    case HttpURLConnection.HTTP_CONFLICT:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        stringId = R.string.manager_offer_not_valid_anymore;
                        // Background triggers (timer, push, prune) get the no-action button, while
                        // user-driven loads get ok_failure; for example a PUSH refresh returning
                        // 404 yields manager_offer_not_valid_anymore, ok_no_action and the
                        // "no_longer_valid" reason.
                        if ((t.getSource() == RefreshTrigger.REFRESH_TIMER) ||
                                (t.getSource() == RefreshTrigger.PUSH) ||
                                (t.getSource() == RefreshTrigger.PRUNE)) {
                            buttonId = R.string.ok_no_action;
                        } else {
                            buttonId = R.string.ok_failure;
                        }
                        reason = "manager_shift_offer_deny_all_no_longer_valid";
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        stringId = R.string.no_permissions;
                        buttonId = R.string.refresh_me_data;
                        reason = "manager_shift_offer_deny_all_no_permissions";
                        break;
                    // Other HTTP codes keep the generic message and the generic reason set at the
                    // top.
                    default:
                        buttonId = R.string.ok_no_action;
                        break;
                }
                break;
            default:
                buttonId = R.string.ok_no_action;
                break;
        }
        // A zero string id means OK, so nothing is reported.
        if (stringId != 0 && host != null) {
            callbacks.onFragmentRequestSent(this, stringId, buttonId, reason);
        }
    }

    private void clearState() {
        requestId = null;
        shiftOffer = null;
        // A fresh empty list rather than null keeps later iteration over shiftItems from throwing.
        shiftItems = new ArrayList<ShiftOfferResponse>();
        if (detailsFragment != null) {
            detailsFragment.clearView();
        }
    }

    /**
     * Stops any running load; only an intentional destroy drops the presenter reference, and only
     * logout forgets the offer, request id and responses.
     */
    private void cancelLoad(final boolean intentionalDestroy, final boolean isLogout) {
        if (loadTask != null) {
            loadTask.destroyLoader(intentionalDestroy);
            if (intentionalDestroy) {
                loadTask = null;
            }
        }
        if (detailsFragment != null) {
            detailsFragment.reset(false);
        }
        if (isLogout) {
            clearState();
        }
    }

    /**
     * Routes the deny loader's result: in-progress states notify the host, a completed OK result
     * is checked against the value from getRetryCount(), and any failure goes to showErrorMessage.
     */
    private void handleDenyResult(@NonNull final Result data) {
        switch (data.getStatus()) {
            case IN_PROGRESS:
            case SERVER_LOAD_IN_PROGRESS:
                if (host != null) {
                    host.onFragmentCreated(this);
                }
                break;
            case COMPLETE:
                switch (data.getErrorType()) {
                    case OK:
                        // The value from getRetryCount() is matched against 2300 and 2308; either
                        // match is reported as success through onFragmentStateSaved with null.
                        switch (data.getRetryCount()) {
                            case 2300:
                            case 2308:
                                if (host != null) {
                                    host.onFragmentStateSaved(this, null);
                                }
                                break;
                            default:
                                // Any other value is reported with message id -1 and the outdated
                                // button, and logged.
                                if (host != null) {
                                    host.onFragmentItemUpdated(this, -1,
                                                               R.string.request_outdated_button,
                                                               "manager_shift_offer_deny_all_outdated");
                                }
                                if (Log2.isLevelEnabled(Log.ERROR)) {
                                    Log2.logVerbose(ManagerShiftOfferDenyAllFragment.class.getSimpleName() +
                                                    " - unknown response for the request http(" +
                                                    data.getRetryCount() + ") : appCode(" +
                                                    data.getStatusCode() + ")");
                                }
                                break;
                        }
                        break;
                    default:
                        showErrorMessage(data.getErrorType(), data.getStatusCode(),
                                         data.getRetryCount());
                }
                break;
            case ERROR:
                showErrorMessage(data.getErrorType(), data.getStatusCode(), data.getRetryCount());
                break;
            // Any other status is ignored.
            default:
                break;
        }
    }

    /**
     * Turns a failed deny into a message, button and logging reason; the defaults are no message,
     * the ok button and the "no_longer_valid" reason, and a zero message means nothing is shown.
     */
    private void showErrorMessage(final ResponseStatus status, final int httpCode,
                                  final int appCode) {
        int messageToShow = 0;
        int statusToShow = R.string.ok;
        String dataForLogging = "manager_shift_offer_deny_all_no_longer_valid";
        // Example: a 409 with appCode 2307 gives manager_offer_not_valid_anymore,
        // request_outdated_button and the default reason, while a 409 with any other appCode gives
        // the generic message, the ok button and the generic reason.
        switch (status) {
            case OK:
                statusToShow = 0;
                dataForLogging = null;
                break;
            // Keeps the ok button from the defaults.
            case NO_CONNECTIVITY:
                messageToShow = R.string.error_not_connected;
                dataForLogging = "manager_shift_offer_deny_all_not_connected";
                break;
            case HTTP_ERROR:
                if (Log2.isLevelEnabled(Log.ERROR)) {
                    Log2.logVerbose(ManagerShiftOfferDenyAllFragment.class.getSimpleName() +
                                    " - request failed - http(" + httpCode + ") : appCode(" +
                                    appCode + ")");
                }
                switch (httpCode) {
                    // For 400, 404 and 409, only one specific appCode per status (2301, 2306,
                    // 2307) is treated as an outdated offer; the reason then stays at the default
                    // set above.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        switch (appCode) {
                            case 2301:
                                messageToShow = R.string.manager_offer_not_valid_anymore;
                                statusToShow = R.string.request_outdated_button;
                                break;
                            default:
                                messageToShow = R.string.generic_processing_request_message;
                                dataForLogging = "manager_shift_offer_deny_all_generic_processing";
                                break;
                        }
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        switch (appCode) {
                            case 2306:
                                messageToShow = R.string.manager_offer_not_valid_anymore;
                                statusToShow = R.string.request_outdated_button;
                                break;
                            default:
                                messageToShow = R.string.generic_processing_request_message;
                                dataForLogging = "manager_shift_offer_deny_all_generic_processing";
                                break;
                        }
                        break;
                    case HttpURLConnection.HTTP_CONFLICT:
                        switch (appCode) {
                            case 2307:
                                messageToShow = R.string.manager_offer_not_valid_anymore;
                                statusToShow = R.string.request_outdated_button;
                                break;
                            default:
                                messageToShow = R.string.generic_processing_request_message;
                                dataForLogging = "manager_shift_offer_deny_all_generic_processing";
                                break;
                        }
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        messageToShow = R.string.no_permissions;
                        statusToShow = R.string.refresh_me_data;
                        dataForLogging = "manager_shift_offer_deny_all_no_permissions";
                        break;
                    default:
                        messageToShow = R.string.generic_processing_request_message;
                        dataForLogging = "manager_shift_offer_deny_all_generic_processing";
                        break;
                }
                break;
            default:
                messageToShow = R.string.generic_processing_request_message;
                dataForLogging = "manager_shift_offer_deny_all_generic_processing";
                break;
        }
        if (host != null && messageToShow != 0) {
            host.onFragmentItemUpdated(this, messageToShow, statusToShow, dataForLogging);
        }
    }

    /**
     * Needs both an attached activity and showOnScreen; the load is keyed by requestId, so callers
     * should have set it first.
     */
    private void startLoad() {
        if (getActivity() != null && showOnScreen) {
            if (loadTask == null) {
                loadTask = new ProgressPresenter(this, offerUpdateCallback, 110);
            }
            loadTask.load(requestId, false);
        }
    }

    /**
     * Does nothing without a view; otherwise it fills the details fragment from the cached offer
     * and tells the host the data is loaded.
     */
    private void showOffer(@NonNull final RefreshTrigger reason) {
        final View view = getView();
        if (view == null) {
            return;
        }
        if (shiftOffer != null) {
            // When showOnScreen is false the view's visibility is left as it is.
            if (showOnScreen) {
                view.setVisibility(View.VISIBLE);
            }
            if (detailsFragment != null) {
                detailsFragment.showShift(shiftOffer);
            }
            // The edit flag comes from ManagerShiftOfferDetailsFragment.isEditable on the same
            // offer, in the deny-all view mode.
            detailsFragment
                    .showShiftWithOffer(shiftOffer, null, ManagerShiftDetailsFragment.ViewMode
                            .ShiftOfferResponseDenyAll, shiftOffer != null &&
                            ManagerShiftOfferDetailsFragment.isEditable(shiftOffer));
        }
        // Runs even when no offer is cached, so the host still learns that loading ended.
        if (host != null) {
            host.onFragmentDataLoaded(this, reason);
        }
    }

    private void updateOffer(final ShiftOffer offer, final List<ShiftOfferResponse> shifts,
                             @NonNull final RefreshTrigger reason) {
        // If the current status of the offer is not OPEN we update the UI with the "no longer
        // available" message and skip loading a full details after that. Everything is handled by the activity.
        boolean shiftsHaveChanged = false;
        // The comparison only runs for a hidden, active fragment that already holds responses, and
        // never for FOREGROUND_ACTION; containsAll in both directions ignores order, so shown [a,
        // b] and received [b, a] count as unchanged while received [a] counts as changed.
        if (!showOnScreen && shiftItems != null && !shiftItems.isEmpty() && isActive
                && RefreshTrigger.FOREGROUND_ACTION != reason) {
            // The responses already shown no longer match the ones just received
            shiftsHaveChanged = shifts == null || shifts.isEmpty() || !shiftItems.containsAll(shifts)
                    || !shifts.containsAll(shiftItems);
        }
        // The new offer and responses replace the cached ones whether or not they changed.
        shiftOffer = offer;
        shiftItems = shifts;
        if (shiftsHaveChanged) {
            // shiftsHaveChanged can only be true when showOnScreen is false, so this branch always
            // uses ok_failure_back_one_step.
            if (host != null && isActive) {
                host.onFragmentRequestSent(this, R.string.manager_offer_not_valid_anymore,
                                           (showOnScreen ? R.string.ok_failure
                                                         : R.string.ok_failure_back_one_step),
                                           "manager_shift_offer_deny_all_no_longer_valid");
            }

        } else if (offer.getStatus() == ShiftOfferStatus.OPEN) {
            // An OPEN offer with unchanged responses is displayed.
            showOffer(reason);
            // showOffer returns before notifying the host when there is no view, so this covers
            // that case for an on-screen fragment.
            if (host != null && showOnScreen && getView() == null) {
                host.onFragmentDataLoaded(this, reason);
            }
        } else if (host != null && RefreshTrigger.FOREGROUND_ACTION != reason &&  isActive) {
            // A non-OPEN offer is reported to the host only for an active fragment and a trigger
            // other than FOREGROUND_ACTION; otherwise it is silently cached.
            host.onFragmentRequestSent(this, R.string.manager_offer_not_valid_anymore,
                                       (showOnScreen ? R.string.ok_failure
                                                     : R.string.ok_failure_back_one_step),
                                       "manager_shift_offer_deny_all_no_longer_valid");

        }

    }

    /**
     * Activation on screen creates the presenter or rebinds its listener; deactivation cancels the
     * load with the given destroy and logout flags.
     */
    public void setActive(final boolean active, final boolean intentionalDestroy, final boolean isLogout) {
        isActive = active;
        if (active) {
            if (showOnScreen) {
                if (loadTask == null) {
                    loadTask = new ProgressPresenter(ManagerShiftOfferDenyAllFragment.this,
                                                             offerUpdateCallback,
                                                             110);
                } else if (loadTask != null) {
                    loadTask.setListener(offerUpdateCallback);
                }
            }
        } else {
            cancelLoad(intentionalDestroy, isLogout);
        }
    }

    /**
     * Both null, or the same reference, count as unchanged; one null counts as changed; otherwise
     * sizes are compared and then each incoming response needs an equals match among the cached
     * ones, so [a, b] against [b, a] is unchanged and [a, c] against [a, b] is changed.
     */
    public boolean isShiftListChanged(final Collection<ShiftOfferResponse> shiftResponses){
        boolean isShiftItemsChanged = false;

        if ((shiftResponses == null && shiftItems != null) || (shiftResponses != null && shiftItems == null)) {
            isShiftItemsChanged = true;
        } else if (shiftResponses != shiftItems) { // Are they pointing to the same object?
            // If it's not the same ref, compare size and only if they match compare item by item
            if (shiftResponses.size() != shiftItems.size()) {
                isShiftItemsChanged = true;
            } else {
                for (ShiftOfferResponse shiftResponse : shiftResponses) {
                    boolean hasMatch = false;
                    for (ShiftOfferResponse currShifShiftOfferResponse : shiftItems) {
                        if (currShifShiftOfferResponse.equals(shiftResponse)) {
                            hasMatch = true;
                            break;
                        }
                    }
                    if (!hasMatch) {
                        isShiftItemsChanged = true;
                        break;
                    }
                }
            }
        }

        return isShiftItemsChanged;
    }

    /**
     * Sends the deny only when the comment passes validation; otherwise the host shows a "note too
     * long" prompt with the comment's maximum character count.
     */
    public void submitDeny() {
        if (detailsFragment.getCommentValidationState() == CommentView.ValidationResult.OK) {
            if (host != null) {
                // The host is notified before the request is built and started.
                host.onFragmentResumed(this);
            }
            ArrayList<String> shiftResponses = new ArrayList<>();
            // Each cached response contributes its selector id, so the request covers every
            // response currently held.
            for (ShiftOfferResponse r : shiftItems) {
                shiftResponses.add(r.getSelectorId());
            }
            Bundle args = MultiShiftOfferResponseAction.buildArguments(requestId, shiftResponses,
                                                                       detailsFragment.getCommentText());
            detailsFragment.hideCommentKeyboard();
            // LoaderManager.restartLoader replaces any existing loader with id 118 so each deny
            // is sent with its own args.
            getLoaderManager()
                    .restartLoader(118, args,
                                mDenyAllLoaderCallback);
        } else {
            if (host != null) {
                host.onFragmentPromptAnswered(this, R.string.shift_offer, String
                        .format(ManagerShiftOfferDenyAllFragment.this
                                        .getString(R.string.note_too_long),
                                detailsFragment.getCommentView().getMaxCharactersCount()),
                                              "manager_shift_offer_deny_all_note_too_long");
            }
        }
    }

    /**
     * True only for a cached OPEN offer, a manager with EditShiftOffers permission, and a shift
     * that has not yet started.
     */
    public boolean canDeny() {
        if ((shiftOffer != null) && (shiftOffer.getStatus() == ShiftOfferStatus.OPEN) &&
            UserContextManager.getManagerContext()
                              .hasPermission(EmployeePermission.EditShiftOffers)) {
            Calendar currentDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // Get offer day.
            Calendar offerDay = Calendar.getInstance(shiftOffer.getTimeZone());
            offerDay.setTime(shiftOffer.getShiftStart());

            // Calendar.before compares instants, so the UTC and offer time zones do not change the
            // outcome; they only affect field values.
            return currentDay.before(offerDay);
        }
        return false;
    }

    /**
     * Reads requestId from "request_id" and the offerer avatar from "id" and "has_avatar" in the
     * given bundle; a null bundle changes nothing.
     */
    public void restoreState(final Bundle state) {
        if (state != null) {
            requestId = state.getString("request_id");
            detailsFragment.setOffererAvatar(state.getString("id"), state.getBoolean("has_avatar"), false);
        }
    }

    /**
     * A null offer is ignored; otherwise the request id and offerer avatar are taken from the
     * offer before updateOffer decides what to show.
     */
    public void setOffer(final ShiftOffer offer, final List<ShiftOfferResponse> shifts,
                         @NonNull final RefreshTrigger reason) {
        if (offer != null) {
            requestId = offer.getSelectorId();
            detailsFragment.setOffererAvatar(offer.personId, offer.hasPhoto(), false);
            updateOffer(offer, shifts, reason);
        }
    }

    @Override
    public void onAttach(final Context context) {
        try {
            // Casting the context fails for hosts that are not ScheduleFragmentListener, and the
            // rethrow names the required interface.
            host = (ScheduleFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.getClass().getSimpleName() + " must implement " + ScheduleFragmentListener.class
                            .getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // view.
        final View rootView =
                inflater.inflate(R.layout.manager_shift_offer_deny_all_fragment, container, false);
        final View denyButton = rootView.findViewById(R.id.manager_shift_offer_deny_all_button);
        // The click handler is wired only if the layout contains the deny button.
        if (denyButton != null) {
            denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    submitDeny();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // An intentional destroy that keeps the cached offer, since this is not a logout.
        cancelLoad(true, false);
        super.onDestroy();
    }

    @Override
    public void onInflate(final Context context, final AttributeSet attrs,
                          final Bundle savedInstanceState) {
        if (attrs != null) {
            // Get the arguments from the XML tag:
            TypedArray a = context
                    .obtainStyledAttributes(attrs, AppStyleables.FragmentArguments);
            // Attribute index 2 of FragmentArguments sets showOnScreen, defaulting to true; the
            // TypedArray is recycled right after reading.
            showOnScreen = a.getBoolean(2, true);
            a.recycle();
        }
        if (savedInstanceState != null) {
            // Restores the id written by onSaveInstanceState under the same key.
            requestId = savedInstanceState.getString("id");
        }

        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString("id", requestId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A cached offer is re-shown as FOREGROUND_LOAD; without one, a known request id triggers
        // a fresh load.
        if (shiftOffer != null) {
            showOffer(RefreshTrigger.FOREGROUND_LOAD);
        } else if (requestId != null) {
            startLoad();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up only once from the child fragment manager; setOffer, restoreState and
        // submitDeny dereference it without a null check, so they must run after this.
        if (detailsFragment == null) {
            detailsFragment =
                    (ManagerShiftDetailsFragment) getChildFragmentManager().findFragmentById(
                            R.id.manager_shift_details_fragment_from_deny_all);
        }
    }
}
