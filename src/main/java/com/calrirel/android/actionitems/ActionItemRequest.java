/*
 * Login flow that fetches one action item for ActionItemDetailLoader and reports back to it.
 * attemptLogin runs the fetch request and returns a blocking outcome untouched. Otherwise the
 * loader always receives a Result, and on OK or HTTP 409 the parsed item is first written into
 * ActionItemRepository. onAppUpdateRequired cancels the repository's refresh.
 */
package com.calrirel.android.actionitems;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

import java.net.HttpURLConnection;

public class ActionItemRequest extends BaseLoginFlow {

    private final ActionItemFetchRequest request;
    private final ActionItemDetailLoader loader;

    public ActionItemRequest(String itemId, ActionItemDetailLoader loader) {
        this.request = new ActionItemFetchRequest(itemId);
        this.loader = loader;
    }

    @Override
    public void onAppUpdateRequired() {
        ActionItemRepository.getInstance().cancelRefresh();
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState state) {

        LoginFlow.LoginOutcome result = this.request.run(state);
        // A blocking outcome returns before depositResult, so the loader receives no result on
        // this path.
        if (result.isBlocking()) {
            return result;
        }

        // The default result carries the request's own outcome and is what the loader gets when
        // the item is not stored.
        Result loadResult = new Result(this.request.buildResult(), RefreshTrigger.FOREGROUND_ACTION);
        // a 409 conflict still means the item is on the server, so it is stored as well
        if (result == LoginFlow.LoginOutcome.COMPLETE && ((this.request.getRequestResult() == ResponseStatus.OK) ||
                ((this.request.getRequestResult() == ResponseStatus.HTTP_ERROR) && (this.request.getHttpStatus() == HttpURLConnection.HTTP_CONFLICT)))) {
            // The item is stored, and the loader is told, under a synthetic OK 200 status,
            // whatever the actual response was.
            RefreshResult ok = new RefreshResult(ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
            // Writes the parsed item with the synthetic OK status under FOREGROUND_ACTION.
            ActionItemRepository.getInstance().replaceEntity(
                    ok,
                    this.request.getResult(),
                    LoadReason.FOREGROUND_ACTION
            );
            loadResult = new Result(ok, RefreshTrigger.FOREGROUND_ACTION);
        }

        // Each non-blocking run deposits exactly one result into the loader.
        this.loader.depositResult(loadResult);
        return result;
    }
}
