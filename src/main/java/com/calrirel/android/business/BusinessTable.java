/*
 * Defines the columns of the business unit table and binds a Business2's values into a statement.
 * The static column objects are shared by every BusinessTable instance and by BusinessColumns,
 * which finds them by name. bindValues fills positions one after another, following the base
 * table's columns, so its order of bind calls must match the order given to addColumns.
 */
package com.calrirel.android.business;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class BusinessTable extends IdTable<Business2>
{

    public static final PrefixedTextColumn nameColumn = new PrefixedTextColumn(
            "name");

    public static final PrefixedTextColumn timezoneColumn = new PrefixedTextColumn(
            "timezone");

    /**
     * Declared as a long column although Business2 reads it back with getInt.
     */
    public static final LongColumn scheduleStartDayColumn = new LongColumn(
            "schedule_start_day");

    public static final IntegerColumn hasEVerifyEnabledColumn = new IntegerColumn(
            "has_e_verify_enabled");

    /**
     * The privilege columns store EnumSets as masks from toMask; Business2 turns them back with
     * fromMask.
     */
    public static final LongColumn managerPrivilegesColumn = new LongColumn(
            "mgr_privileges");

    public static final LongColumn employeePrivilegesColumn = new LongColumn(
            "ee_privileges");

    public static final PrefixedTextColumn myBusinessIdColumn;

    /**
     * Static initializers run in textual order, so setNotNull is applied before any BusinessTable
     * constructor adds the column.
     */
    static
    {
        myBusinessIdColumn = new PrefixedTextColumn("my_business_id");
        myBusinessIdColumn.setNotNull();
    }

    /**
     * bindValues writes this from whether the job list is empty; Business2 never reads it back.
     */
    public static final IntegerColumn hasJobsColumn = new IntegerColumn(
            "has_jobs");

    public static final PrefixedTextColumn emailColumn = new PrefixedTextColumn(
            "email");

    public static final PrefixedTextColumn phoneNumberColumn = new PrefixedTextColumn(
            "phone_number");

    public static final PrefixedTextColumn address1Column = new PrefixedTextColumn(
            "address1");

    public static final PrefixedTextColumn address2Column = new PrefixedTextColumn(
            "address2");

    public static final PrefixedTextColumn cityColumn = new PrefixedTextColumn(
            "city");

    public static final PrefixedTextColumn stateOrProvinceColumn = new PrefixedTextColumn(
            "state_or_province");

    public static final PrefixedTextColumn countryCodeColumn = new PrefixedTextColumn(
            "country_code");

    public static final PrefixedTextColumn postalCodeColumn = new PrefixedTextColumn(
            "postal_code");

    public BusinessTable(String name)
    {
        super(name);
        // This order is the binding order in bindValues, so adding a column means adding its bind
        // call at the matching place. The ForeignKeyColumn links my_business_id to the
        // my_businesses table.
        addColumns(nameColumn, managerPrivilegesColumn,
                employeePrivilegesColumn,
                timezoneColumn, scheduleStartDayColumn,
                hasEVerifyEnabledColumn, myBusinessIdColumn, hasJobsColumn,
                emailColumn, phoneNumberColumn, address1Column, address2Column,
                cityColumn, stateOrProvinceColumn, countryCodeColumn,
                postalCodeColumn,
                new ForeignKeyColumn(myBusinessIdColumn,
                        "my_businesses"));
    }

    @Override
    public int bindValues(SQLiteStatement stmt, Business2 entity)
    {
        int col = super.bindValues(stmt, entity);
        stmt.bindString(col++, entity.name);
        stmt.bindLong(col++, EmployeePermission.toMask(entity.managerPrivileges));
        stmt.bindLong(col++, ManagerPermission.toMask(entity.employeePrivileges));
        // Stores the zone id string; on reading, Business2 passes it back through
        // TimeZones.timeZoneOrDefault.
        stmt.bindString(col++, entity.timeZone.getID());
        stmt.bindLong(col++, entity.scheduleStartDay);
        bindBoolean(stmt, col++, entity.hasEVerifyEnabled);
        // The owning account's entityId fills my_business_id.
        stmt.bindString(col++, entity.account.entityId);
        bindBoolean(stmt, col++, !entity.jobPositions.isEmpty());
        // The fields that are optional in JSON use bindNullableString; the rest use bindString,
        // which throws IllegalArgumentException on a null value.
        bindNullableString(stmt, col++, entity.email);
        bindNullableString(stmt, col++, entity.phoneNumber);
        stmt.bindString(col++, entity.address1);
        bindNullableString(stmt, col++, entity.address2);
        stmt.bindString(col++, entity.city);
        stmt.bindString(col++, entity.stateOrProvince);
        stmt.bindString(col++, entity.countryCode);
        stmt.bindString(col++, entity.postalCode);
        return col;
    }


}
