package com.calrirel.android.adapters.lists;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.calrirel.android.ui.callbacks.ListItemActionListener;

import java.util.List;

/**
 * A FilterableAdapter whose rows can be grouped into sections and that keeps one selected row
 * position. NO_POSITION means nothing is selected.
 */
public abstract class SectionedListAdapter<ITEM, VH extends RecyclerView.ViewHolder> extends FilterableAdapter<ITEM, VH> {
    private int selectedPosition = RecyclerView.NO_POSITION;

    protected SectionedListAdapter(Context context, List<ITEM> items, ListItemActionListener listener, String filterText, Bundle restoreView) {
        super(context, items, listener, filterText, restoreView);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Moves the selection to the position and redraws the rows that gained or lost it.
     */
    @Override
    public void onItemSelected(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (getDisplayItems() == null) {
            return; // no rows published yet
        }
        if (previous != RecyclerView.NO_POSITION && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (position != RecyclerView.NO_POSITION && position != previous && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (getDisplayItems().get(position) != null) {
            holder.itemView.setBackgroundResource(itemBackgroundRes);
        }
        holder.itemView.setSelected(position == selectedPosition);
    }
}
