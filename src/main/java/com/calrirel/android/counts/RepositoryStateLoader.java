/*
 * Sums up the sync state of the dashboard repositories into one DatedResult. The state is ERROR if
 * any permitted repository row reports an error, and the date is the last-update time of the
 * earliest permitted row. Rows come from repository_state and are kept only when their id names a
 * Keyed data table that the current employee has permission for. An observer on
 * RepositoryStateStore unregisters this loader's observer whenever that store notifies.
 */
package com.calrirel.android.counts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DatabaseSchema;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.loader.DatedResult;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.Keyed;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RegisteringLoader;
import com.calrirel.android.datamodel2.common.RepositoryStateStore;
import com.calrirel.android.datamodel2.common.CachedRecordTable;
import com.calrirel.android.datamodel2.common.RepositoryStatus;
import com.calrirel.android.session.EmployeeContext;
import com.calrirel.android.session.UserContextManager;

import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RepositoryStateLoader extends RegisteringLoader<DatedResult>
{
    public RepositoryStateLoader(Context context, Bundle args)
    {
        super(context, args);
    }

    /**
     * Any notification from the store, whatever its argument, calls unregisterObserver on this
     * loader.
     */
    private final Observer observer = new Observer()
    {
        @Override
        public void update(Observable o, Object arg)
        {
            unregisterObserver();
        }
    };

    @Override
    protected void onObserverRegistered()
    {
        super.onObserverRegistered();
        RepositoryStateStore.getInstance().addOtherObserver(observer);
    }

    @Override
    protected void onObserverUnregistered()
    {
        RepositoryStateStore.getInstance().removeOtherObserver(observer);
        super.onObserverUnregistered();
    }

    @Override
    protected DatedResult loadData()
    {
        // Starts as COMPLETE and can only move to ERROR, so a single failing permitted repository
        // decides the result.
        LoadState result = LoadState.COMPLETE;
        Date date = null;

        // Ascending order on the update time makes the first permitted row the oldest one, which
        // is the date reported.
        final String sql = "SELECT " + CachedRecordTable.lastUpdateTimeColumn +
                ", " + CachedRecordTable.statusColumn +
                ", " + IdTable.idColumn +
                " FROM repository_state" +
                " WHERE " + CachedRecordTable.isEmployeeDashboardColumn + "!=0" +
                " ORDER BY " + CachedRecordTable.lastUpdateTimeColumn + " ASC";

        final DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, null);
            try {
                if (c.moveToFirst()) {
                    final int refColumn = c.getColumnIndex(IdTable.idColumn.name);
                    final int statusColumn = c.getColumnIndex(CachedRecordTable.statusColumn.name);
                    final int lastUpdateTimeColumn = c.getColumnIndex(CachedRecordTable.lastUpdateTimeColumn.name);

                    // Lookups use the row's id text; ids with no table, or tables that are not
                    // Keyed, are skipped in the same way as rows without permission.
                    Map<String, ? extends EntityRepository> dataTables = DatabaseSchema.getDataTablesByName();
                    EmployeeContext employeeContext = UserContextManager.getEmployeeContext();
                    do {
                        EntityRepository source = dataTables.get(c.getString(refColumn));
                        if (source instanceof Keyed && employeeContext.hasPermission(((Keyed)source).getKey())) {
                            // The date comes from the first permitted row whose time parses; if
                            // parsing yields null, the next permitted row is tried. Example:
                            // permitted rows at 08:00 (ok) and 09:30 (error) give date 08:00 and
                            // state ERROR.
                            if (date == null) {
                                date = DateUtils.parseDateOrDefaultLocal(c.getString(lastUpdateTimeColumn), null);
                            }
                            if (RepositoryStatus.fromIndex(c.getInt(statusColumn)) == RepositoryStatus.ERROR) {
                                result = LoadState.ERROR;
                            }
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }

        // With no permitted rows, the result is COMPLETE with a null date.
        final DatedResult datedResult = new DatedResult(result);
        datedResult.date = date;
        return datedResult;
    }
}
