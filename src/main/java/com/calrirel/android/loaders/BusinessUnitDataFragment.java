/*
 * Shows data for one business unit, whose id newInstance stores under "businessUnitId" and
 * createParameters passes to BusinessUnitDataLoader along with a fixed true flag.
 */
package com.calrirel.android.loaders;

import android.os.Bundle;

import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitDataLoader;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitDataResult;

public class BusinessUnitDataFragment
    extends LoaderListFragment<BusinessUnitDataLoader, BusinessUnitDataResult> {

    public BusinessUnitDataFragment() {
        // Fixed loader id shared by every instance, whichever business unit it shows.
        loaderId = 0x99;
    }

    public static BusinessUnitDataFragment newInstance(String businessUnitId) {
        BusinessUnitDataFragment f = new BusinessUnitDataFragment();
        Bundle b = new Bundle();
        b.putString("businessUnitId", businessUnitId);
        f.setArguments(b);
        return f;
    }

    @Override
    protected Bundle createParameters() {
        return BusinessUnitDataLoader.createArguments(getArguments().getString("businessUnitId"), true);
    }

    @Override
    protected BusinessUnitDataLoader createLoader(Bundle bundle) {
        return new BusinessUnitDataLoader(getActivity(), bundle);
    }
}
