/*
 * Pairs a sync status with the business unit data it produced; the one-argument constructor leaves
 * the data null, for results that carry only a status.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class BusinessUnitDataResult extends Result
{
    public final BusinessUnitData businessUnitData;

    public BusinessUnitDataResult(SyncStatus status)
    {
        this(status, null);
    }

    public BusinessUnitDataResult(SyncStatus status, BusinessUnitData businessUnitData)
    {
        super(status);
        this.businessUnitData = businessUnitData;
    }
}
