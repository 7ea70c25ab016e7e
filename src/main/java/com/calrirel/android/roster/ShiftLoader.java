/*
 * Loads one shift for display by combining the local mgr_roster_shift row with server detail. The
 * background load returns the stored shift at once. The foreground load submits a
 * ShiftDetailCallback, which later deposits the server result. depositResult rereads the shift
 * from the database for every result it receives, so server results also carry the current local
 * data.
 */
package com.calrirel.android.roster;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.net.HttpURLConnection;

/** Loader for shift information. */
public class ShiftLoader extends IdLoader<ShiftDetailResult> {

    public ShiftLoader(Context context, Bundle params) {
        super(context, params);
    }

    /**
     * Returns null when no row matches entityId, and closes the cursor and the helper in that case
     * too.
     */
    private RosterShift readShift() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase shiftDb = helper.getReadableDatabase();
        try {
            Cursor c = shiftDb.query("mgr_roster_shift", null,
                    IdTable.idColumn + "=?", new String[] { entityId }, null, null, null);
            try {
                if (c.moveToFirst()) {
                    RosterShiftColumns cache = RosterShiftStore.getInstance().loadCache(c);
                    return new RosterShift(c, cache, null);
                }
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }
        return null;
    }

    @Override
    public void onForegroundLoad(RefreshTrigger refreshTrigger) {
        // With doFakeRequest set, no request is sent and a COMPLETE result is deposited directly.
        if (!doFakeRequest) {
            ApiRequestQueue shiftDetailQueue = ApiRequestQueue.getInstance();
            shiftDetailQueue.submit(new ShiftDetailCallback(entityId, this));
        } else {
            depositResult(new ShiftDetailResult(LoadState.COMPLETE, refreshTrigger));
        }
    }

    @Override
    public ShiftDetailResult doLoadInBackground(RefreshTrigger refreshTrigger, boolean reload) {
        ShiftDetailResult result = new ShiftDetailResult(
                reload && !doFakeRequest ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS,
                refreshTrigger, ResponseStatus.OK, HttpURLConnection.HTTP_OK, 0);
        result.shift = readShift();
        return result;
    }

    @Override
    public void depositResult(ShiftDetailResult result) {
        // A null result is passed on unchanged.
        if (result != null)
            result.shift = readShift();
        super.depositResult(result);
    }
}
