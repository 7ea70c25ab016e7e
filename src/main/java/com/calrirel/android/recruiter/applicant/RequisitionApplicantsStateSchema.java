/*
 * Schema for recruiter_requisition_applicants_state: the id column plus two update-time text
 * columns and the shared status columns. bindValues fills a full-row statement after the base
 * columns. saveState runs updateSql, which changes only the times and status of an existing row.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.TextColumn;
import com.calrirel.android.datamodel2.common.StatusColumns;
import com.calrirel.android.logging.Log2;

public class RequisitionApplicantsStateSchema extends IdTable<RequisitionApplicantsState>
{
    public final static TextColumn lastUpdateTimeField = new TextColumn("last_update_time");
    public final static TextColumn lastSuccessfulUpdateTimeField = new TextColumn("last_successful_update_time");

    /**
     * The placeholder order is last update, last successful update, the status placeholders, then
     * the id; saveState binds in this same order.
     */
    public final static String updateSql = "UPDATE " +
            "recruiter_requisition_applicants_state" +
            " SET " + lastUpdateTimeField + "=?," +
            lastSuccessfulUpdateTimeField + "=?," +
            StatusColumns.placeholders +
            " WHERE " + idColumn + "=?;";

    public RequisitionApplicantsStateSchema(String tableName)
    {
        super(tableName);
        addColumns(lastUpdateTimeField, lastSuccessfulUpdateTimeField);
        addColumns(StatusColumns.getColumns());
    }

    @Override
    public int bindValues(SQLiteStatement statement, RequisitionApplicantsState state)
    {
        // super returns the next free index; each i++ binds at i and then advances, and bindStatus
        // returns the index after its columns.
        int i = super.bindValues(statement, state);
        bindNullableTimestamp(statement, i++, state.lastUpdateTime);
        bindNullableTimestamp(statement, i++, state.lastSuccessfulUpdateTime);
        i = StatusColumns.bindStatus(statement, i, state.metadata);
        return i;
    }

    public void saveState(SQLiteDatabase db, RequisitionApplicantsState state)
    {
        // SQLite parameters are 1-based. Example with k status placeholders: the times bind at 1
        // and 2, the status at 3 to 2+k, and the id at 3+k.
        int i = 1;
        SQLiteStatement s = db.compileStatement(updateSql);
        bindNullableTimestamp(s, i++, state.lastUpdateTime);
        bindNullableTimestamp(s, i++, state.lastSuccessfulUpdateTime);
        i = StatusColumns.bindStatus(s, i, state.metadata);
        s.bindString(i, state.entityId);
        try {
            s.execute();
        } catch (final SQLiteConstraintException e) {
            if (Log2.isErrorEnabled()) {
                Log2.logVerbose(String.format(
                        "Ignoring SQLConstraintException: %s, Id: %s, %s",
                        state.getClass().getSimpleName(),
                        state.entityId, e.getMessage()));
                Log2.logStackTrace(e.getMessage());
            }
        } finally {
            // The statement is closed whether execute succeeds or throws.
            s.close();
        }
    }
}
