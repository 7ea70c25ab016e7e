/*
 * Shows one shift and lets the employee offer it with a note. GalleryShiftController loads the
 * shift for requestId and reports through the SectionFilterListener methods, while
 * OfferLoaderController sends the offer and reports through onItemSaved or onItemDeleted. Each
 * result re-enables the options menu and either shows the confirmation or maps the error to
 * messages that go to the FragmentNavigator host. requestId and the use_loader_after flag arrive
 * through Bundles or Intent extras, and only request_id is written back to the saved state here.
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
import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.roster3.RosterEntry;
import com.calrirel.android.roster3.RosterLoadResult;
import com.calrirel.android.roster3.ShiftOfferListData;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.callbacks.FragmentNavigator;
import com.calrirel.android.ui.callbacks.SectionFilterListener;
import com.calrirel.android.ui.loaders.GalleryShiftController;
import com.calrirel.android.ui.loaders.OfferLoaderController;
import com.calrirel.android.ui.widgets.CommentView;

import java.net.HttpURLConnection;

public class EmployeeOfferShiftFragment extends ShiftActionFragment implements SectionFilterListener {

    /**
     * Set in onAttach, which throws ClassCastException when the context does not implement
     * FragmentNavigator.
     */
    private FragmentNavigator listener;
    private String requestId;
    private RosterEntry shiftOffer;
    private GalleryShiftController offerShiftLoader;
    private OfferLoaderController offerShiftTracker;

    /**
     * Writes the keys that onCreate and restoreArguments read back.
     */
    public static Bundle newArguments(String requestId, boolean useLoaderAfter) {

        Bundle reuseFragment = new Bundle();
        reuseFragment.putString("request_id", requestId);
        reuseFragment.putBoolean("use_loader_after", useLoaderAfter);
        return reuseFragment;

    }

    /**
     * A null intent gives an empty Bundle; a missing extra gives a null request_id, and
     * use_loader_after defaults to true.
     */
    public static Bundle argumentsFromIntent(Intent fromNotification) {

        Bundle useArguments = new Bundle();

        if (fromNotification != null) {
            useArguments.putString("request_id",
                    fromNotification.getStringExtra("request_id"));
            useArguments.putBoolean("use_loader_after",
                    fromNotification.getBooleanExtra("use_loader_after", true));
        }

        return useArguments;

    }

    /**
     * The useLoaderAfter argument is written as the use_loader_after extra. A null intent is
     * returned unchanged.
     */
    public static Intent putRequestExtras(Intent forService, String requestId,
                                          boolean useLoaderAfter) {

        if (forService != null) {
            forService.putExtra("request_id", requestId);
            forService.putExtra("use_loader_after", useLoaderAfter);
        }

        return forService;
    }

    @Override
    public void onFilterAdded(RosterLoadResult selection) {
        // The third argument is true only for more than one profile entry; for example, one entry
        // gives false, and with no session data both flags are false.
        shiftOffer = selection.selectedShift;
        EmployeeProfile profile = PmApplication.getSessionData();
        if (profile != null) {
            showShiftRecord(shiftOffer, profile.isTimeOffEnabled(),
                    profile.getAllEntries().size() > 1);
        } else {
            showShiftRecord(shiftOffer, false, false);
        }

        // Without useLoaderAfter the shift loader is released right after its first result; with
        // it, the loader stays for later loads.
        if (!useLoaderAfter) {
            if (offerShiftLoader != null) {
                offerShiftLoader.release(false);
            }
        }

        if (listener != null) {
            listener.onFragmentDataLoaded(this, selection.getSource());
        }
    }

    @Override
    protected void resetToOffer() {
        super.resetToOffer();
        // requestId is cleared as well, so a later save stores null and the recreated fragment
        // does not reload the shift.
        shiftOffer = null;
        requestId = null;
    }

    @Override
    protected void onSendRequest() {

        // The note is checked before anything else; on failure the host gets the note_too_long
        // text, formatted with the maximum character count, and -1.
        if (commentView.validate() != CommentView.ValidationResult.OK) {
            if (listener != null) {
                String noteTooLong = String.format(getString(R.string.note_too_long), commentView.getMaxCharactersCount());
                listener.onFragmentPromptAnswered(this, -1, noteTooLong, "employee_offer_shift_note_too_long");
            }
            return;
        }

        // Nothing is sent until a shift has loaded. The menu stays disabled until onItemDeleted or
        // onItemSaved re-enables it.
        if (shiftOffer != null) {
            commentView.hideKeyboard();
            updateOptionsMenu(false);
            if (listener != null) {
                listener.onFragmentCreated(this);
            }
            // The tracker's listener is set again before every send, then the offer goes out with
            // the current requestId and the note text.
            offerShiftTracker.setListener(this);
            offerShiftTracker.loadOffers(requestId, commentView.getComment());
        }
    }

    @Override
    public void onItemDeleted(Result result) {
        updateOptionsMenu(true);
        // showOfferError shows nothing when the error type is OK, so only real failures reach the
        // host.
        showOfferError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());

        if (offerShiftTracker != null) {
            offerShiftTracker.release(false);
        }
    }

    @Override
    public void onItemSaved(Result result) {

        // Within OK, getRetryCount is compared as an HTTP code: 200 shows the already-offered
        // message and skips onFragmentStateSaved; any other value shows the confirmation and then
        // reports the state as null.
        boolean offerAccepted = false;
        updateOptionsMenu(true);

        switch (result.getErrorType()) {

            case OK:

                if (Log2.isLevelEnabled(Log.DEBUG)) {
                    Log2.logTrace(EmployeeOfferShiftFragment.class.getSimpleName() + " - shift offer request succeeded");
                }

                switch (result.getRetryCount()) {
                    case HttpURLConnection.HTTP_OK:
                        offerAccepted = true;
                        if (listener != null) {
                            listener.onFragmentItemUpdated(this, R.string.shift_offer_message_already_offered,
                                    R.string.ok_no_action, "employee_offer_shift_already_offered");
                        }
                        break;
                    default:
                        showConfirmation();
                }

                if (!offerAccepted && listener != null) {
                    listener.onFragmentStateSaved(this, null);
                }
                break;
            default:
                showOfferError(result.getErrorType(), result.getStatusCode(), result.getRetryCount());
        }

        // The tracker is released with false after every result, success or not; onDestroy
        // releases it with true.
        if (offerShiftTracker != null) {
            offerShiftTracker.release(false);
        }
    }

    /**
     * Starts from the generic message and the generic tracking key and narrows them by HTTP code,
     * then by API code; for example, HTTP_ERROR, 412 and 2008 give the lack-of-candidates message,
     * while 412 with another code changes only the message and keeps the generic key.
     */
    private void showOfferError(ResponseStatus error, int httpResponseCode, int apiResponseCode) {
        if (error == ResponseStatus.OK) {
            return;
        }

        int errorRes = R.string.generic_processing_request_message;
        int headerRes = R.string.ok_no_action;
        String message = "employee_offer_shift_generic_processing";
        // Leaves the confirmation state, so the next action button press sends a request again.
        onConfirmation = false;

        if (error == ResponseStatus.HTTP_ERROR) {

            switch (httpResponseCode) {
                case HttpURLConnection.HTTP_NOT_FOUND:
                    errorRes = R.string.shift_offer_error_shift_not_found;
                    message = "employee_offer_shift_not_found";
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // API status codes sent with the HTTP error
                    switch (apiResponseCode) {
                        case 2006:
                            errorRes = R.string.shift_offer_error_employee_not_active_at_business_unit;
                            message = "employee_offer_shift_employee_not_active_in_business_unit";
                            break;
                        case 2005:
                            errorRes = R.string.shift_offer_error_shift_does_not_belong_to_user;
                            message = "employee_offer_shift_does_not_belong_to_user";
                            break;
                        default:
                            errorRes = R.string.no_permissions;
                            // Only this case also changes the header, to the refresh-data text.
                            headerRes = R.string.refresh_me_data;
                            message = "employee_offer_shift_no_permission";
                            break;
                    }
                    break;
                case HttpURLConnection.HTTP_PRECON_FAILED:
                    switch (apiResponseCode) {
                        case 2007:
                        case 2008:
                            errorRes = R.string.shift_offer_error_lack_of_candidates;
                            message = "employee_offer_shift_lack_of_candidates";
                            break;
                        default:
                            errorRes = R.string.shift_offer_error_generic;
                    }
                    break;
            }
        } else if (error == ResponseStatus.NO_CONNECTIVITY) {
            errorRes = R.string.error_not_connected;
            message = "employee_offer_shift_not_connected";
        } else if (Log2.isLevelEnabled(Log.WARN)) {
            Log2.logFatal(EmployeeOfferShiftFragment.class.getSimpleName() + " - unknown status for shift offer request: " + error);
        }

        if (listener != null) {
            listener.onFragmentItemUpdated(this, errorRes, headerRes, message);
        }
    }

    /**
     * When active, the loader is created or reattached only if useLoaderAfter is set. When
     * inactive, reset() runs regardless.
     */
    public void setLoaderActive(boolean active, boolean reset) {
        // With active set but useLoaderAfter false, nothing happens; the reset flag is not read in
        // this method.
        if (active) {
            if (useLoaderAfter) {
                if (offerShiftLoader == null) {
                    offerShiftLoader = new GalleryShiftController(this, this);
                } else {
                    offerShiftLoader.setListener(this);
                }
            }
        } else {
            reset();
        }
    }

    /**
     * Bundle values override the fields, with use_loader_after defaulting to true; the shift loads
     * only while attached to an activity, and the second argument is true on phones.
     */
    public void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getString("request_id");
            useLoaderAfter = savedInstanceState.getBoolean("use_loader_after", true);
        }

        if (getActivity() != null) {
            if (offerShiftLoader == null) {
                offerShiftLoader = new GalleryShiftController(this, this);
            } else if (!offerShiftLoader.hasListener()) {
                offerShiftLoader.setListener(this);
            }
            offerShiftLoader.loadShifts(requestId, !isTablet);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment that is recreated while on confirmation shows the confirmation again, and a
        // saved requestId starts the shift load again.
        if (onConfirmation) {
            showConfirmation();
        }
        if (requestId != null) {
            offerShiftLoader.loadShifts(requestId, !isTablet);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            listener = (FragmentNavigator) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement " + FragmentNavigator.class.getSimpleName());
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {

        if (v instanceof Button && listener != null) {
            // In the confirmation state a press leaves that state and reports
            // is_on_confirmation=true to the host; otherwise it sends the offer. Other buttons,
            // and any press without a listener, do nothing.
            if (((Button) v).equals(actionButton)) {
                if (onConfirmation) {
                    onConfirmation = false;
                    Bundle changeUI = new Bundle();
                    changeUI.putBoolean("is_on_confirmation", true);
                    listener.onFragmentStateSaved(this, changeUI);
                } else {
                    onSendRequest();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        actionType = ShiftActionType.OFFER_SHIFT;

        if (!isTablet) {
            setHasOptionsMenu(true);
        }

        // Both controllers are created on every onCreate and released with true in onDestroy,
        // while other places release them with false.
        offerShiftLoader = new GalleryShiftController(this, this);
        offerShiftTracker = new OfferLoaderController(this, this);

        offerHeaderRes = R.string.change_of_plans;
        offerTextRes = R.string.offer_shift_text;
        confirmHeaderRes = R.string.offer_shift_confirmation_header;
        confirmTextRes = R.string.offer_shift_confirmation_text;


        // Missing keys fall back to use_loader_after true and is_on_confirmation false; request_id
        // comes from onSaveInstanceState.
        if (savedInstanceState != null) {
            useLoaderAfter = savedInstanceState.getBoolean("use_loader_after", true);
            requestId = savedInstanceState.getString("request_id");
            onConfirmation = savedInstanceState.getBoolean("is_on_confirmation", false);
        }
    }

    @Override
    public void onDestroy() {
        if (offerShiftLoader != null) {
            offerShiftLoader.release(true);
        }

        if (offerShiftTracker != null) {
            offerShiftTracker.release(true);
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null requestId is saved as null, so after recreation onActivityCreated skips the load.
        outState.putString("request_id", requestId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void clear() {
    }

    @Override
    public void onSettingsReset(ShiftOfferListData data) {

    }

    @Override
    public void onSettingsChanged(ShiftOfferListData data) {

    }

    /**
     * Tells the host whether a server load is still in progress; for example, a cached result
     * arriving during the server request reports true.
     */
    @Override
    public void onFilterRemoved(RosterLoadResult selection) {
        if (listener != null) {
            listener.onFragmentVisibilityChanged(this, selection.getStatus() == LoadState.SERVER_LOAD_IN_PROGRESS);
        }
    }

    @Override
    public void onFilterUpdated(RosterLoadResult sort) {

        // A 403 in getStatusCode prompts for a data refresh; any other value shows this fragment.
        if (sort.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            if (listener != null) {
                listener.onFragmentRequestSent(this, R.string.no_permissions,
                        R.string.refresh_me_data, "employee_offer_shift_no_permissions");
            }
        } else {
            if (listener != null) {
                listener.showFragment(EmployeeOfferShiftFragment.class);
            }
        }

        // Matches onFilterAdded: without useLoaderAfter the loader is released after this result
        // too.
        if (!useLoaderAfter) {
            if (offerShiftLoader != null) {
                offerShiftLoader.release(false);
            }
        }
    }

    /**
     * Null until onFilterAdded delivers a shift, and again after resetToOffer.
     */
    public RosterEntry getShiftOffer() {
        return shiftOffer;
    }
}
