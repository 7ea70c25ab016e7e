/*
 * Generic base for tables of assignment rows that belong to a parent record, turning a filtered
 * query into a list of entries. queryList builds an ORDER BY from the caller's chosen sort plus a
 * secondary sort, runs the query, loads the column cache once and hands each row to the subclass's
 * createEntry. Name sorts always end with person ID ascending as a tie-breaker, and date sorts
 * fall back to names in the order the display preference picks.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.coursestatus.CourseSortOrder;
import com.calrirel.android.datamodel2.common.CursorColumns;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.logging.PmPreferences;
import com.calrirel.android.logging.PmPreferences.NameDisplay;

import java.util.ArrayList;
import java.util.List;

public abstract class AssignmentTableBase<T extends AssignmentBase<P>, P extends AssignmentRecord, I extends AssignmentColumns>
        extends EntityTable<T, CursorColumns> {
    /**
     * Secondary order applied after a name sort, fixed per subclass through the constructor.
     */
    private final CourseSortOrder sortOrder;

    protected AssignmentTableBase(String name, CourseSortOrder sortOrder) {
        super(name);
        this.sortOrder = sortOrder;
    }

    /**
     * Narrows the base class's cached column object to I; this holds only if the subclass's cache
     * factory returns an I.
     */
    @Override
    public synchronized I loadCache(Cursor cursor) {
        @SuppressWarnings("unchecked")
        I cachedColumns = (I) super.loadCache(cursor);
        return cachedColumns;
    }

    /**
     * Appends one ORDER BY fragment without the keyword; sort orders not listed here append
     * nothing.
     */
    private static void appendOrderClause(StringBuilder builder,
            CourseSortOrder sortOrder, String sortDirection) {
        switch (sortOrder) {
        case BY_COMPLETED_DATE:
            builder.append(CompletedCourseTable.courseCompletionDateColumn).append(sortDirection);
            break;
        case BY_DUE_DATE:
            builder.append(AssignmentTable.dueDateColumn).append(sortDirection);
            break;
        case BY_FIRST_LAST:
            builder.append(AssignmentTable.personFirstNameColumn).append(" COLLATE NOCASE ")
                    .append(sortDirection)
                    .append(", ").append(AssignmentTable.personLastNameColumn)
                    .append(" COLLATE NOCASE ").append(sortDirection)
                    .append(", ").append(AssignmentTable.personIdColumn).append(" ASC");
            break;
        case BY_LAST_FIRST:
            builder.append(AssignmentTable.personLastNameColumn).append(" COLLATE NOCASE ")
                    .append(sortDirection)
                    .append(", ").append(AssignmentTable.personFirstNameColumn)
                    .append(" COLLATE NOCASE ").append(sortDirection)
                    .append(", ").append(AssignmentTable.personIdColumn).append(" ASC");
            break;
        default:
            break;
        }
    }

    public List<T> queryList(SQLiteDatabase dbh, P parent,
            CourseSortOrder sortOrder, SortOrder sortDirection, String selection,
            String... selectionArgs) {
        List<T> result = new ArrayList<T>();
        StringBuilder orderBy = new StringBuilder();
        // The direction applies to every date and name key, while the person ID tie-breaker stays
        // ascending.
        final String sortDirectionSql = sortDirection == SortOrder.ASC ? " ASC" : " DESC";
        // For example, BY_LAST_FIRST with DESC on a table whose secondary order is BY_DUE_DATE
        // yields last name DESC, first name DESC (both case-insensitive), person ID ASC, due date
        // DESC.
        switch (sortOrder) {
        case BY_FIRST_LAST:
            appendOrderClause(orderBy, CourseSortOrder.BY_FIRST_LAST, sortDirectionSql);
            orderBy.append(", ");
            appendOrderClause(orderBy, this.sortOrder, sortDirectionSql);
            break;
        case BY_LAST_FIRST:
            appendOrderClause(orderBy, CourseSortOrder.BY_LAST_FIRST, sortDirectionSql);
            orderBy.append(", ");
            appendOrderClause(orderBy, this.sortOrder, sortDirectionSql);
            break;
        case BY_DUE_DATE:
            appendOrderClause(orderBy, CourseSortOrder.BY_DUE_DATE, sortDirectionSql);
            orderBy.append(", ");
            // Date sorts are broken by names, first-then-last or last-then-first to match how
            // names are displayed.
            appendOrderClause(orderBy,
                    PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST ?
                            CourseSortOrder.BY_FIRST_LAST : CourseSortOrder.BY_LAST_FIRST,
                    sortDirectionSql);
            break;
        case BY_COMPLETED_DATE:
            appendOrderClause(orderBy, CourseSortOrder.BY_COMPLETED_DATE, sortDirectionSql);
            orderBy.append(", ");
            appendOrderClause(orderBy,
                    PmPreferences.getNameDisplay() == NameDisplay.FIRST_NAME_FIRST ?
                            CourseSortOrder.BY_FIRST_LAST : CourseSortOrder.BY_LAST_FIRST,
                    sortDirectionSql);
            break;
        default:
            // No sort
            break;
        }
        // An empty builder becomes a null order so the query applies no ORDER BY.
        Cursor cursor = dbh.query(tableName, null, selection, selectionArgs, null, null,
                orderBy.length() == 0 ? null : orderBy.toString());
        try {
            // Column indexes are resolved once on the first row; an empty result skips this and
            // returns an empty list.
            if (cursor.moveToFirst()) {
                I cursorColumns = loadCache(cursor);
                do {
                    result.add(createEntry(cursor, parent, cursorColumns));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so a failure in createEntry still releases the cursor.
            cursor.close();
        }
        return result;
    }

    protected abstract T createEntry(Cursor cursor, P parent, I columns);
}
