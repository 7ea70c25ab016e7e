/*
 * Abstract base for list adapters that share one inflater, the application resources, the iconed
 * item and header layouts, a drawable cache, a filter string and a list-action callback.
 * Subclasses supply the rows and views. notifyDataSetInvalidated runs the onDataInvalidated hook
 * first, so a subclass can drop its own state before observers react.
 */
package com.calrirel.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.ListItemActionListener;

public abstract class IconedListAdapter extends BaseAdapter {

    protected String filter = "";
    protected final androidx.collection.SparseArrayCompat<Drawable> drawableCache = new androidx.collection.SparseArrayCompat<>();
    protected final View.OnClickListener clickListener = new NoOpClickListener();
    protected final Resources resources;
    protected final LayoutInflater inflater;
    /**
     * Not final, so a subclass may swap in a different item layout after construction.
     */
    protected int itemLayoutId;
    protected final int headerLayoutId;

    protected com.calrirel.android.ui.callbacks.ListItemActionListener callback;

    protected IconedListAdapter(ListItemActionListener callback) {
        this.resources = PmApplication.getInstance().getResources();
        this.callback = callback;

        this.inflater = (LayoutInflater) PmApplication.getInstance().getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = R.layout.iconed_list_item;
        this.headerLayoutId = R.layout.list_header;
    }

    public void setCallback(com.calrirel.android.ui.callbacks.ListItemActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void notifyDataSetInvalidated() {
        onDataInvalidated();
        super.notifyDataSetInvalidated();
    }

    /**
     * Empty by default; it runs before observers are told of the invalidation.
     */
    protected void onDataInvalidated() {}

    protected static class HeaderHolder {
        public TextView headerText;
        public TextView headerTextAlias;
    }

    private static class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
