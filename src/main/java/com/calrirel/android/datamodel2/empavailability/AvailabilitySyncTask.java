/*
 * Uploads an employee's availability as a login-flow step and, on success, replaces the locally
 * stored availability days with the server's result. attemptLogin runs the wrapped upload request
 * and passes a blocking outcome straight back. Otherwise it builds a Result from the request state
 * and deposits it with the save-task callback. When the upload completes with an OK status, it
 * first swaps the stored rows inside one transaction: it deletes the session selector's rows
 * (narrowed to the business unit when one was given), writes the returned days, then notifies
 * MeRepository observers. onAppUpdateRequired reports an ERROR result to the same callback.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.PmApplication;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow.LoginOutcome;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.http.request.RequestState;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;

public class AvailabilitySyncTask extends BaseLoginFlow {

    private final EmpAvailabilityUploadRequest syncState;
    private final EmpAvailabilitySaveTask callback;
    /**
     * Business unit taken from the request; when null, attemptLogin deletes every stored day of
     * the employee instead of only that unit's days.
     */
    private final String ownerId;

    public AvailabilitySyncTask(EmpAvailabilityRequest request, EmpAvailabilitySaveTask callback) {
        ownerId = request.businessUnitId;
        syncState = new EmpAvailabilityUploadRequest(request);
        this.callback = callback;
    }

    @Override
    public void onAppUpdateRequired() {
        callback.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginOutcome attemptLogin(final RequestState state) {
        // A blocking outcome returns before any Result is built, so the callback gets nothing from
        // this call.
        LoginOutcome result = syncState.run(state);
        if (result.isBlocking()) {
            return result;
        }

        Result details = new Result(syncState.buildResult(), RefreshTrigger.FOREGROUND_ACTION);

        if (result == LoginOutcome.COMPLETE && syncState.getRequestResult() == ResponseStatus.OK) {
            DatabaseHelper db = DatabaseHelper.getInstance();
            SQLiteDatabase wdb = db.getWritableDatabase();
            wdb.beginTransaction();
            try {
                String employeeId = PmApplication.getSessionData().getSelectorId();
                if (ownerId != null) {
                    String where = "(" + AvailabilityDayTable.employeeIdColumn
                            + "=? AND " + AvailabilityDayTable.businessUnitIdColumn
                            + "=?)";
                    EmpAvailabilityDayTable.INSTANCE.deleteWhere(where, employeeId, ownerId);
                } else{
                    String where = AvailabilityDayTable.employeeIdColumn + "=?";
                    EmpAvailabilityDayTable.INSTANCE.deleteWhere(where, employeeId);
                }

                EmpAvailabilityDayTable.INSTANCE.upsertAll(wdb, syncState.getResult());
                wdb.setTransactionSuccessful();
            } finally {
                wdb.endTransaction();
                db.close();
                // Runs in finally, so observers are notified even when the delete or upsert threw
                // and the transaction was rolled back.
                MeRepository.getInstance().notifyObservers();
            }
        }

        callback.depositResult(details);
        return result;
    }
}
