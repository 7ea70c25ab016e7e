/*
 * Loads the locally cached requisitions with one status from recruiter_requisitions, optionally
 * only those of the signed-in recruiter, in a chosen sort key and direction. Options travel in a
 * Bundle built by createArguments and are read back in the constructor and restoreState.
 * buildCachedResult turns them into a parameterised SQL query and wraps each row as
 * RequisitionDetails. The loader listens for repository expiry notices only while it has observers
 * registered.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.PmApplication;
import com.calrirel.android.business.Business;
import com.calrirel.android.datamodel2.common.ListLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.RefreshableLoader;
import com.calrirel.android.datamodel2.common.SyncStatus;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.requisition.RequisitionTable;

import java.util.ArrayList;
import java.util.List;

public class RequisitionListLoader
        extends ListLoader<RequisitionDetails, Business, RequisitionRepository, RequisitionDetails,
                ListResult<RequisitionDetails>> {

    /**
     * Primary sort key; each choice also appends fixed secondary keys, so rows that tie on the
     * primary key still come back in a stable order.
     */
    public enum SortOrder {
        BY_DATE,
        BY_JOB_TITLE,
        BY_LOCATION
    }

    private RequisitionStatus status;
    /**
     * When true, rows are also filtered on the recruiter id column against the session's entity
     * id.
     */
    private boolean mineOnly;
    private SortOrder sortOrder;
    /**
     * Applies only to the primary sort key; the secondary keys always use fixed directions.
     */
    private com.calrirel.android.datamodel2.common.SortOrder sortDirection;

    public RequisitionListLoader(Context context, Bundle args) {
        super(context, args, RequisitionRepository.getInstance());

        // Enums travel as ordinals, so reordering RequisitionStatus, SortOrder or com.calrirel.android.datamodel2.common.SortOrder
        // changes the meaning of saved arguments. An out-of-range ordinal throws.
        status = RequisitionStatus.values()[args.getInt("status")];
        // getBoolean returns false when the key is absent, so the list defaults to all recruiters.
        mineOnly = args.getBoolean("is_mine_only");
        sortOrder = SortOrder.values()[args.getInt("sort_order")];
        sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[args.getInt("sort_direction")];
    }

    public static Bundle createArguments(RequisitionStatus status, boolean mineOnly, SortOrder order,
                                         com.calrirel.android.datamodel2.common.SortOrder direction, boolean forceReload, boolean mustLoad) {

        // The base refresh flags go in first; the four keys below must match the keys read in the
        // constructor and restoreState.
        Bundle args = RefreshableLoader.createArgs(forceReload, mustLoad);
        args.putInt("status", status.ordinal());
        args.putBoolean("is_mine_only", mineOnly);
        args.putInt("sort_order", order.ordinal());
        args.putInt("sort_direction", direction.ordinal());
        return args;
    }

    @Override
    public void restoreState(Bundle in) {
        super.restoreState(in);

        // Uses the same keys and ordinal decoding as the constructor, replacing the values the
        // constructor set.
        status = RequisitionStatus.values()[in.getInt("status")];
        mineOnly = in.getBoolean("is_mine_only");
        sortOrder = SortOrder.values()[in.getInt("sort_order")];
        sortDirection = com.calrirel.android.datamodel2.common.SortOrder.values()[in.getInt("sort_direction")];
    }

    @Override
    protected void onObserverRegistered() {
        super.onObserverRegistered();
        // The expiry observer is added after base registration and, below, removed before base
        // unregistration, so registration and removal happen in mirrored order.
        repository.addExpiryObserver(this);
    }

    @Override
    protected void onObserverUnregistered() {
        repository.removeExpiryObserver(this);
        super.onObserverUnregistered();
    }

    @Override
    protected ListResult<RequisitionDetails> buildListResult(SyncStatus status, List<RequisitionDetails> values) {
        return new ListResult<>(status, values);
    }

    /**
     * Builds the result only from the local database. For example, with status Pending, mine only,
     * BY_DATE and DESC, the query becomes WHERE status=? AND recruiter=? ORDER BY created DESC,
     * job title NOCASE ASC, unit name NOCASE ASC. The two placeholders are bound to the status
     * ordinal and the session's entity id.
     */
    @Override
    protected ListResult<RequisitionDetails> buildCachedResult(SyncStatus syncStatus)
    {
        List<RequisitionDetails> results = new ArrayList<>();

        // build query string
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append("recruiter_requisitions");
        sb.append(" WHERE ");
        sb.append(RequisitionTable.status.name);
        // The status value is bound as a parameter rather than written into the SQL string.
        sb.append("=?");

        // if mine only selected, add recruiter check
        if (mineOnly) {
            sb.append(" AND ");
            sb.append(RequisitionTable.recruiterId.name);
            sb.append("=?");
        }

        // generate sorting clause based on selected option
        sb.append(" ORDER BY ");
        // Each of the three enum constants has a branch, and every branch ends its clause without
        // a trailing comma, so ORDER BY is always followed by valid keys.
        switch (sortOrder) {
            case BY_DATE:
                // pending requisitions sort by date created
                if (status == RequisitionStatus.Pending) {
                    sb.append(RequisitionTable.createdDateTime.name);
                    sb.append(sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC ? " ASC," : " DESC,");

                    // other statuses sort by opened date
                } else {
                    sb.append(RequisitionTable.openedDate.name);
                    sb.append(sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC ? " ASC," : " DESC,");
                }

                // secondary sort by job title and then location name
                sb.append(RequisitionTable.jobTitle.name);
                sb.append(" COLLATE NOCASE ASC,");
                sb.append(RequisitionTable.businessUnitName.name);
                sb.append(" COLLATE NOCASE ASC");
                break;

            case BY_JOB_TITLE:
                // sort by job title as primary key obeying requested sort direction
                sb.append(RequisitionTable.jobTitle);
                sb.append(" COLLATE NOCASE ");
                sb.append(sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC ? "ASC," : "DESC,");

                // for secondary, select the same date field that is used when sorting by date
                if (status == RequisitionStatus.Pending) {
                    sb.append(RequisitionTable.createdDateTime.name);
                    // The secondary date key is always newest first, whatever sortDirection says.
                    sb.append(" DESC,");
                } else {
                    sb.append(RequisitionTable.openedDate.name);
                    sb.append(" DESC,");
                }

                // finish with business unit name as a third sort field
                sb.append(RequisitionTable.businessUnitName.name);
                sb.append(" COLLATE NOCASE ASC");
                break;

            case BY_LOCATION:
                // sort by location as primary key obeying requested sort direction
                sb.append(RequisitionTable.businessUnitName);
                sb.append(" COLLATE NOCASE ");
                sb.append(sortDirection == com.calrirel.android.datamodel2.common.SortOrder.ASC ? "ASC," : "DESC,");

                // for secondary, select the same date field that is used when sorting by date
                if (status == RequisitionStatus.Pending) {
                    sb.append(RequisitionTable.createdDateTime.name);
                    sb.append(" DESC,");
                } else {
                    sb.append(RequisitionTable.openedDate.name);
                    sb.append(" DESC,");
                }

                // finish with job title as a third sort field
                sb.append(RequisitionTable.jobTitle.name);
                sb.append(" COLLATE NOCASE ASC");
                break;
        }

        String[] args;

        // if mine only, also match the recruiter id
        if (mineOnly)
        {
            // Values must follow the placeholder order: status first, then recruiter id. Status is
            // bound as its ordinal string, so ordinal 2 binds "2".
            args = new String[]{Integer.toString(status.ordinal()), PmApplication.getSessionData().entityId};
        }
        else
        {
            // common case, just load specified status
            args = new String[]{Integer.toString(status.ordinal())};
        }

        DatabaseHelper db = DatabaseHelper.getInstance();
        SQLiteDatabase read = db.getReadableDatabase();

        try
        {
            Cursor cursor = read.rawQuery(sb.toString(), args);
            try
            {
                // convert row elements into requisition records
                if (cursor.moveToFirst()) {
                    // Fully qualified because the imported RequisitionTable belongs to the shared
                    // requisition package. The column accessor is built once and shared by every
                    // row.
                    RequisitionCursor accessor = com.calrirel.android.recruiter.requisitions.RequisitionTable.instance.loadCache(cursor);
                    do {
                        results.add(new RequisitionDetails(cursor, accessor));
                    } while (cursor.moveToNext());
                }
            }
            finally
            {
                // Closed in an inner finally, so the cursor is released even if converting a row
                // throws.
                cursor.close();
            }
        }
        finally
        {
            // Runs even when rawQuery throws, so the helper is closed after every query attempt.
            db.close();
        }

        // The incoming sync status is passed through unchanged; only the row list comes from the
        // query.
        return new ListResult<>(syncStatus, results);
    }
}
