/*
 * Singleton store for business_unit_data rows and their availability and job child tables,
 * registered with the two child DAOs. Writes go through writeEntity, which saves the parent row
 * and then its children. Reads build BusinessUnitData through createRow, which in turn queries the
 * child tables. Deleting a row also resets filter fields tied to the unit, and clearing and
 * upgrading skip the base work in some cases.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.EntityStore;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertDao;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterTable;
import com.calrirel.android.logging.Log2;

public final class BusinessUnitDataTable
        extends EntityStore<BusinessUnitData, BusinessUnitDataCursor>
{
    public static final BusinessUnitDataTable INSTANCE = new BusinessUnitDataTable();

    private static final BusinessUnitDataDefinition TABLE;

    static
    {
        TABLE = new BusinessUnitDataDefinition("business_unit_data");
    }

    private BusinessUnitDataTable()
    {
        super("business_unit_data", BusinessAvailabilityDao.INSTANCE, BusinessUnitJobDao.INSTANCE);
    }

    public static void deleteOrphanedRows(final SQLiteDatabase db)
    {
        // Matches rows whose id has no row in my_business_units; the same text is used for
        // filters, alerts and this table.
        final String where =
                "NOT EXISTS (SELECT 1 FROM my_business_units WHERE my_business_units." +
                IdTable.idColumn + "=business_unit_data." +
                IdTable.idColumn + ")";
        // Filter and alert rows are removed before the business_unit_data rows themselves.
        FilterTable.deleteForBusinessUnit(db, where);
        ManagerJobApplicationAlertDao.deleteForBusinessUnits(db, where);
        int count = db.delete("business_unit_data", where, null);
        if (count > 0 && Log2.isDebugEnabled())
        {
            Log2.logTrace(String.format(
                    "ME_DATA_REFRESH: deleted %d rows from %s",
                    count,
                    "business_unit_data"));
        }
    }

    @Override
    public BusinessUnitData createRow(
            final SQLiteDatabase db,
            final Cursor cursor,
            final BusinessUnitDataCursor columns)
    {
        // Needs the database because the BusinessUnitData constructor queries the child tables.
        return new BusinessUnitData(db, cursor, columns);
    }

    @Override
    protected BusinessUnitDataCursor createCache(final Cursor cursor)
    {
        return new BusinessUnitDataCursor(cursor);
    }

    @Override
    public void deleteRow(final SQLiteDatabase db, final BusinessUnitData data)
    {
        // When the unit lacks a feature, filter fields for that feature are reset first. For
        // example, assessments present and tax credits absent calls resetFilterFields with false,
        // true.
        if (!data.hasAssessments || !data.hasTaxCredits)
        {
            FilterTable.resetFilterFields(db, data.entityId, !data.hasAssessments, !data.hasTaxCredits);
        }

        super.deleteRow(db, data);
    }

    @Override
    protected void writeEntity(final SQLiteDatabase db, final BusinessUnitData data)
    {
        // The parent row is written before writeChildRows, which upserts the child rows that refer to it.
        TABLE.updateEntity(db, data);
        data.writeChildRows(db);
    }

    @Override
    public void clearTable(final SQLiteDatabase db, final boolean isUpgrading)
    {
        // During an upgrade the table is left as it is; only a clear outside an upgrade empties
        // it.
        if (!isUpgrading)
            super.clearTable(db, false);
    }

    @Override
    public void upgradeTable(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // Only upgrades from versions older than 216 reach the base implementation
        if (oldVersion < 216)
            super.upgradeTable(db, oldVersion, newVersion);
    }

    @Override
    public EntityTable<BusinessUnitData> getRepository()
    {
        return TABLE;
    }
}
