/*
 * Runs the privacy update request inside a login flow and reports its outcome to the saver as a
 * FOREGROUND_ACTION Result. When the save completes with an OK response, the parsed settings are
 * also passed to MeRepository.
 */
package com.calrirel.android.datamodel2.privacysettings;

import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.business.MeRepository;

import java.util.List;

public class PrivacySettingsSyncTask extends BaseLoginFlow {
    private final PrivacySettingsUpdateRequest request;
    private final PrivacySettingsSaver saver;

    public PrivacySettingsSyncTask(List<PrivacySettings> settings, PrivacySettingsSaver saver) {
        this.request = new PrivacySettingsUpdateRequest(settings);
        this.saver = saver;
    }

    @Override
    public void onAppUpdateRequired() {
        // A required app update ends the save with an ERROR result instead of running the request.
        saver.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState request_state) {
        LoginFlow.LoginOutcome outcome = request.run(request_state);
        // A blocking outcome is returned as it is, and no result is deposited for it.
        if (outcome.isBlocking()) {
            return outcome;
        }

        Result result = new Result(request.buildResult(), RefreshTrigger.FOREGROUND_ACTION);
        // The repository is updated only when the flow completed and the server answered OK. Every
        // other non-blocking outcome still deposits the result below.
        if (outcome == LoginFlow.LoginOutcome.COMPLETE && request.getRequestResult() == ResponseStatus.OK) {
            MeRepository.getInstance().setPrivacySettings(request.buildResult(), request.getResult());
        }
        saver.depositResult(result);
        return outcome;
    }
}
