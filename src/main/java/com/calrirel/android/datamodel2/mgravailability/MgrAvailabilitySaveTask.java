/*
 * Runs one availability save as a login flow step. It sends the request and, on success, replaces
 * the cached days with the server's response inside a transaction, then notifies
 * EmployeeRepository observers. Unless the outcome is blocking, the method ends by handing the
 * owning loader a Result. When an app update is required, the owner gets an ERROR result instead.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.login.BaseLoginFlow;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.http.request.RequestState;

import java.util.List;

public class MgrAvailabilitySaveTask extends BaseLoginFlow {

    private final String personId;
    private final String businessUnitId; // optional; limit days to just this business unit
    private final MgrAvailabilitySaveRequest request;
    private final MgrAvailabilitySaveLoader owner;

    public MgrAvailabilitySaveTask(MgrAvailabilityRequestParams params,
            MgrAvailabilitySaveLoader owner) {
        personId = params.personId;
        businessUnitId = params.businessUnitId;
        request = new MgrAvailabilitySaveRequest(params);
        this.owner = owner;
    }

    @Override
    public void onAppUpdateRequired() {
        owner.depositResult(new Result(LoadState.ERROR, RefreshTrigger.FOREGROUND_ACTION));
    }

    @Override
    public LoginFlow.LoginOutcome attemptLogin(RequestState requestState) {
        LoginFlow.LoginOutcome outcome = request.run(requestState);
        if (outcome.isBlocking()) {
            // Stop here without telling the owner anything.
            return outcome;
        }

        // The state depends only on the response status, so a non-blocking outcome other than
        // COMPLETE can still report COMPLETE while leaving the cache untouched.
        LoadState loadState = request.getRequestResult() == ResponseStatus.OK ? LoadState.COMPLETE : LoadState.ERROR;
        Result result = new Result(loadState, RefreshTrigger.FOREGROUND_ACTION);

        if ((outcome == LoginFlow.LoginOutcome.COMPLETE)
                && (request.getRequestResult() == ResponseStatus.OK)) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            SQLiteDatabase wdb = helper.getWritableDatabase();
            wdb.beginTransaction();
            try {
                // Replace the cached days of this employee (and business unit, when given) with
                // the ones the server returned.
                if (businessUnitId != null) {
                    // Example: with business unit b1, only p1's days in b1 are deleted; with no
                    // business unit, every cached day of p1 is deleted across all business units.
                    String where = "(" + AvailabilityDayTable.employeeIdColumn + "=?" +
                                    " AND " + AvailabilityDayTable.businessUnitIdColumn + "=?)";
                    MgrAvailabilityDayDao.INSTANCE.deleteWhere(where, personId, businessUnitId);
                } else {
                    String where = AvailabilityDayTable.employeeIdColumn + "=?";
                    MgrAvailabilityDayDao.INSTANCE.deleteWhere(where, personId);
                }
                // The parsed day list from the response is written through wdb after the delete.
                MgrAvailabilityDayDao.INSTANCE.writeAll(wdb, (List) request.getResult());
                wdb.setTransactionSuccessful();

            } finally {
                wdb.endTransaction();
                helper.close();
                // This is in the finally block, so observers are notified even when the write
                // throws or the transaction is not marked successful.
                EmployeeRepository.getInstance().notifyObservers();
            }
        }

        // Delivered after any cache work has finished, so the owner sees COMPLETE only once the
        // new days are written.
        owner.depositResult(result);
        return outcome;
    }
}
