/*
 * Adds a business unit id to the refreshable loader. createArguments packs the id into the same
 * bundle as the network and refresh flags, and the constructor, restoreState and
 * readBusinessUnitId read it back under the same "business_unit_id" key.
 */
package com.calrirel.android.datamodel2.common;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.business.Business2;

public abstract class BusinessUnitLoader<E extends Entity, P extends SelectorRepositoryBase<E, Business2>, V, R extends Result>
        extends RefreshableLoader<E, Business2, P, V, R>
{
    protected String businessUnitId;

    protected BusinessUnitLoader(Context context, Bundle args, P syncable)
    {
        super(context, args, syncable);
        // Args must be non-null here; a bundle without the key leaves the id null.
        this.businessUnitId = args.getString("business_unit_id");
    }

    public static Bundle createArguments(String businessUnitId, boolean noNetwork, boolean forceRefresh)
    {
        Bundle args = RefreshableLoader.createArgs(noNetwork, forceRefresh);
        args.putString("business_unit_id", businessUnitId);
        return args;
    }

    @Override
    public void restoreState(Bundle args)
    {
        super.restoreState(args);
        this.businessUnitId = args.getString("business_unit_id");
    }

    public void readBusinessUnitId(Bundle args)
    {
        businessUnitId = args.getString("business_unit_id");
    }
}
