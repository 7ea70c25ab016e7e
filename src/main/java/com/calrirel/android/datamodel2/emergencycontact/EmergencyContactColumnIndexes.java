/*
 * Resolves, once per cursor, the column positions of the six contact fields for a given emergency
 * contact table. EmergencyContact's cursor constructor then reads each row through these
 * positions. Subclasses choose which table's column names to use.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public class EmergencyContactColumnIndexes extends IndexedRecord {

    public final int firstNameIndex;
    public final int lastNameIndex;
    public final int relationshipIndex;
    public final int homePhoneIndex;
    public final int cellPhoneIndex;
    public final int workPhoneIndex;

    protected EmergencyContactColumnIndexes(Cursor cursor, EmergencyContactTable table) {
        super(cursor, table);

        // Cursor.getColumnIndex returns -1 for a name the cursor lacks, so a query that leaves out
        // a column yields a -1 index here.
        firstNameIndex = cursor.getColumnIndex(table.firstNameColumn.name);
        lastNameIndex = cursor.getColumnIndex(table.lastNameColumn.name);
        relationshipIndex = cursor.getColumnIndex(table.relationshipColumn.name);
        homePhoneIndex = cursor.getColumnIndex(table.homePhoneColumn.name);
        cellPhoneIndex = cursor.getColumnIndex(table.cellPhoneColumn.name);
        workPhoneIndex = cursor.getColumnIndex(table.workPhoneColumn.name);

    }
}
