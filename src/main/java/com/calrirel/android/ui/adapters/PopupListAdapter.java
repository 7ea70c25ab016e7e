/*
 * Shows businesses in the titled popup list, keyed by selector id and labelled by name; a null
 * business gets a null key and label.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;

import com.calrirel.android.business.Business;

import java.util.List;

public class PopupListAdapter extends TitledArrayAdapter<Business> {

    public PopupListAdapter(Context context, List<Business> items) {
        super(context, items);
    }

    @Override
    protected String getKey(Business item) {
        return (item != null ? item.getSelectorId() : null);
    }

    @Override
    protected String getLabel(Business item) {
        return (item != null ? item.getName() : null);
    }
}
