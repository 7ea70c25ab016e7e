/*
 * Counts I-9 status rows that have no active E-Verify case and whose complete-by date is before
 * today, using a loader built on the I9StatusManager instance. buildResult runs the count only
 * when the snapshot is filled and the manager context has a current job, and stores the figure in
 * a CountedResult.
 */
package com.calrirel.android.manager.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.ResultSnapshot;
import com.calrirel.android.i9.I9Status;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.i9.I9Table;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.session.UserContextManager;

import java.util.Calendar;

public class EVerifyCountLoader extends HomeWindowLoader<CountedResult> {

    public EVerifyCountLoader(Context context, Bundle args) {
        super(context, I9StatusManager.getInstance(), args);
    }

    @Override
    protected CountedResult buildResult(SQLiteDatabase db, ResultSnapshot snapshot) {
        final CountedResult result = new CountedResult(snapshot);

        // Set before the filled and job checks, so position is zero on every result this method
        // returns.
        result.position = 0;

        if (snapshot.filled){
            final Business2 business = UserContextManager.getManagerContext().getJob();
            if (business != null){
                final Calendar calendar = Calendar.getInstance(UserContextManager
                        .getManagerContext().getTimeZone());
                // Today's date comes from the manager context's time zone; the business object is
                // only checked for null.
                final String date = DateHelper.formatYmd(calendar);
                // Counts entries without an active E-Verify case whose completion date has passed
                final Cursor c = db.rawQuery("SELECT COUNT(" + IdTable.idColumn + ") AS COUNT FROM " +
                                "mgr_i9_status" + " WHERE " +
                                I9Table.STATUS + " & " + I9Status.ACTIVE_E_VERIFY_CASE.getMask() +
                                "=0 AND " + I9Table.COMPLETE_BY_DATE + "<?;",
                        new String[]{date});
                // STATUS ANDed with the mask is zero only when every mask bit is clear. For
                // example, with a mask of 4, status 6 gives 4 and is skipped, while status 2 gives
                // 0 and is counted.
                try{
                    // With no first row the count falls back to 0, and the finally block closes
                    // the cursor even if reading throws.
                    result.count = c.moveToFirst() ? c.getInt(c.getColumnIndex("COUNT")) : 0;
                } finally{
                    c.close();
                }
            }
        }

        return result;
    }
}
