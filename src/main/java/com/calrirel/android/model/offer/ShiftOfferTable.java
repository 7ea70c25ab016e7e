/*
 * Column definitions for stored shift offer responses, plus the binding of a ShiftOffer's fields
 * into an insert statement. Binding is positional and follows the base IdTable's parameters. The
 * order in bindValues therefore has to match the order of addColumns below, with rosterId bound
 * into the first added column.
 */
package com.calrirel.android.model.offer;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

/**
 * A database table containing shift replacement requests.
 */
public abstract class ShiftOfferTable<E extends ShiftOffer> extends IdTable<E> {
    /**
     * Required column; bindValues writes the entry's rosterId here as the first value after the
     * base columns.
     */
    public static final PrefixedTextColumn shiftOfferIdColumn = new PrefixedTextColumn("shift_offer_id").setNotNull();
    public static final PrefixedTextColumn personIdColumn = new PrefixedTextColumn("person_id");

    public static final PrefixedTextColumn firstNameColumn = new PrefixedTextColumn("first_name");
    public static final PrefixedTextColumn lastNameColumn = new PrefixedTextColumn("last_name");
    /** 0|1 Indicates whether the employee has a photo */
    public static final IntegerColumn hasPhotoColumn = new IntegerColumn("has_photo");

    /** The response status for the replacement request */
    public static final LongColumn statusColumn = new LongColumn("status");
    /** Time the employee responded */
    public static final TextColumn responseDateColumn = new TextColumn("response_date");
    /**
     * Added after responseDateColumn, and bindValues binds the response date before the note in
     * the same order.
     */
    public static final PrefixedTextColumn responseNoteColumn = new PrefixedTextColumn("response_note");
    /** Name of the manager managing the request */
    public static final PrefixedTextColumn managerNameColumn = new PrefixedTextColumn("manager_name");
    /** Note added by the manager */
    public static final PrefixedTextColumn managerNoteColumn = new PrefixedTextColumn("manager_note");
    /** Time the manager responded to the request */
    public static final TextColumn managerResponseDateColumn = new TextColumn("manager_response_date");


    /**
     * The order of this list is the order bindValues relies on; inserting or moving a column means
     * changing the binds to match.
     */
    public ShiftOfferTable(String primaryKey) {
        super(primaryKey);

        addColumns(
                shiftOfferIdColumn,
                personIdColumn,
                firstNameColumn,
                lastNameColumn,
                hasPhotoColumn,
                statusColumn,
                responseDateColumn,
                responseNoteColumn,
                managerNameColumn,
                managerNoteColumn,
                managerResponseDateColumn
        );
    }


    @Override
    public int bindValues(SQLiteStatement stat, E entry) {
        // The base class binds its own columns first and returns the next free parameter index.
        int i = super.bindValues(stat, entry);
        stat.bindString(i++, entry.rosterId);
        stat.bindString(i++, entry.personId);
        stat.bindString(i++, entry.firstName);
        stat.bindString(i++, entry.lastName);
        // Each following bind uses the next index, in the same order the columns were added.
        bindBoolean(stat, i++, entry.hasPhoto);
        // Written as the ordinal, which the cursor constructor turns back into the enum through
        // values().
        stat.bindLong(i++, entry.status.ordinal());
        // The two dates and the three optional texts go through nullable binders, since the
        // non-manager JSON path leaves them null.
        bindNullableTimestamp(stat, i++, entry.responseDate);
        bindNullableString(stat, i++, entry.responseNote);
        bindNullableString(stat, i++, entry.managerName);
        bindNullableString(stat, i++, entry.managerNote);
        bindNullableTimestamp(stat, i++, entry.managerResponseDate);
        // Returns the next free index so a subclass can continue binding after these columns.
        return i;
    }
}
