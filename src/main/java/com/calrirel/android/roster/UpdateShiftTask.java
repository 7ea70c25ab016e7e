package com.calrirel.android.roster;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.network.ResponseStatus;

/**
 * Manages logging the user in and updating a shift against the roster.
 */
public class UpdateShiftTask extends BaseLoginFlow  {
    private final UpdateShiftRequest shiftRequest;
    // id of the shift we are updating
    private final String shiftId;
    private final ConflictLoader callback;

    /**
     * Initializes update shift task
     *
     * @param shiftId specifies shift to update
     * @param clientShiftVersionId specifies version of shift being edited
     * @param personId who to assign the shift to
     * @param ignoreACALimit true if the ACA limit violation should be ignored
     * @param ignoreOvertimeLimit true if the overtime limit violation should be ignored
     * @param ignoreTimeOffs true if the time off overlap violation should be ignored
     * @param ignoreAvailability true if the availability violation should be ignored
     * @param callback receives the result of the update
     */
    public UpdateShiftTask(String shiftId, String clientShiftVersionId, String personId,
                           boolean ignoreACALimit, boolean ignoreOvertimeLimit, boolean ignoreTimeOffs,
                           boolean ignoreAvailability, ConflictLoader callback) {
        shiftRequest = new UpdateShiftRequest(shiftId, clientShiftVersionId, personId, ignoreACALimit,
                ignoreOvertimeLimit, ignoreTimeOffs, ignoreAvailability);
        this.callback = callback;
        this.shiftId = shiftId;
    }

    @Override
    public void onAppUpdateRequired() {
        callback.depositResult(new ConflictResult(LoadState.ERROR,
                new RefreshResult(LoadState.ERROR), RefreshTrigger.FOREGROUND_ACTION, shiftId));

    }

    @Override
    public LoginOutcome attemptLogin(RequestState mode) {
        LoginOutcome outcome = shiftRequest.run(mode);

        if (!handleOutcome(outcome)) {
            UpdateShiftResult result = shiftRequest.getResult();

            String errorShiftId = null;

            if (shiftRequest.getRequestResult()== ResponseStatus.OK && result != null) {
                Roster roster = result.roster;
                errorShiftId = result.updatedShiftId;

                // update roster repository with server response
                ManagerRosterRepository repository = ManagerRosterRepository.getInstance();
                repository.replaceEntity(shiftRequest.buildResult(), roster, LoadReason.FOREGROUND_ACTION);
            }
            callback.depositResult(new ConflictResult(LoadState.COMPLETE, shiftRequest.buildResult(),
                                            RefreshTrigger.FOREGROUND_ACTION, errorShiftId));
        }
        return outcome;
    }
}
