/*
 * Fetches one shift offer from the server inside the login flow and sends the outcome to the
 * detail loader or the repository. An OK reply with a payload is saved through the loader, and a
 * 404 deletes the cached offer. Any other failure is saved with whatever payload is present, so
 * the failed refresh result is still recorded.
 */
package com.calrirel.android.g.shiftoffer;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.datamodel2.common.LoadReason;

import java.net.HttpURLConnection;

public class ShiftOfferFetchTask extends BaseLoginFlow {

    private final ShiftOfferFetchRequest request;
    private final String offerId;
    private final LoadReason reason;
    private final ShiftOfferDetailLoader loader;

    public ShiftOfferFetchTask(String offerId, LoadReason reason, ShiftOfferDetailLoader loader) {
        super();
        this.request = new ShiftOfferFetchRequest(offerId);
        this.offerId = offerId;
        this.reason = reason;
        this.loader = loader;
    }

    @Override
    public void onAppUpdateRequired() {
        // Stops the repository's pending refresh when the server demands an app update.
        ShiftOfferRepository.getInstance().cancelRefresh();
    }

    @Override
    public LoginOutcome attemptLogin(RequestState state) {
        LoginOutcome outcome = request.run(state);
        // When the base flow reports that it has handled the outcome, nothing is saved or deleted.
        if (handleOutcome(outcome)) {
            return outcome;
        }

        if (request.getRequestResult() == ResponseStatus.OK) {
            // An OK reply with no payload leaves the cache untouched and posts no content change.
            if (request.getPayload() != null) {
                loader.saveOffer(request.buildResult(), request.getPayload(), reason);
            }
        } else if (request.getRequestResult() == ResponseStatus.HTTP_ERROR
                && request.getHttpStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
            // The offer no longer exists on the server
            ShiftOfferRepository.getInstance().deleteEntity(offerId);
        } else {
            // The payload may be null here, in which case saveOffer stores the failed result with
            // no entity.
            loader.saveOffer(request.buildResult(), request.getPayload(), reason);
        }

        return outcome;
    }
}
