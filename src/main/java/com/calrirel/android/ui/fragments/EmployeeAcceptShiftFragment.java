/*
 * Shows one shift offer to an employee and sends the employee's acceptance, reporting each outcome
 * to the hosting activity. restoreState or onActivityCreated asks the availability loader for the
 * offer by requestId, and the offer comes back through addItem (shown), updateItem (error or
 * navigation) or removeItem (progress). Tapping the action button calls onSendRequest, which
 * checks the note and asks the offer-type controller to move the offer to
 * RECIPIENT_ACCEPTED_PENDING_APPROVAL. Its result returns through onItemSaved or onItemDeleted
 * into handleAcceptResult. onAttach must set the navigator, and onCreate must build both
 * controllers, before any of this runs.
 */
package com.calrirel.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.data.shiftoffer.ShiftOffer;
import com.calrirel.android.data.shiftoffer.ShiftOfferDetail;
import com.calrirel.android.ui.callbacks.FragmentNavigator;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.loaders.AvailabilityController;
import com.calrirel.android.ui.loaders.OfferTypeController;
import com.calrirel.android.ui.widgets.CommentView;
import com.calrirel.android.logging.Log2;

import java.net.HttpURLConnection;

/**
 * Acts as the ListEditListener for both controllers, so loader results and accept results arrive
 * through the same callback methods.
 */
public class EmployeeAcceptShiftFragment extends ShiftActionFragment implements ListEditListener<ShiftOfferDetail> {
    /**
     * Offer most recently delivered by addItem; resetToOffer clears it, and onSendRequest sends
     * nothing while it is null.
     */
    private ShiftOffer shift;
    /**
     * Id used both to load the offer and to send the acceptance; it comes from the arguments key
     * request_id_2 or the saved-state key request_id.
     */
    private String requestId;

    /**
     * Host activity, cast in onAttach; every callback checks it for null, so results that arrive
     * while detached are dropped.
     */
    private FragmentNavigator listener;

    /**
     * Sends the acceptance; its results arrive in onItemSaved or onItemDeleted.
     */
    private OfferTypeController acceptPresenter;

    /**
     * Loads the offer; its results arrive in addItem, updateItem and removeItem.
     */
    private AvailabilityController loader;

    /**
     * Reuses the details-fragment argument layout with a null first value and false for its
     * boolean flag, so both fragments read the same keys.
     */
    public static Bundle createArgs(String requestId, boolean useLoaderAfter) {
        return EmployeeShiftDetailsFragment.createArguments(null, requestId, false, useLoaderAfter);
    }

    public static Bundle argsFromIntent(final Intent intent) {
        Bundle result = EmployeeShiftDetailsFragment.argumentsFromIntent(intent);
        // A missing intent skips the extra; otherwise multiple_locations is copied into the bundle
        // and defaults to false when absent.
        if(intent != null) {
            final boolean multipleLocations = intent.getBooleanExtra("multiple_locations", false);
            result.putBoolean("multiple_locations", multipleLocations);
        }
        return result;
    }

    /**
     * Adds required data for this fragment to a provided intent.
     */
    public static Intent addArgs(final Intent intent, final String requestId, final boolean useLoaderAfter) {
        // A null intent is returned unchanged as null.
        if(intent != null) {
            EmployeeShiftDetailsFragment.putArgumentsInIntent(intent, null, requestId, false, useLoaderAfter);
        }
        return intent;
    }

    @Override
    protected void resetToOffer() {
        super.resetToOffer();
        // Clearing both ids means the next button tap sends nothing until a new offer has been
        // loaded.
        requestId = null;
        shift = null;
    }

