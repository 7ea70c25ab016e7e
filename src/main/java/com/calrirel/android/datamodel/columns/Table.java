/*
 * Holds a table's ordered column and primary key lists and turns them into SQL text: the body of a
 * CREATE TABLE, INSERT and INSERT OR REPLACE statements, and comma-separated select lists.
 * Subclasses fill the lists in their constructors; the SQL strings are built on first request and
 * cached, so columns added after that are not reflected. The protected bind helpers write typed
 * values into 1-based statement slots, binding NULL where a nullable value is null.
 */
package com.calrirel.android.datamodel.columns;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.logging.DateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Table {

    public final String name;

    // Order here sets both the column order in the generated SQL and the parameter positions
    // subclasses bind to.
    private final List<Column<?>> columnList;
    private final List<Column<?>> primaryKeyList;
    // Lazily built caches, guarded by the instance lock in their getters.
    private String insertOrReplaceSql;
    private String insertSql;
    private String aliasedColumns;
    private String qualifiedColumns;

    public Table(final String name) {
        this.name = name;
        columnList = new ArrayList<>();
        primaryKeyList = new ArrayList<>();
    }
    protected void addColumns(final Column<?>... columns) {
        Collections.addAll(columnList, columns);
    }

    protected void addPrimaryKey(final Column<?>... columns) {
        Collections.addAll(primaryKeyList, columns);
    }

    // Booleans are stored as 1 or 0.
    protected final void bindBoolean(final SQLiteStatement statement, final int i, final boolean b) {
        statement.bindLong(i, b ? 1 : 0);
    }

    protected final void bindNullableBoolean(final SQLiteStatement statement, final int i, final Boolean b) {
        if(b == null)
            statement.bindNull(i);
        else
            bindBoolean(statement, i, b);
    }

    protected final void bindDate(final SQLiteStatement statement, final int i, final Date date) {
        statement.bindString(i, DateUtils.formatDate(date));
    }

    protected final void bindNullableDate(final SQLiteStatement statement, final int i, final Date date) {
        if (date == null) {
            statement.bindNull(i);
        }
        else {
            statement.bindString(i, DateUtils.formatDate(date));
        }
    }

    protected final void bindTimestamp(final SQLiteStatement statement, final int i, final Date date) {
        statement.bindString(i, DateUtils.formatDateTime(date));
    }

    protected final void bindNullableTimestamp(final SQLiteStatement statement, final int i, final Date date) {
        if (date == null) {
            statement.bindNull(i);
        }
        else {
            statement.bindString(i, DateUtils.formatDateTime(date));
        }
    }

    // A non-null Integer is unboxed and widened to long.
    protected final void bindNullableInteger(final SQLiteStatement statement, final int i, final Integer b) {
        if(b == null)
            statement.bindNull(i);
        else
            statement.bindLong(i, b);
    }

    protected final void bindDateWithZone(final SQLiteStatement statement, final int i, final Date date, final TimeZone timeZone) {
        statement.bindString(i, DateHelper.formatIsoDateTimeInZone(date, timeZone));
    }

    protected final void bindNullableString(final SQLiteStatement statement, final int i, final String s) {
        if (s == null) {
            statement.bindNull(i);
        }
        else {
            statement.bindString(i, s);
        }
    }

    // Returns only the definitions that go inside the parentheses, with no CREATE TABLE prefix;
    // columns are joined by a bare comma, so an IdTable gives id TEXT, PRIMARY KEY (id).
    public String createTableSql() {
        final var sqlBuilder = new StringBuilder();
        boolean first = true;
        for(final var column : columnList) {
            if(first)
                first = false;
            else
                sqlBuilder.append(',');

            column.appendDefinition(sqlBuilder);
        }
        // The flag is reset so the key list gets its own comma handling.
        first = true;
        if(!primaryKeyList.isEmpty()) {
            sqlBuilder.append(", PRIMARY KEY (");
            for (final var column : primaryKeyList) {
                if (first)
                    first = false;
                else
                    sqlBuilder.append(',');

                sqlBuilder.append(column.name);
            }
            sqlBuilder.append(')');
        }
        return sqlBuilder.toString();
    }

    // The keyword carries its trailing space; for table t with columns id and parent_id this
    // returns INSERT INTO t (id,parent_id) VALUES (?,?);.
    private String buildInsertSql(final String keyword) {
        final var stringBuilder = new StringBuilder(keyword)
            .append(name)
            .append(" (");

        boolean first = true;
        for(final var column : columnList) {
            if(first)
                first = false;
            else
                stringBuilder.append(',');

            stringBuilder.append(column.name);
        }

        stringBuilder.append(") VALUES (");

        // One placeholder per column: with count 2 the first ? is appended, --count leaves 1 and
        // adds ,?, then 0 ends the loop; zero columns leave VALUES ().
        int count = columnList.size();
        if (count > 0) {
            stringBuilder.append('?');
            while (--count > 0) {
                stringBuilder.append(",?");
            }
        }
        stringBuilder.append(");");
        return stringBuilder.toString();
    }

    // Synchronized so concurrent callers build the string once and all see the cached copy.
    protected synchronized String getInsertOrReplaceSql() {
        if(insertOrReplaceSql == null) {
            insertOrReplaceSql = buildInsertSql("INSERT OR REPLACE INTO ");
        }
        return insertOrReplaceSql;
    }

    public synchronized String getInsertSql() {
        if(insertSql == null) {
            insertSql = buildInsertSql("INSERT INTO ");
        }
        return insertSql;
    }

    // Prefixes each projected column with the table name and aliases it with a double underscore,
    // e.g. t.id AS t__id,t.parent_id AS t__parent_id, so columns of joined tables get distinct
    // names.
    public synchronized String getAliasedColumns() {
        if(aliasedColumns == null) {
            final var stringBuilder = new StringBuilder();
            boolean first = true;
            for (final var column : columnList) {
                // Non-projected columns such as foreign key constraints are skipped; the first
                // flag only changes for columns actually written, so no leading comma appears.
                if (column.isProjected()) {
                    if (first)
                        first = false;
                    else
                        stringBuilder.append(',');

                    stringBuilder.append(name).append('.').append(column.name)
                        .append(" AS ").append(name).append("__").append(column.name);
                }
            }
            aliasedColumns = stringBuilder.toString();
        }
        return aliasedColumns;
    }

    // Same projection as getAliasedColumns without the aliases, e.g. t.id,t.parent_id.
    public synchronized String getQualifiedColumns() {
        if(qualifiedColumns == null) {
            final var stringBuilder = new StringBuilder();
            boolean first = true;
            for (final var column : columnList) {
                if (column.isProjected()) {
                    if (first)
                        first = false;
                    else
                        stringBuilder.append(',');

                    stringBuilder.append(name).append('.').append(column.name);
                }
            }
            qualifiedColumns = stringBuilder.toString();
        }
        return qualifiedColumns;
    }
}
