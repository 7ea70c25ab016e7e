/*
 * Writes model rows into one SQLite table through compiled statements, leaving column binding and
 * row deletion to subclasses. Every insert path ends in insertIgnoringConstraints, which clears
 * and rebinds the statement, runs it, and on success lets the row write its child rows; a
 * constraint violation is logged and the row skipped instead of thrown. Batch methods compile one
 * statement, reuse it for every row and close it in a finally block.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel2.common.DbCreatable;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.Log2;

@SuppressWarnings("unused")
public abstract class EntityTable<T extends DbCreatable> extends Table {
    protected EntityTable(final String tableName) {
        super(tableName);
    }

    /**
     * Compiles a fresh plain INSERT per call; a row whose key already exists fails the constraint
     * and is skipped, not updated.
     */
    public void insert(final SQLiteDatabase database, final T rowData) {
        final SQLiteStatement statement = database.compileStatement(getInsertSql());
        try {
            insertIgnoringConstraints(database, statement, rowData);
        } finally {
            statement.close();
        }
    }

    public void insertOrReplace(final SQLiteDatabase database, final T rowData) {
        final SQLiteStatement statement = database.compileStatement(getInsertOrReplaceSql());
        try {
            insertIgnoringConstraints(database, statement, rowData);
        } finally {
            statement.close();
        }
    }

    public void insertAll(final SQLiteDatabase database, final Iterable<T> rowDataList) {
        final SQLiteStatement statement = database.compileStatement(getInsertSql());
        try {
            for (final T rowData : rowDataList) {
                insertIgnoringConstraints(database, statement, rowData);
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Deleting by id first clears the way for a plain INSERT of the new values; the two steps run
     * as separate statements with no transaction of their own here.
     */
    public void replace(final SQLiteDatabase database, final T rowData) {
        deleteRow(database, rowData);
        insert(database, rowData);
    }

    public void insertOrReplaceAll(final SQLiteDatabase database, final Iterable<T> rowDataList) {
        final SQLiteStatement statement = database.compileStatement(getInsertOrReplaceSql());
        try {
            for (final T rowData : rowDataList) {
                // Only this path goes through the overridable insertRow hook, so a subclass
                // override of insertRow affects insertOrReplaceAll and nothing else in this class.
                insertRow(database, statement, rowData);
            }
        } finally {
            statement.close();
        }
    }

    public void replaceAll(final SQLiteDatabase database, final Iterable<T> rowDataList) {
        final SQLiteStatement statement = database.compileStatement(getInsertSql());
        try {
            for (final T rowData : rowDataList) {
                // Each row is deleted just before its insert, so a row listed twice ends up stored
                // from its last occurrence.
                deleteRow(database, rowData);
                insertIgnoringConstraints(database, statement, rowData);
            }
        } finally {
            statement.close();
        }
    }

    protected void insertRow(final SQLiteDatabase database, final SQLiteStatement statement, final T rowData) {
        insertIgnoringConstraints(database, statement, rowData);
    }

    public abstract void deleteRow(final SQLiteDatabase database, final T rowData);

    private void insertIgnoringConstraints(final SQLiteDatabase database, final SQLiteStatement statement, final T rowData) {
        String message = null;
        // Clearing first keeps no value from the previous row when the statement is reused in a
        // loop.
        statement.clearBindings();
        bindValues(statement, rowData);
        try {
            statement.executeInsert();
        } catch (final SQLiteConstraintException e) {
            // The exception is swallowed whether or not logging is on; the message is only built
            // when Log2 reports error logging enabled, and Entity rows also get their id in it.
            if (Log2.isErrorEnabled()) {
                if (rowData instanceof Entity) {
                    final var entity = (Entity) rowData;
                    message = String.format(
                        "Ignoring SQLConstraintException: %s, Id: %s, %s"
                        , rowData.getClass().getSimpleName()
                        , entity.entityId
                        , e.getMessage()
                    );
                } else {
                    message = String.format(
                        "Ignoring SQLConstraintException: %s, %s"
                        , rowData.getClass().getSimpleName()
                        , e.getMessage()
                    );
                }
                Log2.logVerbose(message);
                Log2.logStackTrace(e.getMessage());
            }

            // Returning here skips writeChildRows, so a rejected parent never writes its children.
            return;
        }
        // Child rows are written only after the parent insert succeeded, using the same database.
        rowData.writeChildRows(database);
    }

    public abstract int bindValues(final SQLiteStatement statement, final T rowData);
}