    @Override
    protected void onSendRequest() {
        // An over-long note stops the send; the prompt text is note_too_long formatted with the
        // view's maximum character count.
        if(commentView.validate() != CommentView.ValidationResult.OK) {
            if(listener != null) listener.onFragmentPromptAnswered(this, -1, String.format(getString(R.string.note_too_long), commentView.getMaxCharactersCount()), "employee_accept_shift_note_too_long");
        } else if(shift != null) {
            commentView.hideKeyboard();
            // The menu is disabled while the request is in flight; handleAcceptResult enables it
            // again on failure.
            updateOptionsMenu(false);
            if(listener != null) listener.onFragmentCreated(this);
            // The listener is rebound before every send because onStop-style releases may have
            // detached it, and the result must come back to this fragment.
            acceptPresenter.setListener(this);
            acceptPresenter.loadOffers(requestId, ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_PENDING_APPROVAL, commentView.getComment());
        }
    }

    /**
     * Maps the outcome of the accept request to a message resource, a button resource and a tag;
     * statusStringRes set to -1 marks success.
     */
    private void handleAcceptResult(final ResponseStatus status, final int statusCode, final int appStatusCode) {
        // Defaults cover any status or HTTP code that no case below overrides, for example HTTP
        // 500 or EXCEPTION.
        int statusStringRes = R.string.generic_processing_request_message;
        int buttonStringRes = R.string.ok_no_action;
        String tag = "employee_accept_shift_generic_processing";
        switch(status) {
            case OK:
                showConfirmation();
                // The -1 sentinel sends success through onFragmentStateSaved instead of an error
                // prompt.
                statusStringRes = -1;
                tag = null;
                break;
            case HTTP_ERROR:
            case NO_CONNECTIVITY:
            case EXCEPTION:
                // The level check avoids building the log string when debug logging is off.
                if(Log2.isLevelEnabled(Log.DEBUG)) Log2.logTrace(EmployeeAcceptShiftFragment.class.getSimpleName() + " - shift offer request failed - error - appStatus " + appStatusCode + " ; http " + statusCode);
                updateOptionsMenu(true);
                // Every failure leaves the confirmation state, so the next tap sends again rather
                // than closing.
                onConfirmation = false;
                if(status == ResponseStatus.HTTP_ERROR) {
                    // HTTP codes other than 403, 404 and 409 keep the generic processing message.
                    switch(statusCode) {
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            // On 403 the app status picks the message; 2105 selects
                            // shift_offer_accept_error_belongs_to_user and 2106 selects
                            // shift_offer_accept_error_does_not_have_same_job.
                            switch(appStatusCode) {
                                case 2105:
                                    statusStringRes = R.string.shift_offer_accept_error_belongs_to_user;
                                    tag = "employee_accept_shift_belongs_to_user";
                                    break;
                                case 2106:
                                    statusStringRes = R.string.shift_offer_accept_error_does_not_have_same_job;
                                    tag = "employee_accept_shift_does_not_have_same_job";
                                    break;
                                // Any other 403 app status offers the refresh_me_data button
                                // together with the no-permissions message.
                                default:
                                    statusStringRes = R.string.no_permissions;
                                    buttonStringRes = R.string.refresh_me_data;
                                    tag = "employee_accept_shift_no_permissions";
                                    break;
                            }
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            statusStringRes = R.string.shift_offer_accept_error_shift_not_found;
                            tag = "employee_accept_shift_not_found";
                            break;
                        case HttpURLConnection.HTTP_CONFLICT:
                            // On 409, app statuses 2108, 2109, 2110 and unknown codes use the
                            // back-one-step button, while 2107 keeps the plain OK button; for
                            // example 409 with 2109 gives
                            // shift_offer_accept_error_already_approved.
                            switch(appStatusCode) {
                                case 2108:
                                    statusStringRes = R.string.shift_offer_accept_error_already_rescinded;
                                    buttonStringRes = R.string.ok_failure_back_one_step;
                                    tag = "employee_accept_shift_already_rescinded";
                                    break;
                                case 2109:
                                    statusStringRes = R.string.shift_offer_accept_error_already_approved;
                                    buttonStringRes = R.string.ok_failure_back_one_step;
                                    tag = "employee_accept_shift_already_approved";
                                    break;
                                case 2110:
                                    statusStringRes = R.string.shift_offer_accept_error_already_rejected;
                                    buttonStringRes = R.string.ok_failure_back_one_step;
                                    tag = "employee_accept_shift_already_rejected";
                                    break;
                                case 2107:
                                    statusStringRes = R.string.shift_offer_accept_error_user_not_available;
                                    tag = "employee_accept_shift_user_not_available";
                                    break;
                                default:
                                    statusStringRes = R.string.shift_offer_accept_error_invalidated;
                                    buttonStringRes = R.string.ok_failure_back_one_step;
                                    tag = "employee_accept_shift_invalidated";
                                    break;
                            }
                            break;
                    }
                } else if(status == ResponseStatus.NO_CONNECTIVITY) {
                    statusStringRes = R.string.error_not_connected;
                    buttonStringRes = R.string.ok_no_action;
                    tag = "employee_accept_shift_not_connected";
                }
                break;
            // An unlisted status keeps the generic message but neither re-enables the menu nor
            // clears onConfirmation.
            default:
                if (Log2.isLevelEnabled(Log.WARN)) {
                    Log2.logFatal(EmployeeAcceptShiftFragment.class.getSimpleName() + " - unknown status for shift offer status - status " + status + "; appStatus " + appStatusCode);
                }
                break;
        }
        // The accept controller is released without a full teardown after every outcome, since it
        // is rebound on the next send.
        if(acceptPresenter != null) acceptPresenter.release(false);

        if(listener != null) {
            // Success reports a saved state with no bundle; any other outcome raises a prompt with
            // the chosen message, button and tag.
            if (statusStringRes == -1) {
                listener.onFragmentStateSaved(this, null);
            } else {
                listener.onFragmentItemUpdated(this, statusStringRes, buttonStringRes, tag);
            }
        }
    }

