/*
 * Resolves once per cursor the index of every ShiftOffer column by name, so ShiftOffer's cursor
 * constructor can read each row by position without repeated name lookups.
 */
package com.calrirel.android.model.offer;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

/**
 * A cursor used for mapping the results of a query into a {@link ShiftOffer} object.
 */
public class ShiftOfferColumns extends CursorColumns {
    /**
     * An index is -1 when the cursor lacks that column, so the query must select every column
     * named below.
     */
    public final int personIdIndex;
    public final int firstNameIndex;
    public final int lastNameIndex;
    public final int hasPhotoIndex;
    public final int statusIndex;
    public final int responseNoteIndex;
    public final int responseDateIndex;
    public final int managerNameIndex;
    public final int managerNoteIndex;
    public final int managerResponseDateIndex;


    /**
     * The indexes stay valid only for cursors with the same column layout as this one.
     */
    public ShiftOfferColumns(Cursor cursor) {
        super(cursor);
        this.personIdIndex = cursor.getColumnIndex(ShiftOfferTable.personIdColumn.name);
        this.firstNameIndex = cursor.getColumnIndex(ShiftOfferTable.firstNameColumn.name);
        this.lastNameIndex = cursor.getColumnIndex(ShiftOfferTable.lastNameColumn.name);
        this.hasPhotoIndex = cursor.getColumnIndex(ShiftOfferTable.hasPhotoColumn.name);
        this.statusIndex = cursor.getColumnIndex(ShiftOfferTable.statusColumn.name);
        this.responseDateIndex = cursor.getColumnIndex(ShiftOfferTable.responseDateColumn.name);
        this.responseNoteIndex = cursor.getColumnIndex(ShiftOfferTable.responseNoteColumn.name);
        this.managerNameIndex = cursor.getColumnIndex(ShiftOfferTable.managerNameColumn.name);
        this.managerNoteIndex = cursor.getColumnIndex(ShiftOfferTable.managerNoteColumn.name);
        this.managerResponseDateIndex = cursor.getColumnIndex(ShiftOfferTable.managerResponseDateColumn.name);
    }
}
