/*
 * Reads one business unit from a joined cursor row, using the indexes BusinessUnitColumns resolved
 * for that cursor, and lazily looks up a display name from the current user's repository. Both
 * dates are parsed from stored text.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.logging.TimeZones;

import java.util.Date;
import java.util.TimeZone;

public class BusinessUnitSummary {

    public final String businessUnitId;
    public final String businessUnitName;
    public final TimeZone timeZone;
    public final Date startDate;
    public final Date endDate;
    private String cachedName;

    public BusinessUnitSummary(Cursor cursor, BusinessUnitColumns columns) {
        cursor.getString(columns.rosterIdIndex);
        businessUnitId = cursor.getString(columns.businessUnitIdIndex);
        businessUnitName = cursor.getString(columns.businessUnitNameIndex);
        startDate = DateUtils.parseNullableDate(cursor.getString(columns.startDateIndex));
        endDate = DateUtils.parseNullableDate(cursor.getString(columns.endDateIndex));
        timeZone = TimeZones.timeZoneOrDefault(cursor.getString(columns.timeZoneIndex));
    }

    /**
     * Synchronized so concurrent callers share one cached result. The name comes from the matching
     * Business2 entry's account, not from businessUnitName. When no entry matches, nothing is
     * cached and null is returned, so the next call repeats the lookup.
     */
    public synchronized String getBusinessUnitName() {
        if (cachedName == null) {
            Business2 businessUnit = MeRepository.getInstance().getCurrent().findEntry(businessUnitId);
            if (businessUnit != null) {
                cachedName = businessUnit.getAccount().getName();
            }
        }
        return cachedName;
    }
}
