/*
 * Base for roster list loaders backed by RosterRepository, holding whether shift offers are
 * included in the queried shifts. The flag is read from "include_shift_offers" in both the
 * constructor and restoreState.
 */
package com.calrirel.android.roster3;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.Result;

public abstract class IncludeOffersLoaderBase<Entry, Data extends Result>
        extends ListBasedLoader<Roster, RosterRepository, Entry, Data> {
    protected boolean mIncludeShiftOffers;

    public IncludeOffersLoaderBase(Context context, Bundle args) {
        super(context, args, RosterRepository.getInstance());
        // An absent key defaults to true, so arguments without the flag still include offers.
        mIncludeShiftOffers = args.getBoolean("include_shift_offers", true);
    }

    public static Bundle createArgs(boolean includeShiftOffers) {
        Bundle args = new Bundle();
        args.putBoolean("include_shift_offers", includeShiftOffers);
        return args;
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        mIncludeShiftOffers = savedState.getBoolean("include_shift_offers", true);
    }
}
