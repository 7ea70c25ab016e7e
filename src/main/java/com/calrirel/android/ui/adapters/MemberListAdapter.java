/*
 * Lets a TitledArrayAdapter show Business2 items, keyed by selector id and labelled by name; a
 * null item gives a null key and a null label.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;

import com.calrirel.android.business.Business2;

import java.util.List;

public class MemberListAdapter extends TitledArrayAdapter<Business2> {
    public MemberListAdapter(Context context, List<Business2> items) {
        super(context, items);
    }

    @Override
    protected String getKey(Business2 item) {
        return item != null ? item.getSelectorId() : null;
    }

    @Override
    protected String getLabel(Business2 item) {
        return item != null ? item.getName() : null;
    }
}
