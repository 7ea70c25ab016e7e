/*
 * Caches the positions of the business table's columns in one cursor, so Business2's cursor
 * constructor reads each field by index instead of looking up names for every row. The indexes
 * come from a single cursor's column layout, so a cached instance only fits cursors with that same
 * set of columns. The base class resolves its own columns first.
 */
package com.calrirel.android.business;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class BusinessColumns extends CursorColumns
{
    public final int nameIndex;
    public final int timezoneIndex;
    public final int scheduleStartDayIndex;
    public final int hasEVerifyEnabledIndex;
    public final int managerPrivilegesIndex;
    public final int employeePrivilegesIndex;
    public final int emailIndex;
    public final int phoneNumberIndex;
    public final int address1Index;
    public final int address2Index;
    public final int cityIndex;
    public final int stateOrProvinceIndex;
    public final int countryCodeIndex;
    public final int postalCodeIndex;
    

    /**
     * Cursor.getColumnIndex returns -1 for a column the cursor lacks; that value is stored as is,
     * and nothing here checks it. Neither my_business_id nor has_jobs is cached, because Business2
     * does not read them.
     */
    public BusinessColumns(Cursor cursor)
    {
        super(cursor);
        this.nameIndex = cursor.getColumnIndex(BusinessTable.nameColumn.name);
        this.timezoneIndex = cursor
                        .getColumnIndex(BusinessTable.timezoneColumn.name);
        this.scheduleStartDayIndex = cursor
                .getColumnIndex(BusinessTable.scheduleStartDayColumn.name);
        this.hasEVerifyEnabledIndex = cursor
                .getColumnIndex(BusinessTable.hasEVerifyEnabledColumn.name);
        this.managerPrivilegesIndex = cursor
                .getColumnIndex(BusinessTable.managerPrivilegesColumn.name);
        this.employeePrivilegesIndex = cursor
                .getColumnIndex(BusinessTable.employeePrivilegesColumn.name);
        this.emailIndex = cursor.getColumnIndex(BusinessTable.emailColumn.name);
        this.phoneNumberIndex = cursor
                .getColumnIndex(BusinessTable.phoneNumberColumn.name);
        this.address1Index = cursor
                .getColumnIndex(BusinessTable.address1Column.name);
        this.address2Index = cursor
                .getColumnIndex(BusinessTable.address2Column.name);
        this.cityIndex = cursor.getColumnIndex(BusinessTable.cityColumn.name);
        this.stateOrProvinceIndex = cursor
                .getColumnIndex(BusinessTable.stateOrProvinceColumn.name);
        this.countryCodeIndex = cursor
                .getColumnIndex(BusinessTable.countryCodeColumn.name);
        this.postalCodeIndex = cursor.getColumnIndex(BusinessTable.postalCodeColumn.name);
    }
}