    @Override
    public void onItemSaved(final Result result) {
        // The result's error type, status code and retry count fill the three parameters of
        // handleAcceptResult.
        handleAcceptResult(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
    }

    @Override
    public void onItemDeleted(final Result result) {
        // Re-enables the menu first, then takes the same path as onItemSaved.
        updateOptionsMenu(true);
        handleAcceptResult(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
    }

    @Override
    public void clear() {

    }

    /**
     * Activating only creates or re-binds the loader when useLoaderAfter is set. Deactivating resets the
     * fragment.
     */
    public void setLoaderActive(boolean active, boolean clearAll) {
        if(active) {
            if(useLoaderAfter) {
                // A loader kept from earlier is rebound instead of replaced; when useLoaderAfter
                // is false, activation does nothing.
                if (loader == null){
                    loader = new AvailabilityController(this, this);
                } else {
                    loader.setListener(this);
                }
            }
        } else {
            reset();
        }
    }

    @Override
    public void updateItem(final ShiftOfferDetail listItem) {
        // A 403 on loading the offer raises the no-permissions prompt with the refresh button
        // instead of navigating.
        if(listItem.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            if (listener != null) {
                listener.onFragmentRequestSent(this, R.string.no_permissions, R.string.refresh_me_data, "employee_accept_shift_no_permissions");
            }
        } else {
            if (listener != null) {
                // Any other update pushes this fragment class onto the navigator.
                listener.pushFragment(EmployeeAcceptShiftFragment.class);
            }
        }
        // The loader is released after its single load unless useLoaderAfter keeps it for later
        // loads.
        if(!useLoaderAfter && loader != null) loader.release(false);
    }

    @Override
    public void addItem(final ShiftOfferDetail listItem) {
        // Stores the offer first, because onSendRequest only sends while shift is set.
        shift = listItem.offer;
        final EmployeeProfile session = PmApplication.getSessionData();
        if(session != null) {
            // More than one session entry enables the multiple-locations display, for example two
            // entries give true; with no session both flags are false.
            showShift(shift, session.isTimeOffEnabled(), session.getAllEntries().size() > 1);
        } else {
            showShift(shift, false, false);
        }
        if(!useLoaderAfter && loader != null) loader.release(false);
        // The listener is told only after the offer is shown, passing along where the data came
        // from.
        if(listener != null) listener.onFragmentDataLoaded(this, listItem.getSource());
    }

    @Override
    public void removeItem(final ShiftOfferDetail listItem) {
        if(listener != null) {
            // Reports true only while the status is SERVER_LOAD_IN_PROGRESS and false for every
            // other status.
            listener.onFragmentVisibilityChanged(this, listItem.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }
    }

    public ShiftOffer getShift() { return shift; }

    public void restoreState(final Bundle arguments) {
        if(arguments != null) {
            // Null arguments leave the current requestId and useLoaderAfter as they were;
            // useLoaderAfter defaults to true.
            requestId = arguments.getString("request_id_2");
            useLoaderAfter = arguments.getBoolean("use_loader_after", true);
        }
        // Loading needs an attached activity; without one the arguments are stored and no request
        // is made.
        if(getActivity() != null) {
            if (loader == null){
                loader = new AvailabilityController(this, this);
            } else if(!loader.hasListener()) {
                loader.setListener(this);
            }
            // The second argument is true on phones and false on tablets.
            loader.loadAvailability(requestId, !isTablet);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the confirmation screen when onCreate read it back from saved state.
        if(onConfirmation) {
            showConfirmation();
        }

        // Relies on onCreate having built the loader; a requestId restored from saved state
        // reloads the offer.
        if(this.requestId != null) {
            loader.loadAvailability(this.requestId, !isTablet);
        }
    }

    @Override
    public void onAttach(final Context context) {
        try {
            // The host activity must implement FragmentNavigator; the cast runs before
            // super.onAttach.
            listener = (FragmentNavigator) context;
        } catch(ClassCastException e) {
            // Rethrown with a message that names the activity class which lacks the interface.
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement " + FragmentNavigator.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(final View view) {
        // Only the action button reacts; other views and other buttons are ignored.
        if(!(view instanceof Button)) return;
        Button b = (Button) view;

        if(listener != null && b.equals(actionButton)) {
            // On the confirmation screen a tap leaves it and hands the host a bundle with
            // is_on_confirmation set to true.
            if(onConfirmation) {
                onConfirmation = false;
                final Bundle bundle = new Bundle();
                bundle.putBoolean("is_on_confirmation", true);
                listener.onFragmentStateSaved(this, bundle);
            } else {
                onSendRequest();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionType = ShiftActionType.ACCEPT_SHIFT;
        // Only phones use the options menu for this screen.
        if(!isTablet) {
            setHasOptionsMenu(true);
        }
        // Both controllers are built here on every creation, before restoreState or
        // onActivityCreated use the loader.
        loader = new AvailabilityController(this, this);
        acceptPresenter = new OfferTypeController(this, this);

        offerHeaderRes = R.string.shift_accept_ill_do_it;
        offerTextRes = R.string.shift_accept_text;
        confirmHeaderRes = R.string.shift_accept_confirmation_header;
        confirmTextRes = R.string.shift_accept_confirmation_text;

        // onConfirmation and useLoaderAfter are read back here, with useLoaderAfter defaulting to
        // true and onConfirmation to false.
        if(savedInstanceState != null) {
            useLoaderAfter = savedInstanceState.getBoolean("use_loader_after", true);
            requestId = savedInstanceState.getString("request_id");
            onConfirmation = savedInstanceState.getBoolean("is_on_confirmation", false);
        }
    }

    @Override
    public void onDestroy() {
        // Both controllers get a full release before the fragment is destroyed.
        if(loader != null) loader.release(true);
        if(acceptPresenter != null) acceptPresenter.release(true);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saved under request_id, the key onCreate reads back, which differs from the arguments
        // key request_id_2.
        outState.putString("request_id", requestId);
        super.onSaveInstanceState(outState);
    }
}
